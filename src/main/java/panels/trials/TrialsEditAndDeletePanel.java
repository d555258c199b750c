/*
 * Builds a one-column panel with a title and Edit and Delete buttons stacked under it, and wires
 * both buttons to the caller's listener.
 */
package panels.trials;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TrialsEditAndDeletePanel extends JPanel {
	private JButton editButton;
	private JButton deleteButton;
	private JLabel titleLabel;

	public TrialsEditAndDeletePanel(ActionListener aListener) {

		super(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0.5;
		c.weighty = 0.5;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 0, 10, 0);
		c.anchor = GridBagConstraints.PAGE_START;
		add(titleLabel = new JLabel("Edit / Delete Trial"), c);
		titleLabel.setForeground(Color.GREEN.darker());
		titleLabel.setFont(new Font("Plain", Font.BOLD, 12));
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The bottom inset of 5 separates the two buttons; the delete button sets it back to zero
		// below.
		c.insets = new Insets(0, 0, 5, 0);
		add(editButton = new JButton("Edit Selected"), c);

		c.gridy = 2;
		c.insets = new Insets(0, 0, 0, 0);
		add(deleteButton = new JButton("Delete Selected"), c);

		editButton.addActionListener(aListener);
		deleteButton.addActionListener(aListener);

		// These commands match the ones TrialsTablePanel sends for a double-click and for the
		// Delete or Backspace key, so the listener handles the buttons and the table gestures the
		// same way.
		editButton.setActionCommand("TrialsPanel.Edit_BEGIN");
		deleteButton.setActionCommand("TrialsPanel.Delete");
	}
}
