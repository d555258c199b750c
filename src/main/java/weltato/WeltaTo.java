/*
 * Shows a modal dialog that loads a comma-separated trial export, displays its comparisons as a
 * selectable tree, and turns the selected nodes into meta-analyses for naming and conversion. The
 * Open menu item calls setup, which fills the shared fields ts (the tree) and trials (every loaded
 * trial keyed by identifier). The Trials overview and Convert buttons use those fields and do
 * nothing until a load has set them. Convert walks the tree in preorder, building one MetaAnalysis
 * per selected outcome or subgroup that has trials, and per selected Unique marker.
 */
package weltato;

import data.DichotomousTrial;
import data.MetaAnalysis;
import data.TrialInterface;

import exception.ElementAlreadyExistsException;
import exception.TrialFormatException;

import io.FileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import weltato.data.Group;
import weltato.data.Subgroup;
import weltato.data.TrialPlaceholder;
import weltato.io.LoaderImpl;
import weltato.panels.NamingOverviewDialog;
import weltato.panels.TrialsOverviewDialog;
import weltato.panels.tree.MyDefaultMutableTreeNode;
import weltato.panels.tree.TreeStructure;

@SuppressWarnings("synthetic-access")
public class WeltaTo extends JDialog implements ActionListener {

    /**
     * Starts as the blank view of the scroll pane until setup replaces the view with the tree.
     */
    private JPanel tempPanel;
    private JFileChooser fileChooser;
    /**
     * Stays null until a file loads, and Convert returns at once while it is null.
     */
    private TreeStructure ts;
    private JScrollPane scrollPane;
    /**
     * Kept so Convert can name its output after the chosen file.
     */
    private File selectedFile;
    /**
     * Every loaded trial keyed by its identifier, so a later trial with the same identifier
     * replaces an earlier one; null until a load succeeds.
     */
    private Hashtable<String, TrialInterface> trials;

