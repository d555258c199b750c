/*
 * Modal dialog that collects a name, a type 1 error and a side (upper, lower or two-sided) for a
 * conventional boundary, either empty for adding or prefilled from an existing boundary for
 * editing. It attaches no listeners to its buttons. The caller fetches them with getAddButton and
 * getCancelButton and wires its own handling. It then reads the raw text and the chosen type
 * through the getters and can report bad input with showInfoDialog.
 */
package panels.boundaries;

import data.Boundary;
import data.ConventionalBoundary;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This class represents Dialog with all 
 * necessary components inside.  
 */
public class ConventionalBoundaryDialog extends JDialog {

    /**
     * Kept so setUpComponents can centre the dialog over its owner.
     */
    private JFrame parent;
    private JLabel identifier;
    private JTextField identifierField;
    private JLabel type1error;
    private JTextField type1errorField;
    private JButton cancelButton;
    private JButton addButton;
    private JRadioButton upper;
    private JRadioButton lower;
    private JRadioButton twoSided;
    private String cancelButtonText = "Cancel";
    private String addButtonText = "   Add   "; // 3 spaces included

    public ConventionalBoundaryDialog(JFrame parent) {
        // In add mode no radio button is preselected, so getBoundaryType returns two-sided until
        // the user picks a side.
        super(parent, "Add Conventional Test", true);

        this.parent = parent;
        setUpComponents();

    }

    public ConventionalBoundaryDialog(ConventionalBoundary tra, JFrame parent) {
        super(parent, "Edit Conventional Test", true);

        this.parent = parent;
        // Must be set before setUpComponents, which creates the button from this field; setting it
        // later would leave the button labelled Add.
        addButtonText = "Apply Changes";
        setUpComponents();

        identifierField.setText(tra.getIdentifier());
        // The stored error is shown with Double.toString, e.g. 5.0 appears as "5.0", beside the "
        // %" label.
        type1errorField.setText(Double.toString(tra.getType1error()));

        // Any type other than the two one-sided constants selects the Two-sided button.
        switch (tra.getBoundaryType()) {
            case Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER:
                upper.setSelected(true);
                break;
            case Boundary.BOUNDARY_TYPE_ONE_SIDED_LOWER:
                lower.setSelected(true);
                break;
            default:
                twoSided.setSelected(true);
                break;
        }

    }

    /**
     * Set up the dialog GUI.
     */
    private void setUpComponents() {
        identifier = new JLabel("Name :");
        identifierField = new JTextField(20);
        type1error = new JLabel("Type 1 Error :");
        type1errorField = new JTextField(8);
        upper = new JRadioButton("One-sided Upper");
        lower = new JRadioButton("One-sided Lower");
        twoSided = new JRadioButton("Two-sided");

        cancelButton = new JButton(cancelButtonText);
        addButton = new JButton(addButtonText);

        // Adds all radio buttons to the group
        ButtonGroup g = new ButtonGroup();
        // Grouping makes the three sides mutually exclusive; the group starts with none selected.
        g.add(upper);
        g.add(lower);
        g.add(twoSided);

        // Set up a panel with the following (sub)panels :
        // panel0 : Boundary identifier components with FlowLayout.
        // panel1 : Boundary settings components with GridBagLayout.
        // panel5 : Add and cancel buttons with FlowLayout.
        JPanel panel0 = new JPanel(new FlowLayout(FlowLayout.LEADING));
        JPanel panel1 = new JPanel(new GridBagLayout());
        JPanel panel5 = new JPanel(new FlowLayout(FlowLayout.TRAILING));

        // Add the boundary identifier components
        panel0.add(identifier);
        panel0.add(Box.createRigidArea(new Dimension(10, 1)));
        panel0.add(identifierField);

        // Add the boundary settings sub-panel
        // with GridBagLayout
        GridBagConstraints c = new GridBagConstraints();
        // Row 1 of panel1 holds the type label and the three radio buttons in columns 2 to 4; row
        // 2 holds the error label and the field panel spanning columns 2 and 3.
        c.weightx = 1;
        c.weighty = 0;
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 10);

        panel1.add(new JLabel("Boundary Type :"), c);
        c.gridx = 2;
        panel1.add(upper, c);
        c.gridx = 3;
        panel1.add(lower, c);
        c.gridx = 4;
        panel1.add(twoSided, c);
        c.gridx = 1;
        c.gridy = 2;
        panel1.add(type1error, c);
        c.gridx = 2;
        c.gridwidth = 2;
        JPanel p1 = new JPanel();
        p1.add(type1errorField);
        p1.add(new JLabel(" %"));
        panel1.add(p1, c);


        // Create a border and add the panels
        JPanel borderPanel0 = new JPanel(new BorderLayout());
        borderPanel0.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5),
                BorderFactory.createTitledBorder("Boundary Identifier")));
        borderPanel0.add(panel0, BorderLayout.CENTER);

        JPanel borderPanel1 = new JPanel(new BorderLayout());
        borderPanel1.setBorder(
                BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5),
                BorderFactory.createTitledBorder("Boundary Settings")));
        borderPanel1.add(panel1, BorderLayout.CENTER);

        // Add the sub-panels
        JPanel panel4 = new JPanel();
        panel4.setLayout(new BoxLayout(panel4, BoxLayout.PAGE_AXIS));
        panel4.add(borderPanel0);
        panel4.add(borderPanel1);

        panel5.add(addButton);
        panel5.add(cancelButton);
        panel4.add(panel5);
        getContentPane().add(panel4);
        // Packing after all panels are added sizes the dialog to its content before it is centred
        // on the parent.
        super.pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Returns the Add button
     *
     * @return the Add button
     */
    public JButton getAddButton() {
        return addButton;
    }

    /**
     * Returns the Cancel button
     *
     * @return the Cancel button
     */
    public JButton getCancelButton() {
        return cancelButton;
    }

    /**
     * Returns identifierField value
     *
     * @return identifierField value
     */
    public String getIdentifier() {
        return identifierField.getText();
    }

    /**
     * Returns Type 1 error value
     *
     * @return Type 1 error value
     */
    public String getType1error() {
        // Returned as typed, possibly empty or non-numeric; parsing and range checks are left to
        // the caller.
        return type1errorField.getText();
    }

    /**
     * Returns the chosen boundary type
     *
     * @return boundary type
     */
    public int getBoundaryType() {
        // The button group allows one selection at most, so the test order does not change the
        // result; with none selected the result is two-sided.
        if (lower.isSelected()) {
            return Boundary.BOUNDARY_TYPE_ONE_SIDED_LOWER;
        } else if (upper.isSelected()) {
            return Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER;
        } else {
            return Boundary.BOUNDARY_TYPE_TWO_SIDED;
        }
    }

    /**
     * Shows info dialog with message
     *
     * @param message info dialog message
     */
    public void showInfoDialog(String message) {
        // Uses this dialog as parent so the warning appears over it.
        JOptionPane.showMessageDialog(this, message, "Validation Failed",
                JOptionPane.WARNING_MESSAGE);
    }
}
