/*
 * Builds a modal Swing dialog that adds or edits a continuous-outcome alpha-spending sequential
 * boundary and hands the user's entries back as raw strings and type codes through the
 * SequentialBoundaryDialogInterface getters. Both constructors build the widgets through
 * setUpComponents, and the edit constructor then loads values from an existing
 * SequentialBoundaryCont. informationSizeSelect is the central recompute. Radio-button actions,
 * focus loss on the numeric fields and the inner-wedge checkbox all call it. It sets which
 * controls are enabled and fills derived mean, variance and heterogeneity values from the
 * MetaAnalysis. When the size is estimated, it also validates the dialog through Validator and
 * shows the computed information size.
 */
package panels.boundaries;

import data.AlphaSpendingBoundary;
import data.Boundary;
import data.MetaAnalysis;
import data.SequentialBoundaryCont;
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
import java.math.BigDecimal;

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

/**
 * Some inputs appear twice. The type 1 error and power fields each have a disabled mirror in
 * another section that shares, or swaps out, the Document of the original field.
 */
public class ContinuousSequentialBoundaryDialog extends JDialog implements SequentialBoundaryDialogInterface {
	
	/**
	 * Owner frame, kept so setUpComponents can centre the packed dialog on it.
	 */
	private JFrame parent;

	private JLabel identifier;
	private JLabel boundaryType;
	private JLabel type1error;
	private JLabel type1errorCopy;
	private JLabel powerCopy;
	private JLabel power;
	private JLabel mean;
	private JLabel variance;
	private JLabel informationAxis;
	private JLabel heterogeneityCorrection;
	private JLabel alphaSpendingFunction;
	private JLabel percentageLabelInnerWedgePower;
	private JLabel percentageLabelType1Error;
	private JLabel percentageLabelPower;
	private JLabel percentageLabelHeterogeneityCorrection;

	private JRadioButton oneSidedUpper;
	private JRadioButton oneSidedLower;
	private JRadioButton twoSided;

	private JRadioButton sampleSize;
	private JRadioButton eventSize;
	private JRadioButton statisticalInformation;

	private JRadioButton informationSizeTypeUserDefined;
	private JRadioButton informationSizeTypeEstimate;

	private JRadioButton heterogeneityCorrectionUserDefined;
	private JRadioButton heterogeneityCorrectionVarianceRatio;
	
	private JRadioButton mean_lowBias;
	private JRadioButton mean_empirical;
	private JRadioButton mean_userDefined;

	private JRadioButton variance_lowBias;
	private JRadioButton variance_empirical;
	private JRadioButton variance_userDefined;
	private ButtonGroup heterogeneityCorrectionGroup;

	private JButton cancelButton;
	private JButton addButton;

	private JTextField identifierField;
	private JTextField informationSizeValueField;
	private JTextField type1errorField;
	private JTextField powerField;
	private JTextField type1errorFieldCopy;
	private JTextField heterogeneityCorrectionField;
	private JTextField meanDiffField;
	private JTextField varianceField;
	/**
	 * Holds one field per value of the beta-spending function chosen in setUpComponents. Each
	 * field stores its label as a client property keyed by the field itself, and the inner-wedge
	 * listener reads that label back.
	 */
	private JTextField[] innerWedgeBetaSpendingValueFields;

	private JComboBox<String> alphaSpendingFunctionBox;
	/**
	 * Has a single entry. getAlphaSpendingFunction maps this entry to the O'Brien-Fleming constant
	 * and anything else to -1.
	 */
	private String[] alphaSpendings = { "O'Brien-Fleming", };
	/**
	 * The edit constructor replaces these texts before calling setUpComponents, which reads them
	 * when it creates the buttons.
	 */
	private String cancelButtonText = "Cancel";
	private String addButtonText = "   Add   ";

	private JPanel isPanel;

	private JLabel applyInnerWedge;
	private JLabel betaSpendingFunction;

	/**
	 * Disabled mirror of powerField inside the inner-wedge panel. It shares powerField's Document
	 * only while the wedge is applied.
	 */
	private JTextField powerFieldCopy;

	private JCheckBox applyInnerWedgeCheckBox;

	private JComboBox<BetaSpendingFunctionInterface> betaSpendingFunctionBox;

	/**
	 * Mean and variance types of the edited boundary as read in the edit constructor, before
	 * informationSizeSelect starts writing the current selections into seqC. They stay 0 in add
	 * mode.
	 */
	public int originalMeanType;
	public int originalVarianceType;

	private MetaAnalysis mAnalysis;
	/**
	 * Boundary being edited, or null in add mode. setUpComponents and informationSizeSelect both
	 * branch on this.
	 */
	SequentialBoundaryCont seqC;

	/**
	 * Creates the dialog for adding a new boundary.
	 */
	public ContinuousSequentialBoundaryDialog(JFrame parent,
			MetaAnalysis mAnalysis) {
		// In add mode every radio group starts with no selection, so the type getters return -1
		// until the user picks an option.
		super(parent, "Add Continuous Alpha-spending Boundary", true);
		super.setResizable(false);
		this.parent = parent;
		this.mAnalysis = mAnalysis;
		setUpComponents();
		// An ItemListener fires only when the state changes, so setSelected(false) alone on the
		// fresh, unselected box would do nothing. The true-then-false pair runs innerWedgeListener
		// with the deselected state. That disables the wedge controls and gives powerFieldCopy an
		// empty document.
		applyInnerWedgeCheckBox.setSelected(true); // must be like this to
													// initialize necessary
													// components
		applyInnerWedgeCheckBox.setSelected(false); // must be like this to
													// initialize necessary
													// components

		informationSizeSelect();
	}

