package panels.graphs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * This is a dialog for selecting colors. 
 * 
 *
 */

public class ColorChooser{

	// closing flag, not used by the dialog
	boolean doClose = false;
	
	// the color that the user chooses
	Color choosenColor;
	
	// the JColorChooser to display
	JColorChooser jcc;
	
	// variable representing the return value at exit
	int returnVal;
	
	/**
	 * Shows the colorchooser.
	 * @return JOptionPane.OK_OPTION if OK was pressed, JOptionPane.CANCEL_OPTION if cancelled.
	 */
	public int showColorChooser(JFrame parent, Color color, String title){
		
		choosenColor = color;
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		final JDialog j = new JDialog(parent, title, true);
		j.getContentPane().add(mainPanel);
		
		jcc = new JColorChooser(color);      
		// An empty JPanel as the preview panel hides the preview area.
		jcc.setPreviewPanel(new JPanel());

		AbstractColorChooserPanel[] p = jcc.getChooserPanels();
		// p was read before any removal, so p[2] is still the original third panel after p[1] is
		// removed. At least three chooser panels must exist.
		jcc.removeChooserPanel(p[1]);
		jcc.removeChooserPanel(p[2]);
		
		jcc.setBorder(BorderFactory.createCompoundBorder(
	        BorderFactory.createEmptyBorder(10,10,10,10),	  		  	
	        BorderFactory.createTitledBorder("Colors available")));
	 
	    // some components to insert in the southeastern corner	  	
		JPanel southEastPanel = new JPanel(new FlowLayout());
		JButton ok = new JButton(" OK ");
		JButton cancel = new JButton("Cancel");
		southEastPanel.add(cancel);
		southEastPanel.add(ok);	  			  	
		
		JPanel buttonWrapper = new JPanel(new BorderLayout());		
		buttonWrapper.add(southEastPanel, BorderLayout.EAST);
		
		mainPanel.add(jcc, BorderLayout.CENTER);
		mainPanel.add(buttonWrapper, BorderLayout.SOUTH);
			    
		ok.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Only OK copies the chooser's color; Cancel keeps the color passed in.
				choosenColor = jcc.getColor();
				j.setVisible(false);
				returnVal = JOptionPane.OK_OPTION;
			}			
		});

		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				j.setVisible(false);
				returnVal = JOptionPane.CANCEL_OPTION;
			}			
		});
			  			  			  			  	
		j.pack();
		j.setLocationRelativeTo(parent);					
		// Closing the window any other way counts as Cancel and leaves the color as passed in.
		returnVal = JOptionPane.CANCEL_OPTION;
		// The dialog is modal, so this call blocks until OK or Cancel hides it, and returnVal is
		// read only afterwards.
		j.setVisible(true);

		return returnVal;
	}

	/**
	 * Get the selected color.
	 * @return The choosen color
	 */	
	public Color getSelectedColor(){
		return choosenColor;
	}
}
