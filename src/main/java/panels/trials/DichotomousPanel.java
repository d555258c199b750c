/*
 * Builds a Swing form for one trial with a two-outcome result: study and year, event count and
 * total for an intervention group and a control group, a low-bias-risk box and a comment. Clicking
 * the button, or pressing Enter in any text field, sends an event to the constructor's listener
 * with this panel as source, and the receiver reads the entries back through the getters. setMode
 * switches the title and the button's behaviour between adding and editing, and setValues loads an
 * existing trial into the form.
 */
package panels.trials;

import data.DichotomousTrial;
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

public class DichotomousPanel extends JPanel implements TrialsPanelInterface {
	private JLabel titleLabel;
	private JTextField yearField;
	private JTextField studyField;
	private JTextField interventionEventField;
	private JTextField interventionTotalField;
	private JTextField controlEventField;
	private JTextField controlTotalField;
	private JTextArea commentArea;
	private JCheckBox lowBiasRiskCheckBox;
	private JButton addButton;
	/**
	 * The one listener that receives add and edit events from this panel; it cannot be replaced
	 * after construction.
	 */
	private final ActionListener aListener;
	/**
	 * setMode keeps exactly one of these two on addButton: the add listener sends the command
	 * "TrialsPanel.Add", and the edit listener sends "TrialsPanel.Edit_END".
	 */
	private ActionListener addTrialActionListener;
	private ActionListener editTrialActionListener;
	/**
	 * Makes Enter in a text field press the button, so Enter follows whichever mode is active.
	 */
	private ActionListener submittanceListener;
	/**
	 * Selecting all the text on focus lets the user overwrite a value just by typing.
	 */
	private FocusListener focusListener;

