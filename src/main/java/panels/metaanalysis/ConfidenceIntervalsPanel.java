/*
 * Lets the user choose how confidence intervals are set for a MetaAnalysis: a conventional
 * coverage level from a combo box, or an interval adjusted by an alpha-spending boundary picked
 * through a dialog. Every user action passes through actionPerformed. It writes the choice into
 * the shared MetaAnalysis, forwards an ActionEvent named by command to the supplied listener and
 * redraws the boundary labels. update() is the computing side: it checks that the chosen boundary
 * can still be used, builds its graph and reads the adjusted critical value from the graph's last
 * point. When a check fails it drops back to the conventional level.
 */
package panels.metaanalysis;

import data.AlphaSpendingBoundary;
import data.Boundary;
import data.MetaAnalysis;
import data.TrialInterface;
import data.graphs.GraphShape;
import data.graphs.NewGraph;

import exception.NoGraphAvailableException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.NoSuchElementException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import misc.BoundaryCalculations;

public class ConfidenceIntervalsPanel extends JPanel implements ActionListener {

	/**
	 * Each constant pairs the label shown in the combo box with its alpha, one minus the coverage,
	 * so 95% gives 0.05. The adjusted entry has no fixed alpha, so its value is NaN.
	 */
	public enum ConfidenceInterval {
		CI_950("95%", 0.05),
		CI_990("99%", 0.01),
		CI_995("99.5%", 0.005),
		CI_999("99.9%", 0.001),
		CI_ALPHASPENDING_ADJUSTED("ASA", Double.NaN);

		private String label;
		private double value;
		
		ConfidenceInterval(String label, double value) {
			this.label = label;
			this.value = value;
		}

		public String toString() {
			return this.label;
		}

		public double getValue() {
			return this.value;
		}

		/**
		 * The combo box is built from this list, so it never holds CI_ALPHASPENDING_ADJUSTED; that
		 * mode is chosen with the radio button instead.
		 */
		public static ConfidenceInterval[] getVisibleConfidenceIntervals() {
			return new ConfidenceInterval[] {CI_950, CI_990, CI_995, CI_999};
		}
	}

	private JComboBox<ConfidenceInterval> conventionalIntervalsComboBox;
	private JButton adjustedButton;
	private JRadioButton conventional, alphaSpending;
	private ActionListener aListener;
	/**
	 * Absolute critical value read from the boundary graph by the last update() that got that far;
	 * the fallbacks in update() leave it unchanged.
	 */
	private double asbLastValue;
	private JFrame parent;
	private MetaAnalysis mAnalysis;
	private JLabel asbInfoLabel, asbNameLabel;

