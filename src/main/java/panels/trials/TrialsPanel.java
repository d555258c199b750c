/*
 * Assembles the trials screen: a left column holds a trial input form, the edit/delete buttons and
 * the ignore buttons, and the trials table fills the rest. Every subpanel gets the same
 * ActionListener, so user actions arrive there as action commands. The listener then drives the
 * screen through the public methods here, which reset or fill the form, switch its mode, refresh
 * the table and read the selected trial. The form is chosen once from the analysis trial type and
 * is reached only through TrialsPanelInterface.
 */
package panels.trials;

import data.MetaAnalysis;
import data.TrialInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class TrialsPanel extends JPanel {

	private TrialsTablePanel trialsTablePanel;
	private IgnoreTrialsPanel ignoreTrialsPanel;
	private TrialsPanelInterface currentTrialsPanelInterface;
	private TrialsEditAndDeletePanel trialsEditAndDeletePanel;

	public static final int MODE_ADD = 100;
	public static final int MODE_EDIT = 200;

	public TrialsPanel(ActionListener aListener, MetaAnalysis mAnalysis) {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 5, 5, 5));
		setBackground(Color.WHITE);

		// Trial type 2 is continuous, everything else is dichotomous
		if (mAnalysis.getTrialType() == MetaAnalysis.TRIAL_TYPE_CONTINUOUS) {
			currentTrialsPanelInterface = new ContinuousPanel(aListener);
		} else {
			currentTrialsPanelInterface = new DichotomousPanel(aListener);
		}

	
		trialsEditAndDeletePanel = new TrialsEditAndDeletePanel(aListener);
		
		ignoreTrialsPanel = new IgnoreTrialsPanel(aListener);
		trialsTablePanel = new TrialsTablePanel(aListener, mAnalysis);

		((JPanel) currentTrialsPanelInterface).setBorder(BorderFactory
				.createTitledBorder(""));
		trialsEditAndDeletePanel.setBorder(BorderFactory.createTitledBorder(""));
		ignoreTrialsPanel.setBorder(BorderFactory.createTitledBorder(""));
		
	
		// The empty left border of 10 keeps the table's titled frame from touching the left
		// column.
		trialsTablePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0),BorderFactory
				.createTitledBorder("")));

		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.setBackground(Color.WHITE);

		// Filler component to control panel spacing
		Dimension dim = new Dimension(10, 10);
		// The top panel contains the input trials panel. The lower panels will
		// be added later
		JPanel leftTopPanel = new JPanel(new BorderLayout());
		leftTopPanel.setBackground(Color.WHITE);

		leftTopPanel.add((JPanel)currentTrialsPanelInterface, BorderLayout.NORTH);

		leftTopPanel.add(new Box.Filler(dim, dim, dim), BorderLayout.CENTER);

		// Add the edit and ignore panels
		JPanel lowerOfLeftTopPanel = new JPanel(new BorderLayout());
		lowerOfLeftTopPanel.setBackground(Color.WHITE);
		
		lowerOfLeftTopPanel.add(trialsEditAndDeletePanel, BorderLayout.NORTH);
		lowerOfLeftTopPanel.add(new Box.Filler(dim, dim, dim), BorderLayout.CENTER);
		lowerOfLeftTopPanel.add(ignoreTrialsPanel, BorderLayout.SOUTH);

		
		leftTopPanel.add(lowerOfLeftTopPanel, BorderLayout.SOUTH);
		
		leftPanel.add(leftTopPanel, BorderLayout.NORTH);

		// WEST keeps the left column at its preferred width, while CENTER gives the table all the
		// remaining space.
		add(leftPanel, BorderLayout.WEST);
		add(trialsTablePanel, BorderLayout.CENTER);

	}

	public void resetTrialInputPanel() {
		currentTrialsPanelInterface.reset();
	}

	public void setTrialsPanelData(TrialInterface t) {
	  currentTrialsPanelInterface.setValues(t);
	}

	

	public void setMode(int mode) {
		currentTrialsPanelInterface.setMode(mode);
	}

	/**
	 * The table model reads trials straight from the analysis, so after trials are added, changed
	 * or removed this event is what makes the table recount and redraw its rows.
	 */
	public void updateTrialsTable() {
		((DefaultTableModel) trialsTablePanel.getTable().getModel())
				.fireTableDataChanged();
	}

	public void showInfoDialog(String message, String header) {
		JOptionPane.showMessageDialog(this, message, header,
				JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Returns null when no row is selected, because getSelectedRow gives -1 and the model answers
	 * row -1 with null.
	 */
	public TrialInterface getSelectedTrial() {
		JTable table = trialsTablePanel.getTable();
		return (TrialInterface) table
				.getModel()
				.getValueAt(
						table.getSelectedRow(),
						0);
	}

}
