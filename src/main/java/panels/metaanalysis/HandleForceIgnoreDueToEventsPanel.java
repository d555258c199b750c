/*
 * Shows a checkbox for including trials with no events, next to an information icon whose tooltip
 * holds help text. Each click of the checkbox is forwarded to the supplied listener as one event
 * built in advance, with command HandleForceIgnoreDueToEventsPanel.Changes and this panel as
 * source. The listener then reads the new state through getValue.
 */
package panels.metaanalysis;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HandleForceIgnoreDueToEventsPanel extends JPanel implements ActionListener {

	private static String ignoreZeroEventInfoText = "<html>This is the help text for HandleForceIgnoreDueToEventsPanel<br> and this is a really, really long line of pure text which is wrapped by aid of HTML tags</html>";

	private JLabel titleLabel;
	private JCheckBox doIncludeBox;
	private JLabel informationIconLabel;
	private ActionListener aListener;
	/**
	 * Built once in the constructor and reused for every notification, so a listener can tell
	 * these events apart only by source and command.
	 */
	private ActionEvent customEvent;

	public HandleForceIgnoreDueToEventsPanel(ActionListener aListener, boolean doInclude) {
		super(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		this.aListener = aListener;
		this.customEvent = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "HandleForceIgnoreDueToEventsPanel.Changes" );

		c.weightx = 0.5;
		c.weighty = 0.5;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(0,0,10,0);
		c.anchor = GridBagConstraints.PAGE_START;
		this.add(this.titleLabel = new JLabel("Include trials with no events"), c);
		this.titleLabel.setForeground(Color.BLUE.brighter());
		this.titleLabel.setFont(new Font("Plain", Font.BOLD, 12));

		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(0,0,5,10); // padding
		c.anchor = GridBagConstraints.LINE_START;
		this.add(this.doIncludeBox = new JCheckBox("Include zero-event trials"), c);

		c.anchor = GridBagConstraints.LINE_END;
		c.gridx = 1;
		c.insets = new Insets(0,0,5,0); // padding
		informationIconLabel = new JLabel(
			new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Information16.gif"))
		);
		this.add(informationIconLabel, c);
		informationIconLabel.setToolTipText(ignoreZeroEventInfoText);

		// The box is ticked when zero-event trials are included, and getValue returns its state.
		this.doIncludeBox.setSelected(doInclude);
		// The listener is attached after the initial state is set, and setSelected fires no action
		// event, so building the panel does not notify aListener.
		this.doIncludeBox.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		this.aListener.actionPerformed(this.customEvent);
	}

	public boolean getValue() {
		return doIncludeBox.isSelected();
	}

	/**
	 * Overrides JPanel.setEnabled but changes only the children; when disabled, the icon is hidden
	 * rather than greyed out.
	 */
	public void setEnabled(boolean enabled) {
		this.titleLabel.setEnabled(enabled);
		this.doIncludeBox.setEnabled(enabled);
		this.informationIconLabel.setVisible(enabled);
	}
}