	public ConfidenceIntervalsPanel(JFrame parent, ActionListener aListener, MetaAnalysis mAnalysis) {
		super(new GridBagLayout());

		this.parent = parent;
		this.mAnalysis = mAnalysis;
		GridBagConstraints c = new GridBagConstraints();
		this.aListener = aListener;

		c.weightx = 0.5;
		c.weighty = 0.5;
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(0,0,10,0);
		c.anchor = GridBagConstraints.PAGE_START;
		JLabel titleLabel = new JLabel("Set Confidence Intervals");
		this.add(titleLabel, c);
		titleLabel.setForeground(Color.GREEN.darker());
		titleLabel.setFont(new Font("Plain", Font.BOLD, 12));

		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.insets = new Insets(0,0,5,10); // padding
		c.anchor = GridBagConstraints.LINE_START;
		this.add(this.conventional = new JRadioButton("Conventional (coverage)"), c);
		this.conventional.setActionCommand("ConfidenceIntervalsPanel.conventional");

		c.gridx = 2;
		c.anchor = GridBagConstraints.LINE_END;
		c.insets = new Insets(0,0,5,0); // padding
		this.add(this.conventionalIntervalsComboBox = new JComboBox<ConfidenceInterval>(ConfidenceInterval.getVisibleConfidenceIntervals()), c);
		// For a conventional level this shows the stored level. When the stored interval is the
		// adjusted one, which the uneditable box does not list, it keeps its current selection.
		// The listener is attached only later, so this selection notifies no one.
		this.conventionalIntervalsComboBox.setSelectedItem(mAnalysis.getConfidenceInterval());
		this.conventionalIntervalsComboBox.setActionCommand("ConfidenceIntervalsPanel.conventionalIntervals");
		
		c.gridx = 1;
		c.gridy = 2;
		c.insets = new Insets(0,0,0,0); // padding
		c.anchor = GridBagConstraints.LINE_START;
		this.add(this.alphaSpending = new JRadioButton("\u03b1-spending adjusted CI "), c);
		this.alphaSpending.setActionCommand("ConfidenceIntervalsPanel.alphaSpending");

		c.gridx = 2;
		c.anchor = GridBagConstraints.LINE_END;
		this.add(this.adjustedButton = new JButton("Select"), c);

		// Grouping makes the two radio buttons exclusive, which getConfidenceInterval relies on to
		// tell the two modes apart.
		ButtonGroup bg = new ButtonGroup();
		bg.add(this.conventional);
		bg.add(this.alphaSpending);

		this.conventional.addActionListener(this);
		this.alphaSpending.addActionListener(this);
		this.conventionalIntervalsComboBox.addActionListener(this);
		this.adjustedButton.addActionListener(this);
		// Called with initializing true, so the radio state is set directly, without notifying
		// aListener or drawing the boundary labels.
		this.setSelectedConfidenceInterval(mAnalysis.getConfidenceInterval(), true);
	}

	/**
	 * Rebuilds the two grey labels in rows 3 and 4 that name the boundary held by the
	 * MetaAnalysis; they are shown whenever one is held, whichever radio button is selected.
	 */
	private void setASBInfo() {
		try {
			// Before the first build both label fields are null, and the NullPointerException that
			// Container.remove throws for them is swallowed below.
			this.remove(asbInfoLabel);
			this.remove(asbNameLabel);
		} catch (NullPointerException npe) {}

		if (mAnalysis.getConfidenceIntervalAlphaSpendingBoundary() != null) {
			GridBagConstraints c = new GridBagConstraints();

			c.weightx = 0.5;
			c.weighty = 0.5;
			c.gridx = 1;
			c.gridy = 3;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.insets = new Insets(8,0,0,0); // padding
			this.add(this.asbInfoLabel = new JLabel("Using:"), c);
			asbInfoLabel.setForeground(new Color(96, 96, 96));

			c.insets = new Insets(0,0,0,0); // padding
			c.gridy = 4;
			this.add(
				this.asbNameLabel = new JLabel(mAnalysis.getConfidenceIntervalAlphaSpendingBoundary().getIdentifier()),
				c
			);
			Dimension dim = asbNameLabel.getPreferredSize();
			// Caps the label's preferred width at the panel width less twice its left inset: with
			// a width of 300 and a left inset of 5 it is at most 290 pixels.
			asbNameLabel.setPreferredSize(new Dimension(Math.min(this.getWidth() - 2 * this.getInsets().left, dim.width), dim.height))	;
			asbNameLabel.setForeground(new Color(96, 96, 96));
		}
		// Needed because components were added or removed after the panel was laid out.
		revalidate();
	}

