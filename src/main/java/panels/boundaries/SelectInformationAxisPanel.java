/*
 * A panel of three radio buttons for choosing the information axis: sample size, event size or
 * statistical information. Each button sends its action command straight to BoundariesControl.
 * update() must be called whenever the alpha spending boundaries change. It enables only the
 * scalings those boundaries use, then either re-sends the previous choice or clicks the first
 * enabled button. A fourth button, never added to the panel, lets the group show no visible
 * selection.
 */
package panels.boundaries;

import control.BoundariesControl;

import data.AlphaSpendingBoundary;
import data.Boundary;
import data.MetaAnalysis;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SelectInformationAxisPanel extends JPanel {

	/**
	 * noSelection shares the ButtonGroup but is never displayed; selecting it clears the three
	 * visible buttons.
	 */
	private JRadioButton sampleSize, eventSize, statisticalInformation, noSelection;
	private BoundariesControl bControl;
	private MetaAnalysis mAnalysis;
	private ButtonGroup buttonGroup;
	
	
	public SelectInformationAxisPanel(BoundariesControl bControl, MetaAnalysis mAnalysis){
		super(new GridBagLayout());
		this.bControl = bControl;
		this.mAnalysis = mAnalysis;
		layoutDialog();
	}
	
	public void update() {
		// Find if a choice has been made already
		JRadioButton selectedButton = null;
		if(sampleSize.isSelected())	{
			selectedButton = sampleSize;
		}
		if(eventSize.isSelected()) {
			selectedButton = eventSize;
		}
		if(statisticalInformation.isSelected()) {
			selectedButton = statisticalInformation;
		}
		
		// Loop through all alpha spending boundaries and check what info axis scaling's they have 
		
		sampleSize.setEnabled(false);
		eventSize.setEnabled(false);
		statisticalInformation.setEnabled(false);
		
		ArrayList<Boundary> boundaries = mAnalysis.getBoundariesBySort(Boundary.BOUNDARY_SORT_ALPHA_SPENDING);
		
		// With no alpha spending boundaries, all three buttons stay disabled and the hidden button
		// is selected, so the next update finds no previous choice.
		if(boundaries.size()==0){
			noSelection.setSelected(true);
			return;
		}
		
		for(Boundary b0: boundaries){
			// The cast relies on the list returned for BOUNDARY_SORT_ALPHA_SPENDING holding only
			// AlphaSpendingBoundary objects. A scaling outside the three cases enables no button.
			AlphaSpendingBoundary sb = (AlphaSpendingBoundary)b0;
			int infAxis = sb.getInformationAxisScaling();
			switch(infAxis){
				case AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_SAMPLE_SIZE: sampleSize.setEnabled(true);break;
				case AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_STATISTICAL_INFORMATION: statisticalInformation.setEnabled(true); break;
				case AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_EVENT_SIZE: eventSize.setEnabled(true); break;
			}
		}
		
		// keep the previous choice if still available, otherwise select the first enabled button
		String actionCommand = null;
		// selectedButton is null when nothing was chosen before; the caught NullPointerException
		// then falls through to the default pick. For example, if statistical information was
		// chosen but only sample size boundaries remain, that button is disabled and sampleSize is
		// clicked.
		try { 
			actionCommand = selectedButton.getActionCommand();
			if(selectedButton.isEnabled()){
				// The previous choice is still available, so the same command is sent to the
				// control again, letting it refresh against the current boundaries.
				bControl.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,actionCommand));
				return;
			}
		} catch (NullPointerException npe) {}
		
		if(sampleSize.isEnabled()) {
			// doClick both selects the button and fires its action to bControl, in the order
			// sample size, event size, statistical information.
			sampleSize.doClick();
		}
		else if (eventSize.isEnabled()) {
			eventSize.doClick();
		}
		else if (statisticalInformation.isEnabled()) {
			statisticalInformation.doClick();
		}
		
	}
	

	private void layoutDialog() {
		GridBagConstraints c = new GridBagConstraints();
		
		// Label
		c.weightx= 0.5; 
		c.weighty= 0.5;
		c.gridx=0; c.gridy=0;
		c.insets= new Insets(0,5,5,0);
		c.anchor= GridBagConstraints.PAGE_START;
		JLabel titleLabel = new JLabel("Information axis");
		titleLabel.setForeground(Color.BLUE);
		titleLabel.setFont(new Font("Plain",Font.BOLD,12));
		add(titleLabel,c);
		c.gridy=1;
		c.insets= new Insets(0,5,0,0);
		c.fill = GridBagConstraints.HORIZONTAL;
	
		add(sampleSize = new JRadioButton("Sample size"),c);
		c.gridy=2;
		add(eventSize = new JRadioButton("Event size"),c);
		c.gridy=3;
		add(statisticalInformation = new JRadioButton("Statistical information"),c);
		// update() re-sends these exact command strings, so the control receives the same command
		// whether the user clicked or the panel restored a choice.
		sampleSize.setActionCommand("SelectInformationAxisPanel.Sample size");
		eventSize.setActionCommand("SelectInformationAxisPanel.Event size");
		statisticalInformation.setActionCommand("SelectInformationAxisPanel.Statistical information");
		sampleSize.addActionListener(bControl);
		eventSize.addActionListener(bControl);
		statisticalInformation.addActionListener(bControl);
		
		buttonGroup = new ButtonGroup();
		buttonGroup.add(sampleSize);
		buttonGroup.add(eventSize);
		buttonGroup.add(statisticalInformation);
		buttonGroup.add(noSelection = new JRadioButton());
		
	}
	
	
}
