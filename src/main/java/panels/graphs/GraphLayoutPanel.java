package panels.graphs;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel for selecting the layout of the
 * graphical displays of meta-analysis.
 * The layout selected will be in effect the next time
 * a graphics is drawn.
 * 
 *
 */
public class GraphLayoutPanel extends JPanel 
							  implements ActionListener{

	/** Combo box holding the layouts. */
	private JComboBox<String> graphLayout;

	/** Title of this frame. */
	private JLabel titleLabel;

	/** ActionListener for this instance. */
	private ActionListener aListener;
	
	/** The button for opening the settings panel. */
	private JButton graphLayoutSettingsButton;
		
	/** Shows the alternatives. */
	private String[] layouts = { "Scaled", "Equal" };

	/** 
	 * Constructor.
	 * @param aListener ActionListener
	 */	
	public GraphLayoutPanel(ActionListener aListener, final JFrame parent){
		super(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		this.aListener = aListener;

		// gridwidth 0 is GridBagConstraints.REMAINDER, so the title spans the rest of its row.
		c.weightx = 0.5; c.weighty = 0.5; c.gridx = 1; c.gridy = 0; c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.PAGE_START; c.insets = new Insets(0,0,10,0);
		add(titleLabel = new JLabel("Set Graph Layout"), c);
		titleLabel.setForeground(Color.GREEN.darker());
		titleLabel.setFont(new Font("Plain", Font.BOLD, 12));

		c.gridy = 1; c.gridwidth = 1; c.insets = new Insets(0,0,0,0);
		c.anchor = GridBagConstraints.LINE_START; add(new JLabel("Trial Distance"), c);

		c.gridx = 2; c.anchor = GridBagConstraints.LINE_END;
		// The initial item is selected before the listener is added, so construction sends no
		// event to aListener.
		add(graphLayout = new JComboBox(layouts), c); graphLayout.setSelectedItem(layouts[0]);
		graphLayout.addActionListener(this);

		c.gridx = 1; c.gridy = 2; c.gridwidth = 2; c.insets = new Insets(10,0,0,0);
		c.anchor = GridBagConstraints.LINE_END; add(graphLayoutSettingsButton = new JButton("Layout settings"), c);
		graphLayoutSettingsButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The listener passed to the constructor must be a GraphPanel, or this cast throws
				// when the button is pressed.
				new GraphLayoutSettingsPanel(parent, (GraphPanel)aListener);
			}
		});
		
	}

	/** 
	 * Listener for the components of the rest of MainWindow. 
	 * Simply produces a new ActionEvent with the same ID and
	 * a new command.
	 * @param e ActionEvent
	 * @return void
	 */	
	public void actionPerformed(ActionEvent e){
		// The combo box event is replaced by one whose source is this panel and whose command
		// names the distance setting, so receivers can call getSelectedLayout.
		aListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "GraphLayoutPanel.Distance"));
	}
		
	/** 
	 * Gets the currently selected layout. The
	 * return value is a String and not a number,
	 * but the class GraphPanel contains info on what
	 * value represents what.
	 * @return String
	 */
	public String getSelectedLayout(){
		// Returns "Scaled" or "Equal"; never null, since an item is selected at construction.
		return graphLayout.getSelectedItem().toString();
	}
}
