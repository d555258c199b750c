/*
 * A modal dialog that asks the user to pick one time axis scaling, statistical information or
 * sample size, to use for all alpha spending boundaries. The constructor builds the layout and
 * preselects the radio button that matches the given boundary's current scaling. showDialog blocks
 * in setVisible(true) until actionPerformed hides the dialog, then returns the field that handler
 * set. OK stores the constant for the selected button and Cancel stores -1.
 */
package panels.boundaries;

import data.AlphaSpendingBoundary;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class InformationAxisScalingDialog extends JDialog implements ActionListener{
		
	private AlphaSpendingBoundary seqBoundary;	
	/**
	 * -1 means no choice was made; it stays -1 after Cancel or when the window is closed without
	 * pressing either button.
	 */
	private int selectedInformationAxisScaling = -1;
	
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Index 0 holds statistical information and index 1 sample size; actionPerformed maps the
	 * buttons back to constants by this order, so the two must change together.
	 */
	private JRadioButton[] rb = new JRadioButton[2];
	
	public InformationAxisScalingDialog(JDialog parent, AlphaSpendingBoundary seqBoundary){
		super(parent,"Different Time axis scalings", true );
		this.seqBoundary = seqBoundary;
		layoutDialog();
		super.pack();
        setLocationRelativeTo(parent);
	}
	
	/**
	 * The dialog is modal, so setVisible(true) returns only after actionPerformed calls
	 * setVisible(false), and the value read here is therefore the final choice.
	 */
	public int showDialog(){
		this.setVisible(true);
		return this.getSelectedInformationAxisScaling();
	}
	
	private int getSelectedInformationAxisScaling(){
		return selectedInformationAxisScaling;
	}

	private void layoutDialog() {
	
		JPanel contentPanel= new JPanel(new BorderLayout());
		
		JPanel topPanel= new JPanel(new BorderLayout());
		topPanel.add(getNorth(),BorderLayout.NORTH);
		topPanel.add(getCenter(),BorderLayout.CENTER);
		topPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),
				   BorderFactory.createTitledBorder("Title")));
		
		
		contentPanel.add(topPanel,BorderLayout.CENTER);
		contentPanel.add(getSouth(),BorderLayout.SOUTH);
		
		getContentPane().add(contentPanel);
		
	}

	
	private JPanel getNorth() {
		JPanel northPanel= new JPanel(new BorderLayout());
		JLabel labelLine1 = new JLabel("Time axis scalings must be the same for all Alpha Spending boundaries.");
		JLabel labelLine2 = new JLabel("Please select which scaling to use in all alpha spending boundaries");
		northPanel.add(labelLine1, BorderLayout.NORTH);
		northPanel.add(labelLine2, BorderLayout.SOUTH);
		return northPanel;
	}


	private JPanel getCenter() {
		JPanel centerPanel= new JPanel(new GridBagLayout());
		
		rb = new JRadioButton[2];
		rb[0] = new JRadioButton(AlphaSpendingBoundary.boundaryFieldToString(AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_STATISTICAL_INFORMATION));
		rb[1] = new JRadioButton(AlphaSpendingBoundary.boundaryFieldToString(AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_SAMPLE_SIZE));
	    ButtonGroup bg = new ButtonGroup();
	    bg.add(rb[0]);
	    bg.add(rb[1]);
	    // Any scaling other than statistical information preselects the sample size option.
	    if(seqBoundary.getInformationAxisScaling() == AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_STATISTICAL_INFORMATION){
	    	rb[0].setSelected(true);
	    }else{
	    	rb[1].setSelected(true);
	    }
		
		GridBagConstraints c= new GridBagConstraints();
		c.gridx=0; c.gridy=1;
		c.insets= new Insets(30,0,20,0);
		c.anchor= GridBagConstraints.LINE_START;
		
		centerPanel.add(rb[0],c);
		c.gridx=1;
		centerPanel.add(rb[1],c);		
		
		return centerPanel;
	}
	

	
	private JPanel getSouth() {
		
		JPanel southPanel= new JPanel(new FlowLayout(FlowLayout.TRAILING));
		
		okButton= new JButton("   OK   ");
		cancelButton= new JButton("Cancel");
		
		okButton.setActionCommand("ok");
		cancelButton.setActionCommand("cancel");
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		southPanel.add(okButton);
		southPanel.add(cancelButton);
		cancelButton.requestFocusInWindow();
		
		return southPanel;
	}


	/**
	 * Only the "ok" and "cancel" commands change the field; any other command just hides the
	 * dialog and leaves the last stored value.
	 */
	public void actionPerformed(ActionEvent ae) {
	
		if(ae.getActionCommand().equals("cancel"))
			selectedInformationAxisScaling = -1;
	
		if(ae.getActionCommand().equals("ok")){
			if(rb[0].isSelected())
				selectedInformationAxisScaling = AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_STATISTICAL_INFORMATION;
			if(rb[1].isSelected())
				selectedInformationAxisScaling = AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_SAMPLE_SIZE;
		}
		// Hiding the dialog is what releases the blocked setVisible call in showDialog.
		setVisible(false);
		
	}
	
}
