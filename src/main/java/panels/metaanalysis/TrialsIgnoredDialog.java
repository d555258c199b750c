/*
 * Modal dialog that shows the ignored trials as prepared by the caller in infoBuffer, inside a
 * read-only scrolling text area, below a heading that gives the information threshold as a
 * percentage. The constructor only builds and sizes the dialog, so the caller still has to make it
 * visible. OK simply disposes it.
 */
package panels.metaanalysis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import misc.BoundaryCalculations;

/**
 * Modal dialog listing the trials that were ignored during interim looks
 * due to too low information increment.
 */
public class TrialsIgnoredDialog extends JDialog{

	public TrialsIgnoredDialog(JFrame parent, StringBuffer infoBuffer){
		super(parent, true); // modal
		
		JPanel panel = new JPanel(new BorderLayout());
		// The threshold is multiplied by 100 to print a percentage.
		panel.add(new JLabel("Following Trials ignored in Interim Looks due to too low Information use (<"+ BoundaryCalculations.IFIncrementThreshold*100.0 +"%):"), BorderLayout.NORTH);
		
		JTextArea area = new JTextArea(infoBuffer.toString());
		area.setEditable(false);
		
		JScrollPane scroll = new JScrollPane(area, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		panel.add(scroll, BorderLayout.CENTER);
		
		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton button = new JButton("OK");
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){ dispose();}
		});
		southPanel.add(button);
		panel.add(southPanel, BorderLayout.SOUTH);
		
		getContentPane().add(panel);
		pack();
		// height grows with the number of lines, capped at 400
		setSize(new Dimension(getPreferredSize().width, Math.min(150 + infoBuffer.toString().split("\n").length * 25, 400)));
		setLocationRelativeTo(parent);
		// Puts focus on OK, so the dialog can be dismissed with the keyboard right away.
		button.requestFocusInWindow();
	}
}
