/*
 * Lets the user choose an effect measure and an effect model from two combo boxes filled from the
 * caller's arrays. A change in either box sends the same event, built in advance with command
 * MeasureModelPanel.Changes and this panel as source, to the supplied listener. The listener then
 * reads the choices through getEffectMeasure and getModel.
 */
package panels.metaanalysis;

import data.MetaAnalysis;
import data.TrialInterface;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MeasureModelPanel extends JPanel implements ActionListener {

	private JComboBox<TrialInterface.EffectMeasure> effectMeasure;
	private JComboBox<MetaAnalysis.EffectModel> model;
	private JLabel titleLabel;
	private ActionListener aListener;
	private ActionEvent customEvent;

	public MeasureModelPanel(ActionListener aListener, TrialInterface.EffectMeasure[] effectMeasures, MetaAnalysis.EffectModel[] models, TrialInterface.EffectMeasure selectedMeasure, MetaAnalysis.EffectModel selectedModel) {
		super(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		this.aListener = aListener;
		this.customEvent = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "MeasureModelPanel.Changes" );

		c.weightx = 0.5;
		c.weighty = 0.5;
		// Grid columns start at 1: the labels sit in column 1 and the boxes in column 2.
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(0,0,10,0);
		c.anchor = GridBagConstraints.PAGE_START;
		this.add(this.titleLabel = new JLabel("Set Effect Measure and Model"), c);
		this.titleLabel.setForeground(Color.BLUE);
		this.titleLabel.setFont(new Font("Plain", Font.BOLD, 12));

		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.insets = new Insets(0,0,5,10); // padding
		c.anchor = GridBagConstraints.LINE_START;
		this.add(new JLabel("Effect Measure"), c);

		c.gridx = 2;
		c.anchor = GridBagConstraints.LINE_END;
		c.insets = new Insets(0,0,5,0); // padding
		this.add(this.effectMeasure = new JComboBox<TrialInterface.EffectMeasure>(effectMeasures), c);

		c.insets = new Insets(0,0,0,10);
		c.gridx = 1;
		c.gridy = 2;
		c.insets = new Insets(0,0,0,0);
		c.anchor = GridBagConstraints.LINE_START;
		this.add(new JLabel("Model"), c);

		c.gridx = 2;
		c.anchor = GridBagConstraints.LINE_END;
		this.add(this.model = new JComboBox<MetaAnalysis.EffectModel>(models), c);

		// Selections are made before the listeners are attached, so setting the initial measure
		// and model sends nothing to aListener. An item missing from its array leaves the box on
		// its first entry.
		this.effectMeasure.setSelectedItem(selectedMeasure);
		this.model.setSelectedItem(selectedModel);

		this.effectMeasure.addActionListener(this);
		this.model.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		this.aListener.actionPerformed(this.customEvent);
	}

	/**
	 * The cast matches the box's element type; the result is null if the array passed in was
	 * empty.
	 */
	public TrialInterface.EffectMeasure getEffectMeasure() {
		return (TrialInterface.EffectMeasure) this.effectMeasure.getSelectedItem();
	}

	public MetaAnalysis.EffectModel getModel() {
		return (MetaAnalysis.EffectModel) this.model.getSelectedItem();
	}
}
