/*
 * Builds a modal Swing dialog that collects the settings for a dichotomous alpha-spending
 * sequential boundary, either blank for a new one or preloaded from an existing
 * SequentialBoundaryDich. Both constructors build every control through setUpComponents and then
 * call informationSizeSelect. That method enables or disables controls from the current choices
 * and fills values taken from the MetaAnalysis. It then calls doCalc, which derives the relative
 * risk reduction or the intervention incidence and estimates the information size by passing this
 * dialog to Validator. Radio buttons, the inner-wedge checkbox and focus loss on the numeric
 * fields all rerun informationSizeSelect. The getters return raw field text and selection codes
 * for whoever handles the Add and Cancel buttons exposed here.
 */
package panels.boundaries;

import data.AlphaSpendingBoundary;
import data.Boundary;
import data.MetaAnalysis;
import data.SequentialBoundary;
import data.SequentialBoundaryDich;
import data.TrialInterface;
import data.betaSpendingFunctions.BetaSpendingFunctionInterface;
import data.betaSpendingFunctions.Obf;
import data.betaSpendingFunctions.ParameterBetaSpendingFunctionInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

import misc.BoundaryCalculations;
import misc.Validator;

public class DichotomousAlphaSpendingBoundaryDialog extends JDialog implements SequentialBoundaryDialogInterface {

	/**
	 * Kept so setUpComponents can center the packed dialog over it.
	 */
	private JFrame parent;
	private JLabel
		identifier,
		boundaryType,
		type1error,
		type1errorCopy,
		powerCopy,
		power,
		relativeRiskReduction,
		incidenceInterventionArm,
		incidenceControlArm,
		alphaSpendingFunction,
		informationAxis,
		heterogeneityCorrection,
		percentageLabelInnerWedgePower,
		percentageLabelType1Error,
		percentageLabelPower,
		percentageLabelRelativeRiskReduction,
		percentageLabelIncidenceInterventionArm,
		percentageLabelIncidenceControlArm,
		percentageLabelHeterogeneityCorrection;

	ButtonGroup
		relativeRiskReductionGroup,
		g2,
		g3,
		heterogeneityCorrectionGroup;

	private JRadioButton
		oneSidedUpper,
		oneSidedLower,
		twoSided,
		sampleSize,
		eventSize,
		statisticalInformation,
		informationSizeTypeUserDefined,
		informationSizeTypeEstimate,
		relativeRiskReductionUserDefined,
		relativeRiskReductionLowBiasBased,
		incidenceInterventionArmUserDefined,
		heterogeneityCorrectionUserDefined,
		heterogeneityCorrectionVarianceRatio;

	private JButton
		cancelButton,
		addButton;

	private JTextField
		identifierField,
		informationSizeValueField,
		type1errorField,
		powerField,
		type1errorFieldCopy,
		incidenceInterventionArmField,
		incidenceControlArmField,
		relativeRiskReductionField,
		heterogeneityCorrectionField,
		innerWedgeBetaSpendingValueFields[];

	private JComboBox<String> alphaSpendingFunctionBox;
	/**
	 * The single entry at index 0 is what getAlphaSpendingFunction compares against, so its
	 * position matters if entries are added.
	 */
	private String[] alphaSpendings = {"O'Brien-Fleming"};

	/**
	 * Read when setUpComponents creates the buttons, so the edit constructor must change them
	 * before that call.
	 */
	private String
		cancelButtonText = "Cancel",
		addButtonText = "   Add   ";

	private JPanel isPanel; // Information Size Panel
	private JLabel applyInnerWedge, betaSpendingFunction;
	private JTextField powerFieldCopy;
	private JCheckBox applyInnerWedgeCheckBox;
	private JComboBox<BetaSpendingFunctionInterface> betaSpendingFunctionBox;

	/**
	 * Supplies the patient count, the diversity, the trial lists and the low-bias pooled effect
	 * used to fill derived fields, and is handed to Validator in doCalc.
	 */
	private MetaAnalysis mAnalysis;
	/**
	 * Null in the add constructor. setUpComponents reads it to size the beta-spending value
	 * fields, so the edit constructor assigns it before building components.
	 */
	private SequentialBoundaryDich seqB;
	private Double rrrAsObject = null;

	public DichotomousAlphaSpendingBoundaryDialog(JFrame parent, MetaAnalysis mAnalysis) {
		super(parent, "Add Dichotomous Alpha-spending Boundary", true);
		super.setResizable(false);
		this.parent = parent;
		this.mAnalysis = mAnalysis;
		setUpComponents();
		// The listener only fires on a state change, and the box starts unselected. Toggling on
		// and then off forces one deselect event, which disables the beta-spending controls and
		// blanks the copied power field.
		applyInnerWedgeCheckBox.setSelected(true);
		applyInnerWedgeCheckBox.setSelected(false);
		// Nothing in the information-size group is selected here, so this pass disables every
		// estimate control and returns before doCalc.
		informationSizeSelect();
	}