	/**
	 * Creates the dialog for editing an existing boundary.
	 */
	public ContinuousSequentialBoundaryDialog(SequentialBoundaryCont seqC,
			JFrame parent, MetaAnalysis mAnalysis) {
		super(parent, "Edit Continuous Alpha-spending Boundary", true);
		super.setResizable(false);
		this.parent = parent;
		this.mAnalysis = mAnalysis;
		this.seqC = seqC;
		// These are captured before any widget exists, because the listeners later call
		// informationSizeSelect, which overwrites the mean and variance types stored in seqC.
		originalMeanType = seqC.getMeanType();
		originalVarianceType = seqC.getVarianceType();
		// Must run before setUpComponents, because that method reads both texts when it builds the
		// buttons.
		cancelButtonText = "Cancel";
		addButtonText = "Apply Changes";
		setUpComponents();

		identifierField.setText(seqC.getIdentifier());

		// A boundary type outside these three leaves the group empty, and getBoundaryType then
		// returns -1.
		switch (seqC.getBoundaryType()) {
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

		type1errorField.setText(Double.toString(seqC.getType1error()));

		switch (seqC.getAlphaSpendingFunction()) {
		case AlphaSpendingBoundary.ALPHA_SPENDING_FUNCTION_O_BRIEN_FLEMING:
			alphaSpendingFunctionBox.setSelectedIndex(0);
			break;
		}

		// Any scaling other than statistical information or event size, including an unknown code,
		// falls back to sample size.
		switch (seqC.getInformationAxisScaling()) {
		case AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_STATISTICAL_INFORMATION:
			statisticalInformation.setSelected(true);
			break;
		case AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_EVENT_SIZE:
			eventSize.setSelected(true);
			break;

		default:
			sampleSize.setSelected(true);
			break;
		}

		// Same select-then-deselect pair as in the add constructor. It puts the wedge controls
		// into a known disabled state before the stored beta-spending function may switch the
		// wedge on again.
		applyInnerWedgeCheckBox.setSelected(true); // must be like this to
													// initialize necessary
													// components
		applyInnerWedgeCheckBox.setSelected(false);

		// Read again here. setUpComponents used this same stored function to decide how many value
		// fields exist, so the loop below fills exactly one field per stored value.
		BetaSpendingFunctionInterface bsFunc = seqC.getBetaSpendingFunction();

		if (bsFunc != null) {
			// A copy of a stored function other than the box's O'Brien Fleming joins the box, so
			// applying keeps it and its values.
			bsFunc = bsFunc.clone();
			// Selecting the box fires innerWedgeListener, which enables the value fields and links
			// powerFieldCopy to powerField before the fields are filled.
			applyInnerWedgeCheckBox.setSelected(true);
			if (!(bsFunc instanceof Obf)) betaSpendingFunctionBox.addItem(bsFunc);
			betaSpendingFunctionBox.setSelectedItem(bsFunc);

			if (bsFunc instanceof ParameterBetaSpendingFunctionInterface) {
				ParameterBetaSpendingFunctionInterface pBsFunc = (ParameterBetaSpendingFunctionInterface) bsFunc;
				// Values are rendered with Double.toString, so a stored 1.5 shows as "1.5".
				for (int i = 0; i < bsFunc.getValues().length; i++) {
					innerWedgeBetaSpendingValueFields[i].setText(Double
							.toString(pBsFunc.getValue(i)));
				}
			}

		}

		// Code 605 is handled like an estimate. Every other code is shown as user defined, with
		// the stored manual information size.
		switch (seqC.getInformationSizeType()) {
		case AlphaSpendingBoundary.INFORMATION_SIZE_ESTIMATE:
		case 605:
			informationSizeTypeEstimate.setSelected(true);
			break;
		default:
			informationSizeTypeUserDefined.setSelected(true);
			informationSizeValueField.setText(seqC.getManualOIS() + "");
			break;
		}

		// Type 2 error is held as a percentage, so power is its complement: a stored 20.0 shows as
		// 80.0.
		powerField.setText(Double.toString(100. - seqC.getType2Error()));

		// Only a user-defined mean restores a typed value. Empirical and low-bias means are
		// recomputed by informationSizeSelect.
		switch (seqC.getMeanType()) {
		case AlphaSpendingBoundary.EFFECT_TYPE_LOW_BIAS_BASED:
			mean_lowBias.setSelected(true);
			break;
		case AlphaSpendingBoundary.EFFECT_TYPE_USER_DEFINED:
			mean_userDefined.setSelected(true);
			// Rounded to four decimals with decimalCut, so 0.123456 shows as 0.1235.
			meanDiffField.setText(Double.toString(decimalCut(seqC.getMean(), 4)));
			break;
		case AlphaSpendingBoundary.EFFECT_TYPE_EMPIRICAL:
			mean_empirical.setSelected(true);
			break;
		}
		switch (seqC.getVarianceType()) {

		case AlphaSpendingBoundary.EFFECT_TYPE_LOW_BIAS_BASED:
			variance_lowBias.setSelected(true);
			break;
		case AlphaSpendingBoundary.EFFECT_TYPE_USER_DEFINED:
			variance_userDefined.setSelected(true);
			varianceField.setText(Double.toString((decimalCut(seqC.getVariance(),4))));
			break;
		case AlphaSpendingBoundary.EFFECT_TYPE_EMPIRICAL:
			variance_empirical.setSelected(true);
			break;

		}

		// The stored correction is a fraction, while the field holds a percentage: 0.25 becomes
		// 25.0.
		switch (seqC.getHeterogeneityCorrection()) {
		case AlphaSpendingBoundary.HETEROGENEITY_CORRECTION_USER_DEFINED:
			heterogeneityCorrectionUserDefined.setSelected(true);
			heterogeneityCorrectionField.setText(Double.toString(decimalCut(seqC
					.getHeterogeneityCorrectionValue() * 100., 2)));
			break;

		// Any other correction code, including an unknown one, selects the model-variance option.
		default:
			heterogeneityCorrectionVarianceRatio.setSelected(true);
			break;
		}

		// doClick fires an ActionEvent even on an already selected button. Whichever variance
		// option is chosen therefore runs informationSizeSelect through the shared listener, with
		// seqC already set.
		if (variance_lowBias.isSelected()) {
			variance_lowBias.doClick();
		}
		if (variance_empirical.isSelected()) {
			variance_empirical.doClick();
		}
		if (variance_userDefined.isSelected()) {
			variance_userDefined.doClick();
		}
		
		

		// Final pass with every loaded value in place. It settles the enabled states and the
		// computed information size.
		informationSizeSelect();
	}

	/**
	 * Creates all widgets, wires the listeners and lays out the identifier, hypothesis-testing and
	 * information-size sections plus the button row. The listeners read fields such as
	 * innerWedgeBetaSpendingValueFields, so those must be assigned before the first event fires.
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

		// The copies reuse the original label text, so the mirrored rows read the same as the rows
		// they mirror.
		type1errorCopy = new JLabel(type1error.getText());
		powerCopy = new JLabel(power.getText());

		oneSidedUpper = new JRadioButton("One-sided Upper");
		oneSidedLower = new JRadioButton("One-sided Lower");
		twoSided = new JRadioButton("Two-sided");

		statisticalInformation = new JRadioButton("Statistical Information");
		sampleSize = new JRadioButton("Sample Size");
		eventSize = new JRadioButton("Event Size");

		informationSizeTypeUserDefined = new JRadioButton("User Defined");
		informationSizeTypeEstimate = new JRadioButton("Estimate");

		heterogeneityCorrectionVarianceRatio = new JRadioButton("Model Variance Based");
		heterogeneityCorrectionUserDefined = new JRadioButton("User Defined");

		mean = new JLabel("Mean Difference:");
		variance = new JLabel("Variance:");
		heterogeneityCorrection = new JLabel("Heterogeneity Correction:");

		applyInnerWedgeCheckBox = new JCheckBox();

		mean_lowBias = new JRadioButton("Low Bias");
		mean_empirical = new JRadioButton("Empirical");
		mean_userDefined = new JRadioButton("User Defined");

		variance_lowBias = new JRadioButton("Low Bias");
		variance_empirical = new JRadioButton("Empirical");
		variance_userDefined = new JRadioButton("User Defined");

		percentageLabelInnerWedgePower = new JLabel(" %");
		percentageLabelType1Error = new JLabel(" %");
		percentageLabelPower = new JLabel(" %");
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

		ButtonGroup meanTypeGroup = new ButtonGroup();
		meanTypeGroup.add(mean_lowBias);
		meanTypeGroup.add(mean_empirical);
		meanTypeGroup.add(mean_userDefined);

		ButtonGroup varianceTypeGroup = new ButtonGroup();
		varianceTypeGroup.add(variance_lowBias);
		varianceTypeGroup.add(variance_empirical);
		varianceTypeGroup.add(variance_userDefined);

		heterogeneityCorrectionGroup = new ButtonGroup();
		heterogeneityCorrectionGroup.add(heterogeneityCorrectionVarianceRatio);
		heterogeneityCorrectionGroup.add(heterogeneityCorrectionUserDefined);

		identifierField = new JTextField(30);
		informationSizeValueField = new JTextField(8);
		type1errorField = new JTextField(8);
		type1errorFieldCopy = new JTextField(8);
		powerField = new JTextField(8);
		meanDiffField = new JTextField(8);
		varianceField = new JTextField(8);
		heterogeneityCorrectionField = new JTextField(8);
		powerFieldCopy = new JTextField(8);

		alphaSpendingFunctionBox = new JComboBox<String>(alphaSpendings);

		// The box starts with only an O'Brien-Fleming instance. The edit constructor may append a
		// clone of another stored function.
		betaSpendingFunctionBox = new JComboBox<BetaSpendingFunctionInterface>(
				new BetaSpendingFunctionInterface[] { new Obf() });

		cancelButton = new JButton(cancelButtonText);
		addButton = new JButton(addButtonText);

		// With the wedge on, powerFieldCopy shares powerField's Document, so a value typed in one
		// shows in both. With the wedge off, it gets a fresh PlainDocument, so the copy shows
		// nothing and no longer reaches powerField.
		ItemListener innerWedgeListener = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				boolean isSelected = evt.getStateChange() == ItemEvent.SELECTED;
				powerFieldCopy.setDocument(isSelected ? powerField
						.getDocument() : new PlainDocument());
				betaSpendingFunctionBox.setEnabled(isSelected);
				betaSpendingFunction.setEnabled(isSelected);
				for (JTextField field : innerWedgeBetaSpendingValueFields) {
					field.setEnabled(isSelected);
					// Retrieves the label that setUpComponents stored under the field itself as
					// the key. Every array slot is expected to hold a field with such a label.
					JLabel label = (JLabel) field.getClientProperty(field);
					label.setEnabled(isSelected);

				}

				// Whether power is enabled depends on the wedge state, so the shared recompute
				// runs after every toggle.
				informationSizeSelect();
			}
		};

		// Shared by the mean, variance, heterogeneity and information-size radio buttons. The
		// information-axis buttons have no listener, so an axis change reaches the heterogeneity
		// controls only at the next recompute.
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				informationSizeSelect();
			}
		};

		applyInnerWedgeCheckBox.addItemListener(innerWedgeListener);

		mean_lowBias.addActionListener(al);
		mean_empirical.addActionListener(al);
		mean_userDefined.addActionListener(al);

		variance_lowBias.addActionListener(al);
		variance_empirical.addActionListener(al);
		variance_userDefined.addActionListener(al);


		heterogeneityCorrectionVarianceRatio.addActionListener(al);
		heterogeneityCorrectionUserDefined.addActionListener(al);

		informationSizeTypeUserDefined.addActionListener(al);
		informationSizeTypeEstimate.addActionListener(al);

		// The copy shares the Document permanently, so the disabled type 1 error in the
		// information-size section always shows what was typed above.
		type1errorFieldCopy.setDocument(type1errorField.getDocument());
		type1errorFieldCopy.setEnabled(false);
		type1errorCopy.setEnabled(false);

		// Recomputes on focus loss, so derived values and the information size follow edits
		// without a button press.
		FocusListener focusListener = new FocusListener() {
			@Override
			public void focusGained(FocusEvent arg0) {
			}

			@Override
			public void focusLost(FocusEvent arg0) {
				// Calculate Information size value
				informationSizeSelect();
			}
		};

		// Only these five typed fields recompute on focus loss. The identifier, information-size
		// and wedge value fields do not.
		type1errorField.addFocusListener(focusListener);
		powerField.addFocusListener(focusListener);
		meanDiffField.addFocusListener(focusListener);
		varianceField.addFocusListener(focusListener);
		heterogeneityCorrectionField.addFocusListener(focusListener);

		JPanel panel0 = new JPanel(new FlowLayout(FlowLayout.LEADING)); // boundary
																		// identifier
		panel0.add(identifier);
		panel0.add(Box.createRigidArea(new Dimension(10, 1)));
		panel0.add(identifierField);

		JPanel panel1 = new JPanel(new GridBagLayout()); // hypothesis testing
		GridBagConstraints c = new GridBagConstraints();

		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);

		// Rows start at gridy 3. The earlier settings only seed the shared constraints object,
		// which GridBagLayout copies at each add, so only the fields changed before each add
		// matter.
		c.gridx = 1;
		c.gridy = 3;
		panel1.add(boundaryType, c);
		c.gridx = 2;
		// JPanel.add returns the component it was given, so the radio button itself goes into
		// panel1, not the temporary JPanel.
		panel1.add(new JPanel().add(oneSidedUpper), c);
		c.gridx = 3;
		panel1.add(new JPanel().add(oneSidedLower), c);
		c.gridx = 4;
		panel1.add(new JPanel().add(twoSided), c);

		c.gridx = 1;
		c.gridy = 4;
		panel1.add(type1error, c);
		c.gridx = 2;
		c.gridwidth = 2;

		JPanel p1 = new JPanel();
		p1.add(type1errorField);
		p1.add(new JLabel(" %"));

		panel1.add(p1, c);

		c.gridx = 1;
		c.gridy = 5;
		c.gridwidth = 1;
		panel1.add(alphaSpendingFunction, c);
		c.gridx = 2;
		c.gridwidth = 2;

		JPanel p2 = new JPanel();
		p2.add(alphaSpendingFunctionBox);
		p2.add(new JLabel());

		panel1.add(p2, c);
		// The alpha box keeps its natural width but takes the identifier field's height. The beta
		// box copies this size later, so the two boxes match.
		Dimension d = alphaSpendingFunctionBox.getPreferredSize();
		double w = d.getWidth();
		d.setSize(w, identifierField.getPreferredSize().height);
		alphaSpendingFunctionBox.setPreferredSize(d);

		c.insets = new Insets(2, 0, 2, 0);

		c.gridx = 1;
		c.gridy = 6;
		c.gridwidth = 1;
		panel1.add(informationAxis, c);
		c.gridx = 2;
		panel1.add(new JPanel().add(sampleSize), c);
		c.gridx = 3;
		panel1.add(new JPanel().add(eventSize), c);
		c.gridx = 4;
		panel1.add(new JPanel().add(statisticalInformation), c);

		// Inner Wedge Panel

		JPanel iwPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c2 = new GridBagConstraints();
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(5, 0, 5, 0);

		c2.gridx = 1;
		c2.gridy = 1;

		c2.weightx = 1.0;
		c2.weighty = 0.0;

		iwPanel.add(applyInnerWedge, c2);

		c2.gridx = 2;
		iwPanel.add(applyInnerWedgeCheckBox, c2);

		c2.insets = new Insets(0, 0, 0, 0);

		c2.gridx = 1;
		c2.gridy = 2;
		iwPanel.add(powerCopy, c2);
		// This label is re-enabled by informationSizeSelect together with the power row, while the
		// copy field beside it stays disabled.
		powerCopy.setEnabled(false);

		c2.gridx = 2;

		JPanel innerWedgePowerCopyPanel = new JPanel();
		innerWedgePowerCopyPanel.add(powerFieldCopy);
		innerWedgePowerCopyPanel.add(percentageLabelInnerWedgePower);
		// The copy field is display only. No shown code enables it after this.
		powerFieldCopy.setEnabled(false);
		percentageLabelInnerWedgePower.setEnabled(false);

		iwPanel.add(innerWedgePowerCopyPanel, c2);

		c2.gridx = 1;
		c2.gridy = 3;
		iwPanel.add(betaSpendingFunction, c2);
		c2.gridx = 2;

		JPanel p9 = new JPanel();
		p9.add(betaSpendingFunctionBox);
		iwPanel.add(p9, c2);

		// In add mode seqC is null and the call throws NullPointerException. bsFunc then stays
		// null, and the box's default function decides the number of fields.
		BetaSpendingFunctionInterface bsFunc = null;
		try {
			bsFunc = seqC.getBetaSpendingFunction();
		} catch (NullPointerException e) {
			// no existing boundary when adding a new one
		}
		if (bsFunc == null)
			bsFunc = (BetaSpendingFunctionInterface) betaSpendingFunctionBox
					.getSelectedItem();

		// In edit mode the field count follows the stored function, so the values loaded by the
		// edit constructor line up index by index.
		innerWedgeBetaSpendingValueFields = new JTextField[bsFunc.getValues().length];

		// inner wedge values
		JPanel valuePanel = new JPanel(new GridBagLayout());
		GridBagConstraints c3 = new GridBagConstraints();

		c3.weightx = 1.0;
		c3.weighty = 0.0;
		c3.gridx = 1;
		c3.gridy = 1;
		c3.gridwidth = 1;
		c3.anchor = GridBagConstraints.WEST;
		c3.insets = new Insets(0, 5, 0, 0);

		// Fields and labels are created only for functions with parameters. Each label comes from
		// getValueLabel at the same index as its field.
		if (bsFunc instanceof ParameterBetaSpendingFunctionInterface) {
			ParameterBetaSpendingFunctionInterface pBsFunc = (ParameterBetaSpendingFunctionInterface) bsFunc;
			for (int i = 0; i < bsFunc.getValues().length; i++) {
				innerWedgeBetaSpendingValueFields[i] = new JTextField(8);

				JLabel label = new JLabel(pBsFunc.getValueLabel(i));
				innerWedgeBetaSpendingValueFields[i].putClientProperty(
						innerWedgeBetaSpendingValueFields[i], label);

				c3.gridx = 1;
				valuePanel.add(label, c3);

				c3.gridx = 2;

				JPanel panel = new JPanel();
				panel.add(innerWedgeBetaSpendingValueFields[i]);
				panel.add(new JLabel());
				valuePanel.add(panel, c3);
				// Each value gets its own row in valuePanel.
				c3.gridy++;
			}
		}

		c2.gridx = 3;
		// The value panel spans as many rows of the wedge panel as the function has values.
		c2.gridheight = bsFunc.getValues().length;
		c2.gridwidth = GridBagConstraints.REMAINDER;
		iwPanel.add(valuePanel, c2);
		betaSpendingFunctionBox
				.setPreferredSize(alphaSpendingFunctionBox.getPreferredSize());

		iwPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 0, 5),
				BorderFactory.createTitledBorder("Inner Wedge")));

		// The wedge panel fills the rest of the hypothesis grid, starting at row 7.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 7;
		c.gridx = 1;
		panel1.add(iwPanel, c);

		// --- end of inner wedge panel

		// ---------------- start of information size panel
		isPanel = new JPanel(new GridBagLayout()); // required information size
													// panel
		c.weightx = 1.0;
		// The same constraints object c is reused for isPanel. gridwidth, gridheight and fill are
		// reset here because the wedge placement left them at REMAINDER, REMAINDER and BOTH.
		c.weighty = 0.0;
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 10, 0);

		isPanel.add(new JLabel("Information Size:"), c);
		c.gridx = 2;

		JPanel p2a = new JPanel();
		p2a.add(informationSizeValueField);
		p2a.add(new JLabel());
		isPanel.add(p2a, c);

		c.gridx = 3;
		JPanel infPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		infPanel.add(informationSizeTypeUserDefined);
		infPanel.add(informationSizeTypeEstimate);
		informationSizeTypeUserDefined.setBorder(BorderFactory
				.createEmptyBorder(0, 4, 0, 18));
		isPanel.add(infPanel, c);

		c.gridx = 1;
		c.gridy = 2;
		c.insets = new Insets(0, 0, 0, 10);
		isPanel.add(type1errorCopy, c);
		type1errorCopy.setEnabled(false);
		c.gridx = 2;
		c.gridwidth = 3;

		JPanel p3 = new JPanel();
		p3.add(type1errorFieldCopy);
		p3.add(percentageLabelType1Error);

		isPanel.add(p3, c);
		type1errorFieldCopy.setEnabled(false);
		percentageLabelType1Error.setEnabled(false);

		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 1;
		isPanel.add(power, c);
		c.gridx = 2;
		c.gridwidth = 2;

		JPanel p4 = new JPanel();
		p4.add(powerField);
		p4.add(percentageLabelPower);

		isPanel.add(p4, c);

		c.gridx = 1;
		c.gridy = 4;
		c.gridwidth = 1;
		isPanel.add(mean, c);
		c.gridx = 2;

		JPanel p5 = new JPanel();
		p5.add(meanDiffField);
		p5.add(new JLabel());
		isPanel.add(p5, c);
		c.gridx = 3;
		// REMAINDER lets the mean source buttons take the rest of the row. The variance row below
		// inherits this width.
		c.gridwidth = GridBagConstraints.REMAINDER;

		JPanel meanPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		meanPanel.add(mean_userDefined);
		meanPanel.add(mean_empirical);
		meanPanel.add(mean_lowBias);
		mean_userDefined.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 18));
		mean_empirical.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 18));
		isPanel.add(meanPanel, c);

		c.gridx = 1;
		c.gridy = 5;
		isPanel.add(variance, c);

		c.gridx = 2;
		JPanel p6 = new JPanel();
		p6.add(varianceField);
		p6.add(new JLabel());
		isPanel.add(p6, c);
		c.gridx = 3;

		JPanel varPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		varPanel.add(variance_userDefined);
		varPanel.add(variance_empirical);
		varPanel.add(variance_lowBias);
		variance_userDefined.setBorder(BorderFactory.createEmptyBorder(0, 4, 0,
				18));
		variance_empirical.setBorder(BorderFactory.createEmptyBorder(0, 4, 0,
				18));

		isPanel.add(varPanel, c);

		c.insets = new Insets(10, 0, 0, 10);

		c.gridx = 1;
		c.gridy = 6;
		c.gridwidth = 1;
		isPanel.add(heterogeneityCorrection, c);
		c.gridx = 2;
		JPanel p7 = new JPanel();
		p7.add(heterogeneityCorrectionField);
		p7.add(percentageLabelHeterogeneityCorrection);

		isPanel.add(p7, c);

		JPanel wpanel = new JPanel();
		wpanel.add(heterogeneityCorrectionUserDefined);

		c.gridx = 3;

		JPanel hetPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		hetPanel.add(heterogeneityCorrectionUserDefined);
		hetPanel.add(heterogeneityCorrectionVarianceRatio);
		heterogeneityCorrectionUserDefined.setBorder(BorderFactory
				.createEmptyBorder(0, 4, 0, 18));
		isPanel.add(hetPanel, c);

		// ----- end of information size panel

		// All panels are collected to borderPanels
		JPanel borderPanel0 = new JPanel(new BorderLayout()); // boundary
																// identifier
		borderPanel0.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 0, 5), BorderFactory
						.createTitledBorder("Boundary Identifier")));
		borderPanel0.add(panel0, BorderLayout.CENTER);

		JPanel borderPanel1 = new JPanel(new BorderLayout()); // hypothesis
																// testing panel
		borderPanel1.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 0, 5), BorderFactory
						.createTitledBorder("Hypothesis Testing")));
		borderPanel1.add(panel1, BorderLayout.CENTER);

		JPanel borderPanel2 = new JPanel(new BorderLayout()); // information
																// size
		borderPanel2.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory
						.createTitledBorder("Required Information Size")));
		borderPanel2.add(isPanel, BorderLayout.CENTER);

		// boundary panels get collected to final mainPanel
		JPanel panel4 = new JPanel();

		panel4.setLayout(new BoxLayout(panel4, BoxLayout.PAGE_AXIS)); // final
																	// mainPanel
		panel4.add(borderPanel0);
		panel4.add(borderPanel1);
		panel4.add(borderPanel2);

		JPanel panel5 = new JPanel(new FlowLayout(FlowLayout.TRAILING)); // add +
																		// cancel
																		// buttons
		panel5.add(addButton);
		panel5.add(cancelButton);

		panel4.add(panel5);

		getContentPane().add(panel4);
		// Packs after every section is added, so the fixed, non-resizable size fits the full
		// layout.
		super.pack();

		// Centring needs the packed size, so this call must follow pack.
		setLocationRelativeTo(parent);
	}

	/**
	 * The dialog attaches no listener to this button. It is exposed so the code that opens the
	 * dialog can wire the action.
	 */
	public JButton getAddButton() {
		return addButton;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	@Override
	public String getIdentifier() {
		return identifierField.getText();
	}

	@Override
	public String getType1error() {
		// Returns the raw text. No parsing happens in this dialog.
		return type1errorField.getText();
	}

	@Override
	public String getPower() {
		return powerField.getText();
	}

	/**
	 * Returns -1 when no button in the group is selected, which is the state of a new dialog.
	 */
	@Override
	public int getBoundaryType() {
		if (oneSidedUpper.isSelected())
			return Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER;
		if (oneSidedLower.isSelected())
			return Boundary.BOUNDARY_TYPE_ONE_SIDED_LOWER;
		if (twoSided.isSelected())
			return Boundary.BOUNDARY_TYPE_TWO_SIDED;
		return -1;
	}

	@Override
	public int getAlphaSpendingFunction() {
		// Maps the selection by string equality with the first and only option.
		if (alphaSpendingFunctionBox.getSelectedItem().equals(alphaSpendings[0]))
			return AlphaSpendingBoundary.ALPHA_SPENDING_FUNCTION_O_BRIEN_FLEMING;
		return -1;
	}

	@Override
	public int getInformationAxis() {
		if (statisticalInformation.isSelected())
			return AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_STATISTICAL_INFORMATION;
		else if (sampleSize.isSelected())
			return AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_SAMPLE_SIZE;
		else if (eventSize.isSelected())
			return AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_EVENT_SIZE;
		return -1;
	}

	@Override
	public BetaSpendingFunctionInterface getBetaSpendingFunction() {
		// Returns null whenever the wedge is off, whatever the box shows.
		if (!applyInnerWedgeCheckBox.isSelected())
			return null;

		return (BetaSpendingFunctionInterface) betaSpendingFunctionBox
				.getSelectedItem();

	}

	@Override
	public String[] getBetaSpendingFunctionValues() {

		// Values come back in field order and trimmed, so index i matches getValue(i) of the
		// function. Every slot is read, so each slot must hold a field.
		String[] values = new String[innerWedgeBetaSpendingValueFields.length];

		int index = 0;
		for (JTextField jtf : innerWedgeBetaSpendingValueFields) {
			values[index++] = jtf.getText().trim();
		}

		return values;
	}

	@Override
	public int getInformationSizeType() {
		// Returns -1 if neither button is selected.
		if (informationSizeTypeUserDefined.isSelected())
			return AlphaSpendingBoundary.INFORMATION_SIZE_USER_DEFINED;
		if (informationSizeTypeEstimate.isSelected())
			return AlphaSpendingBoundary.INFORMATION_SIZE_ESTIMATE;
		return -1;
	}

	/**
	 * Same -1 convention as the other type getters when no variance source is chosen.
	 */
	public int getVarianceType() {
		if (variance_lowBias.isSelected())
			return AlphaSpendingBoundary.EFFECT_TYPE_LOW_BIAS_BASED;
		if (variance_empirical.isSelected())
			return AlphaSpendingBoundary.EFFECT_TYPE_EMPIRICAL;
		if (variance_userDefined.isSelected())
			return AlphaSpendingBoundary.EFFECT_TYPE_USER_DEFINED;

		return -1;
	}

	public String getVariance() {
		// Returns the raw text, which may be a rounded derived value or "N/A" rather than user
		// input.
		return varianceField.getText();
	}

	public int getMeanType() {
		if (mean_lowBias.isSelected())
			return AlphaSpendingBoundary.EFFECT_TYPE_LOW_BIAS_BASED;
		if (mean_empirical.isSelected())
			return AlphaSpendingBoundary.EFFECT_TYPE_EMPIRICAL;
		if (mean_userDefined.isSelected())
			return AlphaSpendingBoundary.EFFECT_TYPE_USER_DEFINED;
		return -1;
	}

	/**
	 * Like getVariance, this may return a derived value or "N/A" written by informationSizeSelect.
	 */
	public String getMean() {
		return meanDiffField.getText();
	}

	@Override
	public int getHeterogeneityCorrection() {
		if (heterogeneityCorrectionVarianceRatio.isSelected())
			return AlphaSpendingBoundary.HETEROGENEITY_CORRECTION_VARIANCE_BASED;
		if (heterogeneityCorrectionUserDefined.isSelected())
			return AlphaSpendingBoundary.HETEROGENEITY_CORRECTION_USER_DEFINED;
		return -1;
	}

	@Override
	public String getHeterogeneityCorrectionValue() {
		// Trimmed, unlike the mean and variance texts.
		return heterogeneityCorrectionField.getText().trim();
	}

	@Override
	public String getInformationSize() {
		return informationSizeValueField.getText();
	}

	@Override
	public void showInfoDialog(String message) {
		// Shows a modal warning owned by this dialog.
		JOptionPane.showMessageDialog(this, message, "Validation Failed",
				JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Single recompute point. It sets the enabled states for the current selections. Only when the
	 * information size is estimated does it go on to refresh derived values and the computed size.
	 * With a user-defined size, the method returns after the enabled states.
	 */
	private void informationSizeSelect() {

		boolean doEnable = false;
		boolean hasInnerWedge = applyInnerWedgeCheckBox.isSelected();

		if (informationSizeTypeUserDefined.isSelected()) {
			informationSizeValueField.setEnabled(true);
			// An empty field is seeded with the meta-analysis patient count, so a count of 340
			// gives "340". A typed value is not overwritten here.
			if (informationSizeValueField.getText().trim().length() == 0) {
				informationSizeValueField.setText(mAnalysis
						.getMetaAnalysisPatientCount() + "");
			}
		} else {
			informationSizeValueField.setEnabled(false);
		}

		// eventSize is only ever enabled in this dialog, never disabled.
		if (informationSizeTypeEstimate.isSelected()) {
			eventSize.setEnabled(true);
			doEnable = true;
		}

		// Power is needed by either the wedge or the estimate, so it stays enabled if either is
		// on.
		powerCopy.setEnabled(hasInnerWedge || doEnable);
		percentageLabelPower.setEnabled(hasInnerWedge || doEnable);
		powerField.setEnabled(hasInnerWedge || doEnable);

		mean.setEnabled(doEnable);
		meanDiffField.setEnabled(doEnable);
		mean_empirical.setEnabled(doEnable);
		mean_lowBias.setEnabled(doEnable);
		mean_userDefined.setEnabled(doEnable);

		variance.setEnabled(doEnable);
		varianceField.setEnabled(doEnable);
		variance_empirical.setEnabled(doEnable);
		variance_lowBias.setEnabled(doEnable);
		variance_userDefined.setEnabled(doEnable);

		// no heterogeneity correction on the statistical information axis
		boolean hetEnable = doEnable
				&& getInformationAxis() != AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_STATISTICAL_INFORMATION;

		// The field also needs one of the two correction options to be chosen. With neither
		// selected it stays off even when the section is enabled.
		heterogeneityCorrection.setEnabled(hetEnable);
		heterogeneityCorrectionField.setEnabled(hetEnable
				&& heterogeneityCorrectionGroup.getSelection() != null);

		percentageLabelHeterogeneityCorrection.setEnabled(hetEnable);
		heterogeneityCorrectionUserDefined.setEnabled(hetEnable);
		heterogeneityCorrectionVarianceRatio.setEnabled(hetEnable);

		// With a user-defined size there is nothing to derive, and the typed size must not be
		// replaced.
		if (!doEnable) 
			return;
		
		// In edit mode the boundary being edited receives the current mean and variance types on
		// every recompute. originalMeanType and originalVarianceType keep the earlier values.
		if(seqC!=null) {
			seqC.setMeanType(getMeanType());
			seqC.setVarianceType(getVarianceType());
		}
		
		// When estimating, the size is computed below, so the field becomes read-only.
		informationSizeValueField.setEnabled(false);
		// With no source option selected, there is no value to type or compute.
		if (!mean_empirical.isSelected() && !mean_userDefined.isSelected() && !mean_lowBias.isSelected())
			meanDiffField.setEnabled(false);
		if (!variance_empirical.isSelected() && !variance_userDefined.isSelected() && !variance_lowBias.isSelected())
			varianceField.setEnabled(false);

		if (mean_userDefined.isSelected()) {
			meanDiffField.setEnabled(true);
		}
		// Derived values are shown rounded and locked. A NaN or infinite delta makes the
		// BigDecimal constructor in decimalCut throw NumberFormatException, and the field then
		// shows N/A.
		if (mean_empirical.isSelected()) {
			meanDiffField.setEnabled(false);
			try {
				double ed = mAnalysis.getEmpiricalDelta();
				System.out.println("Empirical Delta = " + ed);
				meanDiffField.setText(decimalCut(ed, 4) + "");
			} catch (NumberFormatException nfExc) {
				meanDiffField.setText("N/A");
				System.err
						.println("getEmpiricalDelta() didn't return a number.. breaking out");
			}
		}

		// Same pattern as the empirical case, using the low-bias delta.
		if (mean_lowBias.isSelected()) {
			meanDiffField.setEnabled(false);
			try {
				double lbd = mAnalysis.getLowBiasDelta();
				System.out.println("Low Bias Delta = " + lbd);
				meanDiffField.setText(decimalCut(lbd, 4) + "");
			} catch (NumberFormatException nfExc) {
				meanDiffField.setText("N/A");
				System.err
						.println("getLowBiasDelta() didn't return a number.. breaking out");
			}
		}

		// Variance sources follow the mean ones. Empirical takes getPooledOISVariance and low bias
		// takes getLowBiasPooledOISVariance, each rounded to four decimals, with N/A on a
		// NumberFormatException.
		if (variance_empirical.isSelected()) {
			varianceField.setEnabled(false);
			try {
				double poisv = mAnalysis.getPooledOISVariance();
				System.out.println("getPooledOISVariance = " + poisv);
				varianceField.setText(decimalCut(poisv, 4) + "");

			} catch (NumberFormatException nfExc) {
				varianceField.setText("N/A");
				System.err
						.println("getPooledOISVariance() didn't return a number.. breaking out");
			}
		}
		if (variance_lowBias.isSelected()) {
			varianceField.setEnabled(false);
			try {
				double lbpoisv = mAnalysis.getLowBiasPooledOISVariance();
				System.out.println("getLowBiasPooledOISVariance = " + lbpoisv);
				varianceField.setText(decimalCut(lbpoisv, 4)
						+ "");
			} catch (NumberFormatException nfExc) {
				varianceField.setText("N/A");
				System.err
						.println("getLowBiasPooledOISVariance() didn't return a number.. breaking out");
			}
		}
		// Only a user-defined variance is left editable.
		if (variance_userDefined.isSelected())
			varianceField.setEnabled(true);

		// Heterogeneity Correction
		if (heterogeneityCorrectionUserDefined.isSelected()) {
			heterogeneityCorrectionField.setEnabled(true);
		}
		// Shows the meta-analysis diversity scaled by 100 and passed to
		// BoundaryCalculations.decimalPrecision with 2. A diversity of 0.5 therefore starts from
		// 50.0.
		if (heterogeneityCorrectionVarianceRatio.isSelected()) {
			heterogeneityCorrectionField.setEnabled(false);
			heterogeneityCorrectionField
					.setText(BoundaryCalculations.decimalPrecision(
							mAnalysis.getDiversity() * 100.0, 2)
							+ "");
		}
		// Validator reads this dialog back through its getters. Any exception from validation or
		// from the calculation leaves N/A in the field instead of a size.
		try {
			// Information Size
			SequentialBoundaryCont seqC = (SequentialBoundaryCont) Validator
					.validateBoundary(this, mAnalysis, true);
			// The local seqC shadows the field. This validated boundary serves only the
			// calculation, and the boundary being edited stays in the field.
			double ois = BoundaryCalculations.getInformationSize(seqC,
					mAnalysis);
			// The cast truncates toward zero, so 1234.9 is shown as 1234.
			informationSizeValueField.setText(((int) ois) + "");
			
		} catch (Exception exc) {
			informationSizeValueField.setText("N/A");
		}
	}
	
	/**
	 * Rounds the exact binary value of val half-even to the given number of decimals, so 1.23456
	 * with 4 gives 1.2346. NaN or infinity makes the BigDecimal constructor throw
	 * NumberFormatException.
	 */
	private static double decimalCut(double val, int decimals) {
		return new BigDecimal(val).setScale(decimals, BigDecimal.ROUND_HALF_EVEN).doubleValue();
	}
}
