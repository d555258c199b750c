/*
 * Shows every trial of the analysis in a four-column table and turns table gestures into action
 * commands for the shared listener. The inner model stores no rows: it reads and writes the
 * analysis trial array on each call, so row indexes are positions in getFullTrialArray. One
 * renderer greys out ignore checkboxes that the user may not change, and the other supplies
 * comment tooltips and centers the bias column. A double-click requests an edit, Delete or
 * Backspace requests a removal, and toggling a checkbox reports the changed trial.
 */
package panels.trials;

import data.ContinuousTrial;
import data.DichotomousTrial;
import data.MetaAnalysis;
import data.TrialInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TrialsTablePanel extends JPanel {

	private JTable table;
	private JScrollPane scrollPane;

	/**
	 * One preferred width per column in model order; its length must match the model's column
	 * count, because the loop below fetches columns by index.
	 */
	public final int[] columnWidths = { 200, 100, 75, 350 };

	public TrialsTablePanel(final ActionListener aListener,
			MetaAnalysis mAnalysis) {

		super(new BorderLayout());
		setBackground(Color.WHITE);
		table = new JTable(new TrialsTableModel(mAnalysis, aListener));
		
		// Registration is needed for the comment tooltips that StringRenderer sets to appear.
		ToolTipManager.sharedInstance().registerComponent(table);
		
		table.setBackground(Color.WHITE);
		table.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);

		for (int i = 0; i < columnWidths.length; i++) {
			TableColumn tc = table.getColumnModel().getColumn(i);
			tc.setPreferredWidth(columnWidths[i]);
		}

		// Wraps the default checkbox renderer instead of replacing it, so the checkbox keeps its
		// look while gaining the enabled state.
		table.setDefaultRenderer(Boolean.class, new CheckBoxRenderer(table
				.getDefaultRenderer(Boolean.class)));

		// Column 0 also goes through this renderer, because getColumnClass reports String for
		// every column but the ignore column, even though column 0 holds trial objects.
		table.setDefaultRenderer(String.class, new StringRenderer());

		// Double click listener
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				if (event.getButton() == MouseEvent.BUTTON1) {
					if (event.getClickCount() >= 2) {

						// User double clicked on a trial row --> edit trial
						if (event.getButton() == MouseEvent.BUTTON1) {

							// A double-click on the ignore column is left to the checkbox, so
							// toggling it quickly does not open the editor; any other column sends
							// the same command as the Edit button.
							int col = table.columnAtPoint(event.getPoint());
							if (col != 2) { // The ignore column does not
											// trigger an edit event
								aListener
										.actionPerformed(new ActionEvent(
												table,
												ActionEvent.ACTION_PERFORMED,
												"TrialsPanel.Edit_BEGIN"));
							}
						}
					}
				}
			}
		});

		// When the delete key is pressed, delete the selected trial
		InputMap m = table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets these keys work while focus is on the table or
		// on a component inside it, such as an active cell editor; both keys map to one action.
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "del_key_remove_trial");
		m.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "del_key_remove_trial");
		
		ActionMap am = table.getActionMap();
		Action remT = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Sends the same command as the Delete button, but with this action rather than
				// the table as the event source.
				aListener.actionPerformed(new ActionEvent(this,
						ActionEvent.ACTION_PERFORMED,
						"TrialsPanel.Delete"));
			}
		};
		am.put("del_key_remove_trial", remT);

		scrollPane = new JScrollPane(table,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getViewport().setBackground(Color.WHITE);
		add(scrollPane, BorderLayout.CENTER);

	}

	public JTable getTable() {
		return table;
	}

	private class TrialsTableModel extends DefaultTableModel {

		private MetaAnalysis mAnalysis;
		private ActionListener aListener;

		private String[] columnNames = { "Study", "Bias Risk", "Ignore", "Data" };

		// Create Trial Table Model (data model for the table that displays the
		// trials)
		public TrialsTableModel(MetaAnalysis mAnalysis, ActionListener aListener) {
			this.mAnalysis = mAnalysis;
			this.aListener = aListener;
		}

		public int getRowCount() {
			if (mAnalysis == null) {
				return 0;
			}
			return mAnalysis.getFullTrialArray().length;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public boolean isCellEditable(int row, int column) {
			if (column == 2) { // Only the ignore by user checkbox is editable
				TrialInterface trial = mAnalysis.getFullTrialArray()[row];
				// If the trial is ignored by events, the "ignore by user"
				// checkbox is not editable
				if (!trial.isIgnoredByEvents()) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Returning Boolean makes JTable use a checkbox renderer and editor for the ignore column.
		 */
		public Class<?> getColumnClass(int column) {
			if (column == 2) {
				return Boolean.class;
			}
			return String.class;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		/**
		 * Only the ignore column is written back, and edits to other columns are dropped. The new
		 * flag is stored on the trial, the table is repainted, and the listener is told, with the
		 * trial itself as the event source.
		 */
		public void setValueAt(Object obj, int row, int column) {
			if (column == 2) {
				TrialInterface trial = mAnalysis.getFullTrialArray()[row];
				trial.setIgnoredByUser((Boolean) obj);
				table.repaint();

				aListener.actionPerformed(new ActionEvent(
						trial, ActionEvent.ACTION_PERFORMED,
						"TrialsPanel.IgnoredByUserChange"));

			}
		}

		public Object getValueAt(int row, int column) {
			// Row -1 is what getSelectedRow returns when nothing is selected; answering null lets
			// TrialsPanel.getSelectedTrial report no selection instead of indexing the array with
			// -1.
			if (row == -1) {
				return null;
			}
			TrialInterface trial = mAnalysis.getFullTrialArray()[row];
			switch (column) {
			case 0:
				// Returns the trial object itself so that the renderers and getSelectedTrial can
				// reach it; StringRenderer shows its string form.
				return trial;
				

			case 1:
				return trial.isLowRiskBias() ? "<html><font color=GREEN>Low</font></html>"
						: "<html><font color=RED>High</font></html>";
			case 2:
				// Checked when the trial is ignored for either reason, so a trial ignored by
				// events shows ticked but disabled.
				if (trial.isIgnoredByEvents() || trial.isIgnoredByUser()) {
					return true;
				} else {
					return false;
				}
			case 3:
				// When both flags are set, the message names the user's choice.
				if (trial.isIgnoredByUser()) {
					return "<html><font color=GRAY>Trial ignored by user</font></html>";
				} else if (trial.isIgnoredByEvents()) {
					return "<html><font color=GRAY>Trial ignored due to lack of events</font></html>";
				} else {
					
					if(trial instanceof DichotomousTrial){
						DichotomousTrial t = (DichotomousTrial) trial;
						// For example, 3 events of 50 and 7 of 48 give "Intervention: 3/50 -
						// Control: 7/48".
						return new StringBuilder("Intervention: ")
						.append(t.getIntervention_event())
						.append("/")
						.append(t.getIntervention_total())
						.append(" - ")
						.append("Control: ")
						.append(t.getControl_event())
						.append("/")
						.append(t.getControl_total()).toString();
						
					}else if(trial instanceof ContinuousTrial){
						ContinuousTrial t = (ContinuousTrial) trial;
						// Each arm prints mean/standard deviation/group size, for example
						// "Intervention: 5.2/1.1/30 - Control: 4.8/1.3/28".
						return new StringBuilder("Intervention: ")
						.append(t.getInterventionMeanResponse())
						.append("/")
						.append(t.getInterventionStandardDeviation())
						.append("/")
						.append(t.getInterventionGroupSize())
						.append(" - ")
						.append("Control: ")
						.append(t.getControlMeanResponse())
						.append("/")
						.append(t.getControlStandardDeviation())
						.append("/")
						.append(t.getControlGroupSize()).toString();
						
					}
					
				}
			}
			// Reached for column indexes outside 0 to 3, and for a data cell whose trial is
			// neither dichotomous nor continuous.
			return "Undefined column";
		}
	}

	private class CheckBoxRenderer implements TableCellRenderer {

		TableCellRenderer delegate;
		public CheckBoxRenderer(TableCellRenderer delegate) {
			this.delegate = delegate;
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			// The cast relies on the delegate being JTable's default Boolean renderer, which is a
			// JCheckBox.
			JCheckBox box = (JCheckBox) delegate
					.getTableCellRendererComponent(table, value, isSelected,
							hasFocus, row, column);
			
			// Dichotomous and continuous trials alike get the disabled state. For other values the
			// cast fails and the exception is swallowed.
			try{
			TrialInterface dt = (TrialInterface)table.getModel().getValueAt(row, 0);
			boolean val = dt.isIgnoredByEvents();

			//If trial isIgnoredByEvents the check box is disabled
			box.setEnabled(!val);
			}catch(ClassCastException e){}
			
			return box;
		}
	}

	private class StringRenderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			JLabel renderedLabel = (JLabel) super
					.getTableCellRendererComponent(table, value, isSelected,
							hasFocus, row, column);

			renderedLabel.setHorizontalAlignment(SwingConstants.LEADING);
			if (column == 0) {

				TrialInterface ti = (TrialInterface) table.getModel().getValueAt(row, column);

				String comment = ti.getComment().trim();
				// The renderer component is reused for every cell, so the tooltip is cleared for
				// an empty comment; otherwise the previous row's text would show.
				if (comment.length() > 0) {
					setToolTipText(new String(comment));
				} else {
					setToolTipText(null);
				}
			}
			if (column == 1) { // Bias risk column
				renderedLabel.setHorizontalAlignment(SwingConstants.CENTER);
			}
			return renderedLabel;
		}
	}

}
