/*
 * Shows a meta-analysis's pooled effect with a confidence interval, its p-value, heterogeneity Q
 * and its p-value, I² with its own 95% interval, and D². Every figure is recomputed from the
 * MetaAnalysis in update, which runs at construction, after each Decimals change and after each
 * new alpha-spending value. A conventional interval takes its z from the inverse normal. An
 * alpha-spending-adjusted one uses the stored boundary value as z directly.
 */
package panels.metaanalysis;

import data.AlphaSpendingBoundary;
import data.MetaAnalysis;
import data.TrialInterface;

import flanagan.analysis.Stat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import misc.BoundaryCalculations;
import misc.InverseGaussianDistributionFunction;

/**
 * Meta-Analysis Panel. Displays the relevant statistics of a meta-analysis.
 */
public class MetaAnalysisSummaryPanel extends JPanel {
	private MetaAnalysis mAnalysis;
	/**
	 * z multiplier for the alpha-spending-adjusted interval; it stays 0 until
	 * setAlphaSpendingBoundaryValue is called.
	 */
	private double asbLastValue;

	private JLabel pooledEffectValue;
	private JLabel confidenceIntervalInfo;
	private JLabel iSquareConfidenceIntervalInfo;
	private JLabel pValue;
	private JLabel heterogeneityValue;
	private JLabel heterogeneityPValue;
	private JLabel inconsistencyValue;
	private JLabel diversityValue;
	/**
	 * Decimal places for the interval and pooled effect. The default 2 matches the combo box's
	 * initial index 1.
	 */
	private int numDec = 2;

