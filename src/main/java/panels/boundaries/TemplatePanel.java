/*
 * A panel with an orange "Templates" title above two stacked buttons, "Save as template" and
 * "Manage templates". Both buttons forward their action commands to the one listener passed to the
 * constructor.
 */
package panels.boundaries;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TemplatePanel extends JPanel {


	private JButton saveAsButton; 
	private JButton dialogButton;	
	
	
	public TemplatePanel(ActionListener aListener){
		super(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// Label
		c.weightx= 0.5; 
		c.weighty= 0.5;
		c.gridx=0; c.gridy=0;
		c.insets= new Insets(0,0,10,0);
		c.anchor= GridBagConstraints.PAGE_START;
		JLabel titleLabel = new JLabel("Templates");
		titleLabel.setForeground(Color.ORANGE.darker());
		titleLabel.setFont(new Font("Plain",Font.BOLD,12));
		add(titleLabel,c);
		
	
		c.gridy=1;
		c.insets= new Insets(0,0,5,0);
		// HORIZONTAL fill stretches both buttons to the column width, so they line up at equal
		// width.
		c.fill = GridBagConstraints.HORIZONTAL;
		add(saveAsButton = new JButton("Save as template"),c);
		
		c.gridy=2;
		c.insets= new Insets(0,0,0,0);
		add(dialogButton = new JButton("<html><center>Manage templates</center></html>"),c);
		
		
		// Both buttons share a single listener, which can tell them apart only by these exact
		// command strings.
		saveAsButton.setActionCommand("BoundariesTemplateAddPanel.add");
		dialogButton.setActionCommand("BoundariesTemplateAddPanel.show_dialog");
		
		saveAsButton.addActionListener(aListener);
		dialogButton.addActionListener(aListener);
	}

}
