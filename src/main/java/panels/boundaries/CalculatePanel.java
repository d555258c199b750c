/*
 * Builds a small titled section whose one button sends "Boundaries Calculate" to the caller's
 * listener; the panel holds no state and does no calculation itself.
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

class CalculatePanel extends JPanel {

    public CalculatePanel(ActionListener aListener) {
        super(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        // Equal weights with PAGE_START anchoring keep the title at the top while the panel
        // stretches, and the 10-pixel bottom inset spaces it from the button.
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 0, 10, 0);
        c.anchor = GridBagConstraints.PAGE_START;

        JLabel titleLabel = new JLabel("Calculations");
        titleLabel.setForeground(Color.RED.darker().darker());
        titleLabel.setFont(new Font("Plain", Font.BOLD, 12));
        this.add(titleLabel, c);

        c.gridy = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 0, 0);
        JButton calculateButton;
        add(calculateButton = new JButton("Perform calculations"), c);
        calculateButton.setActionCommand("Boundaries Calculate");
        calculateButton.addActionListener(aListener);
    }
}
