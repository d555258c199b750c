/*
 * Modal dialog that collects the settings of a meta-analysis, either blank for a new one or
 * pre-filled from an existing one, and hands the result back through getMetaAnalysis. Both
 * constructors record their mode and then call setupGui, which builds the form, registers the
 * listeners and finally shows the dialog. Because the dialog is modal, that last step blocks until
 * the dialog is disposed, so a constructor returns only after the user is done. Create/Edit passes
 * the dialog itself to Validator and stores what it returns, while Cancel stores null, and the
 * public getters expose the trimmed field contents.
 */
package panels.metaanalysis;

import data.MetaAnalysis;

import exception.ValidationException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import misc.Validator;

/**
 * Wizard-like dialog to be used for creating and editing of new Meta-analyses
 * by simply setting the required parameters of the Meta-analysis.
 */

public class NewMetaAnalysisDialog extends JDialog{

	private String[] dataTypeBoxFields = {"Dichotomous","Continuous"};
	private JComboBox<String> dataTypeBox;
	private JTextField nameField;
	private JTextField groupLabel1;
	private JTextField groupLabel2;
	private JRadioButton negativeOutcome;
	private JRadioButton positiveOutcome;
	private JTextArea commentArea;
	private JButton cancelButton;
	private JButton okButton;
	/**
	 * Chooses the "Edit" or "Create" button text and whether current values are filled in, so it
	 * must be set before setupGui runs.
	 */
	private boolean isEditing = false;
	private JFrame parent;
	/**
	 * Holds the object being edited, and later the validated result or null. Closing the window
	 * without a button leaves it as it was: null for a new dialog, the passed object when editing.
	 */
	private MetaAnalysis mAnalysis = null;

	/**
	 * Constructor if a Meta-analysis already exists and has to be edited.
	 * @param parent the main application frame
	 * @param mAnalysis the meta-analysis object that has to be edited
	 */
	public NewMetaAnalysisDialog(JFrame parent , MetaAnalysis mAnalysis){
		super(parent, "Edit Meta-analysis", true);
		this.parent = parent;
		this.isEditing = true;
		this.mAnalysis = mAnalysis;
		setupGui();
	}

	// constructor for new meta-analysis
	public NewMetaAnalysisDialog(JFrame parent){
		super(parent, "New Meta-analysis", true);
		this.parent = parent;
		setupGui();
	}

	/**
	 * Returns a reference to a MetaAnalysis object,
	 * which is only created if validation succeeds
	 * @return a meta-analysis-object to be used in further steps or
	 * null if analysis couldn't be created
	 */
	public MetaAnalysis getMetaAnalysis(){ return mAnalysis;}