	/**
	 * With the adjusted interval and a boundary selected, this returns the adjusted critical value, or -1.00
	 * after falling back to the conventional level the combo box shows. Otherwise it returns the
	 * last value computed, 0.0 if none has been.
	 */
	public double update() {
		// Only an adjusted interval with a chosen boundary is recomputed. The checks below run in
		// order, and the first one that fails falls back, shows a message and returns -1.00.
		if (mAnalysis.getConfidenceInterval() == ConfidenceInterval.CI_ALPHASPENDING_ADJUSTED
				&& mAnalysis.getConfidenceIntervalAlphaSpendingBoundary() != null) {
			// The lookup only tests whether the boundary still belongs to the MetaAnalysis; a
			// NoSuchElementException means it was removed.
			try { mAnalysis.getBoundary(mAnalysis.getConfidenceIntervalAlphaSpendingBoundary().getIdentifier()); }
			catch (NoSuchElementException nseExc) {
				// Falls back to the level the combo box shows, which runs the conventional action
				// path and so notifies aListener.
				setSelectedConfidenceInterval((ConfidenceInterval) this.conventionalIntervalsComboBox.getSelectedItem(), null);
		        JOptionPane.showMessageDialog(parent,
		            "The Alpha-spending boundary used for CI has been removed.\nCI set to conventional",
		            "Alpha-spending boundary for adjusted CI has been deleted",
		            JOptionPane.INFORMATION_MESSAGE
				);
				return -1.00;
			}

			if (mAnalysis.getConfidenceIntervalAlphaSpendingBoundary().isIgnored()){
				setSelectedConfidenceInterval((ConfidenceInterval) this.conventionalIntervalsComboBox.getSelectedItem(), null);
		        JOptionPane.showMessageDialog(parent,
		            "The Alpha-spending boundary used for CI has been ignored.\nCI set to conventional",
		            "Alpha-spending boundary for adjusted CI has been ignored",
		            JOptionPane.INFORMATION_MESSAGE
				);
				return -1.00;
			}

			AlphaSpendingBoundary currentASB = mAnalysis.getConfidenceIntervalAlphaSpendingBoundary();
			if (currentASB.getTrialCount() == 0) {
				setSelectedConfidenceInterval((ConfidenceInterval) this.conventionalIntervalsComboBox.getSelectedItem(), null);
		        JOptionPane.showMessageDialog(parent,
		            "Alpha-spending boundary " + currentASB.getIdentifier() + "\n" +
		            "has all trials removed from the Interim analyses. " + "CI set to conventional",
		            "Alpha-spending boundary for adjusted CI has no trials",
		            JOptionPane.INFORMATION_MESSAGE
				);
				return -1.00;
			}

			if (mAnalysis.getFullTrialArray().length == 0) {
				setSelectedConfidenceInterval((ConfidenceInterval) this.conventionalIntervalsComboBox.getSelectedItem(), null);
		        JOptionPane.showMessageDialog(parent,
		            "Alpha-spending boundary " + currentASB.getIdentifier() + "\n" +
		            "has no trials as no trials are defined. " + "CI set to conventional",
		            "Alpha-spending boundary for adjusted CI is ignored",
		            JOptionPane.INFORMATION_MESSAGE
				);
				return -1.00;
			}

			// Reached only when trials exist, so an empty result here is reported as every trial
			// being ignored.
			if (mAnalysis.getTrialArray().length == 0) {
				setSelectedConfidenceInterval((ConfidenceInterval) this.conventionalIntervalsComboBox.getSelectedItem(), null);
		        JOptionPane.showMessageDialog(parent,
		            "Alpha-spending boundary " + currentASB.getIdentifier() + "\n" +
		            "is ignored as all trials are ignored. " + "CI set to conventional",
		            "Alpha-spending boundary for adjusted CI is ignored",
		            JOptionPane.INFORMATION_MESSAGE
				);
				return -1.00;
			}

			// The fractions and information size are computed on a clone that is given the boundary's
			// full trial list and ignored trials.
			AlphaSpendingBoundary clone = (AlphaSpendingBoundary) currentASB.clone();
			clone.setTrials(currentASB.getAllTrials().toArray(new TrialInterface[0]));
			for (TrialInterface ignoredTrial : currentASB.getIgnoredTrials()) clone.addIgnoredTrial(ignoredTrial);

			// Entries are used as fractions: the last one is multiplied by 100 for the message, so
			// 0.004 is reported as 0.4%.
			double[] tArray = BoundaryCalculations.getTArray(clone, mAnalysis);
			if (tArray[tArray.length - 1] < BoundaryCalculations.IFTotalThreshold) {
				setSelectedConfidenceInterval((ConfidenceInterval) this.conventionalIntervalsComboBox.getSelectedItem(), null);
		        JOptionPane.showMessageDialog(parent,
		            "Alpha-spending boundary " + currentASB.getIdentifier() + "\n" +
		            "is ignored due to too little information use (" + BoundaryCalculations.decimalPrecision(tArray[tArray.length-1] * 100, 2) + "%)" ,
		            "Alpha-spending boundary for adjusted CI is ignored",
		            JOptionPane.INFORMATION_MESSAGE
				);
				return -1.00;
			}
			// A first fraction of, say, 1.2 means the first analysis already passes the full
			// information size, reported as over 100%.
			if (tArray[0] > 1) {
				setSelectedConfidenceInterval((ConfidenceInterval) this.conventionalIntervalsComboBox.getSelectedItem(), null);
		        JOptionPane.showMessageDialog(parent,
		            "Alpha-spending boundary " + currentASB.getIdentifier() + "\n" +
		            "is ignored as first information fraction exceeds 100%",
		            "Alpha-spending boundary for adjusted CI is ignored",
		            JOptionPane.INFORMATION_MESSAGE
				);
				return -1.00;
			}

			// Must run after the fraction checks and before the graph is built, so low-information
			// trials are left out of the boundary data. They are ignored on the boundary itself, whose
			// graph is built, and released again once it is built.
			TrialInterface[] lowIFuseTrials = BoundaryCalculations.doLowInformationUseIgnore(tArray, currentASB);

			try {
				double iSize = BoundaryCalculations.getInformationSize(clone, mAnalysis);
				// tArray is passed for both fraction arguments. A NoGraphAvailableException is
				// swallowed, and the reading below goes on with the boundary's current graph.
				BoundaryCalculations.setBoundaryGraphData(currentASB, mAnalysis, tArray, tArray, null, iSize);
			} catch (NoGraphAvailableException ngae) {}

			// Runs whether or not the graph was built, and returns the trials that were ignored
			// for the build to the boundary.
			currentASB.removeIgnoredTrials(lowIFuseTrials);

			// The type is read from the clone of currentASB: a one-sided upper boundary uses the
			// upper curve, and every other type uses the lower one.
			String type = clone.getBoundaryType() == Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER ? "Graph Upper" : "Graph Lower";
			NewGraph ng = currentASB.getGraph().getGraphByReferral(type);
			GraphShape[] shapes = ng.getGraphShapes();
			// The critical value is the magnitude of the curve's last point, so a lower-curve y of
			// -2.8 becomes 2.8.
			asbLastValue = Math.abs(shapes[shapes.length - 1].getYCoord());
		}

		System.out.println("asbLastValue = " + asbLastValue);
		return asbLastValue;
	}

