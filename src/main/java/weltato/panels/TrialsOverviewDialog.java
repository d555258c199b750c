package weltato.panels;

import data.ContinuousTrial;
import data.DichotomousTrial;
import data.TrialInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Modal dialog listing the loaded trials with their numbers. The risk of bias column sets the
 * flag on the trial itself.
 */
public class TrialsOverviewDialog extends JDialog{

	private static final String[] COLUMNS = {"Study", "Group 1", "Group 2", "Low risk of bias"};
	private DecimalFormat format = new DecimalFormat("0.###");
	
	/**
	 * Shows itself and returns when closed.
	 * @param owner the owner dialog
	 * @param trials the trials, one row each
	 */
	public TrialsOverviewDialog(JDialog owner, final TrialInterface[] trials){
		
		super(owner, "Trials overview", true);
		
		JTable table = new JTable(new AbstractTableModel(){
			
			public int getRowCount(){
				return trials.length;
			}
			
			public int getColumnCount(){
				return COLUMNS.length;
			}
			
			public String getColumnName(int column){
				return COLUMNS[column];
			}
			
			public Class<?> getColumnClass(int column){
				// Boolean gives the check box renderer and editor
				return column == 3 ? Boolean.class : String.class;
			}
			
			public boolean isCellEditable(int row, int column){
				return column == 3;
			}
			
			public Object getValueAt(int row, int column){
				
				TrialInterface trial = trials[row];
				
				switch (column){
				case 0: return trial.getIdentifier();
				case 1: return getGroupText(trial, true);
				case 2: return getGroupText(trial, false);
				default: return trial.isLowRiskBias();
				}
			}
			
			public void setValueAt(Object value, int row, int column){
				trials[row].setRiskBias((Boolean)value);
			}
		});
		
		// wide enough for whole study names and the numbers of continuous groups
		int[] widths = {200, 220, 220, 110};
		for (int i = 0; i < widths.length; i++) table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
		table.setPreferredScrollableViewportSize(new Dimension(750, Math.min(400, table.getRowHeight() * (trials.length + 1))));
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){ dispose();}
		});
		buttonPanel.add(closeButton);
		
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}
	
	/**
	 * Numbers of one group as entered: "events/total" for dichotomous trials, mean, SD and size
	 * for continuous trials.
	 */
	private String getGroupText(TrialInterface trial, boolean isGroup1){
		
		if (trial instanceof DichotomousTrial){
			DichotomousTrial dich = (DichotomousTrial)trial;
			
			if (isGroup1) return format.format(dich.getRawIntervention_event()) + "/" + format.format(dich.getRawIntervention_total());
			return format.format(dich.getRawControl_event()) + "/" + format.format(dich.getRawControl_total());
		}
		
		ContinuousTrial cont = (ContinuousTrial)trial;
		
		if (isGroup1) return "mean " + format.format(cont.getInterventionMeanResponse()) + ", SD " + format.format(cont.getInterventionStandardDeviation()) + ", n " + format.format(cont.getInterventionGroupSize());
		return "mean " + format.format(cont.getControlMeanResponse()) + ", SD " + format.format(cont.getControlStandardDeviation()) + ", n " + format.format(cont.getControlGroupSize());
	}
}
