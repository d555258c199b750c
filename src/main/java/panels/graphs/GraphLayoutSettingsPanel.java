/*
 * Modal dialog that edits the fixed-text font, axes font size and axes line width of every
 * coordinate system in a GraphPanel. The constructor snapshots the current settings of the
 * selected coordinate system, builds the controls, and then shows the dialog. Because the dialog
 * is modal, the constructor returns only after the dialog is disposed. Each control change is
 * pushed straight into all coordinate systems and reported to the GraphPanel, so the graphs update
 * live. Cancel writes the snapshot back into every coordinate system, while OK keeps what has
 * already been applied.
 */
package panels.graphs;

import data.graphs.NewGraph;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel to determine the font used in graphs
 */
public class GraphLayoutSettingsPanel extends JDialog implements ActionListener {
    private JComboBox fixedTextFont, fixedTextFontSize, axesFontSize;
    private JSlider   axesLineWidth;
    private JButton   ok, cancel;
    private GraphPanel graphPanel;
    /**
     * Snapshot of the selected coordinate system's settings, taken once in the constructor. The
     * controls start from these values and Cancel restores them.
     */
    private Font  defaultFixedTextFont;
    private int   defaultAxesFontSize;
    private float defaultAxesLineWidth;
    /**
     * Upper bound of the slider. convertToInt hard-codes 4 and 3, which matches maxLineWidth - 1 =
     * 4 and 3/4 * 4 = 3, so the two conversions stay inverse only while this is 5.
     */
    private int maxLineWidth = 5;

    public GraphLayoutSettingsPanel(JFrame parent, GraphPanel graphPanel) {
        super(parent,"Graph Layout Settings", true);
        this.graphPanel = graphPanel;
        setResizable(false);

        TSACoordSystem tsaC = graphPanel.getSelectedCoordSystem();

        defaultFixedTextFont = tsaC.getFixedTextFont();
        defaultAxesFontSize  = tsaC.getAxesFontSize();
        defaultAxesLineWidth = tsaC.getAxesLineWidth();

        //Construct the things
        setupGui();

        setLocationRelativeTo(parent);
        // For a modal dialog this call blocks until dispose() runs in actionPerformed.
        setVisible(true);
    }

