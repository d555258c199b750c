/*
 * Builds a Swing form for one trial measured on a continuous scale: study and year, mean response,
 * standard deviation and group size for an intervention group and a control group, a low-bias-risk
 * box and a free comment. Clicking the button, or pressing Enter in any of the eight text fields,
 * sends an event to the listener given to the constructor. That event has this panel as its source
 * and a command string that depends on the current mode, and the receiver reads the entered text
 * back through the getters. setMode switches the title and the button's single action listener
 * between adding and editing, and setValues fills the form from an existing trial.
 */
package panels.trials;

import data.ContinuousTrial;
import data.TrialInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Every input is kept as a field because reset, setValues, setEnabled and the getters use it long
 * after the constructor's local layout code has finished.
 */
public class ContinuousPanel extends JPanel implements TrialsPanelInterface {
	private JLabel titleLabel;
	private JTextField yearField;
	private JTextField studyField;
	private JTextField interventionMeanResponseField;
	private JTextField interventionStandardDeviationField;
	private JTextField interventionGroupSizeField;
	private JTextField controlMeanResponseField;
	private JTextField controlStandardDeviationField;
	private JTextField controlGroupSizeField;
	private JTextArea commentArea;
	private JCheckBox lowBiasRiskCheckBox;
	private JButton addButton;
	/**
	 * Receives every add and edit event; it is fixed at construction, so the panel reports to one
	 * listener for its whole life.
	 */
	private final ActionListener aListener;
	/**
	 * setMode keeps exactly one of these two registered on addButton at a time.
	 */
	private ActionListener addTrialActionListener;
	private ActionListener editTrialActionListener;
	/**
	 * Shared by all eight text fields so that Enter acts as a button click; doClick runs whichever
	 * of the two listeners above is registered, so Enter follows the current mode.
	 */
	private ActionListener submittanceListener;
	/**
	 * Selects a field's whole text when it gains focus, so typing replaces the old value instead
	 * of adding to it.
	 */
	private FocusListener focusListener;

