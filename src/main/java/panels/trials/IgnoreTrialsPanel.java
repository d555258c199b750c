/*
 * Lays out a titled group of four buttons on a two-column GridBagLayout and gives each one the
 * caller's single ActionListener, so that listener can tell them apart only by action command. One
 * GridBagConstraints object is changed between add calls, so each setting carries over to later
 * components until it is changed again.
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

public class IgnoreTrialsPanel extends JPanel {

	private JButton ignoreLowBiasRiskTrialsButton;
	private JButton ignoreHighBiasRiskTrialsButton;
	private JButton ignoreAllTrialsButton;
	private JButton ignoreNoneTrialsButton;
	private JLabel titleLabel;

	public IgnoreTrialsPanel(ActionListener aListener) {

		super(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0.5;
		c.weighty = 0.5;
		c.gridx = 0;
		c.gridy = 0;
		// Spans both columns, so the title and the two bias-risk buttons sit above the All/None
		// pair.
		c.gridwidth = 2;
		c.insets = new Insets(0, 0, 10, 0);
		c.anchor = GridBagConstraints.PAGE_START;
		add(titleLabel = new JLabel("Ignore Trials"), c);
		titleLabel.setForeground(Color.ORANGE.darker());
		titleLabel.setFont(new Font("Plain", Font.BOLD, 12));

		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 5, 0);
		add(ignoreLowBiasRiskTrialsButton = new JButton("Low Bias Risk trials"),
				c);

		c.gridy = 2;
		add(ignoreHighBiasRiskTrialsButton = new JButton("High Bias Risk trials"),
				c);

		// Width drops to one cell so All and None share the bottom row; the right inset of 2 and
		// the left inset of 3 leave a small gap between them.
		c.insets = new Insets(0, 0, 0, 2);
		c.gridwidth = 1;
		c.gridy = 3;
		add(ignoreAllTrialsButton = new JButton("All"), c);
		c.insets = new Insets(0, 3, 0, 0);
		c.gridx = 1;
		add(ignoreNoneTrialsButton = new JButton("None"), c);

		ignoreLowBiasRiskTrialsButton.addActionListener(aListener);
		ignoreHighBiasRiskTrialsButton.addActionListener(aListener);
		ignoreAllTrialsButton.addActionListener(aListener);
		ignoreNoneTrialsButton.addActionListener(aListener);

		ignoreLowBiasRiskTrialsButton.setActionCommand("IgnoreTrialsPanel.LowBias");
		ignoreHighBiasRiskTrialsButton.setActionCommand("IgnoreTrialsPanel.HighBias");
		ignoreAllTrialsButton.setActionCommand("IgnoreTrialsPanel.All");
		ignoreNoneTrialsButton.setActionCommand("IgnoreTrialsPanel.None");
	}
}
