/*
 * Keeps a read-only, one-column Swing table model of boundary identifiers. addTSA appends one row
 * for each boundary, and getModel hands the model to a view.
 */
package data;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class TSATable {

        private DefaultTableModel dtm;

        String header[] = { "Identifier" };

        public TSATable() {
                // Cells are never editable.
                this.dtm = new DefaultTableModel(header , 0) {
                        @Override
                        public boolean isCellEditable(int row, int column) {
                                return false;
                        }
                };

        }

        public TableModel getModel() {
                return dtm;
        }

        public void addTSA(Boundary tsa) {
                dtm.addRow(new String[] { tsa.getIdentifier() });
        }
}
