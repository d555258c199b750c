/*
 * Assembles the boundaries tab. A left column holds the add, edit, calculate, information-axis and
 * template panels, the boundaries table sits in the centre, and an interim-analyses panel sits on
 * the right. Every sub-panel receives the same BoundariesControl, and the table, interim and
 * information-axis panels also receive the meta-analysis. The control refreshes the view through
 * updateBoundariesList and updateInformationAxisPanel. Selection passes through
 * setSelectedBoundary, which finds the boundary in column 0 of the table and hands it to the
 * interim panel; getSelectedBoundary reads back column 0 of the selected row.
 */
package panels.boundaries;

import control.BoundariesControl;

import data.Boundary;
import data.MetaAnalysis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class BoundariesPanel extends JPanel {

    private BoundariesTablePanel bTablePanel;
    private AddPanel bAddPanel;
    private CalculatePanel bCalculatePanel;
    private EditPanel bEditPanel;
    private BoundaryInterimAnalysesPanel interimPanel;
    private SelectInformationAxisPanel infAxisPanel;
    private TemplatePanel bTemplatePanel;
    /**
     * Kept only so that setSelectedBoundary can limit its row scan to the length of the boundary
     * array.
     */
    private MetaAnalysis mAnalysis;

    /**Creates a new <code>BoundariesPanel</code> for the specified meta-analysis and boundaries control.
     * 
     * @param mAnalysis
     * @param bControl
     */
    public BoundariesPanel(MetaAnalysis mAnalysis, BoundariesControl bControl) {
        super(new BorderLayout());
        this.mAnalysis = mAnalysis;

        setBorder(BorderFactory.createEmptyBorder(2, 5, 5, 5));
        setBackground(Color.WHITE);
        bTablePanel = new BoundariesTablePanel(mAnalysis, bControl);
        // Boundary for InterimAnalysis
        interimPanel = new BoundaryInterimAnalysesPanel(mAnalysis, bControl);

        bAddPanel = new AddPanel(bControl);
        bEditPanel = new EditPanel(bControl);
        bCalculatePanel = new CalculatePanel(bControl);
        infAxisPanel = new SelectInformationAxisPanel(bControl, mAnalysis);
        bTemplatePanel = new TemplatePanel(bControl);

        // set titled borders
        bAddPanel.setBorder(BorderFactory.createTitledBorder(""));
        // A titled border with empty text draws only a frame, with no caption, around each
        // sub-panel.
        bEditPanel.setBorder(BorderFactory.createTitledBorder(""));
        infAxisPanel.setBorder(BorderFactory.createTitledBorder(""));
        bCalculatePanel.setBorder(BorderFactory.createTitledBorder(""));
        bTemplatePanel.setBorder(BorderFactory.createTitledBorder(""));
        // The table alone gets a 10-pixel empty margin on the left and right, which separates it
        // from the side columns.
        bTablePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 10, 0, 10),
                BorderFactory.createTitledBorder("")));
        interimPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 0, 0, 0),
                BorderFactory.createTitledBorder("")));

        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.setBackground(Color.WHITE);

        // One size is shared by every filler, so each gap between the stacked left panels is a
        // fixed 10 by 10.
        Dimension dim = new Dimension(10, 10);

        // Each nesting level puts one panel at NORTH, a filler in CENTER (the default when no
        // constraint is given) and the next level at SOUTH. The result stacks add, edit, calculate
        // and information axis from top to bottom.
        JPanel leftTopPanel = new JPanel(new BorderLayout());
        leftTopPanel.setBackground(Color.WHITE);
        leftTopPanel.add(bAddPanel, BorderLayout.NORTH);
        leftTopPanel.add(new Box.Filler(dim, dim, dim));
        JPanel leftTopMiddelPanel = new JPanel(new BorderLayout());
        leftTopMiddelPanel.setBackground(Color.WHITE);
        leftTopMiddelPanel.add(bEditPanel, BorderLayout.NORTH);
        leftTopMiddelPanel.add(new Box.Filler(dim, dim, dim));
        JPanel leftTopBottomPanel = new JPanel(new BorderLayout());
        leftTopBottomPanel.setBackground(Color.WHITE);
        leftTopBottomPanel.add(bCalculatePanel, BorderLayout.NORTH);
        leftTopBottomPanel.add(new Box.Filler(dim, dim, dim));
        leftTopBottomPanel.add(infAxisPanel, BorderLayout.SOUTH);
        leftTopMiddelPanel.add(leftTopBottomPanel, BorderLayout.SOUTH);
        leftTopPanel.add(leftTopMiddelPanel, BorderLayout.SOUTH);


        leftPanel.add(leftTopPanel, BorderLayout.NORTH);

        JPanel leftBottomPanel = new JPanel(new BorderLayout());
        leftBottomPanel.add(bTemplatePanel, BorderLayout.SOUTH);

        // The templates panel sits at SOUTH, so any spare height opens up between it and the
        // stacked controls.
        leftPanel.add(leftBottomPanel, BorderLayout.SOUTH);

        JPanel rightPanel = new JPanel(new BorderLayout());
        rightPanel.add(interimPanel, BorderLayout.CENTER);

        // The WEST and EAST panels keep their preferred widths, and the table in CENTER takes the
        // remaining width.
        add(leftPanel, BorderLayout.WEST);
        add(bTablePanel, BorderLayout.CENTER);
        add(rightPanel, BorderLayout.EAST);
    }

    public void updateInformationAxisPanel() {
        infAxisPanel.update();
    }

    /**
     * Tell BoundariesTablePanel to repaint itself.
     */
    public void updateBoundariesList() {
        // The cast means the table model must be a DefaultTableModel. Firing a data change makes
        // the table re-read every row.
        JTable table = bTablePanel.getTable();
        ((DefaultTableModel) table.getModel()).fireTableDataChanged();
    }

    public void setSelectedBoundary(Boundary bi) {
        // A row matches only when it holds the same object (==), so an equal copy is not selected.
        // If nothing matches, the current selection stays as it is, but the interim panel still
        // receives bi.
        Boundary[] bis = mAnalysis.getBoundaryArray();
        for (int i = 0; i < bis.length; i++) {
            if (bTablePanel.getTable().getModel().getValueAt(i, 0) == bi) {
                bTablePanel.getTable().setRowSelectionInterval(i, i);
                break;
            }
        }
        interimPanel.setBoundary(bi);
    }

    /**
     * Getter for "selected boundary" of the boundary table.
     * @return selected boundary
     */
    public Boundary getSelectedBoundary() {
        JTable table = bTablePanel.getTable();
        // With no row selected, getSelectedRow returns -1, and that value goes straight to
        // getValueAt.
        return (Boundary) table.getModel().getValueAt(table.getSelectedRow(), 0);
    }
}
