/*
 * Builds the Edit section: a title and two buttons that send "Boundary Edit" and "Boundary Delete"
 * to the caller's listener. These are the same commands the boundaries table sends on double-click
 * and on Delete or Backspace, so one listener handles both routes.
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

public class EditPanel extends JPanel {

    private JButton editButton;
    private JButton removeButton;

    public EditPanel(ActionListener aListener) {
        super(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 0, 10, 0);
        c.anchor = GridBagConstraints.PAGE_START;

        JLabel titleLabel = new JLabel("Edit");
        titleLabel.setForeground(Color.GREEN.darker());
        titleLabel.setFont(new Font("Plain", Font.BOLD, 12));
        this.add(titleLabel, c);

        c.gridy = 1;
        // The 5-pixel bottom inset separates the two buttons, and HORIZONTAL fill gives both the
        // full column width.
        c.insets = new Insets(0, 0, 5, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        add(editButton = new JButton("Edit selected"), c);
        c.gridy = 2;
        c.insets = new Insets(0, 0, 0, 0);
        add(removeButton = new JButton("Delete selected"), c);

        editButton.setActionCommand("Boundary Edit");
        removeButton.setActionCommand("Boundary Delete");

        editButton.addActionListener(aListener);
        removeButton.addActionListener(aListener);
    }
}
