package panels.info;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Info line below the tabs; shows the last message given.
 */
public class InfoPanel extends JPanel {

	private JLabel label = new JLabel(" ");

	public InfoPanel() {
		super(new FlowLayout(FlowLayout.LEFT));
		setBorder(BorderFactory.createEtchedBorder());
		add(label);
	}

	public void message(String message) {
		label.setText(message);
	}
}
