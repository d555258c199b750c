/*
 * Builds the view of one meta-analysis: centred name, group and comment labels on top, a left
 * column with the effect-measure/model, zero-event handling and confidence-interval panels, and
 * the summary statistics in the centre. The MetaAnalysis is handed to the summary and
 * confidence-interval panels, and the one ActionListener goes to every control panel so their
 * events reach the caller. The public methods relay changes into the child panels. Updating the
 * confidence intervals also copies the resulting boundary value into both the MetaAnalysis and the
 * summary panel.
 */
package panels.metaanalysis;

import data.AlphaSpendingBoundary;
import data.MetaAnalysis;
import data.TrialInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Meta-analysis panel; contains all parameters of specific meta-analysis.
 */
public class MetaAnalysisPanel extends JPanel {
	private JLabel metaAnalysisNameLabel;
	private JLabel metaAnalysisGroupLabel;
	private JLabel metaAnalysisComment;
	private HandleZeroPanel handleZeroPanel;
	private MeasureModelPanel measureModelPanel;
	private ConfidenceIntervalsPanel confidenceIntervalsPanel;
	private MetaAnalysisSummaryPanel summaryPanel;

	/**
	 * Model read for labels and panel set-up, and written by updateConfidenceIntervalsPanel.
	 */
	private MetaAnalysis mAnalysis;

