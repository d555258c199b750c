package panels.info;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Progress of a batch run. Each event's command is the running count of the file being
 * processed; events may come from a worker thread.
 */
public class BatchProgressPanel extends JPanel implements ActionListener {

	private String total;
	private JLabel label;
	private JProgressBar bar;

	public BatchProgressPanel(String total) {
		super(new BorderLayout(0, 5));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		this.total = total;
		label = new JLabel("Processing TSA file 0 of " + total);
		bar = new JProgressBar(0, Integer.parseInt(total));
		add(label, BorderLayout.NORTH);
		add(bar, BorderLayout.CENTER);
	}

	public void actionPerformed(final ActionEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				label.setText("Processing TSA file " + e.getActionCommand() + " of " + total);
				bar.setValue(Integer.parseInt(e.getActionCommand()));
			}
		});
	}
}
