/*
 * Lists the trials of the analysis as interim analyses of one selected boundary, with a checkbox
 * per trial showing whether the boundary includes it. setBoundary installs a new table model for
 * each boundary. For conventional boundaries, for no trials, or for all trials ignored, the model
 * holds a single column of grey messages instead of checkboxes. Ticking boxes or using the Select
 * all, Select none and Inverse buttons changes the model, whose listener writes each row back to
 * the SequentialBoundary and then sends one event to the outer listener.
 */
package panels.boundaries;

import data.Boundary;
import data.ConventionalBoundary;
import data.LILBoundary;
import data.MetaAnalysis;
import data.SequentialBoundary;
import data.TrialInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Panel listing the trials used as interim analyses of a boundary, with
 * controls to select which trials are included.
 */
public class BoundaryInterimAnalysesPanel extends JPanel implements ActionListener {

    private JButton inverse;
    private JButton all;
    private JButton none;
    /**
     * Each new table model copies its trial references from this analysis when built, so a model
     * reflects the analysis as it was at setBoundary.
     */
    private MetaAnalysis mAnalysis;
    private final ActionListener aListener;
    private JPanel centerPanel;
    private JTable trialsTable;

    public BoundaryInterimAnalysesPanel(MetaAnalysis mAnalysis, ActionListener aListener) {
        super(new BorderLayout());

        this.mAnalysis = mAnalysis;
        this.aListener = aListener;

        JPanel northPanel = new JPanel();

        JLabel titleLabel = new JLabel("Interim analyses:");
        titleLabel.setForeground(Color.BLUE);
        titleLabel.setFont(new Font("Plain", Font.BOLD, 12));
        northPanel.add(titleLabel, BorderLayout.NORTH);


        // selection buttons
        JPanel southPanel = new JPanel(new BorderLayout(2, 4));
        southPanel.add(all = new JButton("Select all"), BorderLayout.WEST);
        southPanel.add(none = new JButton("Select none"), BorderLayout.EAST);
        southPanel.add(inverse = new JButton("Inverse selection"), BorderLayout.SOUTH);
        // Each command starts with the "BoundariesTrialsList" prefix that actionPerformed checks
        // and ends with the word it reads after the last dot.
        inverse.setActionCommand("BoundariesTrialsList.inverse");
        all.setActionCommand("BoundariesTrialsList.all");
        none.setActionCommand("BoundariesTrialsList.none");

        inverse.addActionListener(this);
        all.addActionListener(this);
        none.addActionListener(this);

        // table
        trialsTable = new JTable();
        trialsTable.setShowGrid(false);
        // Selection colours equal the normal ones, so clicking a row shows no highlight and the
        // checkbox is the only visible state.
        trialsTable.setSelectionBackground(Color.WHITE);
        trialsTable.setSelectionForeground(Color.BLACK);
        // Starts with an empty DefaultTableModel, which actionPerformed rejects, so the buttons do
        // nothing until setBoundary installs a trials model.
        trialsTable.setModel(new DefaultTableModel());


        centerPanel = new JPanel(new BorderLayout());
        // The table sits in a panel rather than directly in the scroll pane's viewport, so no
        // column header row is shown.
        centerPanel.add(trialsTable, BorderLayout.CENTER);
        JScrollPane scrollPane = new JScrollPane(centerPanel,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBackground(Color.WHITE);

        this.add(northPanel, BorderLayout.NORTH);
        this.add(scrollPane, BorderLayout.CENTER);
        this.add(new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 5)).add(southPanel), BorderLayout.SOUTH);
    }

    public void actionPerformed(ActionEvent event) {
        BoundaryTrialsTableModel tm;
        // only act on a trials model with a checkbox column

        try {
            // A ClassCastException means the empty DefaultTableModel is installed (no boundary),
            // so the press is ignored.
            tm = (BoundaryTrialsTableModel) trialsTable.getModel();
        } catch (ClassCastException ccExc) {
            return;
        }

        // Message models hold Strings in column 0, so this check keeps the buttons from acting on
        // them; it reads row 0, which every trials model has.
        if (tm.getColumnClass(0) != Boolean.class) {
            return;
        }

        Boolean[] newValues = new Boolean[tm.getRowCount()];
        String command = event.getActionCommand();
        if (command.startsWith("BoundariesTrialsList")) {
            // The word after the last dot picks the action, e.g. "BoundariesTrialsList.inverse"
            // gives "inverse"; anything other than "none" or "inverse", including "all", sets the
            // row to TRUE.
            String subCommand = command.substring(command.lastIndexOf(".") + 1);
            for (int i = 0; i < newValues.length; i++) {
                Boolean value = Boolean.TRUE;
                if (subCommand.equalsIgnoreCase("none")) {
                    value = Boolean.FALSE;
                } else if (subCommand.equalsIgnoreCase("inverse")) {
                    // Inverse flips each current value, e.g. [true, false, true] becomes [false,
                    // true, false].
                    value = !(Boolean) tm.getValueAt(i, 0);
                }
                newValues[i] = value;
            }
            // All rows are written and one update event is fired, so the model listener syncs the
            // boundary and notifies the outer listener once for the whole change.
            tm.setAllRowValues(newValues, 0);

            return;
        }
    }

    /**
     * Set a boundary and update table with data from it.
     *
     * @param bi a boundary OR null
     */
    public void setBoundary(Boundary bi) {
        if (bi == null) {
            // Null clears the table, which also leaves the selection buttons inactive.
            trialsTable.setModel(new DefaultTableModel());
        } else {
            trialsTable.setModel(new BoundaryTrialsTableModel(mAnalysis, bi));
            // The renderer returned for String carries over between models, so its alignment is
            // reset on every call: centred for message rows.
            DefaultTableCellRenderer dtcr = (DefaultTableCellRenderer) trialsTable.getDefaultRenderer(String.class);
            if (bi instanceof ConventionalBoundary) {
                dtcr.setHorizontalAlignment(SwingConstants.CENTER);
            } else {
                // For a sequential boundary with a zero trial count the single message row stays
                // centred; otherwise rows are left-aligned and column 0 is capped at zero width.
                if (mAnalysis.getTrialCount() == 0) {
                    dtcr.setHorizontalAlignment(SwingConstants.CENTER);
                } else {
                    dtcr.setHorizontalAlignment(SwingConstants.LEFT);
                    trialsTable.getColumnModel().getColumn(0)
                            .setMaxWidth(0);
                }
            }
        }
    }

    /*
     * 
     * INNER CLASS
     *
     */
    class BoundaryTrialsTableModel extends AbstractTableModel {

        /**
         * Either rows of one HTML message string each, or one row per entry of getTrialArray
         * holding [Boolean included, trial].
         */
        private Object[][] data;

        public BoundaryTrialsTableModel(MetaAnalysis mAnalysis, Boundary bi) {
            if (bi instanceof ConventionalBoundary) {
                // LIL and other conventional boundaries differ only in the word shown; the three
                // rows form a three-line message.
                String type = (bi instanceof LILBoundary) ? "LIL" : "Conventional";
                data = new Object[3][1];
                data[0][0] = new String("<html><font color=\"#808080\">No Interim Looks</font></html>");
                data[1][0] = new String("<html><font color=\"#808080\">for</font></html>");
                data[2][0] = new String("<html><font color=\"#808080\">" + type + " Boundaries</font></html>");
            } else {// bi not instanceof ConventionalBoundary
                // Any boundary that is not conventional is cast to SequentialBoundary.
                final SequentialBoundary sb = (SequentialBoundary) bi;
                if (mAnalysis.getFullTrialArray().length == 0) {
                    data = new Object[1][1];
                    data[0][0] = new String("<html><font color=\"#808080\">No trials defined</font></html>");
                } else {
                    TrialInterface[] trials = mAnalysis.getTrialArray();
                    if (trials.length == 0) {
                        data = new Object[1][1];
                        data[0][0] = new String("<html><font color=\"#808080\">All trials ignored</font></html>");
                        // Returns before the listener is attached, so message models never write
                        // back to a boundary.
                        return;
                    }

                    ArrayList<TrialInterface> seqTrials = sb.getTrials();
                    data = new Object[trials.length][2];

                    for (int i = 0; i < data.length; i++) {
                        // A trial starts ticked when the boundary's trial list contains it, e.g.
                        // trials [A, B] with getTrials [B] give rows [false, A] and [true, B].
                        data[i][0] = new Boolean(seqTrials.contains(trials[i]));
                        data[i][1] = trials[i];
                    }

                    // This listener is the only path from the table to the boundary: ticked rows
                    // are removed from the boundary's ignored trials and unticked rows are added.
                    this.addTableModelListener(new TableModelListener() {

                        public void tableChanged(TableModelEvent e) {
                            // The do-while always handles the first row, so a single-cell edit
                            // (first equals last) updates that row, and setAllRowValues' range 0
                            // to length covers rows 0 to length-1.
                            int row = e.getFirstRow();
                            do {
                                Boolean b = (Boolean) getValueAt(row, 0);
                                TrialInterface t = (TrialInterface) getValueAt(row, 1);
                                if (b == true) {
                                    sb.removeIgnoredTrial(t);
                                } else {
                                    sb.addIgnoredTrial(t);
                                }
                                row++;
                            } while (row < e.getLastRow());

                            // One notification per model event, with the boundary as source.
                            aListener.actionPerformed(new ActionEvent(sb, ActionEvent.ACTION_FIRST, "ABC"));
                        }
                    });

                }
            }
        }

        public int getColumnCount() {
            return data[0].length;
        }

        public int getRowCount() {
            return data.length;
        }

        @Override
        public Class<?> getColumnClass(int c) {
            // The class of row 0 decides the column type: Boolean for the checkbox column and
            // String for message rows, which steers JTable's choice of renderer and editor.
            return getValueAt(0, c).getClass();
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the checkbox column of a two-column trials model is editable; single-column
            // message models are read-only.
            if (col == 0 && getColumnCount() > 1) {
                return true;
            }
            return false;
        }

        public void setAllRowValues(Object[] values, int col) {
            for (int row = 0; row < values.length; row++) {
                data[row][col] = values[row];
            }
            // The range 0 to values.length reaches the model listener as its first and last row.
            fireTableRowsUpdated(0, values.length);
        }

        public void setValueAt(Object value, int row, int col) {
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }

        public Object getValueAt(int row, int col) {
            return data[row][col];
        }
    }
}