    /**
     * Creates the modal converter dialog and shows it.
     */
    public WeltaTo(final JFrame parent) {
        super(parent, "RM5 Converter", true);

        // Read before the look and feel changes, so they can be put back afterwards.
        Font treeFont = (Font) UIManager.get("Tree.font");
        Color treeSelectionBackground = (Color) UIManager.get("Tree.selectionBackground");

        boolean doSystemLAF = true;

        if (doSystemLAF) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

                // The tree tweaks below apply only under the Windows look and feel; any exception
                // leaves the current look and feel in place.
                if (UIManager.getLookAndFeel().getID().equalsIgnoreCase("Windows")) {
                    UIManager.put("Tree.rowHeight", 21);
                    ImageIcon ic = (ImageIcon) UIManager.get("Tree.openIcon");

                    // Wraps the open-folder icon and paints it one pixel lower, to line it up with
                    // the 21-pixel rows set above.
                    ImageIcon ic2 = new ImageIcon(ic.getImage()) {
                        @Override
                        public void paintIcon(Component c, Graphics g, int x, int y) {
                            super.paintIcon(c, g, x, y + 1);
                        }
                    };

                    UIManager.put("Tree.openIcon", ic2);

                    UIManager.put("Tree.selectionBackground", new Color(0xb8cfe5));
                    // Puts back the tree font and selection background read before the switch.
                    UIManager.put("Tree.font", treeFont);
                    UIManager.put("Tree.selectionBackground", treeSelectionBackground);
                }

            } catch (Exception e) {
                // Keep the current look and feel
            }
        }

        initializeGUI();

        setLocationRelativeTo(parent);
        // The dialog is modal, so this call blocks the constructor until the dialog closes.
        setVisible(true);
    }

    // END constructor

    /**
     * @category GUI
     */
    private void initializeGUI() {
        // The anonymous Runnable runs at once on the calling thread; no other thread is involved.
        new Runnable() {
            @Override
            public void run() {
                fileChooser = new JFileChooser();
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

                FileFilter ff = new FileFilter(".csv", "Comma Separated Values");

                fileChooser.setFileFilter(ff);
            }
        }.run();

        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");

        URL res = this.getClass().getResource("/toolbarButtonGraphics/general/Open16.gif");

        // ***** 'Open' menu item
        JMenuItem menuItemFileLoad = new JMenuItem("Open", new ImageIcon(res));

        fileMenu.add(menuItemFileLoad);

        // The action command is the string actionPerformed matches on, so the two must stay in
        // step.
        menuItemFileLoad.setActionCommand("Menu.File.Open");
        menuItemFileLoad.addActionListener(this);

        // ******************************************************************** MENU

        menuBar.add(fileMenu);
        setJMenuBar(menuBar);

        tempPanel = new JPanel();
        tempPanel.setBackground(Color.WHITE);

        scrollPane = new JScrollPane(tempPanel);

        JPanel buttonPanel = new JPanel(new GridBagLayout());

        JPanel innerButtonPanelLeft = new JPanel();

        JButton convertButton;
        innerButtonPanelLeft.add(convertButton = new JButton("Convert to TSA file(s)"));

        JButton trialsButton;
        innerButtonPanelLeft.add(trialsButton = new JButton("Trials overview"));

        JPanel innerButtonPanelRight = new JPanel();

        JButton exitButton;
        innerButtonPanelRight.add(exitButton = new JButton("  Exit  "));

        // Both button panels share one row with equal weight, so the left panel hugs the left edge
        // and the Exit panel the right edge.
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_START;
        buttonPanel.add(innerButtonPanelLeft, c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.LINE_END;
        buttonPanel.add(innerButtonPanelRight, c);

        convertButton.setActionCommand("Button.Convert");
        convertButton.addActionListener(this);

        trialsButton.setActionCommand("Button.TrialsOverview");
        trialsButton.addActionListener(this);

        exitButton.setActionCommand("Button.Exit");
        exitButton.addActionListener(this);

        getContentPane().add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();

        Dimension screenDim = getToolkit().getScreenSize();

        // Caps the dialog at 800 by 600 or the screen size, whichever is smaller; a 1024 by 576
        // screen gives 800 by 576.
        Dimension dim = new Dimension((int) Math.min(screenDim.getWidth(), 800), (int) Math.min(
                screenDim.getHeight(), 600));

        setPreferredSize(dim);

        // The second pack applies the capped preferred size.
        pack();
    }

    /**
     * Creates the trial tree.
     * 
     * @param file
     */
    private void setup(File file) {
        ArrayList<String[]> data = null;
        TrialInterface[] trialArray = null;

        try {
            // The loader reads the file; its rows and headers are then used to build the
            // comparison tree.
            LoaderImpl loader = new LoaderImpl(file, LoaderImpl.DEFAULT_DELIMITER);

            data = loader.getData();

            Hashtable<String, Integer> headers = loader.getHeaders();

            ts = new TreeStructure(loader.getComparisons(data, headers));

            trialArray = loader.getTrials();

            // The table is sized to the trial count so it rarely needs to grow.
            trials = new Hashtable<String, TrialInterface>(trialArray.length);

            for (TrialInterface trial : trialArray) {
                trials.put(trial.getIdentifier(), trial);
            }

            // The view is swapped only after the tree and trial table are built, so a failed load
            // leaves the earlier tree on screen.
            scrollPane.getViewport().removeAll();
            scrollPane.getViewport().setView(ts);

        } catch (TrialFormatException tfe) {
            JOptionPane
                    .showMessageDialog(
                            this,
                            "The following problems were encountered when processing trial data:\n\n"
                                    + tfe.getMessage()
                                    + "\n\nPlease fix these errors in RevMan and redo the export.",
                            "Cannot process trials", JOptionPane.ERROR_MESSAGE);

        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Selected file cannot be processed.\n\n" + e,
                    "Cannot process file", JOptionPane.ERROR_MESSAGE);
        }

    }

    // END setup

    /**
     * Processing of GUI events.
     * 
     * @param e
     *            Action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // --------------------------------------------------------------------- Open
        // -----------
        if (e.getActionCommand().equalsIgnoreCase("Menu.File.Open")) {
            // Cancelling the chooser leaves the current file, tree and trials unchanged.
            int returnVal = fileChooser.showOpenDialog(this);

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                selectedFile = fileChooser.getSelectedFile();

                setup(selectedFile);
            }
        }
        // ----------------------------------------------------------------- OPEN
        // --------------

        // ---------------------------------------------------------- Trials overview
        // -----
        if (e.getActionCommand().equalsIgnoreCase("Button.TrialsOverview")) {
            // No trials exist until a file has loaded successfully.
            if (trials == null) {
                return;
            } else {
                new TrialsOverviewDialog(this, trials.values().toArray(new TrialInterface[0]));
            }
        }
        // --------------------------------------------------------- TRIALS OVERVIEW
        // --------

        // -------------------------------------------------------------------- Exit
        // ------------
        if (e.getActionCommand().equalsIgnoreCase("Button.Exit")) {
            // System.exit ends the whole JVM, parent frame included, not just this dialog.
            dispose();
            System.exit(0);
        }
        // ---------------------------------------------------------------- EXIT
        // ------------

        // -------------------------------------------------------------- Convert
        // ----------------
        if (e.getActionCommand().equalsIgnoreCase("Button.Convert")) {
            if (ts == null) {
                return;
            } else {
                MyDefaultMutableTreeNode root = (MyDefaultMutableTreeNode) ts.getModel().getRoot();

                // Preorder visits each Group before its descendants, so the labels captured from a
                // selected Group apply to the placeholders beneath it.
                Enumeration<?> enumeration = root.preorderEnumeration();

                ArrayList<MetaAnalysis> mas = new ArrayList<MetaAnalysis>();

                // These carry the labels of the most recent selected Group or Unique parent; they
                // stay null if none has been met yet.
                String groupLabel1 = null;
                String groupLabel2 = null;

                while (enumeration.hasMoreElements()) {
                    MyDefaultMutableTreeNode node = (MyDefaultMutableTreeNode) enumeration.nextElement();

                    if (node.isSelected()) {
                        // get Group (applicable to all following checks)
                        if (node.getUserObject() instanceof Group) {
                            Group g = (Group) node.getUserObject();

                            groupLabel1 = g.getGroupLabel1();
                            groupLabel2 = g.getGroupLabel2();
                        }

                        if (node.getUserObject() instanceof TrialPlaceholder) {
                            MetaAnalysis mAnalysis = null;

                            TrialPlaceholder currentOutcome = (TrialPlaceholder) node.getUserObject();

                            if (currentOutcome.hasTrials()) {
                                // This local shadows the trials field; the field is the one passed
                                // to the naming dialog below.
                                ArrayList<TrialInterface> trials = currentOutcome.getTrials();
                                // For an outcome the analysis takes the outcome's own identifier;
                                // for a subgroup it takes the parent outcome's identifier, and the
                                // subgroup identifier is stored separately.
                                Group parent = (Group) currentOutcome;
                                String subgroupIdentifier = "";

                                if (currentOutcome instanceof Subgroup) {
                                    parent = (Group) ((MyDefaultMutableTreeNode) node.getParent())
                                            .getUserObject();
                                    subgroupIdentifier = ((Subgroup) currentOutcome).getIdentifier();
                                }

                                // 1 = dichotomous data, 2 = continuous data
                                int maType = (trials.get(0) instanceof DichotomousTrial) ? MetaAnalysis.TRIAL_TYPE_DICHOTOMOUS
                                        : MetaAnalysis.TRIAL_TYPE_CONTINUOUS;

                                mAnalysis = new MetaAnalysis(parent.getIdentifier(),
                                        groupLabel1, groupLabel2, maType);

                                // Every analysis built here uses the fixed effect model;
                                // continuous data also gets mean difference as its effect measure.
                                mAnalysis.setMetaAnalysisModel(MetaAnalysis.EffectModel.Fixed);

                                if (maType != MetaAnalysis.TRIAL_TYPE_DICHOTOMOUS) {
                                    mAnalysis
                                            .setMetaAnalysisEffectMeasure(TrialInterface.EffectMeasure.MeanDifference);
                                }

                                addTrials(mAnalysis, trials);

                                mas.add(mAnalysis);

                                mAnalysis.setSubgroupIdentifier(subgroupIdentifier);
                            }
                        }
                        // A Unique marker combines the trials of every subgroup under its parent
                        // outcome into one analysis.
                        if (node.getUserObject() instanceof TreeStructure.Unique) {
                            MyDefaultMutableTreeNode parentNode = (MyDefaultMutableTreeNode) node
                                    .getParent();

                            Group parent = (Group) parentNode.getUserObject();

                            groupLabel1 = parent.getGroupLabel1();
                            groupLabel2 = parent.getGroupLabel2();

                            // Gathered here, not in the outcome, so pressing Convert again
                            // finds the outcome as loaded.
                            ArrayList<TrialInterface> combined = new ArrayList<TrialInterface>();

                            // The subtree starts from the parent Group, so the walk covers the
                            // marker's siblings and their descendants.
                            Enumeration<?> uniqueEnumeration = parentNode.preorderEnumeration();

                            // Skipping two elements assumes the Unique node is the parent's first
                            // child and so comes straight after the parent in preorder.
                            uniqueEnumeration.nextElement(); // Group
                            uniqueEnumeration.nextElement(); // Unique

                            ArrayList<TrialInterface> trials = null;

                            while (uniqueEnumeration.hasMoreElements()) {
                                MyDefaultMutableTreeNode uniqueChild = (MyDefaultMutableTreeNode) uniqueEnumeration
                                        .nextElement();

                                // Only Subgroup nodes add trials; any other child is passed over.
                                if (uniqueChild.getUserObject() instanceof Subgroup) {
                                    Subgroup sb = (Subgroup) uniqueChild.getUserObject();

                                    trials = sb.getTrials();

                                    combined.addAll(trials);
                                }

                            }

                            // Subgroups without trials add none; with no trials at all the marker
                            // yields no analysis, as an empty placeholder does above.
                            if (combined.isEmpty()) {
                                // Moves to the next tree node and adds no analysis for this
                                // marker.
                                continue;
                            }

                            // 1 = dichotomous data, 2 = continuous data
                            int maType = (combined.get(0) instanceof DichotomousTrial) ? MetaAnalysis.TRIAL_TYPE_DICHOTOMOUS
                                    : MetaAnalysis.TRIAL_TYPE_CONTINUOUS;

                            MetaAnalysis mAnalysis = new MetaAnalysis(parent.getIdentifier(),
                                    groupLabel1, groupLabel2, maType);

                            mAnalysis.setMetaAnalysisModel(MetaAnalysis.EffectModel.Fixed);

                            if (maType != MetaAnalysis.TRIAL_TYPE_DICHOTOMOUS) {
                                mAnalysis
                                        .setMetaAnalysisEffectMeasure(TrialInterface.EffectMeasure.MeanDifference);
                            }

                            addTrials(mAnalysis, combined);

                            mas.add(mAnalysis);

                        }
                    }
                }

                if (mas.isEmpty()) {
                    JOptionPane.showMessageDialog(this,
                            "Please select at least one comparison, outcome or subgroup to continue",
                            "No selections has been made", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    // Cuts the name at the last ".csv" found in any case; "Review.CSV" gives
                    // "Review", "a.csv.bak" gives "a", and a name without it is kept whole.
                    int lastIndex = selectedFile.getName().toLowerCase().lastIndexOf(".csv");

                    if (lastIndex == -1) {
                        lastIndex = selectedFile.getName().length();
                    }

                    // The dialog does its work when constructed, so the reference is not used.
                    @SuppressWarnings("unused")
                    Object o = new NamingOverviewDialog(this, mas, trials, selectedFile.getName()
                            .substring(0, lastIndex));

                }
            }
        }
        // --------------------------------------------------------------- CONVERT
        // ---------------
    }

    // END actionPerformed

    /**
     * Adds trials to a MetaAnalysis object
     * 
     * @param mAnalysis
     *            The MetaAnalysis object
     * @param trialList
     *            An ArrayList of trials
     */
    private void addTrials(MetaAnalysis mAnalysis, ArrayList<TrialInterface> trialList) {
        // A trial that the analysis rejects as a duplicate is printed to standard error and the
        // loop goes on with the remaining trials.
        for (TrialInterface trial : trialList) {

            try {
                mAnalysis.addTrial(trial);

            } catch (ElementAlreadyExistsException eaeExc) {
                System.err.println(eaeExc);
            }

        }
    }
    // END addTrials
}