	/**
	 * With initializing true, the buttons and enabled states are set directly and nothing is
	 * forwarded. With it false, the change is made like a user click: doClick on the target radio
	 * button, or a direct actionPerformed call when that button is already selected, so aListener
	 * and the labels are updated either way.
	 */
	private void setSelectedConfidenceInterval(ConfidenceInterval ci, boolean initializing) {
		if (ci == ConfidenceInterval.CI_ALPHASPENDING_ADJUSTED) {
			if (initializing) {
				this.alphaSpending.setSelected(true);
				this.conventionalIntervalsComboBox.setEnabled(false);
			} else if (this.alphaSpending.isSelected()) {
				this.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, this.alphaSpending.getActionCommand() ) );
			} else {
				this.alphaSpending.doClick();
			}
			return;
		} else {
			if (initializing) {
				this.conventionalIntervalsComboBox.removeActionListener(this);
				this.conventional.setSelected(true);
				this.adjustedButton.setEnabled(false);
				this.conventionalIntervalsComboBox.addActionListener(this);
				return;
			} else {
				// Selecting the level first means that getConfidenceInterval reports this level
				// when the conventional path stores it in the MetaAnalysis.
				this.conventionalIntervalsComboBox.setSelectedItem(ci);
				if (this.conventional.isSelected()) {
					this.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, this.conventional.getActionCommand() ) );
				} else {
					this.conventional.doClick();
				}
			}
		}
	}

	/**
	 * Always takes the non-initializing path, so it acts like a user choosing ci.
	 */
	public void setSelectedConfidenceInterval(ConfidenceInterval ci, AlphaSpendingBoundary asb) {
		this.setSelectedConfidenceInterval(ci, false);
	}

	/**
	 * The four command checks are separate ifs, and each event matches at most one of them because
	 * the commands differ. The adjusted button has no command set, so its command is its text,
	 * Select. setASBInfo runs after every event.
	 */
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();

		// If the alpha spending radiobutton was clicked, then enable adjusted button
		if (actionCommand.equals(this.alphaSpending.getActionCommand())) {
			this.conventionalIntervalsComboBox.setEnabled(false);
			this.adjustedButton.setEnabled(true);
			// With conventional deselected, getConfidenceInterval yields
			// CI_ALPHASPENDING_ADJUSTED. aListener hears of it only once a boundary exists; until
			// then the user must pick one with Select.
			this.mAnalysis.setConfidenceInterval(this.getConfidenceInterval());
			if (this.mAnalysis.getConfidenceIntervalAlphaSpendingBoundary() != null) {
				this.aListener.actionPerformed(
					new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ConfidenceIntervalsPanel.alphaSpending")
				);
			}
		}

		// If the conventional radiobutton was clicked, then disable adjusted button
		if (actionCommand.equals(this.conventional.getActionCommand())) {
			this.conventionalIntervalsComboBox.setEnabled(true);
			this.adjustedButton.setEnabled(false);
			this.mAnalysis.setConfidenceInterval(this.getConfidenceInterval());
			this.aListener.actionPerformed(
				new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ConfidenceIntervalsPanel.conventional")
			);
		}

		// If the adjusted button is clicked, show the ASB boundary selector
		if (actionCommand.equals(this.adjustedButton.getActionCommand())) {
			SelectAlphaSpendingBoundaryDialog dialog = new SelectAlphaSpendingBoundaryDialog(parent, this.mAnalysis);
			AlphaSpendingBoundary asb = dialog.getSelectedAlphaSpendingBoundary();

			// A new boundary is stored and announced with the boundary itself as the event source.
			// Picking the current one again, or a null result, sends nothing here.
			if (asb != null && asb != this.mAnalysis.getConfidenceIntervalAlphaSpendingBoundary()) {
				this.mAnalysis.setConfidenceIntervalAlphaSpendingBoundary(asb);
				this.aListener.actionPerformed(	new ActionEvent(asb, ActionEvent.ACTION_PERFORMED, "ConfidenceIntervalsPanel.alphaSpendingSet") );
			}

			// A null result while no boundary has ever been chosen leaves the adjusted mode
			// unusable, so the panel falls back to the conventional level, which enters
			// actionPerformed again.
			if (asb == null && this.mAnalysis.getConfidenceIntervalAlphaSpendingBoundary() == null) {
				setSelectedConfidenceInterval((ConfidenceInterval) this.conventionalIntervalsComboBox.getSelectedItem(), null);
			}
		}

		// If the conventionalIntervalsComboBox was changed update CI level
		if (actionCommand.equals(this.conventionalIntervalsComboBox.getActionCommand())) {
			this.mAnalysis.setConfidenceInterval(this.getConfidenceInterval());
			this.aListener.actionPerformed(
				new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ConfidenceIntervalsPanel.conventionalIntervals")
			);
		}

		this.setASBInfo();
	}

	/**
	 * Reads the mode from the radio buttons, not from the MetaAnalysis: whenever conventional is
	 * not selected, the adjusted interval is returned.
	 */
	public ConfidenceInterval getConfidenceInterval() {
		if (this.conventional.isSelected()) {
			return (ConfidenceInterval) this.conventionalIntervalsComboBox.getSelectedItem();
		} else {
			return ConfidenceInterval.CI_ALPHASPENDING_ADJUSTED;
		}
	}
}