	public ContinuousPanel(final ActionListener listener) {
		super(new GridBagLayout());
		aListener = listener;
		addTrialActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The source is the panel itself, so the
				// receiver can read the entered values from it.
				aListener.actionPerformed(new ActionEvent(getTrialsPanel(), ActionEvent.ACTION_PERFORMED, "TrialsPanel.Add"));
			}
		};
		editTrialActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				aListener.actionPerformed(new ActionEvent(getTrialsPanel(), ActionEvent.ACTION_PERFORMED, "TrialsPanel.Edit_END"));
			}
		};
		submittanceListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addButton.doClick();
			}
		};
		focusListener = new FocusListener() {
			@Override
			public void focusGained(FocusEvent event) {
				((JTextField) event.getComponent()).selectAll();
			}
		
			@Override
			public void focusLost(FocusEvent event) {}
		};

		// One constraints object is reused for every add into every sub-panel, so each setting
		// carries over to later components until it is reassigned. Moving or removing an
		// assignment therefore changes the layout of everything added after it. The 0.5 weights
		// let the cells share any extra space.
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0.5;
		c.weighty = 0.5;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 0, 10, 0);
		c.anchor = GridBagConstraints.PAGE_START;
		add(titleLabel = new JLabel("Add Continuous Trial"), c);
		titleLabel.setForeground(Color.BLUE);
		titleLabel.setFont(new Font("Plain", Font.BOLD, 12));

		c.gridy = 1;
		c.insets = new Insets(0, 0, 5, 10);
		c.anchor = GridBagConstraints.LINE_END;
		// Study and year sit in their own sub-panel, so their labels right-align against the
		// fields inside it, apart from the outer grid's columns.
		JPanel p1 = new JPanel(new GridBagLayout());
		p1.add(new JLabel("Study :"), c);
		c.gridy = 2;
		p1.add(new JLabel("Year :"), c);

		c.gridx = 1;
		c.gridy = 1;
		// This width of 2 is still in effect when p1 is added to the outer grid below, and it
		// lasts until it is set back to 1.
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.LINE_START;
		p1.add(studyField = new JTextField(20), c);
		c.gridy = 2;
		p1.add(yearField = new JTextField(10), c);

		c.gridx = 0;
		add(p1, c);

		// Grid for the numeric inputs: rows 0 and 1 hold two-line column headings, rows 2 and 3
		// hold the intervention and control values, and column 0 holds the row labels.
		JPanel trialsPanel = new JPanel(new GridBagLayout());

		c.gridwidth = 1;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 0, 0, 10);
		
		c.gridx = 1;
		c.gridy = 0;
		trialsPanel.add(new JLabel("Mean", JLabel.CENTER), c);
		c.gridy = 1;
		trialsPanel.add(new JLabel("Response", JLabel.CENTER), c);

		c.gridx = 2;
		c.gridy = 0;
		trialsPanel.add(new JLabel("Standard", JLabel.CENTER), c);
		c.gridy = 1;
		trialsPanel.add(new JLabel("Deviation", JLabel.CENTER), c);

		c.gridx = 3;
		c.gridy = 0;
		trialsPanel.add(new JLabel("Group", JLabel.CENTER), c);
		c.gridy = 1;
		trialsPanel.add(new JLabel("Size", JLabel.CENTER), c);

		c.gridx = 0;
		c.gridy = 2;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(5, 0, 5, 10);
		trialsPanel.add(new JLabel("Intervention"), c);
		
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		trialsPanel.add(interventionMeanResponseField = new JTextField(5), c);
		
		c.gridx = 2;
		trialsPanel.add(interventionStandardDeviationField = new JTextField(5), c);
		
		c.gridx = 3;
		trialsPanel.add(interventionGroupSizeField = new JTextField(5), c);
	
		c.gridx = 0;
		c.gridy = 3;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(0, 0, 5, 10);
		trialsPanel.add(new JLabel("Control"), c);
	
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		trialsPanel.add(controlMeanResponseField = new JTextField(5), c);
		c.gridx = 2;
		trialsPanel.add(controlStandardDeviationField = new JTextField(5), c);
		c.gridx = 3;
		trialsPanel.add(controlGroupSizeField = new JTextField(5), c);

		// Row 3 of the outer grid, under the study and year sub-panel, which was placed in row 2.
		c.gridx = 0;
		c.gridy = 3;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(0, 5, 0, 0);
		add(trialsPanel, c);

		c.gridy = 4;
		c.gridwidth = 1;
		c.insets = new Insets(0, 0, 5, 10);
		JPanel biasPanel = new JPanel(new GridBagLayout());
		biasPanel.add(new JLabel("Low Bias Risk"), c);
		c.gridx = 1;
		biasPanel.add(lowBiasRiskCheckBox = new JCheckBox(), c);
		c.insets = new Insets(5, 0, 0, 0);
		c.gridx = 0;
		add(biasPanel, c);

		JPanel commentPanel = new JPanel(new GridBagLayout());
		c.gridx = 1;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(5, 0, 0, 10);
		commentPanel.add(new JLabel("Comment :"), c);
		c.gridx = 2;
		// Three rows of 18 columns. Word wrapping inside a scroll pane that has no horizontal bar
		// keeps long comments within that width, and copying the study field's font makes the area
		// match the other inputs.
		commentArea = new JTextArea(3, 18);
		commentArea.setLineWrap(true);
		commentArea.setWrapStyleWord(true);
		commentArea.setFont(studyField.getFont());
		commentPanel.add(new JScrollPane(commentArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), c);
		c.gridx = 0;
		c.gridy = 5;
		add(commentPanel, c);

		c.gridy = 6;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(10, 0, 0, 0);
		// Bottom row, right-aligned; every Enter press in a text field ends up clicking this
		// button.
		add(addButton = new JButton("Add Trial"), c);

		// The panel starts in add mode until setMode(MODE_EDIT) is called.
		addButton.addActionListener(addTrialActionListener);

		// Only JTextFields get these listeners, which keeps the cast in focusGained valid. The
		// comment area is left out, so Enter there inserts a line break instead of submitting.
		addSubmittanceListener(studyField);
		addSubmittanceListener(yearField);
		addSubmittanceListener(interventionGroupSizeField);
		addSubmittanceListener(interventionMeanResponseField);
		addSubmittanceListener(interventionStandardDeviationField);
		addSubmittanceListener(controlGroupSizeField);
		addSubmittanceListener(controlMeanResponseField);
		addSubmittanceListener(controlStandardDeviationField);
		
		addFocusListener(studyField);
		addFocusListener(yearField);
		addFocusListener(interventionGroupSizeField);
		addFocusListener(interventionMeanResponseField);
		addFocusListener(interventionStandardDeviationField);
		addFocusListener(controlGroupSizeField);
		addFocusListener(controlMeanResponseField);
		addFocusListener(controlStandardDeviationField);
	}

	private void addSubmittanceListener(JTextField jtf) {
		jtf.addActionListener(submittanceListener);
	}

	private void addFocusListener(JTextField jtf) {
		jtf.addFocusListener(focusListener);
	}


	
	/**
	 * Inside the anonymous listeners, this would mean the listener, so they call this method to
	 * pass the panel itself as the event source.
	 */
	private TrialsPanelInterface getTrialsPanel() {
		return this;
	}
	
	/**
	 * Clears every input and moves focus to the study field for the next entry; the mode and the
	 * button's listener stay as they are.
	 */
	@Override
	public void reset() {
		yearField.setText("");
		studyField.setText("");
		interventionGroupSizeField.setText("");
		interventionMeanResponseField.setText("");
		interventionStandardDeviationField.setText("");
		controlGroupSizeField.setText("");
		controlMeanResponseField.setText("");
		controlStandardDeviationField.setText("");
		lowBiasRiskCheckBox.setSelected(false);
		commentArea.setText("");
		studyField.requestFocus();
	}

	/**
	 * Both listeners are removed before one is added, so exactly one stays registered however
	 * often and in whatever order modes are set. Removing a listener that is not registered does
	 * nothing. Any other mode value leaves the panel unchanged.
	 */
	@Override
	public void setMode(int mode) {
		switch (mode) {
		case MODE_ADD:
			titleLabel.setText("Add Continuos Trial");
			titleLabel.setForeground(Color.BLUE);
			titleLabel.setBackground(Color.WHITE);
			titleLabel.setFont(new Font("Plain", Font.BOLD, 12));
			addButton.setText("Add Trial");
			addButton.removeActionListener(addTrialActionListener);
			addButton.removeActionListener(editTrialActionListener);
			addButton.addActionListener(addTrialActionListener);
			break;
		case MODE_EDIT:
			titleLabel.setText("Edit Continuous Trial");
			titleLabel.setForeground(Color.GREEN.darker());
			titleLabel.setFont(new Font("Plain", Font.BOLD, 12));
			addButton.setText("Edit Trial");
			addButton.removeActionListener(addTrialActionListener);
			addButton.removeActionListener(editTrialActionListener);
			addButton.addActionListener(editTrialActionListener);
			break;
		}
	}

	/**
	 * Copies the given strings into the inputs as they are, with no parsing or checking, and does
	 * not change the mode.
	 */
	public void setValues(String year, String study, String iMeanRes, String iStandDev, String iGroupSiz, String cMeanRes, String cStandDev, String cGroupSiz, boolean isLowBiasRisk, String comment) {
		yearField.setText(year);
		studyField.setText(study);
		interventionMeanResponseField.setText(iMeanRes);
		interventionStandardDeviationField.setText(iStandDev);
		interventionGroupSizeField.setText(iGroupSiz);
		controlMeanResponseField.setText(cMeanRes);
		controlStandardDeviationField.setText(cStandDev);
		controlGroupSizeField.setText(cGroupSiz);
		lowBiasRiskCheckBox.setSelected(isLowBiasRisk);
		commentArea.setText(comment);
	}

	/**
	 * Throws ClassCastException for any TrialInterface that is not a ContinuousTrial. Numbers
	 * become text by string concatenation, so each one is shown in Java's default format for its
	 * getter's type.
	 */
	@Override
	public void setValues(TrialInterface trialInterface) {
		ContinuousTrial trial = (ContinuousTrial) trialInterface;
		String year = "" + trial.getYear();
		String author = trial.getStudy();
		String iMeanRes = "" + trial.getInterventionMeanResponse();
		String iStandDev = "" + trial.getInterventionStandardDeviation();
		String iGroupSiz = "" + trial.getInterventionGroupSize();
		String cMeanRes = "" + trial.getControlMeanResponse();
		String cStandDev = "" + trial.getControlStandardDeviation();
		String cGroupSiz = "" + trial.getControlGroupSize();
		boolean isLowRiskBias = trial.isLowRiskBias();

		setValues(year, author, iMeanRes, iStandDev, iGroupSiz, cMeanRes, cStandDev, cGroupSiz, isLowRiskBias, trial.getComment());
	}


	/**
	 * These getters return the raw field text, neither trimmed nor parsed, so callers must convert
	 * and validate it.
	 */
	@Override
	public String getYear() {
		return yearField.getText();
	}

	@Override
	public String getStudy() {
		return studyField.getText();
	}

	public String getInterventionMeanResponse() {
		return interventionMeanResponseField.getText();
	}

	public String getInterventionStandardDeviation() {
		return interventionStandardDeviationField.getText();
	}

	public String getInterventionGroupSize() {
		return interventionGroupSizeField.getText();
	}

	public String getControlMeanResponse() {
		return controlMeanResponseField.getText();
	}

	public String getControlStandardDeviation() {
		return controlStandardDeviationField.getText();
	}

	public String getControlGroupSize() {
		return controlGroupSizeField.getText();
	}

	@Override
	public boolean isLowBiasRisk() {
		return lowBiasRiskCheckBox.isSelected();
	}

	/**
	 * Unlike the other getters, this one trims surrounding whitespace, so a comment made only of
	 * spaces comes back empty.
	 */
	public String getComment() {
		return commentArea.getText().trim();
	}



	/**
	 * Walks two levels: the direct children, and the children of any JPanel among them. Of the
	 * components nested any deeper, only the comment area is set.
	 */
	@Override
	public void setEnabled(boolean doEnable) {
		// super.setEnabled is not called, so the panel's own enabled flag stays as it was.
		Component[] cs = getComponents();
		for(int i = 0; i < cs.length; i++) {
			cs[i].setEnabled(doEnable);
			if (cs[i] instanceof JPanel) {
				Component[] cs2 = ((JPanel) cs[i]).getComponents();
				for(int j = 0; j < cs2.length; j++) {
					cs2[j].setEnabled(doEnable);
				}
			}
		}
		// The comment area lies deeper, inside its scroll pane.
		commentArea.setEnabled(doEnable);
	}
}