	private void setupGui(){

		super.setResizable(false);
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		JPanel panel1 = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// One constraints object is reused for every add. GridBagLayout copies the constraints on
		// each add, so changing c afterwards does not move components already placed, but every
		// setting not reset carries over to the next add.
		c.weightx = 0.5; c.weighty = 0.5;

		// add items to panel
		c.gridx = 0; c.gridy = 1;
		c.insets = new Insets(0,5,5,5);
		c.anchor = GridBagConstraints.LINE_START;
		panel1.add(new JLabel("Data Type:"), c);
		c.gridx = 1; c.anchor = GridBagConstraints.LINE_END;
		// Index 0 is "Dichotomous" and index 1 is "Continuous", which the edit branch below relies
		// on.
		panel1.add(dataTypeBox = new JComboBox(dataTypeBoxFields), c);
		c.gridx = 0; c.gridy = 2; c.fill = GridBagConstraints.NONE
				; c.anchor = GridBagConstraints.LINE_START;
		panel1.add(new JLabel("Name:"), c);
		c.gridx = 1; c.anchor = GridBagConstraints.LINE_END;
		panel1.add(nameField = new JTextField(25),c);

		JPanel panel2 = new JPanel(new GridBagLayout());
		c.gridx = 0; c.gridy = 0; c.anchor = GridBagConstraints.LINE_START; c.fill = GridBagConstraints.NONE;
		panel2.add(new JLabel("Label for Group 1:"), c);
		c.gridx = 1; c.fill = GridBagConstraints.HORIZONTAL; c.anchor = GridBagConstraints.LINE_END;
		panel2.add(groupLabel1 = new JTextField(25),c);
		c.gridx = 0; c.gridy = 1; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.LINE_START;
		panel2.add(new JLabel("Label for group 2:"), c);
		c.gridx = 1; c.fill = GridBagConstraints.HORIZONTAL; c.anchor = GridBagConstraints.LINE_END;
		panel2.add(groupLabel2 = new JTextField(25), c);
		c.gridx = 0; c.gridy = 3; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.LINE_START;
		panel2.add(new JLabel("Outcome type:"), c);
		c.gridx = 1; 
		JPanel radioPanel = new JPanel();
		radioPanel.add(negativeOutcome = new JRadioButton("Negative")); radioPanel.add(positiveOutcome = new JRadioButton("Positive"));
		panel2.add(radioPanel, c);
		ButtonGroup bg = new ButtonGroup();
		bg.add(negativeOutcome); bg.add(positiveOutcome);
		negativeOutcome.setSelected(true);
		// Giving the combo box and the name field the preferred size of a group label field makes
		// the inputs in the Outcome and Comparison panels line up at one width.
		dataTypeBox.setPreferredSize(groupLabel1.getPreferredSize());
		nameField.setPreferredSize(groupLabel1.getPreferredSize());
		JPanel panel3 = new JPanel(new GridBagLayout());
		// The gridwidth of 2 and fill BOTH set here are never reset, so they also apply when the
		// three panels are stacked in mainPanel and let each panel stretch across its cell.
		c.gridx = 0; c.gridy = 0; c.gridwidth = 2; c.fill = GridBagConstraints.BOTH;

		// Zero columns leaves the width to the layout; word wrapping together with the disabled
		// horizontal scrollbar keeps long comments inside the area.
		commentArea = new JTextArea(5, 0); commentArea.setLineWrap(true); commentArea.setWrapStyleWord(true);
		commentArea.setFont(nameField.getFont());
		JScrollPane scrollPane = new JScrollPane(commentArea,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		panel3.add(scrollPane, c);

		// set appearance
		panel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),
				BorderFactory.createTitledBorder("Outcome")));
		panel2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),
				BorderFactory.createTitledBorder("Comparison")));
		panel3.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),
				BorderFactory.createTitledBorder("Comments")));

		JPanel mainPanel = new JPanel(new GridBagLayout());
		c.gridx = 0; c.gridy = 0; c.insets = new Insets(0,0,0,0); c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(panel1,c);
		c.gridy = 1; mainPanel.add(panel2,c);
		c.gridy = 2; mainPanel.add(panel3,c);

		JPanel innerButtonPanel = new JPanel();
		innerButtonPanel.add(okButton = new JButton((isEditing)?"Edit":"Create"));
		innerButtonPanel.add(cancelButton = new JButton("Cancel"));

		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(innerButtonPanel,BorderLayout.LINE_END);

		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// if used for editing fill in current values
		if(isEditing){
			// Any trial type other than dichotomous selects index 1. The box is then disabled, so
			// the data type of an existing analysis cannot be changed.
			dataTypeBox.setSelectedIndex((mAnalysis.getTrialType() == MetaAnalysis.TRIAL_TYPE_DICHOTOMOUS)? 0 : 1);
			dataTypeBox.setEnabled(false);
			nameField.setText(mAnalysis.getMetaAnalysisName());
			groupLabel1.setText(mAnalysis.getMetaAnalysisGroup1());
			groupLabel2.setText(mAnalysis.getMetaAnalysisGroup2());
			// Only the positive case is set here, because "Negative" was already preselected
			// above; that preselection must stay ahead of this line.
			if (mAnalysis.getOutcomeType() == MetaAnalysis.OUTCOME_TYPE_POSITIVE) positiveOutcome.setSelected(true);
			commentArea.setText(mAnalysis.getMetaAnalysisComment());
		}
		pack();
		setLocationRelativeTo(parent);
		// Runs after pack, so the dialog's size still comes from the preferred sizes.
		getContentPane().setSize(350,250);

		// add listeners
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){ cancelButtonAction();}
		});
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){ okButtonAction();}
		});
		// Pressing Enter anywhere in the dialog fires Create/Edit.
		getRootPane().setDefaultButton(okButton);
		// On a modal dialog this call blocks until dispose, so every listener has to be registered
		// before it.
		setVisible(true);
	}

	public void showInfoDialog(String message){
		JOptionPane.showMessageDialog(this, message, "Validation Failed", JOptionPane.WARNING_MESSAGE);
	}
	
	private void okButtonAction(){
		try{
			// If validation throws, the dialog stays open with the user's input and mAnalysis
			// keeps its previous value. Only a successful validation replaces the object and
			// closes the dialog.
			mAnalysis = Validator.validateMetaAnalysis(NewMetaAnalysisDialog.this);
			dispose();
		} catch (ValidationException vExc){
			showInfoDialog(vExc.getMessage());
		}
	}

	private void cancelButtonAction(){
		// Also applies when editing, so after Cancel the caller gets null rather than the object
		// it passed in.
		mAnalysis = null;
		dispose();
	}

	/**
	 * These getters trim surrounding whitespace, so a name of only spaces reads as an empty
	 * string.
	 */
	public String getMetaAnalysisName(){return nameField.getText().trim();}
	public String getDataType(){ return (String) dataTypeBox.getSelectedItem();}
	public String getMetaAnalysisGroup1(){return groupLabel1.getText().trim();}
	public String getMetaAnalysisGroup2(){return groupLabel2.getText().trim();}
	/**
	 * Returns the outcome type of the Meta-analysis,
	 * which can be positive or negative
	 * @return -1 for a positive outcome, 1 for a negative outcome
	 */
	public int getOutcomeType(){ if(positiveOutcome.isSelected()) return MetaAnalysis.OUTCOME_TYPE_POSITIVE; return MetaAnalysis.OUTCOME_TYPE_NEGATIVE;}
	public String getMetaAnalysisComment(){return commentArea.getText().trim();}


}