	public DichotomousPanel(final ActionListener listener) {
		super(new GridBagLayout());
		aListener = listener;
		addTrialActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This panel is the source.
				aListener.actionPerformed(new ActionEvent(getThis(), ActionEvent.ACTION_PERFORMED, "TrialsPanel.Add"));
			}
		};
		editTrialActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				aListener.actionPerformed(new ActionEvent(getThis(), ActionEvent.ACTION_PERFORMED, "TrialsPanel.Edit_END"));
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

		// The same constraints object serves every component in all the sub-panels. Values such as
		// gridwidth and insets persist until they are changed, so each later addition depends on
		// the assignments before it.
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0.5;
		c.weighty = 0.5;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 0, 10, 0);
		c.anchor = GridBagConstraints.PAGE_START;
		add(titleLabel = new JLabel("Add Dichotomous Trial"), c);
		titleLabel.setForeground(Color.BLUE);
		titleLabel.setFont(new Font("Plain", Font.BOLD, 12));

		c.gridy = 1;
		c.insets = new Insets(0, 0, 5, 10);
		c.anchor = GridBagConstraints.LINE_END;
		// Inside this sub-panel, column 0 holds right-aligned labels and the fields span columns 1
		// and 2.
		JPanel identifierPanel = new JPanel(new GridBagLayout());
		identifierPanel.add(new JLabel("Study :"), c);
		c.gridy = 2;
		identifierPanel.add(new JLabel("Year :"), c);
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.LINE_START;
		identifierPanel.add(studyField = new JTextField(20), c);
		c.gridy = 2;
		identifierPanel.add(yearField = new JTextField(10), c);

		c.gridx = 0;
		add(identifierPanel, c);

		// A three-by-three grid: row 0 has the headings over columns 1 and 2, then there is one
		// row per group with its label in column 0. The insets set for the identifier panel still
		// apply here.
		JPanel trialsPanel = new JPanel(new GridBagLayout());

		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.CENTER;
		trialsPanel.add(new JLabel("Event", JLabel.CENTER), c);
		c.gridx = 2;
		trialsPanel.add(new JLabel("Total", JLabel.CENTER), c);

		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.EAST;
		trialsPanel.add(new JLabel("Intervention"), c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		trialsPanel.add(interventionEventField = new JTextField(5), c);
		c.gridx = 2;
		trialsPanel.add(interventionTotalField = new JTextField(5), c);

		c.gridx = 0;
		c.gridy = 2;
		c.anchor = GridBagConstraints.EAST;
		trialsPanel.add(new JLabel("Control"), c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		trialsPanel.add(controlEventField = new JTextField(5), c);
		c.gridx = 2;
		trialsPanel.add(controlTotalField = new JTextField(5), c);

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
		// Word wrapping inside a scroll pane with no horizontal bar keeps long comments within the
		// 18-column width. The font is copied from the study field so the area matches the other
		// inputs.
		commentArea = new JTextArea(3, 18);
		commentArea.setLineWrap(true);
		commentArea.setWrapStyleWord(true);
		commentArea.setFont(studyField.getFont());
		commentPanel.add(new JScrollPane(commentArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), c);
		c.gridx = 0;
		c.gridy = 5;
		add(commentPanel, c);

		c.gridx = 0;
		c.gridy = 6;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(10, 0, 0, 0);
		add(addButton = new JButton("Add Trial"), c);

		// The panel starts in add mode; setMode replaces this listener later.
		addButton.addActionListener(addTrialActionListener);

		// Enter handling and select-on-focus go only to the JTextFields. This keeps the cast in
		// focusGained valid, and Enter in the comment area still adds a new line.
		studyField.addActionListener(submittanceListener);
		yearField.addActionListener(submittanceListener);
		interventionEventField.addActionListener(submittanceListener);
		interventionTotalField.addActionListener(submittanceListener);
		controlEventField.addActionListener(submittanceListener);
		controlTotalField.addActionListener(submittanceListener);
		
		studyField.addFocusListener(focusListener);
		yearField.addFocusListener(focusListener);
		interventionEventField.addFocusListener(focusListener);
		interventionTotalField.addFocusListener(focusListener);
		controlEventField.addFocusListener(focusListener);
		controlTotalField.addFocusListener(focusListener);
	}

	/**
	 * Inside an anonymous listener, this means the listener, so this method supplies the panel as
	 * the event source.
	 */
	private TrialsPanelInterface getThis() {
		return this;
	}
	
	/**
	 * Empties all inputs and focuses the study field, keeping the current mode.
	 */
	@Override
	public void reset() {
		yearField.setText("");
		studyField.setText("");
		interventionEventField.setText("");
		interventionTotalField.setText("");
		controlEventField.setText("");
		controlTotalField.setText("");
		lowBiasRiskCheckBox.setSelected(false);
		commentArea.setText("");
		studyField.requestFocus();
	}

	/**
	 * Each branch removes both listeners, in either order, before adding the right one. Repeated
	 * calls therefore never stack listeners, and one click never sends two events. Unknown mode
	 * values are ignored.
	 */
	@Override
	public void setMode(int mode) {
		switch (mode) {
		case MODE_ADD:
			titleLabel.setText("Add Dichotomous Trial");
			titleLabel.setForeground(Color.BLUE);
			titleLabel.setFont(new Font("Plain", Font.BOLD, 12));
			
			addButton.setText("Add Trial");
			addButton.removeActionListener(editTrialActionListener);
			addButton.removeActionListener(addTrialActionListener);
			addButton.addActionListener(addTrialActionListener);
			break;
		case MODE_EDIT:
			titleLabel.setText("Edit Dichotomous Trial");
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
	 * Sets the inputs verbatim, without checking or parsing; the mode is not affected.
	 */
	public void setValues(String year, String author, String ie, String ie_total, String ce, String ce_total, boolean isLowBiasRisk, String comment) {
		yearField.setText(year);
		studyField.setText(author);
		interventionEventField.setText(ie);
		interventionTotalField.setText(ie_total);
		controlEventField.setText(ce);
		controlTotalField.setText(ce_total);
		lowBiasRiskCheckBox.setSelected(isLowBiasRisk);
		commentArea.setText(comment);
	}

	/**
	 * Casts to DichotomousTrial, so any other TrialInterface throws ClassCastException. The (int)
	 * casts drop any fractional part of the raw counts, so a floating count such as 12.0 is shown
	 * as "12" rather than "12.0".
	 */
	@Override
	public void setValues(TrialInterface trialInterface) {
		DichotomousTrial trial = (DichotomousTrial) trialInterface;
		String year = "" + trial.getYear();
		String author = trial.getStudy();
		String ie = "" + (int) (trial.getRawIntervention_event());
		String ie_total = "" + (int) (trial.getRawIntervention_total());
		String ce = "" + (int) (trial.getRawControl_event());
		String ce_total = "" + (int) (trial.getRawControl_total());

		setValues(year, author, ie, ie_total, ce, ce_total, trial.isLowRiskBias(), trial.getComment());
	}

	/**
	 * Getters hand back the field text unchanged; converting and validating it is left to the
	 * caller.
	 */
	@Override
	public String getYear() {
		return yearField.getText();
	}

	@Override
	public String getStudy() {
		return studyField.getText();
	}


	public String getInterventionEvent() {
		return interventionEventField.getText();
	}

	public String getInterventionTotal() {
		return interventionTotalField.getText();
	}

	public String getControlEvent() {
		return controlEventField.getText();
	}

	public String getControlTotal() {
		return controlTotalField.getText();
	}

	@Override
	public boolean isLowBiasRisk() {
		return lowBiasRiskCheckBox.isSelected();
	}

	/**
	 * Only the comment is trimmed, so its leading and trailing spaces and blank lines are dropped.
	 */
	public String getComment() {
		return commentArea.getText().trim();
	}

	/**
	 * Enables or disables the direct children and the children of nested JPanels, and of what lies
	 * deeper only the comment area.
	 */
	@Override
	public void setEnabled(boolean doEnable) {
		// super.setEnabled is not called, so the panel's own enabled state stays as it was.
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
