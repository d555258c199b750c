package panels.boundaries;

import data.BayesianBoundary;
import data.Boundary;
import data.MetaAnalysis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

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
 * Modal dialog for adding or editing a Bayesian boundary. The getters return raw field text (an
 * untouched rounded variance as its exact value) and radio-button codes. The caller listens on the
 * add and cancel buttons and does any parsing or validation.
 */
public class BayesianBoundaryPanel extends JDialog {

    private JFrame parent;
    private JLabel identifier;
    private JLabel boundaryType;
    private JLabel type1error;
    private JLabel relevantRelativeRiskReduction;
    private JLabel precision;
    private JLabel withinStudyVariance;
    private JLabel betweenStudyVariance;
    private JRadioButton oneSidedUpper;
    private JRadioButton oneSidedLower;
    private JRadioButton twoSided;
    private JButton cancelButton;
    private JButton addButton;
    private JTextField identifierField;
    private JTextField type1errorField;
    private JTextField relevantRelativeRiskReductionField;
    private JTextField precisionField;
    private JTextField withinStudyVarianceField;
    private JTextField betweenStudyVarianceField;
    private String cancelButtonText = "Cancel";
    private String addButtonText = "   Add   ";
    private JRadioButton wsv_ud; // within-study-variance user defined
    private JRadioButton wsv_avg; // within-study-variance average
    private JRadioButton bsv_ud; //between-study-variance user defined
    private JRadioButton bsv_avg; //between-study-variance average
    private double wsv;
    private double bsv;


    /**
     * Opens the add dialog on its own with no meta-analysis; neither constructor reads mAnalysis.
     */
    public static void main(String[] args) {
        BayesianBoundaryPanel b = new BayesianBoundaryPanel(new JFrame(), null);
        b.setVisible(true);
    }

    /**
     * Add mode: no radio button starts selected, so the type getters return -1 until the user
     * picks an option.
     */
    public BayesianBoundaryPanel(JFrame parent, MetaAnalysis mAnalysis) {
        super(parent, "Add Bayesian Boundary", true);
        this.parent = parent;
        setUpComponents();
    }

    public BayesianBoundaryPanel(BayesianBoundary bB, JFrame parent, MetaAnalysis mAnalysis) {
        super(parent, "Edit Bayesian Boundary", true);
        this.parent = parent;
        // The button texts must be set before setUpComponents, because the buttons are created
        // from these fields there.
        cancelButtonText = "Cancel";
        addButtonText = "Apply Changes";
        setUpComponents();

        // set field to parameter values
        identifierField.setText(bB.getIdentifier());
        type1errorField.setText(Double.toString(bB.getType1error()));
        relevantRelativeRiskReductionField.setText(Double.toString(bB.getRelevantRelativeRiskReduction()));
        precisionField.setText(Integer.toString(bB.getPrecision()));
        // Codes 101, 102 and 103 are the ones getBoundaryType returns; any other code leaves no
        // boundary type selected.
        switch (bB.getBoundaryType()) {
            case Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER:
                oneSidedUpper.setSelected(true);
                break;
            case Boundary.BOUNDARY_TYPE_ONE_SIDED_LOWER:
                oneSidedLower.setSelected(true);
                break;
            case Boundary.BOUNDARY_TYPE_TWO_SIDED:
                twoSided.setSelected(true);
                break;

        }
        // 4001 selects "Averaged" and 4002 "User Defined", the same codes the variance-type
        // getters return.
        switch (bB.getWithinStudyVarianceType()) {
            case BayesianBoundary.VARIANCE_TYPE_AVERAGED:
                wsv_avg.setSelected(true);
                break;
            case BayesianBoundary.VARIANCE_TYPE_USER_DEFINED:
                wsv_ud.setSelected(true);
                break;
        }

        wsv = bB.getWithinStudyVariance();
        // The field shows the value rounded to two decimals, e.g. 0.12567 shows as "0.13".
        // While that text is left untouched, getWithinStudyVariance returns the exact value kept
        // in wsv.
        withinStudyVarianceField.setText(Double.toString(decimalCut(wsv, 2)));
        switch (bB.getBetweenStudyVarianceType()) {
            case BayesianBoundary.VARIANCE_TYPE_AVERAGED:
                bsv_avg.setSelected(true);
                break;
            case BayesianBoundary.VARIANCE_TYPE_USER_DEFINED:
                bsv_ud.setSelected(true);
                break;
        }
        // set betweenStudyVarianceField to the value of the parameter
        bsv = bB.getBetweenStudyVariance();
        betweenStudyVarianceField.setText(Double.toString(decimalCut(bsv, 2)));
        if (wsv_ud.isSelected()) {
            wsv_ud.setSelected(true);
        }
        if (wsv_avg.isSelected()) {
            wsv_avg.setSelected(true);
        }
        if (bsv_ud.isSelected()) {
            bsv_ud.setSelected(true);
        }
        if (bsv_avg.isSelected()) {
            bsv_avg.setSelected(true);
        }

    }

