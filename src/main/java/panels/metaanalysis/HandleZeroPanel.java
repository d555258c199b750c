/*
 * Lets the user pick a zero-event handling method and a value from two combo boxes, and tick
 * whether trials with no events are included. The option lists and the initial selections come
 * from the caller. Any change in the three controls is forwarded to the supplied listener as the
 * same event built in advance, with command HandleZeroPanel.Changes. The listener then reads the
 * state through the getters.
 */
package panels.metaanalysis;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HandleZeroPanel extends JPanel implements ActionListener {

	private JComboBox<String> function;
	private JComboBox<Double> value;
	private JLabel titleLabel;
	private JLabel functionLabel;
	private JLabel valueLabel;
	private JLabel includeZeroLabel;
	private JCheckBox includeZeroCheckBox;
	private ActionListener aListener;
	private ActionEvent customEvent;

	public HandleZeroPanel(ActionListener aListener, String[] functions, Double[] values, String selectedFunction, Double selectedValue, boolean ignoreZeroEventsTrials) {
		super(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		this.aListener = aListener;
		this.customEvent = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "HandleZeroPanel.Changes" );

		c.weightx = 0.5;
		c.weighty = 0.5;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(0,0,10,0);
		c.anchor = GridBagConstraints.PAGE_START;
		this.add( this.titleLabel = new JLabel("Set Zero Event Handling"), c);
		this.titleLabel.setForeground(Color.BLUE);
		this.titleLabel.setFont(new Font("Plain", Font.BOLD, 12));

		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(0,0,5,0); // padding
		c.anchor = GridBagConstraints.LINE_START;
		this.add( this.functionLabel = new JLabel("Method"), c);

		c.gridx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		c.insets = new Insets(0,0,5,0); // padding
		this.add(this.function = new JComboBox<String>(functions), c);


		c.gridx = 0;
		c.gridy = 2;
		c.insets = new Insets(0,0,0,0);
		c.anchor = GridBagConstraints.LINE_START;
		this.add(this.valueLabel = new JLabel("Value"), c);

		c.gridx = 1;
		c.anchor = GridBagConstraints.LINE_END;
		this.add(this.value = new JComboBox<Double>(values), c);

		c.gridx = 0;
		c.gridy = 3;
		c.insets = new Insets(5,0,0,0);
		c.anchor = GridBagConstraints.LINE_START;
		this.add( this.includeZeroLabel = new JLabel("Include trials with no events"), c);

		c.gridx = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(5,0,0,0); // padding
		this.add(this.includeZeroCheckBox = new JCheckBox(), c);

		// Gives the value box the method box's preferred size so that the two boxes line up.
		this.value.setPreferredSize(function.getPreferredSize());
		this.function.setSelectedItem(selectedFunction);
		this.value.setSelectedItem(selectedValue);
		// The checkbox shows inclusion, the opposite of the ignore flag passed in.
		// ignoreZeroEventsTrials true leaves it unticked, and getIgnoreZeroEventTrials turns that
		// back into true.
		this.includeZeroCheckBox.setSelected(!ignoreZeroEventsTrials);

		// The listeners are attached after the initial selections, so the setSelectedItem calls
		// above, which fire action events on a combo box, do not reach aListener.
		this.function.addActionListener(this);
		this.value.addActionListener(this);
		this.includeZeroCheckBox.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		this.aListener.actionPerformed(this.customEvent);
	}

	/**
	 * The double is boxed to Double to match the list items, and a function or value not in its
	 * list leaves that box unchanged. Both boxes have listeners, so this call can notify aListener
	 * twice.
	 */
	public void setSelected(String func, double val) {
		this.function.setSelectedItem(func);
		this.value.setSelectedItem(val);
	}

	public String getFunction() {
		return (String) this.function.getSelectedItem();
	}

	public Double getValue() {
		return (Double) this.value.getSelectedItem();
	}

	public boolean getIgnoreZeroEventTrials() {
		return !this.includeZeroCheckBox.isSelected();
	}

	/**
	 * Enables or disables each child control and label, leaving the panel's own enabled flag as it
	 * is.
	 */
	public void setEnabled(boolean enabled) {
		this.titleLabel.setEnabled(enabled);
		this.function.setEnabled(enabled);
		this.functionLabel.setEnabled(enabled);
		this.value.setEnabled(enabled);
		this.valueLabel.setEnabled(enabled);
		this.includeZeroLabel.setEnabled(enabled);
		this.includeZeroCheckBox.setEnabled(enabled);
	}
}
