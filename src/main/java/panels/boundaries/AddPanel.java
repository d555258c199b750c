/*
 * Builds a titled column of three buttons for adding a conventional, an alpha-spending or a
 * law-of-the-iterated-logarithm boundary. All three report to one ActionListener supplied by the
 * caller, which tells them apart only by the action command strings set in the constructor. A
 * single GridBagLayout column steps gridy from 0 to 3 and reuses one constraints object.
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

/**Panel for adding Boundaries.
 * 
 *
 */
public class AddPanel extends JPanel {

    private JButton addTraditional;// Button for adding normal Boundaries.
    private JButton addSequential;// Sequential Boundaries
    private JButton addLIL;//LIL
    /**Creates a new <code>AddPanel</code> with the specified <code>ActionListener</code>.
     * 
     * @param aListener
     */
    public AddPanel(ActionListener aListener) {
        super(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.gridx = 0;
        c.gridy = 0;
        // The bottom inset of 10 keeps the title apart from the buttons.
        c.insets = new Insets(0, 0, 10, 0);
        c.anchor = GridBagConstraints.PAGE_START;
        JLabel titleLabel = new JLabel("Add");
        titleLabel.setForeground(Color.BLUE);
        titleLabel.setFont(new Font("Plain", Font.BOLD, 12));
        add(titleLabel, c);

        c.gridy = 1;
        c.insets = new Insets(0, 0, 5, 0);
        // Fill is set after the title is added, so only the buttons stretch to the column width
        // and get equal widths.
        c.fill = GridBagConstraints.HORIZONTAL;
        this.add(addTraditional = new JButton("Conventional Test Boundary"), c);
        c.gridy = 2;
        this.add(addSequential = new JButton("Alpha-spending Boundaries"), c);
        c.gridy = 3;
        // The last button gets no bottom gap. The insets must be reset before it is added, because
        // the constraints object is shared.
        c.insets = new Insets(0, 0, 0, 0);
        this.add(addLIL = new JButton("Law of the Iterated Logarithm"), c);
        // set action commands to distinguish itself from other buttons
        addTraditional.setActionCommand("Conventional add");
        // The listener switches on these exact strings, so any change here has to be matched
        // there.
        addSequential.setActionCommand("Sequential add");
        addLIL.setActionCommand("LIL add");
        // add registered listener to buttons
        addTraditional.addActionListener(aListener);
        addSequential.addActionListener(aListener);
        addLIL.addActionListener(aListener);
    }

}