	/**
	 * Creates a new MetaAnalysisSummaryPanel instance.
	 * 
	 * @param mAnalysis
	 *            MetaAnalysis instance
	 */
	public MetaAnalysisSummaryPanel(MetaAnalysis mAnalysis) {
		super(new BorderLayout());

		JPanel contentPanel = new JPanel(new GridBagLayout());

		this.mAnalysis = mAnalysis;
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0.5;
		c.weighty = 0.5;
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		// The title spans the remaining columns with a 10-pixel gap below. Each later row puts its
		// caption in column 1 and its value in column 2.
		c.insets = new Insets(0, 0, 10, 0);
		c.anchor = GridBagConstraints.PAGE_START;

		JLabel titleLabel = new JLabel("Meta-analysis Summary");
		contentPanel.add(titleLabel, c);
		titleLabel.setForeground(Color.YELLOW.darker());
		titleLabel.setFont(new Font("Plain", Font.BOLD, 12));

		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.insets = new Insets(0, 0, 2, 0);
		c.anchor = GridBagConstraints.LINE_START;
		contentPanel.add(new JLabel("Pooled effect:"), c);
		c.gridx = 2;
		c.anchor = GridBagConstraints.LINE_END;
		contentPanel.add(pooledEffectValue = new JLabel(), c);

		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.LINE_END;
		c.insets = new Insets(0, 0, 10, 0);
		contentPanel.add(confidenceIntervalInfo = new JLabel(), c);
		confidenceIntervalInfo.setForeground(Color.GRAY);

		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.LINE_START;
		contentPanel.add(new JLabel("P-value:"), c);
		c.gridx = 2;
		c.anchor = GridBagConstraints.LINE_END;
		contentPanel.add(pValue = new JLabel(), c);

		c.gridx = 1;
		c.gridy = 4;
		c.anchor = GridBagConstraints.LINE_START;
		contentPanel.add(new JLabel("Heterogeneity (Q):"), c);
		c.gridx = 2;
		c.anchor = GridBagConstraints.LINE_END;
		contentPanel.add(heterogeneityValue = new JLabel(), c);

		c.gridx = 1;
		c.gridy = 5;
		c.anchor = GridBagConstraints.LINE_START;
		contentPanel.add(new JLabel("Heterogeneity (Q) P-value:"), c);
		c.gridx = 2;
		c.anchor = GridBagConstraints.LINE_END;
		contentPanel.add(heterogeneityPValue = new JLabel(), c);

		c.gridx = 1;
		c.gridy = 6;
		c.anchor = GridBagConstraints.LINE_START;
		contentPanel.add(new JLabel("Inconsistency (I\u00b2):"), c);
		c.gridx = 2;
		c.anchor = GridBagConstraints.LINE_END;
		contentPanel.add(inconsistencyValue = new JLabel(), c);

		c.gridx = 1;
		c.gridy = 7;
		c.insets = new Insets(0, 0, 2, 0);
		c.anchor = GridBagConstraints.LINE_START;
		contentPanel.add(new JLabel("Diversity (D\u00b2):"), c);
		c.gridx = 2;
		c.anchor = GridBagConstraints.LINE_END;
		contentPanel.add(diversityValue = new JLabel(), c);

		c.gridx = 1;
		c.gridy = 8;
		c.gridwidth = 2;
		c.insets = new Insets(0, 0, 10, 0);
		contentPanel.add(iSquareConfidenceIntervalInfo = new JLabel(), c);
		iSquareConfidenceIntervalInfo.setForeground(Color.GRAY);

		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JComboBox<Integer> cBox = new JComboBox<>(new Integer[] { 1, 2, 3, 4, 5 });
		// Index 1 selects 2, matching numDec.
		cBox.setSelectedIndex(1);
		Dimension dim = cBox.getPreferredSize();
		// The int width is multiplied and truncated back to int, so a width of 41 becomes 61.
		dim.width *= 1.5;
		cBox.setPreferredSize(dim);
		southPanel.add(new JLabel("Decimals"));
		southPanel.add(cBox);
		cBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The chosen digit count is stored before update, so the redraw uses it.
				numDec = (Integer) ((JComboBox<?>) e.getSource()).getSelectedItem();
				update();
			}
		});

		super.add(contentPanel, BorderLayout.CENTER);
		super.add(southPanel, BorderLayout.SOUTH);

		// Labels get their text before the preferred size is read below. Without that, the size
		// would not account for the values.
		update();

		Dimension dim2 = super.getPreferredSize();
		// Keeps the panel at least 300 pixels wide, whatever the text measures.
		dim2.width = Math.max(dim2.width, 300);
		super.setPreferredSize(dim2);
	}

	/**
	 * Sets the alpha spending boundary value (important for calculation of CIs
	 * for a specific alpha-spending boundary).
	 * 
	 * @param asbLastValue
	 *            alpha-spending boundary value
	 */
	public void setAlphaSpendingBoundaryValue(double asbLastValue) {
		// Recomputes straight away, so an adjusted interval reflects the new z.
		this.asbLastValue = asbLastValue;
		update();
	}

	/**
	 * Updates the displayed measures
	 */
	public void update() {
		double pe = mAnalysis.getPooledEffect();
		double het = mAnalysis.getHeterogeneity();
		// If the heterogeneity p-value is unavailable, it stays NaN and is displayed as ?.????.
		double hetPVal = Double.NaN;
		try {
			hetPVal = mAnalysis.getHeterogeneityPValue();
		} catch (IllegalArgumentException e) {
			// Value doesn't exist
		}
		double inc = mAnalysis.getInconsistency();
		double div = mAnalysis.getDiversity();
		double zScore = mAnalysis.getZScore();
		double tCount = mAnalysis.getTrialCount();
		double confidenceIntervalPELow = 0;
		double confidenceIntervalPEHi = 0;
		double z = 0;

		boolean doCalc = true; // Can CI be calculated (depending on alphaSB
								// boundaries)?

		String format = "#0.";
		// Builds the pattern from numDec; 2 gives "#0.00", so 3.14159 prints as 3.14.
		for (int i = 0; i < numDec; i++) {
			format += "0";
		}
		DecimalFormat formatter = new DecimalFormat(format);
		// US symbols force a dot as decimal separator in every locale.
		formatter.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));

		AlphaSpendingBoundary asb = mAnalysis.getConfidenceIntervalAlphaSpendingBoundary();
		// An adjusted interval is only computed when a boundary exists. Otherwise doCalc is false
		// and the interval text falls back to a placeholder.
		if (mAnalysis.getConfidenceInterval() == ConfidenceIntervalsPanel.ConfidenceInterval.CI_ALPHASPENDING_ADJUSTED) {
			doCalc = (asb != null) ? true : false;
			z = asbLastValue;
		} else {
			// Negating the lower-tail quantile gives a positive two-sided z; a value of 0.05 gives
			// about 1.96.
			z = -InverseGaussianDistributionFunction.calculate(mAnalysis.getConfidenceInterval().getValue() / 2.0);
		}

		boolean canCalc = true;
		if (doCalc) {
			// Ratio measures get a symmetric interval on the log scale mapped back by exp. With pe
			// 2, pse 0.1 and z 1.96, that is about 1.64 to 2.43.
			if ((mAnalysis.getMetaAnalysisEffectMeasure() == TrialInterface.EffectMeasure.OddsRatio)
					|| (mAnalysis.getMetaAnalysisEffectMeasure() == TrialInterface.EffectMeasure.PetoOddsRatio)
					|| (mAnalysis.getMetaAnalysisEffectMeasure() == TrialInterface.EffectMeasure.RelativeRisk)) {
				// ratio measures: interval computed on the log scale
				double pse = mAnalysis.getPooledStandardError();
				confidenceIntervalPELow = Math.exp(Math.log(pe) - z * pse);
				confidenceIntervalPEHi = Math.exp(Math.log(pe) + z * pse);
			} else {
				double pse = mAnalysis.getPooledStandardError();
				// Difference measures use pe ± z·pse directly; pe 0.5, pse 0.1, z 1.96 gives 0.30
				// to 0.70.
				confidenceIntervalPELow = pe - z * pse;
				confidenceIntervalPEHi = pe + z * pse;
			}

			try {
				confidenceIntervalPELow = BoundaryCalculations.decimalPrecision(confidenceIntervalPELow, numDec);
				confidenceIntervalPEHi = BoundaryCalculations.decimalPrecision(confidenceIntervalPEHi, numDec);
			} catch (NumberFormatException nfExc) {
				// A NumberFormatException from rounding marks the results as unavailable. The
				// interval, p-value and diversity then show placeholders.
				canCalc = false;
			}
		}

		pooledEffectValue.setText(BoundaryCalculations.decimalPrecision(pe, numDec) + "");
		String confidenceIntervalRangeUnknown = "?.?? to ?.??";

		// Non-adjusted intervals are labelled with the interval's own name; the text is replaced
		// below when the adjusted option is chosen.
		String ciInfo = "Conventional " + (mAnalysis.getConfidenceInterval().toString()) + " CI "
				+ ((doCalc && canCalc) ? (formatter.format(confidenceIntervalPELow) + " to " + formatter.format(confidenceIntervalPEHi))
						: confidenceIntervalRangeUnknown);
		if (mAnalysis.getConfidenceInterval() == ConfidenceIntervalsPanel.ConfidenceInterval.CI_ALPHASPENDING_ADJUSTED) {
			if (asb != null) {
				ciInfo = "\u03b1-spending adjusted CI "
						+ ((doCalc && canCalc) ? (formatter.format(confidenceIntervalPELow) + " to "
								+ formatter.format(confidenceIntervalPEHi)) : confidenceIntervalRangeUnknown);
			} else {
				ciInfo = "no \u03b1-spending boundary selected";
			}
		}
		confidenceIntervalInfo.setText(ciInfo);

		double p = 0;
		// Two-sided p from the z-score: z 1.96 gives about 2 × (1 − 0.975) = 0.05, and the sign
		// branch mirrors negative z.
		if (zScore < 0) {
			p = 2 * Stat.normalProb(0, 1, zScore);
		} else {
			p = 2 * (1.0 - Stat.normalProb(0, 1, zScore));
		}
		DecimalFormat pValueFormatter = new DecimalFormat("#0.0000");
		pValueFormatter.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
		// Values below 0.0001 are shown as a bound rather than rounded to zero.
		pValue.setText(canCalc ? (p < 0.0001 ? "< 0.0001" : pValueFormatter.format(p)) : "?.????");
		heterogeneityValue.setText(BoundaryCalculations.decimalPrecision(het, 2) + "");
		heterogeneityPValue.setText(Double.isNaN(hetPVal) ? "?.????" : BoundaryCalculations.decimalPrecision(hetPVal, 4) + "");

		double seStatH = 0;
		// H comes from I² as 1/(1 − I²); inc 0.5 gives h 2. If inc is 1, h is infinite and the I²
		// interval ends up NaN.
		double h = 1 / (1 - inc);
		// Standard error of ln H: Q 20 over 10 trials gives 0.5·(ln 20 − ln 9)/(√40 − √17) ≈ 0.18.
		// In the other branch, two or fewer trials give NaN, so the range is shown as unknown.
		if (het > tCount) {
			seStatH = 0.5 * (Math.log(het) - Math.log(tCount - 1)) / (Math.sqrt(2 * het) - Math.sqrt((2 * tCount) - 3));
		} else {
			seStatH = Math.sqrt(1.0 / (2 * (tCount - 2)) * (1 - (1.0 / (3 * Math.pow(tCount - 2, 2)))));
		}
		// With h 2 and seStatH 0.18, the H bounds are about 1.40 and 2.86. These map to I² bounds
		// near 0.29 and 0.65, clamped to 0..1.
		double hLow = Math.exp(Math.log(h) - (1.965 * seStatH));
		double hUp = Math.exp(Math.log(h) + (1.965 * seStatH));
		double iLow = Math.max(0, (hLow - 1) / hLow);
		double iUp = Math.min(1, (hUp - 1) / hUp);

		// I² is shown as a rounded percentage, so 0.456 displays as 46%.
		inconsistencyValue.setText(Math.round((float) inc * 100) + "%");

		// Any NaN bound, from the cases above, gives the unknown-range text instead of numbers.
		boolean cannotCalc = Double.isNaN(iLow) || Double.isNaN(iUp);
		if (cannotCalc) {
			iSquareConfidenceIntervalInfo.setText("Conventional 95% CI " + confidenceIntervalRangeUnknown);
		} else {
			iSquareConfidenceIntervalInfo.setText("Conventional 95% CI " + formatter.format(iLow) + " to " + formatter.format(iUp));
		}

		diversityValue.setText((canCalc ? (Math.round((float) div * 100) + "%") : "?.????"));

		// Relayout so the changed label widths take effect.
		revalidate();
	}

}