    private void setUpComponents() {
        // build labels
        identifier = new JLabel("Name:");
        boundaryType = new JLabel("Boundary Type:");
        type1error = new JLabel("Type 1 Error:");
        relevantRelativeRiskReduction = new JLabel("<html>Relevant Relative<br>Risk Reduction:</html>");
        withinStudyVariance = new JLabel("<html>Within-study<br>Variance (&#963&#945):</html>");
        betweenStudyVariance = new JLabel("<html>Between-study<br>Variance (&#964&#945):</html>");
        precision = new JLabel("Precision:");
        // radio buttons
        oneSidedUpper = new JRadioButton("One-sided Upper");
        oneSidedLower = new JRadioButton("One-sided Lower");
        twoSided = new JRadioButton("Two-sided");
        wsv_ud = new JRadioButton("User Defined");

        wsv_avg = new JRadioButton("Averaged");
        bsv_ud = new JRadioButton("User Defined");
        bsv_avg = new JRadioButton("Averaged");

        // button groups
        ButtonGroup g3 = new ButtonGroup();
        // The group makes the three options mutually exclusive; it starts with none selected.
        g3.add(oneSidedUpper);
        g3.add(oneSidedLower);
        g3.add(twoSided);
        // button groups
        ButtonGroup g4 = new ButtonGroup();
        g4.add(wsv_ud);
        g4.add(wsv_avg);

        // button groups
        ButtonGroup g5 = new ButtonGroup();
        g5.add(bsv_ud);
        g5.add(bsv_avg);

        // build text fields
        identifierField = new JTextField(30);
        type1errorField = new JTextField(8);
        relevantRelativeRiskReductionField = new JTextField(8);
        precisionField = new JTextField(8);
        withinStudyVarianceField = new JTextField(8);
        betweenStudyVarianceField = new JTextField(8);

        // build buttons
        cancelButton = new JButton(cancelButtonText);
        addButton = new JButton(addButtonText);

        // add listeners
        ActionListener al = new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // selecting a variance option does not change the text fields
            }
        };
        wsv_avg.addActionListener(al);
        wsv_ud.addActionListener(al);
        bsv_avg.addActionListener(al);
        bsv_ud.addActionListener(al);

        // add textfield and label to panel
        JPanel panel0 = new JPanel(new FlowLayout(FlowLayout.LEADING));
        panel0.add(identifier);
        panel0.add(Box.createRigidArea(new Dimension(10, 1)));
        panel0.add(identifierField);

        //first border panel
        JPanel panel1 = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 10);

        // build boundary type section
        c.gridx = 1;
        c.gridy = 3;
        panel1.add(boundaryType, c);
        c.gridx = 2;
        // Container.add returns its argument, so the radio button itself is placed in panel1 and
        // the new JPanel stays empty.
        panel1.add(new JPanel().add(oneSidedUpper), c);
        c.gridx = 3;
        panel1.add(new JPanel().add(oneSidedLower), c);
        c.gridx = 4;
        panel1.add(new JPanel().add(twoSided), c);

        // build type 1 error percentage section
        c.gridx = 1;
        c.gridy = 4;
        panel1.add(type1error, c);
        c.gridx = 2;
        // The field and its "%" label span two columns; gridwidth goes back to 1 for the next
        // label.
        c.gridwidth = 2;
        JPanel p1 = new JPanel();
        p1.add(type1errorField);
        // The type 1 error is entered as a percentage, not a fraction.
        p1.add(new JLabel(" %"));
        panel1.add(p1, c);

        //build relevant relative risk reduction section
        c.gridx = 1;
        c.gridy = 5;
        c.gridwidth = 1;
        panel1.add(relevantRelativeRiskReduction, c);
        c.gridx = 2;
        c.gridwidth = 2;
        JPanel p2 = new JPanel();
        p2.add(relevantRelativeRiskReductionField);
        p2.add(new JLabel(" %"));
        panel1.add(p2, c);

        //second border panel
        JPanel panel2 = new JPanel(new GridBagLayout());
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridx = 1;
        c.gridy = 1;

        c.gridwidth = 1;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 10, 10);

        //build precision section
        panel2.add(precision, c);
        c.gridx = 2;
        panel2.add(precisionField, c);

        // build within-study variance section
        c.gridx = 1;
        c.gridy = 2;
        c.insets = new Insets(0, 0, 5, 10);
        panel2.add(withinStudyVariance, c);
        c.gridx = 2;
        panel2.add(withinStudyVarianceField, c);
        c.gridx = 3;
        panel2.add(wsv_ud, c);
        c.gridx = 4;
        panel2.add(wsv_avg, c);

        // build between-study variance section
        c.gridx = 1;
        c.gridy = 3;
        c.insets = new Insets(0, 0, 0, 10);
        panel2.add(betweenStudyVariance, c);
        c.gridx = 2;
        panel2.add(betweenStudyVarianceField, c);
        c.gridx = 3;
        panel2.add(bsv_ud, c);
        c.gridx = 4;
        panel2.add(bsv_avg, c);

        // build panels for displaying boundary and prior settings
        JPanel borderPanel0 = new JPanel(new BorderLayout());
        borderPanel0.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 5, 0, 5),
                BorderFactory.createTitledBorder("Boundary Identifier")));
        borderPanel0.add(panel0, BorderLayout.CENTER);
        JPanel borderPanel1 = new JPanel(new BorderLayout());
        borderPanel1.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 5, 0, 5),
                BorderFactory.createTitledBorder("Boundary Settings")));
        borderPanel1.add(panel1, BorderLayout.CENTER);
        JPanel borderPanel2 = new JPanel(new BorderLayout());
        borderPanel2.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 5, 0, 5),
                BorderFactory.createTitledBorder("Prior Distribution")));
        borderPanel2.add(panel2, BorderLayout.CENTER);
        JPanel panel4 = new JPanel();
        panel4.setLayout(new BoxLayout(panel4, BoxLayout.PAGE_AXIS));
        panel4.add(borderPanel0);
        panel4.add(borderPanel1);
        panel4.add(borderPanel2);
        JPanel panel5 = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        panel5.add(addButton);
        panel5.add(cancelButton);
        panel4.add(panel5);

        // add panels to Container
        getContentPane().add(panel4);
        // pack must come after all components are added, and centring after pack, so that the
        // final size is used.
        super.pack();
        setLocationRelativeTo(parent);

    }

    /**
     * Getter for the add button.
     * @return add button
     */
    public JButton getAddButton() {
        return addButton;
    }

    /**
     * Getter for the cancel button.
     * @return cancel button
     */
    public JButton getCancelButton() {
        return cancelButton;
    }

    /**
     * Getter for data from the text field.
     * @return information
     */
    public String getIdentifier() {
        // Returns the text as typed, possibly empty; nothing here parses it.
        return identifierField.getText();
    }

    /**
     * Getter for data from the text field.
     * @return information
     */
    public String getType1error() {
        return type1errorField.getText();
    }

    /**
     * Getter for data from the text field.
     * @return information
     */
    public String getRelevantRelativeRiskReduction() {
        return relevantRelativeRiskReductionField.getText();
    }

    /**
     * Getter for data from the text field.
     * @return information
     */
    public String getPrecision() {
        return precisionField.getText();
    }

    /**
     * Getter for data from the text field.
     * @return information
     */
    public String getWithinStudyVariance() {
        String text = withinStudyVarianceField.getText();
        return text.equals(Double.toString(decimalCut(wsv, 2))) ? Double.toString(wsv) : text;
    }

    /**
     * Getter for data from the text field.
     * @return information
     */
    public String getBetweenStudyVariance() {
        // The untouched rounded text stands for the exact value kept in bsv.
        String text = betweenStudyVarianceField.getText();
        return text.equals(Double.toString(decimalCut(bsv, 2))) ? Double.toString(bsv) : text;
    }

    /**
     * Getter for data from the radio buttons.
     * @return information
     */
    public int getBoundaryType() {
        // Returns -1 when no option is selected, which is the state of a new dialog until the user
        // chooses.
        if (oneSidedUpper.isSelected()) {
            return Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER;
        } else if (oneSidedLower.isSelected()) {
            return Boundary.BOUNDARY_TYPE_ONE_SIDED_LOWER;
        } else if (twoSided.isSelected()) {
            return Boundary.BOUNDARY_TYPE_TWO_SIDED;
        } else {
            return -1;// Error
        }
    }

    /**
     * Getter for the within-study variance type in regard to the corresponding radio buttons.
     * @return the type; -1 if not found (Error)
     */
    public int getWithinStudyVarianceType() {
        if (wsv_avg.isSelected()) {
            return BayesianBoundary.VARIANCE_TYPE_AVERAGED;
        } else if (wsv_ud.isSelected()) {
            return BayesianBoundary.VARIANCE_TYPE_USER_DEFINED;
        } else {
            return -1;
        }
    }

    /**
     * Getter for the between-study variance type in regard to the corresponding radio buttons.
     * @return the type; -1 if not found (Error)
     */
    public int getBetweenStudyVarianceType() {
        if (bsv_avg.isSelected()) {
            return BayesianBoundary.VARIANCE_TYPE_AVERAGED;
        } else if (bsv_ud.isSelected()) {
            return BayesianBoundary.VARIANCE_TYPE_USER_DEFINED;
        } else {
            return -1;
        }
    }

    /**
     * Show an information dialog.
     * @param message the message to be displayed
     */
    public void showInfoDialog(String message) {
        // The title always reads "Validation Failed" and shows a warning icon, whatever the
        // message.
        JOptionPane.showMessageDialog(this, message, "Validation Failed", JOptionPane.WARNING_MESSAGE);
    }

    private static double decimalCut(double val, int decimal) {
        // new BigDecimal(double) takes the exact binary value, so only exactly representable
        // halves round to even. For example 0.125 becomes 0.12, but 2.675 becomes 2.67 because its
        // stored value lies just below 2.675.
        return (new BigDecimal(val)).setScale(decimal, BigDecimal.ROUND_HALF_EVEN).doubleValue();
    }
}
