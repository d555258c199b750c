/*
 * Asks for a replacement boundary name in a modal dialog whose OK button follows whether the text
 * field holds non-blank text. A caller sets the current name with setBoundaryIdentifier, shows the
 * dialog, which blocks until it is disposed or closed, then reads getNewBoundaryIdentifier. That
 * result is the trimmed text after OK, or null after Cancel or closing the window. The same
 * instance can be shown again after a failed attempt, starting from the last name tried.
 */
package panels.template;

import data.MetaAnalysis;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RenameBoundaryDialog extends JDialog implements DocumentListener, ActionListener {
	String boundaryIdentifier, newBoundaryIdentifier;
    MetaAnalysis mAnalysis;
    JButton okButton;
    JTextField field;

    public RenameBoundaryDialog(JDialog parent) {
        super(parent, "Rename boundary", true);
        JLabel label = new JLabel("The name is already in use. Please use a different name.");
        field = new JTextField();
        // The dialog listens to its own field, so each edit re-evaluates whether OK is enabled.
        field.getDocument().addDocumentListener(this);
        okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        okButton.setActionCommand("ok");
        cancelButton.setActionCommand("cancel");
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        //layout
        JPanel contentPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 0.5;
        c.weighty = 0.5;
        contentPanel.add(label, c);
        c.gridy = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 0, 0, 0);
        contentPanel.add(field, c);
        contentPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createTitledBorder("")));
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(contentPanel, BorderLayout.NORTH);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        super.pack();
        this.setLocationRelativeTo(parent);
        getContentPane().setSize(350, 250);
    }
    
    /**
     * Each showing refills the field with the current identifier and selects all of it, so typing
     * replaces the whole old name; setText fires the document events that update the OK button.
     */
    @Override
    public void setVisible(boolean isVisible) {
    	//if visibility is set, also reset the textfield and set focus
    	if (isVisible) {
    		field.setText(boundaryIdentifier);
    		field.requestFocusInWindow();
    		field.selectAll();
    	}
    	// For this modal dialog, showing blocks the caller until actionPerformed disposes the
    	// dialog or the user closes the window.
    	super.setVisible(isVisible);
    }
    
    public void setBoundaryIdentifier(String boundaryIdentifier) {
    	this.boundaryIdentifier = boundaryIdentifier;
    	// Until OK is pressed, the result is null, as on Cancel or closing the window.
    	this.newBoundaryIdentifier = null;
    }
    
    public String getNewBoundaryIdentifier() {
    	return this.newBoundaryIdentifier;
    }
    
    // method that checks if some text is entered
    private boolean checkTextField() {
        // Whitespace-only text counts as empty; for example, three spaces give length 0 after
        // trim.
        if ( field.getText().trim().length() > 0 ) {
		return true;
	}
        return false;
    }
    
    @Override
	public void changedUpdate(DocumentEvent e) {
		// no need to handle attributes
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		//if textfield has text, okbutton can be pressed
    	okButton.setEnabled(checkTextField());
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		//if textfield has text, okbutton can be pressed
		okButton.setEnabled(checkTextField());
	}

	/**
	 * The commands compared here are the strings set on the two buttons in the constructor;
	 * disposing hides the dialog and returns control to the caller blocked in setVisible.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("ok")) {
			// The stored result is trimmed, matching the check that enabled OK.
			newBoundaryIdentifier = field.getText().trim();
			this.dispose();
		}
		if (e.getActionCommand().equals("cancel")) {
			newBoundaryIdentifier = null;
			this.dispose();
		}
	}
}