	public DichotomousAlphaSpendingBoundaryDialog(SequentialBoundaryDich seqB, JFrame parent, MetaAnalysis mAnalysis) {
		super(parent, "Edit Dichotomous Alpha-spending Boundary", true);
		super.setResizable(false);
		this.parent = parent;
		this.mAnalysis = mAnalysis;
		this.seqB = seqB;

		// These texts must be set before setUpComponents, because the buttons take their labels
		// when they are created.
		cancelButtonText = "Cancel";
		addButtonText = "Apply Changes";
		setUpComponents();

		identifierField.setText(seqB.getIdentifier());

		switch (seqB.getBoundaryType()) {
			case Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER:
				oneSidedUpper.setSelected(true); break;
			case Boundary.BOUNDARY_TYPE_ONE_SIDED_LOWER:
				oneSidedLower.setSelected(true); break;
			case Boundary.BOUNDARY_TYPE_TWO_SIDED:
				twoSided.setSelected(true); break;
		}

		type1errorField.setText(Double.toString(seqB.getType1error()));

		// Only the O'Brien-Fleming code selects an entry; any other stored code leaves the box at
		// its default first item.
		switch (seqB.getAlphaSpendingFunction()) {
			case AlphaSpendingBoundary.ALPHA_SPENDING_FUNCTION_O_BRIEN_FLEMING:
				alphaSpendingFunctionBox.setSelectedIndex(0); break;
		}

		switch (seqB.getInformationAxisScaling()) {
			case AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_STATISTICAL_INFORMATION:
				statisticalInformation.setSelected(true); break;
			case AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_EVENT_SIZE:
				eventSize.setSelected(true); break;
			default:
				sampleSize.setSelected(true); break;
		}

		// The same deselect event as in the add constructor. It disables the wedge controls; a
		// stored beta-spending function then re-selects the box below.
		applyInnerWedgeCheckBox.setSelected(true);
		applyInnerWedgeCheckBox.setSelected(false);
		BetaSpendingFunctionInterface bsFunc = seqB.getBetaSpendingFunction();
		if (bsFunc != null) {
			// A copy of a stored function other than the box's O'Brien Fleming joins the box, so
			// applying keeps it and its values.
			bsFunc = bsFunc.clone();
			applyInnerWedgeCheckBox.setSelected(true);
			if (!(bsFunc instanceof Obf)) betaSpendingFunctionBox.addItem(bsFunc);
			betaSpendingFunctionBox.setSelectedItem(bsFunc);

			if (bsFunc instanceof ParameterBetaSpendingFunctionInterface) {
				ParameterBetaSpendingFunctionInterface pBsFunc = (ParameterBetaSpendingFunctionInterface) bsFunc;
				// The field array was sized in setUpComponents from this same stored function, so
				// index i addresses the matching value field.
				for (int i=0; i < bsFunc.getValues().length; i++)
					innerWedgeBetaSpendingValueFields[i].setText(Double.toString(pBsFunc.getValue(i)));
			}
		}

		// The listed codes select Estimate; any other code selects User Defined and loads the
		// stored manual size into the value field.
		switch (seqB.getInformationSizeType()) {
			case AlphaSpendingBoundary.INFORMATION_SIZE_ESTIMATE:
			case 605:
				informationSizeTypeEstimate.setSelected(true); break;
			default:
				informationSizeTypeUserDefined.setSelected(true);
				informationSizeValueField.setText(""+seqB.getManualOIS());
		}

		// The stored type 2 error is shown as power, for example a type 2 error of 10 is displayed
		// as 90.0.
		powerField.setText(Double.toString(100.0 - seqB.getType2Error()));

		switch (seqB.getInterventionEffectType()) {
			case AlphaSpendingBoundary.EFFECT_TYPE_USER_DEFINED:
				incidenceInterventionArmUserDefined.setSelected(true); break;
			case AlphaSpendingBoundary.EFFECT_TYPE_RRR_USER_DEFINED:
				relativeRiskReductionUserDefined.setSelected(true); break;
			case AlphaSpendingBoundary.EFFECT_TYPE_RRR_LOW_BIAS_BASED:
				relativeRiskReductionLowBiasBased.setSelected(true); break;
		}

		incidenceInterventionArmField.setText(Double.toString(
			BoundaryCalculations.decimalPrecision(seqB.getInterventionEffect(), 2)));
		incidenceControlArmField.setText(Double.toString(
			BoundaryCalculations.decimalPrecision(seqB.getControlEffect(), 2)));

		// Without a stored reduction, one is derived from the two incidences just written. For
		// example, 5 in the intervention arm and 10 in control gives 100 - 5/10*100 = 50.
		// Unparseable text leaves the field empty.
		if (seqB.getRelativeRiskReduction() != null) {
			relativeRiskReductionField.setText(Double.toString(BoundaryCalculations.decimalPrecision(seqB.getRelativeRiskReduction().doubleValue(), 2)));
		} else {
			try {
				double ieVal = Double.parseDouble(incidenceInterventionArmField.getText());
				double ceVal = Double.parseDouble(incidenceControlArmField.getText());
				double rrrVal = 100 - ieVal/ceVal*100;
				relativeRiskReductionField.setText(BoundaryCalculations.decimalPrecision(rrrVal, 2)+"");
			}
			catch (NumberFormatException nfExc) { ; }
		}

		switch (seqB.getHeterogeneityCorrection()) {
			case AlphaSpendingBoundary.HETEROGENEITY_CORRECTION_USER_DEFINED:
				heterogeneityCorrectionUserDefined.setSelected(true);
				// The stored correction is a fraction and is shown as a percent, for example 0.25
				// becomes 25.0.
				heterogeneityCorrectionField.setText(Double.toString(BoundaryCalculations.decimalPrecision(seqB.getHeterogeneityCorrectionValue() * 100, 2)));
				break;
			default:
				heterogeneityCorrectionVarianceRatio.setSelected(true); break;
		}

		informationSizeSelect(); // must run after applyInnerWedgeCheckBox has been set

	}