    private void setupGui() {
        JPanel contentPanel = new JPanel(new BorderLayout());

        // Create the panels each with two items in their respective borders....
        JPanel fixedPanel = new JPanel(new GridBagLayout());
        JPanel axesPanel  = new JPanel(new GridBagLayout());

        // One constraints object is reused for every cell, so any field set for one component
        // carries over to later adds unless it is reset.
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.gridx   = 0; c.gridy = 0;
        c.insets  = new Insets(0,5,5,5);
        c.anchor  = GridBagConstraints.LINE_START;

        fixedPanel.add(new JLabel("Font:"), c);

        c.gridy = 1;
        fixedPanel.add(new JLabel("Font size:"), c);

        c.gridx = 1; c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_END;
        c.fill = GridBagConstraints.HORIZONTAL;
        fixedPanel.add(fixedTextFont = new JComboBox(NewGraph.getAvailableFonts()), c);
        c.gridy = 1;
        fixedPanel.add(fixedTextFontSize = new JComboBox(NewGraph.getAvailableFontSizes()), c);

        c.gridx = 0; c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_START;
        // Undoes the HORIZONTAL fill left over from the fixed-text combo boxes, so the axes labels
        // are not stretched.
        c.fill = GridBagConstraints.NONE;
        axesPanel.add(new JLabel("Line width:"), c);
        
        c.gridy = 1;
        axesPanel.add(new JLabel("Font size:"), c);

        c.gridx = 1; c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_END;
        c.fill = GridBagConstraints.HORIZONTAL;
        axesPanel.add(axesLineWidth = new JSlider(1,maxLineWidth,1), c);
        // Gives the slider the same preferred size as the font combo box, so the columns of the
        // two bordered panels line up.
        this.axesLineWidth.setPreferredSize(fixedTextFont.getPreferredSize());
        c.gridy = 1;
        axesPanel.add(axesFontSize = new JComboBox(NewGraph.getAvailableFontSizes()), c);

        // Update the UI with the defaults
        fixedTextFontSize.setSelectedItem(defaultFixedTextFont.getSize());
        // The defaults are selected before any listener is attached, so filling the controls does
        // not fire updates back into the coordinate systems. If a value is not among the combo box
        // items, that box keeps its first item.
        fixedTextFont.setSelectedItem(defaultFixedTextFont.getFamily());
        axesLineWidth.setValue(convertToInt(defaultAxesLineWidth));
        axesFontSize.setSelectedItem(defaultAxesFontSize);

        // ... add the listeners
        fixedTextFontSize.addActionListener(this);
        fixedTextFont.addActionListener(this);
        axesLineWidth.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Rewraps slider changes as an ActionEvent whose source is the slider, so
                // actionPerformed can dispatch them like the combo boxes. The slider fires while
                // it is dragged, so the width updates continuously.
                actionPerformed(new ActionEvent(axesLineWidth, ActionEvent.ACTION_PERFORMED, "axesLineWidth"));
            }
        });
        axesFontSize.addActionListener(this);

        fixedPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5,5,5,0),
                BorderFactory.createTitledBorder("Fixed text")));
        axesPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5,5,5,5),
                BorderFactory.createTitledBorder("Axes")));

        JPanel innerButtonPanel = new JPanel();
        innerButtonPanel.add(ok = new JButton("   OK   "));
        innerButtonPanel.add(cancel = new JButton(" Cancel "));
        ok.addActionListener(this);
        cancel.addActionListener(this);

        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(innerButtonPanel, BorderLayout.LINE_END);

        contentPanel.add(fixedPanel, BorderLayout.WEST);
        contentPanel.add(axesPanel, BorderLayout.EAST);
        
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(contentPanel);

        pack();
        ok.requestFocusInWindow();
    }

    // Maps a slider position to a line width; convertToInt is its inverse
    private float convertToFloat(int value) {
        // With maxLineWidth 5 the result is 0.75 + value / 4. Slider positions 1 to 5 give widths
        // 1.0 to 2.0 in steps of 0.25, for example 3 gives 1.5.
        return ((float) 3 / (float) 4) + (((float) 1 / ((float) maxLineWidth - 1)) * value);
    }

    private int convertToInt(float value) {
        // Truncates toward zero. For example, a width of 1.5 gives 3, but a width of 1.1 gives 4.4
        // - 3 = 1.4, which becomes 1.
        return (int) ((4 * value) - 3);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == ok) {
            // Changes were already applied as the controls moved, so OK only notifies the panel
            // and closes.
            graphPanel.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "GraphLayoutSettingsPanel.ok"));
            dispose();
        } else if (e.getSource() == cancel) {
            // Restores every coordinate system to the values read from the selected one, even if
            // the systems differed before the dialog opened. The panel is notified once per
            // coordinate system.
            for (GraphPanel.CoordSystemIdentifier c : GraphPanel.CoordSystemIdentifier.values()) {
                TSACoordSystem tsaC = graphPanel.getCoordSystem(c);
                tsaC.setFixedTextFont(defaultFixedTextFont.getFamily(),defaultFixedTextFont.getSize());
                tsaC.setAxesFontSize(defaultAxesFontSize);
                tsaC.setAxesLineWidth(defaultAxesLineWidth);
                graphPanel.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "GraphLayoutSettingsPanel.cancel"));
            }
            dispose();
        } else if(e.getSource() == fixedTextFont || e.getSource() == fixedTextFontSize) {
            for (GraphPanel.CoordSystemIdentifier c : GraphPanel.CoordSystemIdentifier.values()) {
                TSACoordSystem tsaC = graphPanel.getCoordSystem(c);
                // Both combo boxes are read together, so changing either one applies the current
                // family and size as a pair. The casts assume NewGraph supplies String families
                // and Integer sizes. Any other item type throws ClassCastException.
                tsaC.setFixedTextFont((String) fixedTextFont.getSelectedItem(), (Integer) fixedTextFontSize.getSelectedItem());
                graphPanel.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "GraphLayoutSettingsPanel.fixedTextChange"));
            }
        } else if (e.getSource() == axesFontSize) {
            for (GraphPanel.CoordSystemIdentifier c : GraphPanel.CoordSystemIdentifier.values()) {
                TSACoordSystem tsaC = graphPanel.getCoordSystem(c);
                tsaC.setAxesFontSize((Integer) axesFontSize.getSelectedItem());
                graphPanel.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "GraphLayoutSettingsPanel.axesFontSizeChange"));
            }
        } else if (e.getSource() == axesLineWidth) {
            for (GraphPanel.CoordSystemIdentifier c : GraphPanel.CoordSystemIdentifier.values()) {
                TSACoordSystem tsaC = graphPanel.getCoordSystem(c);
                // The slider position is turned into the stored float width, which is always in
                // the range 1.0 to 2.0.
                tsaC.setAxesLineWidth(convertToFloat(axesLineWidth.getValue()));
                graphPanel.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "GraphLayoutSettingsPanel.axesLineWidthChange"));
            }            
        }
    }
}
