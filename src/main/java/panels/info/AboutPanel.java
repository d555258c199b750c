/*
 * Builds a modal About dialog. Its body is an HTML label naming the program with
 * MainControl.version, and an OK button at the lower right disposes the dialog.
 */
package panels.info;

import control.MainControl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal About dialog naming the program and its version. Does not show itself; the caller must
 * call setVisible(true).
 */
public class AboutPanel extends JDialog {

	public AboutPanel(JFrame parent) {
		// Because the dialog is modal, setVisible(true) blocks the caller until OK disposes it or
		// the window is closed.
		super(parent, "About", true); // modal

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
		// The html wrapper lets the JLabel break lines at br tags and show the title in a larger
		// font.
		panel.add(new JLabel("<html><font size=+1>Trial Sequential Analysis</font><br><br>"
				+ "Cumulative meta-analysis with sequential monitoring boundaries<br><br>"
				+ "Version " + MainControl.version + "</html>"), BorderLayout.CENTER);

		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton button = new JButton("OK");
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){ dispose();}
		});
		southPanel.add(button);
		panel.add(southPanel, BorderLayout.SOUTH);

		getContentPane().add(panel);
		// pack sizes the dialog to its label and button first, so setLocationRelativeTo centres it
		// using its final size.
		pack();
		setLocationRelativeTo(parent);
	}
}
