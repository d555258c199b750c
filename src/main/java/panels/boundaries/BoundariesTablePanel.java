/*
 * Shows the analysis's boundaries in a three-column table (boundary, Ignore checkbox, type text)
 * and turns user gestures into ActionEvents for one listener supplied by the caller. The model
 * reads the MetaAnalysis boundary array on every call, so rows follow that array's order and
 * length. Ticking Ignore writes through to the boundary and sends "Boundary Ignore". A
 * double-click sends "Boundary Edit", Delete or Backspace sends "Boundary Delete", and a settled
 * selection change sends a selection command. A wrapping renderer greys the checkbox of disabled
 * alpha-spending boundaries.
 */
package panels.boundaries;

import data.AlphaSpendingBoundary;
import data.Boundary;
import data.MetaAnalysis;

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
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table panel containing boundaries.
 */
public class BoundariesTablePanel extends JPanel {

    private JTable boundariesTable;
    private ActionListener aListener;
    /**
     * Preferred widths applied by index to columns 0 to 2; the array must not be longer than the
     * model's three columns, or getColumn fails.
     */
    public final int[] columnWidths = {150, 50, 250};

    public BoundariesTablePanel(MetaAnalysis mAnalysis, final ActionListener aListener) {
        super(new BorderLayout());
        this.aListener = aListener;

        setBackground(Color.WHITE);
        boundariesTable = new JTable(new BoundariesTableModel(mAnalysis));
        boundariesTable.setBackground(Color.WHITE);
        // Single selection means the edit and delete commands refer to at most one row.
        boundariesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Wraps the stock Boolean renderer so the checkbox look is kept and only its enabled state
        // changes per row.
        boundariesTable.setDefaultRenderer(Boolean.class, new EnableCheckBoxRenderer(boundariesTable.getDefaultRenderer(Boolean.class)));

        for (int i = 0; i < columnWidths.length; i++) {
            TableColumn tc = boundariesTable.getColumnModel().getColumn(i);
            tc.setPreferredWidth(columnWidths[i]);
        }

        // remove binding
        InputMap m = boundariesTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Delete and Backspace share one action key; WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes them
        // fire while focus is on the table or a component inside it.
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "del_key_remove_boundary");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "del_key_remove_boundary");
        ActionMap am = boundariesTable.getActionMap();
        Action remT = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // The source here is the action, not the table, so only the command string
                // identifies the request.
                aListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "Boundary Delete"));
            }
        };
        am.put("del_key_remove_boundary", remT);

        // mouse click listener
        boundariesTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent event) {
                // Only left-button double-clicks count; clicks on column 1 are skipped so that
                // clicking the Ignore checkbox twice does not also send an edit request.
                if (event.getClickCount() >= 2 && event.getButton() == MouseEvent.BUTTON1) {
                    int col = boundariesTable.columnAtPoint(event.getPoint());
                    if (col == 1) {
                        return;
                    }
                    callListener();
                }

            }
        });

        // table select listener
        boundariesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Waits for the last event of a selection gesture, so dragging across rows sends
                // one notification rather than one per intermediate row.
                if (!e.getValueIsAdjusting()) {
                    changeBoundaryTrialsList();
                }
            }
        });

        JScrollPane scrollPane = new JScrollPane(boundariesTable,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.getViewport().setBackground(Color.WHITE);
        add(scrollPane, BorderLayout.CENTER);

    }

    private void changeBoundaryTrialsList() {
        // The table is the event source, so the listener can reach the table from the event.
        aListener.actionPerformed(new ActionEvent(boundariesTable,
                ActionEvent.ACTION_FIRST,
                "BoundariesPanel.BoundariesTablePanel.valueChanged"));
    }

    private void callListener() {
        aListener.actionPerformed(new ActionEvent(boundariesTable,
                ActionEvent.ACTION_FIRST,
                "Boundary Edit"));
    }

    public JTable getTable() {
        return boundariesTable;
    }

    /*
     * 
     * INNER CLASS
     *
     */
    private class BoundariesTableModel extends DefaultTableModel {

        private MetaAnalysis mAnalysis;
        private String[] columnNames = {"Identifier", "Ignore", "Type"};

        public BoundariesTableModel(MetaAnalysis mAnalysis) {
            this.mAnalysis = mAnalysis;
        }

        @Override
        public int getRowCount() {
            // A null analysis gives an empty table; otherwise the row count is the current
            // boundary array length.
            if (mAnalysis == null) {
                return 0;
            }
            return mAnalysis.getBoundaryArray().length;
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the Ignore column is editable; the other columns are display-only and open
            // editing by double-click instead.
            if (col == 1) {
                return true;
            }

            return false;
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Declaring column 1 as Boolean makes JTable use its checkbox renderer and editor for
            // it.
            if (column == 1) {
                return Boolean.class;
            }
            return String.class;
        }

        @Override
        public void setValueAt(Object obj, int row, int column) {
            // The value is written to the boundary, not stored in the model, and getValueAt reads
            // it back from there; writes to other columns are dropped.
            if (column == 1) {
                Boundary boundary = mAnalysis.getBoundaryArray()[row];
                boundary.setIgnored((Boolean) obj);
                // Repaint so the type text, which depends on the ignored flag, updates at once;
                // the listener is then notified with the model as source.
                boundariesTable.repaint();
                aListener.actionPerformed(new ActionEvent(this,
                        ActionEvent.ACTION_FIRST,
                        "Boundary Ignore"));
            }
        }

        @Override
        public Object getValueAt(int row, int column) {
            // A row of -1 returns null instead of indexing the array.
            if (row == -1) {
                return null;
            }
            Boundary bi = mAnalysis.getBoundaryArray()[row];
            if (column == 0) {
                // Returns the Boundary itself; the String renderer shows its toString, and the
                // checkbox renderer reads it from here.
                return bi;
            }
            if (column == 1) {
                // a disabled boundary is shown as ignored
                boolean b = bi.isIgnored() || bi.isDisabled();

                return new Boolean(b);
            }

            if (column == 2) {
                // Disabled is checked before ignored, so a boundary that is both (disabled=true,
                // ignored=true) shows the information-axis message.
                if (bi.isDisabled()) {
                    return "<html><font color=GRAY>Alpha-spending boundary ignored due to information axis selection</font></html>";
                }
                if (bi.isIgnored()) {
                    return "<html><font color=GRAY>Alpha-spending boundary ignored by user</font></html>";
                }

                return bi.getBoundarySortAsString();
            }
            return "N/A";
        }
    }
    /*
     * 
     * RENDERER
     *
     */

    private class EnableCheckBoxRenderer implements TableCellRenderer {

        /**
         * The renderer JTable held for Boolean before this one replaced it; it supplies the
         * checkbox component.
         */
        TableCellRenderer delegate;

        public EnableCheckBoxRenderer(TableCellRenderer delegate) {
            this.delegate = delegate;
        }

        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
            // The cast depends on the delegate being the stock Boolean renderer, which returns a
            // JCheckBox.
            JCheckBox box = (JCheckBox) delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            try {
                // Only alpha-spending boundaries are checked for being disabled. For other
                // boundary types the cast fails and the box is enabled.
                AlphaSpendingBoundary asBoundary = (AlphaSpendingBoundary) table.getModel().getValueAt(row, 0);
                // A disabled alpha-spending boundary gets a greyed box, while the model still
                // reports it as ticked.
                boolean val = asBoundary.isDisabled();
                box.setEnabled(!val);
            } catch (ClassCastException e) {
                box.setEnabled(true);
            }

            return box;

        }
    }
}
