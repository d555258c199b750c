/*
 * Modal dialog that lists the meta-analysis' non-ignored alpha-spending boundaries and lets the
 * user pick one. The constructor builds the list and shows the dialog, blocking until it is
 * disposed, and the caller then reads getSelectedAlphaSpendingBoundary. A list selection stores
 * the chosen boundary and enables Select; a double-click triggers Select; Cancel or closing the
 * window resets the choice to null. When no boundaries exist, the list model shows one centered,
 * unselectable placeholder row.
 */
package panels.metaanalysis;

import data.AlphaSpendingBoundary;
import data.Boundary;
import data.MetaAnalysis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Opens up a Dialog in which the Alpha-spending function can be selected
 * by the user. A JList shows all available boundaries that can be used
 * for calculations. 
 */

public class SelectAlphaSpendingBoundaryDialog extends JDialog implements ActionListener{

	private MetaAnalysis mAnalysis;
	private AlphaSpendingBoundary selectedAlphaSpendingBoundary;
	private JButton selectButton;
	/**
	 * Package-private so the inner list model can install its placeholder renderer on it.
	 */
	JList<Boundary> list = null;
	
	public SelectAlphaSpendingBoundaryDialog(JFrame parent, MetaAnalysis mAnalysis){
		super(parent,"Select Alpha-spending boundary for Confidence intervals", true);
		this.mAnalysis = mAnalysis;
		layoutDialog();
		// Closing the window is a cancel, as the Cancel button.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				selectedAlphaSpendingBoundary = null;
			}
		});
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}
	
	private void layoutDialog(){
		JPanel contentPanel = new JPanel(new BorderLayout());

		ArrayList<Boundary> asbList = new ArrayList<Boundary>();
		// Only alpha-spending boundaries that are not ignored are listed. The cast in the
		// selection listener relies on all of them being AlphaSpendingBoundary.
		asbList = mAnalysis.getBoundariesBySort(mAnalysis.getNotIgnoredBoundaryList(), Boundary.BOUNDARY_SORT_ALPHA_SPENDING); // get list of available alpha-spending boundaries	
		list = new JList<Boundary>(new ASBListModel(asbList));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setBackground(Color.WHITE);
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setPreferredSize(new Dimension(380,170));
		// When the placeholder String row is selected, clearSelection fires this listener again
		// with row -1, which keeps Select disabled. Any other element is cast and remembered, and
		// enables Select.
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int row = list.getSelectedIndex();
				if( row==-1 ) {
					selectButton.setEnabled(false);
				}
				else{
					Object obj = list.getModel().getElementAt(row);
					if( obj instanceof String ){
						list.clearSelection();
					}
					else{
						selectedAlphaSpendingBoundary = (AlphaSpendingBoundary) obj;	
						selectButton.setEnabled(true);
					}
				}
			}
		});

		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				// doClick has no effect while Select is disabled, so double-clicking the
				// placeholder row does nothing.
				if(e.getClickCount()==2 && e.getButton() == MouseEvent.BUTTON1) {
					selectButton.doClick();
				}
			}
		});

		contentPanel.add(scrollPane,BorderLayout.CENTER);
		contentPanel.setBorder(BorderFactory.createTitledBorder("Select Alpha-spending boundary"));
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		selectButton = new JButton("Select");
		JButton cancelButton = new JButton("Cancel");
		buttonPanel.add(selectButton); buttonPanel.add(cancelButton);

		selectButton.addActionListener(this);
		cancelButton.addActionListener(this);

		selectButton.setEnabled(false); // will only be enabled once a boundary is selected in list

		getContentPane().add(contentPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
	
	public AlphaSpendingBoundary getSelectedAlphaSpendingBoundary(){
		return selectedAlphaSpendingBoundary;
	}
	

	/**
	 * Buttons use their label text as the action command by default. Select keeps the last
	 * remembered boundary, while Cancel clears it so the caller gets null.
	 */
	public void actionPerformed(ActionEvent e){
		if(e.getActionCommand().equalsIgnoreCase("Select"))
			dispose();
		if(e.getActionCommand().equalsIgnoreCase("Cancel")){
			selectedAlphaSpendingBoundary = null;
			dispose();
		}

	}
	
	// ----------- list model class --------------------------------------------------------------------------------------------

	class ASBListModel extends DefaultListModel{
		private ArrayList<Boundary> boundaries;

		public ASBListModel(ArrayList<Boundary> boundaries){
			super();
			this.boundaries = boundaries;
		}

		public int getSize(){
			// Reports one row for an empty list so that the placeholder message can be shown.
			if(boundaries.size() == 0) return 1;
			return boundaries.size();
		}

		@SuppressWarnings("unchecked")
		public Object getElementAt(int row){	
			// For an empty list every row request reinstalls a centering renderer and returns the
			// HTML placeholder String, which the selection listener then refuses to select.
			if(boundaries.size() == 0 ){
				list.setCellRenderer(new DefaultListCellRenderer(){
					public Component getListCellRendererComponent(JList<?> jList, Object value, int index, boolean isSelected, boolean cellHasFocus){
						JLabel rendererLabel = (JLabel)super.getListCellRendererComponent(jList, value, index, isSelected, cellHasFocus);
						rendererLabel.setHorizontalAlignment(JLabel.CENTER);
						return rendererLabel;
					}
				});
				return new String("<html><NOBR><center><font color=#606060>No Alpha-spending boundaries available</font><center></NOBR></html>");
			}
			return boundaries.get(row);
		}
	}

}
