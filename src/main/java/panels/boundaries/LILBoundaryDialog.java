/*
 * A modal dialog for entering or editing a Law of the Iterated Logarithm boundary: a name, a
 * boundary type, a type 1 error in percent and a penalty. The one-argument constructor opens with
 * empty fields as an "Add" dialog. The edit constructor fills the fields from an existing
 * LILBoundary and relabels the confirm button. The dialog registers no listeners on its buttons.
 * Callers wire them through getAddButton and getCancelButton, read the unparsed text from the
 * getters, and report bad input with showInfoDialog.
 */
package panels.boundaries;

import data.Boundary;
import data.LILBoundary;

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

public class LILBoundaryDialog extends JDialog{
	
	
	private JFrame parent;
	private JLabel identifier;
	private JTextField identifierField; 
	private JLabel type1error;
	private JTextField type1errorField;
	
	private JLabel penalty;
	private JTextField penaltyField;
	private JButton cancelButton, addButton;
	private JRadioButton upper, lower, twoSided;
	/**
	 * addButtonText is read when setUpComponents creates the button, so any change to it must
	 * happen before that call.
	 */
	private String cancelButtonText= "Cancel", addButtonText= "   Add   ";
	
	
	public LILBoundaryDialog(JFrame parent){
		super(parent,"Add Law of the Iterated Logarithm", true);
		this.parent = parent;
		setUpComponents();
	}

	
	public LILBoundaryDialog(LILBoundary lil, JFrame parent){
		super(parent,"Edit Law of the Iterated Logarithm", true);
		this.parent = parent;
		// This must come before setUpComponents, because addButton takes its label at construction
		// and does not pick up later changes to this field.
		this.addButtonText = "Apply Changes";
		setUpComponents();
		identifierField.setText(lil.getIdentifier());
		type1errorField.setText(Double.toString(lil.getType1error()));
		penaltyField.setText(""+lil.getPenalty());
		
		// An unknown boundary type falls back to two-sided, the same result getBoundaryType gives
		// when no button is selected.
		switch(lil.getBoundaryType()){
			case Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER: upper.setSelected(true); break;
			case Boundary.BOUNDARY_TYPE_ONE_SIDED_LOWER: lower.setSelected(true); break;
			case Boundary.BOUNDARY_TYPE_TWO_SIDED: twoSided.setSelected(true); break;
			default: twoSided.setSelected(true); 
		}
	}

	
	private void setUpComponents() {
	
		identifier= new JLabel("Name :");
		identifierField= new JTextField(20);
		
		type1error= new JLabel("Type 1 Error :");
		type1errorField= new JTextField(8);
		
		upper= new JRadioButton("One-sided Upper");
		lower= new JRadioButton("One-sided Lower");
		twoSided= new JRadioButton("Two-sided");
		
		penalty= new JLabel("<html>&#955 (penalty) :</html>");
		penaltyField= new JTextField(8);
		
		cancelButton= new JButton(cancelButtonText);
		addButton= new JButton(addButtonText);
		
		ButtonGroup g= new ButtonGroup();
		g.add(upper);
		g.add(lower);
		g.add(twoSided);
		
		
		JPanel panel0= new JPanel(new FlowLayout(FlowLayout.LEADING));
		panel0.add(identifier);
		panel0.add(Box.createRigidArea(new Dimension(10,1)));
		panel0.add(identifierField);
		
		// Row 1 holds the "Boundary Type" label in column 1 and the three radio buttons in columns
		// 2 to 4. Row 2 holds the type 1 error label and its field.
		JPanel panel1= new JPanel(new GridBagLayout());
		GridBagConstraints c= new GridBagConstraints();
		c.weightx= 1.0; c.weighty= 0.0;
		c.gridx= 1; c.gridy= 1; c.gridwidth= 1; c.gridheight= 1;
		c.anchor= GridBagConstraints.WEST;
		c.insets= new Insets(0,0,0,10);
		
		panel1.add(new JLabel("Boundary Type :"),c);
		
		c.gridx= 2;
		panel1.add(upper, c);
		c.gridx= 3;
		panel1.add(lower, c);
		c.gridx= 4;
		panel1.add(twoSided,c);
		
		c.gridx= 1; c.gridy= 2;
		panel1.add(type1error,c);
		
		// With gridwidth 2, the field and its "%" label span the columns under "One-sided Upper"
		// and "One-sided Lower".
		c.gridx= 2; c.gridwidth= 2;
		JPanel p1= new JPanel();
		p1.add(type1errorField);
		p1.add(new JLabel(" %"));
		panel1.add(p1,c);
		
		JPanel panel2= new JPanel(new FlowLayout(FlowLayout.LEADING));
		panel2.add(penalty);
		panel2.add(Box.createRigidArea(new Dimension(10,1)));
		panel2.add(penaltyField);
		
		
		JPanel borderPanel0= new JPanel(new BorderLayout()); 
		borderPanel0.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,0,5),
				   BorderFactory.createTitledBorder("Boundary Identifier")));
		borderPanel0.add(panel0,BorderLayout.CENTER);
		
		JPanel borderPanel1= new JPanel(new BorderLayout()); 
		borderPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,0,5),
				   BorderFactory.createTitledBorder("Boundary Settings")));
		borderPanel1.add(panel1,BorderLayout.CENTER);
		
		JPanel borderPanel2= new JPanel(new BorderLayout()); 
		borderPanel2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,0,5),
				   BorderFactory.createTitledBorder("Penalty")));
		borderPanel2.add(panel2,BorderLayout.CENTER);
		
		// A vertical BoxLayout stacks the identifier, settings and penalty sections, with the
		// button row added last at the bottom.
		JPanel panel4= new JPanel();
		panel4.setLayout(new BoxLayout(panel4,BoxLayout.PAGE_AXIS));
		panel4.add(borderPanel0);
		panel4.add(borderPanel1);
		panel4.add(borderPanel2);
		
		JPanel panel5= new JPanel(new FlowLayout(FlowLayout.TRAILING));
		panel5.add(addButton);
		panel5.add(cancelButton);
		panel4.add(panel5);
		
		getContentPane().add(panel4);
	
		// pack runs after all content is added so the size fits it, and centring on the parent
		// comes after pack so it uses that final size.
		super.pack();
		setLocationRelativeTo(parent);
	}
	
	
	public JButton getAddButton(){
		return addButton;
	}
	
	
	public JButton getCancelButton() {
		return cancelButton;
	}
	
	
	/**
	 * This and the next two getters return the raw field text with no trimming or parsing, so the
	 * caller must check for empty or non-numeric input.
	 */
	public String getIdentifier(){
		return identifierField.getText();
	}
	
	
	public String getType1error(){
		return type1errorField.getText();
	}
	
	
	public String getPenalty(){
		return penaltyField.getText();
	}
	
	
	/**
	 * Lower is tested before upper. In a new dialog where no button was ever selected, the result
	 * is two-sided.
	 */
	public int getBoundaryType(){
	
		if(lower.isSelected())
			return Boundary.BOUNDARY_TYPE_ONE_SIDED_LOWER;
		else if(upper.isSelected())
			return Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER;
		else 
			return Boundary.BOUNDARY_TYPE_TWO_SIDED;
	}
	
	
	/**
	 * The warning is shown modal over this dialog with the title "Validation Failed".
	 */
	public void showInfoDialog(String message){
	
		JOptionPane.showMessageDialog(this,	message, "Validation Failed",JOptionPane.WARNING_MESSAGE);
	}		
	
}