	/**
	 * Creates a new MetaAnalysisPanel instance; containing a series of panels
	 * for relevant analysis parameters.
	 * 
	 * @param parent
	 *            Parent Component/panel
	 * @param aListener
	 *            Listener used by all panels (to propagate events to JFrame)
	 * @param mAnalysis
	 *            MetaAnalysis instance
	 */
	public MetaAnalysisPanel(JFrame parent, ActionListener aListener, MetaAnalysis mAnalysis) {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 5, 5, 5));
		this.setBackground(Color.WHITE);

		this.mAnalysis = mAnalysis;

		JPanel labelPanel = new JPanel(new GridBagLayout());
		labelPanel.setBackground(Color.WHITE);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.CENTER;

		metaAnalysisNameLabel = new JLabel();
		metaAnalysisGroupLabel = new JLabel();
		metaAnalysisComment = new JLabel();
		// Must run after the three labels are created and mAnalysis is assigned, because it writes
		// their text from the model.
		resetMetaAnalysisName();

		c.gridy = 0;
		labelPanel.add(metaAnalysisNameLabel, c);
		c.gridy = 1;
		labelPanel.add(metaAnalysisGroupLabel, c);
		c.gridy = 2;
		// The 10-pixel top inset only separates the comment from the group line, since no later
		// component uses these constraints.
		c.insets = new Insets(10, 0, 0, 0);
		labelPanel.add(metaAnalysisComment, c);
		labelPanel.setBorder(BorderFactory.createTitledBorder(""));

		// Any trial type other than dichotomous, continuous included, offers only MeanDifference;
		// dichotomous trials get the four risk and odds measures instead.
		TrialInterface.EffectMeasure[] effectMeasures = new TrialInterface.EffectMeasure[] {
				TrialInterface.EffectMeasure.MeanDifference };
		if (mAnalysis.getTrialType() == MetaAnalysis.TRIAL_TYPE_DICHOTOMOUS) {
			effectMeasures = new TrialInterface.EffectMeasure[] { TrialInterface.EffectMeasure.RelativeRisk,
					TrialInterface.EffectMeasure.RiskDifference, TrialInterface.EffectMeasure.OddsRatio,
					TrialInterface.EffectMeasure.PetoOddsRatio };
		}
		MetaAnalysis.EffectModel[] models = new MetaAnalysis.EffectModel[] { MetaAnalysis.EffectModel.Fixed,
				MetaAnalysis.EffectModel.RandomDL, MetaAnalysis.EffectModel.RandomSJ,
				MetaAnalysis.EffectModel.RandomBT };
		measureModelPanel = new MeasureModelPanel(aListener, effectMeasures, models,
				mAnalysis.getMetaAnalysisEffectMeasure(), mAnalysis.getMetaAnalysisModel());
		measureModelPanel.setBorder(BorderFactory.createTitledBorder(""));

		// Continuous trials have no zero-event handling, so the panel gets one "N/A" entry, no
		// values and is disabled. Other trial types take the methods, values and current choice
		// from MetaAnalysis.
		if (mAnalysis.getTrialType() == MetaAnalysis.TRIAL_TYPE_CONTINUOUS) {
			handleZeroPanel = new HandleZeroPanel(aListener, new String[] { "  N/A  " }, new Double[] {}, "", 0.0,
					false);
			handleZeroPanel.setEnabled(false);
		} else {
			String zeroFunction = mAnalysis.getZeroEventHandling();
			double zeroValue = mAnalysis.getZeroEventValue();
			handleZeroPanel = new HandleZeroPanel(aListener, MetaAnalysis.getAvailableZeroEventHandlingMethods(),
					MetaAnalysis.getAvailableZeroEventHandlingValues(), zeroFunction, zeroValue,
					mAnalysis.getIgnoreZeroEventsTrials());
		}
		handleZeroPanel.setBorder(BorderFactory.createTitledBorder(""));

		summaryPanel = new MetaAnalysisSummaryPanel(mAnalysis);
		summaryPanel.setBorder(BorderFactory.createTitledBorder(""));

		confidenceIntervalsPanel = new ConfidenceIntervalsPanel(parent, aListener, mAnalysis);
		confidenceIntervalsPanel.setBorder(BorderFactory.createTitledBorder(""));

		add(labelPanel, BorderLayout.NORTH);

		JPanel centerPanel = new JPanel(new GridBagLayout());
		// Fresh constraints so the label panel's insets do not carry over. The 0.5 weights keep
		// the summary panel centred in the spare space.
		c = new GridBagConstraints();
		c.weightx = 0.5;
		c.weighty = 0.5;
		centerPanel.setBackground(Color.WHITE);
		centerPanel.add(summaryPanel, c);
		add(centerPanel, BorderLayout.CENTER);

		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		leftPanel.setBackground(Color.WHITE);

		// Two fixed 10x10 fillers put even gaps between the three stacked left-hand panels.
		Dimension dim = new Dimension(10, 10);
		Box.Filler filler1 = new Box.Filler(dim, dim, dim);
		Box.Filler filler2 = new Box.Filler(dim, dim, dim);

		JPanel lowerOfLeftTopPanel = new JPanel(new BorderLayout());
		lowerOfLeftTopPanel.setBackground(Color.WHITE);
		lowerOfLeftTopPanel.add(handleZeroPanel, BorderLayout.NORTH);
		lowerOfLeftTopPanel.add(filler1, BorderLayout.CENTER);
		lowerOfLeftTopPanel.add(confidenceIntervalsPanel, BorderLayout.SOUTH);

		JPanel leftTopPanel = new JPanel(new BorderLayout());
		leftTopPanel.setBackground(Color.WHITE);
		leftTopPanel.add(measureModelPanel, BorderLayout.NORTH);
		leftTopPanel.add(filler2, BorderLayout.CENTER);
		leftTopPanel.add(lowerOfLeftTopPanel, BorderLayout.SOUTH);

		// Placing the stack at NORTH of leftPanel keeps it at its preferred height instead of
		// stretching it down the window.
		leftPanel.add(leftTopPanel, BorderLayout.NORTH);

		add(leftPanel, BorderLayout.WEST);
	}

	/**
	 * Updates measures from confidence intervals panel
	 */
	public void updateConfidenceIntervalsPanel() {
		// The panel's update returns the latest alpha-spending boundary value. Storing it in the
		// model and passing it to the summary keeps both in step, and the summary recomputes its
		// interval at once.
		double asbLastValue = confidenceIntervalsPanel.update();
		mAnalysis.setBoundaryConfidenceIntervalsValue(asbLastValue);
		summaryPanel.setAlphaSpendingBoundaryValue(asbLastValue);
	}

	/**
	 * Updates displayed measures from summary panel
	 */
	public void updateMetaAnalysisSummaryPanel() {
		// Only refreshes the display; the statistics themselves are read again from the
		// MetaAnalysis.
		summaryPanel.update();
	}

	/**
	 * Sets given confidence interval as the one to display
	 * 
	 * @param ci
	 *            Confidence interval to show
	 * @param alphaSpendingBoundaries
	 *            Corresponding alpha spending boundary
	 */
	public void setConfidenceInterval(ConfidenceIntervalsPanel.ConfidenceInterval ci,
			AlphaSpendingBoundary alphaSpendingBoundaries) {
		// Only changes the confidence-interval panel's selection; call
		// updateConfidenceIntervalsPanel to push the resulting boundary value on.
		confidenceIntervalsPanel.setSelectedConfidenceInterval(ci, alphaSpendingBoundaries);
	}

	/**
	 * Sets zero handling function
	 * 
	 * @param handling
	 *            Name of zero handling function
	 * @param value
	 *            Value for zero handling function
	 */
	public void setZeroHandling(String handling, double value) {
		// Only moves the zero-handling panel's selection; nothing is written to the MetaAnalysis
		// here.
		handleZeroPanel.setSelected(handling, value);
	}

	/**
	 * Resets the name, group and comment labels with the updated MetaAnalysis
	 * values.
	 */
	public void resetMetaAnalysisName() {
		// The labels render HTML, so angle brackets are replaced by entities to show user text
		// literally; a name "A<B" is shown as "A<B" rather than opening a tag.
		String name = mAnalysis.getMetaAnalysisName().replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		String group1 = mAnalysis.getMetaAnalysisGroup1().replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		String group2 = mAnalysis.getMetaAnalysisGroup2().replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		String comment = mAnalysis.getMetaAnalysisComment().replaceAll("<", "&lt;").replaceAll(">", "&gt;");

		// Name and groups use a larger blue font; the groups appear as "group1 vs. group2".
		metaAnalysisNameLabel.setText("<html><center><font size=+1 color=blue>" + name + "</font></center></html>");
		metaAnalysisGroupLabel
				.setText("<html><center><font size=+1 color=blue>" + group1 + " vs. " + group2 + "</font></center></html>");
		metaAnalysisComment.setText("<html><center><font color=blue>" + comment + "</font></center></html>");
	}

}