	/**
	 * Creates and lays out every control, wires the listeners and packs the dialog. It must run
	 * before any field is read or set, and it depends on seqB and the button texts already being
	 * assigned.
	 */
	private void setUpComponents() {
		identifier = new JLabel("Name:");
		boundaryType = new JLabel("Boundary Type:");
		type1error = new JLabel("Type 1 Error:");
		alphaSpendingFunction = new JLabel("\u03B1-spending Function:");
		informationAxis = new JLabel("Information Axis:");
		applyInnerWedge = new JLabel("Apply Inner Wedge:");
		power = new JLabel("Power:");
		betaSpendingFunction = new JLabel("\u03B2-spending Function:");
		type1errorCopy = new JLabel(type1error.getText());
		powerCopy = new JLabel(power.getText());
		relativeRiskReduction = new JLabel("Relative Risk Reduction:");
		incidenceInterventionArm = new JLabel("Incidence in Intervention arm:");
		incidenceControlArm = new JLabel("Incidence in Control arm:");
		heterogeneityCorrection = new JLabel("Heterogeneity Correction:");

		oneSidedUpper = new JRadioButton("One-sided Upper");
		oneSidedLower = new JRadioButton("One-sided Lower");
		twoSided = new JRadioButton("Two-sided");
		sampleSize = new JRadioButton("Sample Size");
		eventSize = new JRadioButton("Event Size");
		statisticalInformation = new JRadioButton("Statistical Information");
		informationSizeTypeUserDefined = new JRadioButton("User Defined");
		informationSizeTypeEstimate = new JRadioButton("Estimate");
		heterogeneityCorrectionVarianceRatio = new JRadioButton("Model Variance Based");
		heterogeneityCorrectionUserDefined = new JRadioButton("User Defined");
		applyInnerWedgeCheckBox = new JCheckBox();
		relativeRiskReductionLowBiasBased = new JRadioButton("Low Bias Based");
		relativeRiskReductionUserDefined = new JRadioButton("User Defined");
		incidenceInterventionArmUserDefined = new JRadioButton("User Defined");
		percentageLabelInnerWedgePower = new JLabel(" %");
		percentageLabelType1Error = new JLabel(" %");
		percentageLabelPower = new JLabel(" %");
		percentageLabelRelativeRiskReduction = new JLabel(" %");
		percentageLabelIncidenceInterventionArm = new JLabel(" %");
		percentageLabelIncidenceControlArm = new JLabel(" %");
		percentageLabelHeterogeneityCorrection = new JLabel(" %");

		ButtonGroup boundaryTypeGroup = new ButtonGroup();
		boundaryTypeGroup.add(oneSidedUpper);
		boundaryTypeGroup.add(oneSidedLower);
		boundaryTypeGroup.add(twoSided);
		ButtonGroup informationAxisGroup = new ButtonGroup();
		informationAxisGroup.add(sampleSize);
		informationAxisGroup.add(eventSize);
		informationAxisGroup.add(statisticalInformation);
		ButtonGroup informationSizeTypeGroup = new ButtonGroup();
		informationSizeTypeGroup.add(informationSizeTypeUserDefined);
		informationSizeTypeGroup.add(informationSizeTypeEstimate);
		ButtonGroup relativeRiskReductionGroup = new ButtonGroup();
		relativeRiskReductionGroup.add(relativeRiskReductionUserDefined);
		relativeRiskReductionGroup.add(relativeRiskReductionLowBiasBased);
		relativeRiskReductionGroup.add(incidenceInterventionArmUserDefined);
		heterogeneityCorrectionGroup = new ButtonGroup();
		heterogeneityCorrectionGroup.add(heterogeneityCorrectionVarianceRatio);
		heterogeneityCorrectionGroup.add(heterogeneityCorrectionUserDefined);

		identifierField = new JTextField(30);
		informationSizeValueField = new JTextField(8);
		type1errorField = new JTextField(8);
		type1errorFieldCopy = new JTextField(8);
		powerField = new JTextField(8);
		incidenceInterventionArmField = new JTextField(8);
		incidenceControlArmField = new JTextField(8);
		powerFieldCopy = new JTextField(8);
		relativeRiskReductionField = new JTextField(8);
		heterogeneityCorrectionField = new JTextField(8);

		// The box shows the array's strings. Only the first one maps to a boundary code.
		alphaSpendingFunctionBox = new JComboBox<String>(alphaSpendings);
		// The beta-spending box holds a single Obf entry. The value fields below are sized from the
		// stored function, or from an Obf instance when there is none.
		betaSpendingFunctionBox = new JComboBox<BetaSpendingFunctionInterface>(new BetaSpendingFunctionInterface[]{new Obf()});

		cancelButton = new JButton(cancelButtonText);
		addButton = new JButton(addButtonText);

		// Selecting the inner wedge shares powerField's document with the copy field, so both show
		// the same text and edits in either update the other. Deselecting gives the copy a fresh
		// empty document, so it shows blank. The listener then toggles the beta-spending controls
		// and recomputes.
		ItemListener innerWedgeListener = new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent evt) {
				boolean isSelected = evt.getStateChange() == ItemEvent.SELECTED;
				powerFieldCopy.setDocument(
					isSelected ? powerField.getDocument() : new PlainDocument());
				betaSpendingFunctionBox.setEnabled(isSelected);
				betaSpendingFunction.setEnabled(isSelected);

				for (JTextField field : innerWedgeBetaSpendingValueFields) {
					field.setEnabled(isSelected);
					// Each value field stores its own label as a client property, keyed by the
					// field itself, so the label can be found here without a separate map.
					JLabel label = (JLabel) field.getClientProperty(field);
					label.setEnabled(isSelected);
				}
				informationSizeSelect();
			}
		};

		// Any choice on these radio buttons reruns the enable rules and the recalculation.
		ActionListener al = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent evt){
				informationSizeSelect();
			}
		};

		applyInnerWedgeCheckBox.addItemListener(innerWedgeListener);
		sampleSize.addActionListener(al);
		eventSize.addActionListener(al);
		statisticalInformation.addActionListener(al);
		relativeRiskReductionLowBiasBased.addActionListener(al);
		relativeRiskReductionUserDefined.addActionListener(al);
		incidenceInterventionArmUserDefined.addActionListener(al);
		heterogeneityCorrectionVarianceRatio.addActionListener(al);
		heterogeneityCorrectionUserDefined.addActionListener(al);
		informationSizeTypeUserDefined.addActionListener(al);
		informationSizeTypeEstimate.addActionListener(al);
		eventSize.addActionListener(al);
		eventSize.addActionListener(al);

		// Recalculates when a typed value is left, so derived fields and the information size
		// follow edits without a button press.
		FocusListener focusListener = new FocusListener() {
			@Override
			public void focusGained(FocusEvent event) {
			}
			@Override
			public void focusLost(FocusEvent event) {
				informationSizeSelect();
			}
		};
		relativeRiskReductionField.addFocusListener(focusListener);
		incidenceInterventionArmField.addFocusListener(focusListener);
		incidenceControlArmField.addFocusListener(focusListener);
		// Sharing the document makes the read-only Type 1 Error field in the information-size
		// section mirror the editable one exactly.
		type1errorFieldCopy.setDocument(type1errorField.getDocument());
		powerField.addFocusListener(focusListener);
		type1errorField.addFocusListener(focusListener);
		heterogeneityCorrectionField.addFocusListener(focusListener);

		JPanel panel0 = new JPanel(new FlowLayout(FlowLayout.LEADING));
		panel0.add(identifier);
		panel0.add(Box.createRigidArea(new Dimension(10,1)));
		panel0.add(identifierField);

		JPanel panel1 = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1.0; c.weighty = 0; // should suffice to make it move to left for now
		c.gridx = 1; c.gridy = 1; c.gridwidth = 1; c.gridheight = 1;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0,0);

		c.gridx = 1; c.gridy = 3;
		panel1.add(boundaryType, c);
		c.gridx = 2;
		// Container.add returns its argument, so the radio button itself is placed into panel1,
		// not the temporary JPanel.
		panel1.add(new JPanel().add(oneSidedUpper), c);
		c.gridx = 3;
		panel1.add(new JPanel().add(oneSidedLower), c);
		c.gridx = 4;
		panel1.add(new JPanel().add(twoSided), c);

		c.gridx = 1; c.gridy = 4;
		panel1.add(type1error, c);
		c.gridx = 2; c.gridwidth = 2;
		JPanel p1 = new JPanel();
		p1.add(type1errorField);
		p1.add(new JLabel(" %"));
		panel1.add(p1, c);

		c.gridx = 1; c.gridy = 5; c.gridwidth = 1;
		panel1.add(alphaSpendingFunction, c);
		c.gridx = 2; c.gridwidth = 2;
		JPanel p2 = new JPanel();
		p2.add(alphaSpendingFunctionBox);
		p2.add(new JLabel());
		panel1.add(p2, c);
		// Keeps the box's preferred width but matches its height to the name field, so the rows
		// line up.
		Dimension d = alphaSpendingFunctionBox.getPreferredSize();
		double w = d.getWidth();
		d.setSize(w, identifierField.getPreferredSize().height);
		alphaSpendingFunctionBox.setPreferredSize(d);

		c.insets = new Insets(2, 0, 2, 0);
		c.gridx = 1; c.gridy = 6; c.gridwidth = 1;
		panel1.add(informationAxis, c);
		c.gridx = 2;
		panel1.add(new JPanel().add(sampleSize), c);
		c.gridx = 3;
		panel1.add(new JPanel().add(eventSize), c);
		c.gridx = 4;
		panel1.add(new JPanel().add(statisticalInformation), c);

		JPanel iwPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c2 = new GridBagConstraints();
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(5, 0, 5, 0);

		c2.gridx = 1; c2.gridy = 1; c2.weightx = 1.0;  c2.weighty = 0;
		iwPanel.add(applyInnerWedge, c2);
		c2.gridx = 2;
		iwPanel.add(applyInnerWedgeCheckBox, c2);

		c2.insets = new Insets(0, 0, 0, 0);
		c2.gridx = 1; c2.gridy = 2;
		iwPanel.add(power, c2);
		power.setEnabled(false);
		c2.gridx = 2;
		JPanel innerWedgePowerCopyPanel = new JPanel();
		innerWedgePowerCopyPanel.add(powerFieldCopy);
		innerWedgePowerCopyPanel.add(percentageLabelInnerWedgePower);
		powerFieldCopy.setEnabled(false);
		percentageLabelInnerWedgePower.setEnabled(false);
		iwPanel.add(innerWedgePowerCopyPanel, c2);

		c2.gridx = 1; c2.gridy = 3;
		iwPanel.add(betaSpendingFunction, c2);
		c2.gridx = 2;
		JPanel p9 = new JPanel();
		p9.add(betaSpendingFunctionBox);
		iwPanel.add(p9, c2);

		// In the add constructor seqB is null, so the call throws NullPointerException. It is
		// caught, and a default Obf instance then decides how many value fields to create.
		BetaSpendingFunctionInterface bsFunc = null;
		try {
			bsFunc = seqB.getBetaSpendingFunction();
		}
		catch (NullPointerException npExc) {}
		if (bsFunc == null) bsFunc = new Obf();
		innerWedgeBetaSpendingValueFields = new JTextField[bsFunc.getValues().length];

		JPanel valuePanel = new JPanel(new GridBagLayout());
		GridBagConstraints c3 = new GridBagConstraints();
		c3.weightx = 1.0; c3.weighty = 0;

		c3.gridx = 1; c3.gridy = 1; c3.gridwidth = 1;
		c3.anchor = GridBagConstraints.WEST;
		c3.insets = new Insets(0, 5, 0, 0);
		// Fields and labels are only created for functions that take parameters. Each row places
		// the label in column 1 and the field in column 2, and gridy advances once per value.
		if (bsFunc instanceof ParameterBetaSpendingFunctionInterface) {
			ParameterBetaSpendingFunctionInterface pBsFunc = (ParameterBetaSpendingFunctionInterface) bsFunc;
			for (int i=0; i<bsFunc.getValues().length; i++) {
				innerWedgeBetaSpendingValueFields[i] = new JTextField(8);
				JLabel label = new JLabel(pBsFunc.getValueLabel(i));
				innerWedgeBetaSpendingValueFields[i].putClientProperty(innerWedgeBetaSpendingValueFields[i], label);
				c3.gridx = 1;
				valuePanel.add(label, c3);
				c3.gridx = 2;
				JPanel panel = new JPanel();
				panel.add(innerWedgeBetaSpendingValueFields[i]);
				panel.add(new JLabel());
				valuePanel.add(panel, c3);
				c3.gridy++;
			}
		}
		c2.gridx = 3;
		// The value panel spans one row of the inner-wedge grid per value, to the right of the
		// power and function rows.
		c2.gridheight = bsFunc.getValues().length;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		iwPanel.add(valuePanel, c2);
		// Gives the beta-spending box the same preferred size as the alpha-spending box, so the
		// two line up.
		betaSpendingFunctionBox.setPreferredSize(alphaSpendingFunctionBox.getPreferredSize());

		iwPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(5, 5, 0, 5),
			BorderFactory.createTitledBorder("Inner Wedge")));
		// The inner-wedge panel takes the rest of panel1's grid in both directions and fills it.
		c.gridwidth = GridBagConstraints.REMAINDER; c.gridheight = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 7; c.gridx = 1;
		panel1.add(iwPanel, c);

		isPanel = new JPanel(new GridBagLayout()); // Information Size Panel
		// The constraints object is reused for the information-size panel, so the REMAINDER spans
		// and BOTH fill left from the inner wedge are reset here.
		c.weightx = 1.0; c.weighty = 0;
		c.gridx = 1; c.gridy = 1; c.gridwidth = 1; c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 10, 0);
		isPanel.add(new JLabel("Information Size:"), c);
		c.gridx = 2;
		JPanel p2a = new JPanel();
		p2a.add(informationSizeValueField);
		p2a.add(new JLabel());
		isPanel.add(p2a, c);
		c.gridx = 3;
		isPanel.add(informationSizeTypeUserDefined, c);
		c.gridx = 4;
		isPanel.add(informationSizeTypeEstimate, c);

		c.gridx = 1; c.gridy = 2;
		c.insets = new Insets(0, 0, 0, 10);
		// The copied Type 1 Error row stays disabled throughout; the value can only be edited in
		// the hypothesis-testing section.
		isPanel.add(type1errorCopy, c);
		type1errorCopy.setEnabled(false);
		c.gridx = 2; c.gridwidth = 3;
		JPanel p3 = new JPanel();
		p3.add(type1errorFieldCopy);
		p3.add(percentageLabelType1Error);
		isPanel.add(p3, c);
		type1errorFieldCopy.setEnabled(false);
		percentageLabelType1Error.setEnabled(false);

		c.gridx = 1; c.gridy = 3; c.gridwidth = 1;
		isPanel.add(powerCopy, c);
		c.gridx = 2; c.gridwidth = 2;
		JPanel p4 = new JPanel();
		p4.add(powerField);
		p4.add(percentageLabelPower);
		isPanel.add(p4, c);

		c.gridx = 1; c.gridy = 4; c.gridwidth = 1;
		isPanel.add(relativeRiskReduction, c);
		c.gridx = 2;
		JPanel p3b = new JPanel();
		p3b.add(relativeRiskReductionField);
		p3b.add(percentageLabelRelativeRiskReduction);
		isPanel.add(p3b, c);
		c.gridx = 3;
		isPanel.add(new JPanel().add(relativeRiskReductionUserDefined), c);
		c.gridx = 4;
		isPanel.add(new JPanel().add(relativeRiskReductionLowBiasBased), c);

		c.gridx = 1; c.gridy = 5;
		isPanel.add(incidenceInterventionArm, c);
		c.gridx = 2; c.gridwidth = 2;
		JPanel p5 = new JPanel();
		p5.add(incidenceInterventionArmField);
		p5.add(percentageLabelIncidenceInterventionArm);
		isPanel.add(p5, c);
		c.gridx = 3;
		isPanel.add(new JPanel().add(incidenceInterventionArmUserDefined), c);

		c.gridx = 1; c.gridy = 6;
		isPanel.add(incidenceControlArm, c);
		c.gridx = 2; c.gridwidth = 2;
		JPanel p6 = new JPanel();
		p6.add(incidenceControlArmField);
		p6.add(percentageLabelIncidenceControlArm);
		isPanel.add(p6, c);

		c.insets = new Insets(10, 0, 0, 10);
		c.gridx = 1; c.gridy = 7; c.gridwidth = 1;
		isPanel.add(heterogeneityCorrection, c);
		c.gridx = 2;
		JPanel p7 = new JPanel();
		p7.add(heterogeneityCorrectionField);
		p7.add(percentageLabelHeterogeneityCorrection);
		isPanel.add(p7, c);
		c.gridx = 3;
		isPanel.add(new JPanel().add(heterogeneityCorrectionUserDefined), c);
		c.gridx = 4;
		isPanel.add(new JPanel().add(heterogeneityCorrectionVarianceRatio), c);

		JPanel borderPanel0 = new JPanel(new BorderLayout());
		borderPanel0.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(5, 5, 0, 5),
			BorderFactory.createTitledBorder("Boundary Identifier")));
		borderPanel0.add(panel0, BorderLayout.CENTER);

		JPanel borderPanel1 = new JPanel(new BorderLayout());
		borderPanel1.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(5, 5, 0, 5),
			BorderFactory.createTitledBorder("Hypothesis Testing")));
		borderPanel1.add(panel1, BorderLayout.CENTER);

		JPanel borderPanel2 = new JPanel(new BorderLayout());
		borderPanel2.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(5, 5, 5, 5),
			BorderFactory.createTitledBorder("Required Information Size")));
		borderPanel2.add(isPanel, BorderLayout.CENTER);

		JPanel panel4 = new JPanel();
		panel4.setLayout(new BoxLayout(panel4, BoxLayout.PAGE_AXIS));
		panel4.add(borderPanel0);
		panel4.add(borderPanel1);
		panel4.add(borderPanel2);

		JPanel panel5 = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		panel5.add(addButton);
		panel5.add(cancelButton);
		panel4.add(panel5);

		getContentPane().add(panel4);

		// Packing must come after all panels are added, so the centering that follows uses the
		// final size.
		super.pack();
		setLocationRelativeTo(parent);
	}

	public JButton getAddButton() {
		return addButton;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	@Override
	public String getPower() {
		return powerField.getText();
	}

	@Override
	public String getIdentifier() {
		return identifierField.getText();
	}

	@Override
	public int getBoundaryType() {
		// Returns -1 when no boundary type is selected, which is the state of a new dialog.
		if (oneSidedUpper.isSelected())
			return Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER;
		else if (oneSidedLower.isSelected())
			return Boundary.BOUNDARY_TYPE_ONE_SIDED_LOWER;
		else if (twoSided.isSelected())
			return Boundary.BOUNDARY_TYPE_TWO_SIDED;
		else return -1;
	}

	@Override
	public String getType1error() {
		return type1errorField.getText();
	}

	@Override
	public int getAlphaSpendingFunction() {
		// Compares against the first label and maps it to the O'Brien-Fleming code; any other item
		// gives -1.
		if (alphaSpendingFunctionBox.getSelectedItem().equals(alphaSpendings[0]))
			return AlphaSpendingBoundary.ALPHA_SPENDING_FUNCTION_O_BRIEN_FLEMING;
		else return -1;
	}

	@Override
	public int getInformationAxis() {
		if (statisticalInformation.isSelected()) return AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_STATISTICAL_INFORMATION;
		if (sampleSize.isSelected()) return AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_SAMPLE_SIZE;
		if (eventSize.isSelected()) return AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_EVENT_SIZE;
		else return -1;
	}

	@Override
	public BetaSpendingFunctionInterface getBetaSpendingFunction() {
		// With the inner wedge unchecked no function is reported, whatever the box shows.
		if (!applyInnerWedgeCheckBox.isSelected()) return null;
		return (BetaSpendingFunctionInterface) betaSpendingFunctionBox.getSelectedItem();
	}

	@Override
	public String[] getBetaSpendingFunctionValues() {
		// Values come back trimmed and in field order, which is the order of the function's value
		// labels. With no value fields the array is empty.
		String[] values = new String[innerWedgeBetaSpendingValueFields.length];
		int index = 0;
		for (JTextField jtf: innerWedgeBetaSpendingValueFields) {
			values[index++] = jtf.getText().trim();
		}
		return values;
	}

	@Override
	public int getInformationSizeType() {
		// Returns -1 when neither option is selected, as in a new dialog before the user chooses.
		if (informationSizeTypeUserDefined.isSelected())
			return AlphaSpendingBoundary.INFORMATION_SIZE_USER_DEFINED;
		else if (informationSizeTypeEstimate.isSelected())
			return AlphaSpendingBoundary.INFORMATION_SIZE_ESTIMATE;
		else return -1;
	}

	public String getIncidenceControlArm() {
		return incidenceControlArmField.getText();
	}

	public int getInterventionEffectType() {
		// Maps the three radio buttons of the shared reduction/incidence group to effect codes, or
		// -1 when none is selected.
		if (incidenceInterventionArmUserDefined.isSelected())
			return AlphaSpendingBoundary.EFFECT_TYPE_USER_DEFINED;
		else if (relativeRiskReductionLowBiasBased.isSelected())
			return AlphaSpendingBoundary.EFFECT_TYPE_RRR_LOW_BIAS_BASED;
		else if (relativeRiskReductionUserDefined.isSelected())
			return AlphaSpendingBoundary.EFFECT_TYPE_RRR_USER_DEFINED;
		else return -1;
	}

	public String getRelativeRiskReduction() {
		return relativeRiskReductionField.getText();
	}

	public String getIncidenceInterventionArm() {
		return incidenceInterventionArmField.getText();
	}

	@Override
	public int getHeterogeneityCorrection() {
		// Returns -1 when neither correction option is selected.
		if (heterogeneityCorrectionVarianceRatio.isSelected())
			return AlphaSpendingBoundary.HETEROGENEITY_CORRECTION_VARIANCE_BASED;
		else if (heterogeneityCorrectionUserDefined.isSelected())
			return AlphaSpendingBoundary.HETEROGENEITY_CORRECTION_USER_DEFINED;
		else return -1;
	}

	@Override
	public String getHeterogeneityCorrectionValue() {
		return heterogeneityCorrectionField.getText().trim();
	}

	@Override
	public String getInformationSize() {
		return informationSizeValueField.getText();
	}

	@Override
	public void showInfoDialog(String message) {
		JOptionPane.showMessageDialog(this, message, "Validation Failed", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Applies the enable rules for the inner wedge and the information-size choice, then fills
	 * derived fields and recalculates. User Defined enables the size field and prefills it with
	 * the meta-analysis patient count when it is blank. Estimate enables the power, effect and
	 * correction inputs. Power is also enabled whenever the inner wedge is on.
	 */
	private void informationSizeSelect() {
		boolean doEnable = false;
		boolean hasInnerWedge = applyInnerWedgeCheckBox.isSelected();

		if (informationSizeTypeUserDefined.isSelected()) {
			informationSizeValueField.setEnabled(true);
			if (informationSizeValueField.getText().trim().length() == 0)
				informationSizeValueField.setText(this.mAnalysis.getMetaAnalysisPatientCount() + "");
			// The User Defined and Estimate buttons share a group, so at most one of the two
			// branches turns doEnable on.
			doEnable = false;
		}
		else {
			informationSizeValueField.setEnabled(false);
		}

		if (informationSizeTypeEstimate.isSelected()) {
			eventSize.setEnabled(true);
			doEnable = true;
		}

		powerCopy.setEnabled(hasInnerWedge || doEnable);
		percentageLabelPower.setEnabled(hasInnerWedge || doEnable);
		powerField.setEnabled(hasInnerWedge || doEnable);
		relativeRiskReduction.setEnabled(doEnable);
		relativeRiskReductionField.setEnabled(doEnable && relativeRiskReductionUserDefined.isSelected());
		percentageLabelRelativeRiskReduction.setEnabled(doEnable);
		relativeRiskReductionUserDefined.setEnabled(doEnable);
		relativeRiskReductionLowBiasBased.setEnabled(doEnable);
		incidenceInterventionArm.setEnabled(doEnable);
		incidenceInterventionArmField.setEnabled(doEnable && incidenceInterventionArmUserDefined.isSelected());
		percentageLabelIncidenceInterventionArm.setEnabled(doEnable);
		incidenceInterventionArmUserDefined.setEnabled(doEnable);
		incidenceControlArm.setEnabled(doEnable);
		incidenceControlArmField.setEnabled(doEnable);
		percentageLabelIncidenceControlArm.setEnabled(doEnable);
		// Heterogeneity correction is offered only for estimates whose information axis is not
		// statistical information.
		boolean hetEnable = doEnable && (this.getInformationAxis() != AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_STATISTICAL_INFORMATION);
		heterogeneityCorrection.setEnabled(hetEnable);
		heterogeneityCorrectionField.setEnabled(hetEnable && this.heterogeneityCorrectionGroup.getSelection() != null);
		percentageLabelHeterogeneityCorrection.setEnabled(hetEnable);
		heterogeneityCorrectionUserDefined.setEnabled(hetEnable);
		heterogeneityCorrectionVarianceRatio.setEnabled(hetEnable);

		// With no estimate selected, nothing is derived and no size is computed, so a user-defined
		// size is never overwritten.
		if (!doEnable) {
			return; // exit here if there's nothing more to fiddle with...
		}
		informationSizeValueField.setEnabled(false);

		// The three effect options share one group. Whichever is selected decides which of the
		// reduction and intervention-incidence fields is editable; the other one is derived in
		// doCalc.
		if (relativeRiskReductionUserDefined.isSelected() || relativeRiskReductionLowBiasBased.isSelected()) {
			incidenceInterventionArmField.setEnabled(false);
		}

		if (incidenceInterventionArmUserDefined.isSelected()) {
			incidenceInterventionArmField.setEnabled(true);
			relativeRiskReductionField.setEnabled(false);
		}

		// The reduction comes from the pooled effect of the low-bias trials, as 100 - 100*effect.
		// For example, an effect of 0.8 gives 20.0.
		if (relativeRiskReductionLowBiasBased.isSelected()) {
			relativeRiskReductionField.setEnabled(false);
			// fill in the fields with the data from mAnalysis

			try {
				// High-bias trials are removed so the pooled effect covers only the low-bias
				// trials. They are added back right after the effect is read, and each boundary's
				// ignored trials, which deleteTrials clears of them, are kept aside and restored.
				TrialInterface[] highBias = mAnalysis.getTrialsByBias(false); // get all trials with high bias
				HashMap<SequentialBoundary, HashSet<TrialInterface>> ignored = new HashMap<SequentialBoundary, HashSet<TrialInterface>>();
				for (Boundary bi : mAnalysis.getBoundaryList())
					if (bi instanceof SequentialBoundary) ignored.put((SequentialBoundary) bi, new HashSet<TrialInterface>(((SequentialBoundary) bi).getIgnoredTrials()));
				// The high-bias trials are removed from the analysis itself, so the finally block
				// below is what returns it to its earlier state.
				mAnalysis.deleteTrials(highBias);

				double hq_rrrVal;
				try {
					hq_rrrVal = 100 - (100 * mAnalysis.getLowBiasPooledEffect());
				}
				finally {
					// restore the removed trials before doing anything else, also when the effect fails
					try {
						mAnalysis.addTrials(highBias);
					}
					catch (Exception exc) {}
					for (SequentialBoundary sb : ignored.keySet())
						sb.getIgnoredTrials().addAll(ignored.get(sb));
				}
				relativeRiskReductionField.setText(
					BoundaryCalculations.decimalPrecision(hq_rrrVal,2) + "");
			}
			catch (NumberFormatException nfExc) {
				relativeRiskReductionField.setText("N/A");
			}
		}

		if (heterogeneityCorrectionUserDefined.isSelected()) {
			heterogeneityCorrectionField.setEnabled(true);
		}
		// The model-variance option overwrites the field with the analysis diversity as a percent,
		// for example 0.3 becomes 30.0.
		if (heterogeneityCorrectionVarianceRatio.isSelected()) {
			heterogeneityCorrectionField.setEnabled(false);
			heterogeneityCorrectionField.setText(
				BoundaryCalculations.decimalPrecision(mAnalysis.getDiversity() * 100, 2)+""
			);
		}

		// The control incidence is always editable in estimate mode, because both derivations in
		// doCalc need it.
		incidenceControlArmField.setEnabled(true);

		// Runs last, so it works from the field values settled above.
		doCalc();

	}

	/**
	 * Depending on whether the RRR or the incidence in the intervention arm
	 * is selected as the given value, the other one is calculated,
	 * then the information size is estimated.
	 */
	private void doCalc() {
		// calculate RRR / incidence in intervention arm
		if (relativeRiskReductionUserDefined.isSelected() || relativeRiskReductionLowBiasBased.isSelected()) {
			// calc incidence in intervention arm
			// 	from RRR, and incidence control arm
			try {
				// For example, a reduction of 20 with a control incidence of 10 gives 10 * 80 /
				// 100 = 8.0 in the intervention arm.
				double rrrVal = Double.parseDouble(relativeRiskReductionField.getText());
				double ceVal = Double.parseDouble(incidenceControlArmField.getText());
				double ieVal = ceVal * (100 - rrrVal) / 100;
				incidenceInterventionArmField.setText(
					BoundaryCalculations.decimalPrecision(ieVal, 2)+"");
			}
			catch (NumberFormatException nfExc) {
				// Unparseable input keeps the old field text and only logs to standard error; the
				// information size is still attempted below.
				System.err.println("cannot set ieVal based on values "+
					relativeRiskReductionField.getText()+" and "+incidenceControlArmField.getText());
			}
		}

		else { // assume incidenceInterventionArmUserDefined.isSelected()
			// calc RRR 
			// 	from incidence int arm, and incidence control arm
			try {
				double ieVal = Double.parseDouble(incidenceInterventionArmField.getText());
				double ceVal = Double.parseDouble(incidenceControlArmField.getText());
				// For example, 8 in the intervention arm and 10 in control gives 100 - 80 = 20.0.
				// A control incidence of 0 raises no exception: double division gives an infinite
				// or NaN value, which is written as the result.
				double rrrVal = 100 - ieVal/ceVal*100;
				relativeRiskReductionField.setText(
					BoundaryCalculations.decimalPrecision(rrrVal, 2)+"");
			}
			catch (NumberFormatException nfExc) {
				System.err.println(
					"cannot set rrrVal based on values "+
					incidenceInterventionArmField.getText()+" and "+incidenceControlArmField.getText());
			}				
		}

		// then calculate information size...

		// but first, validate the boundary (when all fields have been filled in)...

		try {
			// Validation reads this dialog's getters, and the true argument is passed through as
			// is. Any exception, from validation, from the cast or from the size calculation,
			// shows N/A instead of a number.
			SequentialBoundaryDich sbDich = (SequentialBoundaryDich) Validator.validateBoundary(this, this.mAnalysis, true); 
			double ois = BoundaryCalculations.getInformationSize(sbDich, mAnalysis);
			// The estimate is truncated, not rounded, for display; for example 1234.9 shows as
			// 1234.
			informationSizeValueField.setText((int) ois+"");
		}
		catch (Exception exc) {
			informationSizeValueField.setText("N/A");
			return;
		}
	}
}
