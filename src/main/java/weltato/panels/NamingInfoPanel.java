/*
 * Lets the user edit four naming values of a MetaAnalysis (two group labels, the outcome name and
 * the subgroup identifier) and writes them back only when Apply is clicked. Each text field's
 * document carries a "FIELD" property and reports every insert or removal to insertUpdate. That
 * method re-checks the group label and outcome fields for blank text, shows an error or the
 * not-applied hint, and enables or disables Apply to match. After each edit the SimpleListener
 * receives the error label's visibility before and after, and hasValidParameters reads the same
 * label.
 */
package weltato.panels;

import data.MetaAnalysis;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import weltato.listener.SimpleListener;

public class NamingInfoPanel extends JPanel implements ActionListener, DocumentListener{

	private JTextField groupLabel1, groupLabel2, outcomeField, subgroupField;
	private JLabel errorMessage, notAppliedMessage;
	private JButton apply;
	private MetaAnalysis ma;
	private SimpleListener sl;
	
	public NamingInfoPanel (MetaAnalysis ma, SimpleListener sl){
		
		super(new GridBagLayout());
		this.ma = ma;
		this.sl = sl;
		
		initialize();
		// The titled border has an empty title and is wrapped in 5-pixel empty padding on both
		// sides.
		super.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder( 
				BorderFactory.createEmptyBorder(5, 5, 5, 5),
                BorderFactory.createTitledBorder("")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
	}

	private void initialize(){
		
		errorMessage = new JLabel("");
		errorMessage.setForeground(Color.RED);
		errorMessage.setVisible(false);

		notAppliedMessage = new JLabel("Click to apply changes");
		notAppliedMessage.setForeground(Color.ORANGE.darker());
		notAppliedMessage.setVisible(false);
		
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0.5;
		c.weighty = 0.5;
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		add(new JLabel("Group label 1:"),c);
		c.gridx = 1;
		c.insets = new Insets(0 , 10 , 0 , 0);
		add(groupLabel1 = new JTextField(25),c);

		c.gridy = 1;
		c.gridx = 0;
		c.insets = new Insets(0 , 0 , 0, 0);
		add(new JLabel("Group label 2:"),c);
		c.gridx = 1;
		c.insets = new Insets(0 , 10 , 0 , 0);
		add(groupLabel2 = new JTextField(25),c);

		c.gridy = 2;
		c.gridx = 0;
		c.insets = new Insets(0 , 0 , 0, 0);
		add(new JLabel("Outcome name:"),c);
		c.gridx = 1;
		c.insets = new Insets(0 , 10 , 0 , 0);
		add(outcomeField = new JTextField(25),c);

		c.gridy = 3;
		c.gridx = 0;
		c.insets = new Insets(0 , 0 , 0, 0);
		add(new JLabel("Subgroup name:"),c);
		c.gridx = 1;
		c.insets = new Insets(0 , 10 , 0 , 0);
		add(subgroupField = new JTextField(25),c);
		c.gridy = 4;
		c.gridx = 0;
		c.weightx = 0.0;
		add(apply = new JButton("Apply changes"),c);
		apply.setActionCommand("APPLY");
		apply.addActionListener(this);
		// Apply starts disabled, so only an edit through insertUpdate can enable it.
		apply.setEnabled(false);

		c.gridx = 1;
		c.insets = new Insets(0 , 10 , 0 , 0);

		// Both labels share cell (1,4); an edit leaves exactly one of them visible, since
		// notAppliedMessage is shown only when errorMessage is hidden.
		add(errorMessage,c);
		add(notAppliedMessage,c);
		
		// The fields are filled before the document listeners are attached below, so this initial
		// text does not run insertUpdate or enable Apply.
		groupLabel1.setText(ma.getMetaAnalysisGroup1());
		groupLabel2.setText(ma.getMetaAnalysisGroup2());
		outcomeField.setText(ma.getMetaAnalysisName());
		subgroupField.setText(ma.getSubgroupIdentifier());

		// attach the components to the listener and set their "fields" to get the name back
		groupLabel1.getDocument().putProperty("FIELD","GROUPLABEL1");
		groupLabel2.getDocument().putProperty("FIELD","GROUPLABEL2");
		outcomeField.getDocument().putProperty("FIELD","OUTCOME");
		subgroupField.getDocument().putProperty("FIELD","SUBGROUP");
		
		groupLabel1.getDocument().addDocumentListener(this);
		groupLabel2.getDocument().addDocumentListener(this);
		outcomeField.getDocument().addDocumentListener(this);
		subgroupField.getDocument().addDocumentListener(this);

	}

	public void actionPerformed(ActionEvent e){

		String command = e.getActionCommand();

		if (command.equalsIgnoreCase("APPLY")){
			String label1 = groupLabel1.getText().trim();
			String label2 = groupLabel2.getText().trim();
			String outcome = outcomeField.getText().trim();
			String subgroup = subgroupField.getText().trim();
			
			// set on analysis
			ma.setMetaAnalysisGroup1(label1);
			ma.setMetaAnalysisGroup2(label2);
			ma.setMetaAnalysisName(outcome);
			ma.setSubgroupIdentifier(subgroup);
			
			notAppliedMessage.setVisible(false);
			apply.setEnabled(false);
		}
	}

	/**
	 * Only attribute changes arrive here, so no text check is needed.
	 */
	public void changedUpdate(DocumentEvent e){}
	
	public void insertUpdate(DocumentEvent e){
		
		try {
			// Captured before the reset below, so the listener gets the state from before this
			// edit.
			boolean oldErrorMessageDislay = errorMessage.isVisible(); 

			// reset, shown again below if there's an error
			errorMessage.setVisible(false);
			apply.setEnabled(true);
			
			// check for empty texts, in every field and not only the one typed in, so a field left
			// empty keeps its error
			for (JTextField field : new JTextField[]{groupLabel1, groupLabel2, outcomeField}){
				Document doc = field.getDocument(); 
				String fieldProperty = (String)doc.getProperty("FIELD");
				String text = doc.getText(0, doc.getLength()).trim();

				// When several checked fields are blank, the outcome message wins because it is
				// checked last in the loop order.
				if (text.length() == 0){ 

					if (fieldProperty.startsWith("GROUPLABEL")){
						errorMessage.setText("Group Labels cannot be empty");
						errorMessage.setVisible(true);
						apply.setEnabled(false);
					}
					if (doc.getProperty("FIELD").equals("OUTCOME")){
						errorMessage.setText("Outcome name cannot be empty");
						errorMessage.setVisible(true);
						apply.setEnabled(false);
					}
				}
			}
			
			// these have been typed into, so may not be applied
			boolean errorIsVisible = errorMessage.isVisible();
			notAppliedMessage.setVisible(!errorIsVisible);
			// Sent on every edit, even when the error visibility did not change, with the two
			// booleans boxed as old and new values.
			sl.notifyChange("", oldErrorMessageDislay,errorIsVisible);
			
		} catch (BadLocationException e1) {
		}		
	}

	public void removeUpdate(DocumentEvent e){
		// A deletion runs the same checks; for example, clearing the outcome field shows its error
		// and disables Apply.
		insertUpdate(e);
	}

	public boolean hasValidParameters (){
		// Reflects only the last check: before any edit the error is hidden, so this returns true
		// even if the MetaAnalysis values are blank.
		return !errorMessage.isVisible();
	}
}
