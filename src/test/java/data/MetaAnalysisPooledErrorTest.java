package data;

import static org.junit.Assert.assertEquals;

import data.TrialInterface.EffectMeasure;

import org.junit.Test;

import panels.metaanalysis.ConfidenceIntervalsPanel.ConfidenceInterval;

/** Issue 5.2 and 5.3 on a continuous analysis small enough to work by hand. */
public class MetaAnalysisPooledErrorTest {

	/**
	 * Three low risk of bias trials, 8 + 8 patients, SD 2 in both arms, so SE^2 = 4/8 + 4/8 = 1
	 * and every fixed weight is 1; mean differences 0, 2 and 4.
	 */
	private static MetaAnalysis threeTrials() throws Exception {
		MetaAnalysis m = new MetaAnalysis("MA", "Control", "Treated", 1, 2, MetaAnalysis.EffectModel.Fixed,
				EffectMeasure.MeanDifference, ConfidenceInterval.CI_950, null, "");
		for (int i = 0; i < 3; i++) m.addTrial(new ContinuousTrial(2001 + i, "T" + i, 8, 2 * i, 2, 8, 0, 2, true, ""));
		m.calculateAndSetTrialWeights();
		return m;
	}

	@Test
	public void lowBiasOisVarianceIsQuarterOfPatientsTimesSquaredError() throws Exception {
		MetaAnalysis m = threeTrials();
		// N = 48, pooled SE^2 = 1/3: N/4 * SE^2 = 12/3 = 4 (the old N/2 * SE^2 gave 8).
		assertEquals(4.0, m.getPooledOISVariance(), 1e-12);
		assertEquals(4.0, m.getLowBiasPooledOISVariance(), 1e-12);
	}

	@Test
	public void randomBtStandardErrorIsARootOfTheVariance() throws Exception {
		MetaAnalysis m = threeTrials();
		m.setMetaAnalysisModel(MetaAnalysis.EffectModel.RandomBT);
		// DL: pooled 2, Q = 4 + 0 + 4 = 8, tau = (8 - 2) / (3 - 3/3) = 3, DL weights 1/(1 + 3).
		// Equal BT weights b cancel: SE^2 = (3 b^2 * 4) / (3b)^2 = 4/3, SE = 1.1547 (was 1.3333).
		assertEquals(Math.sqrt(4 / 3.0), m.getPooledStandardError(), 1e-9);
	}

	@Test
	public void randomBtZScoreUsesTheBtStandardError() throws Exception {
		MetaAnalysis m = threeTrials();
		m.setMetaAnalysisModel(MetaAnalysis.EffectModel.RandomBT);
		// Equal BT weights pool the differences 0, 2, 4 to 2; z = 2 / sqrt(4/3) = 1.7321, not
		// 2 / (1 / sqrt(3b)) from the summed BT weights.
		assertEquals(2 / Math.sqrt(4 / 3.0), m.getZScore(), 1e-9);
	}

	@Test
	public void aLoneTrialUnderRandomEffectsHasItsOwnStandardError() throws Exception {
		MetaAnalysis m = new MetaAnalysis("MA", "Control", "Treated", 1, 1, MetaAnalysis.EffectModel.RandomDL,
				EffectMeasure.RelativeRisk, ConfidenceInterval.CI_950, null, "");
		m.addTrial(new DichotomousTrial(2001, "Alpha", 10, 100, 20, 100, false, ""));
		m.calculateAndSetTrialWeights();
		// RR 0.1 / 0.2 = 0.5, SE^2 of ln RR = 1/10 - 1/100 + 1/20 - 1/100 = 0.13, so
		// z = ln 0.5 / sqrt(0.13) = -1.922. The Mantel-Haenszel weight 20 * 100 / 200 = 10 read
		// as 1/SE^2 gave ln 0.5 * sqrt(10) = -2.192.
		assertEquals(Math.log(0.5) / Math.sqrt(0.13), m.getZScore(), 1e-9);
	}

	@Test
	public void aTrialWithoutZeroEventHandlingKeepsItsRawStandardError() {
		DichotomousTrial t = new DichotomousTrial(2001, "All", 10, 10, 10, 10, false, "");
		t.setEffectMeasureType(EffectMeasure.RelativeRisk);
		// Every patient has the event: SE^2 of ln RR = 1/10 + 1/10 - 1/10 - 1/10 = 0. With no
		// handling there is no correction to force; the retry recursed until the stack overflowed.
		assertEquals(0, t.getStandardError(), 0);
	}

	@Test
	public void theLowBiasEffectIsPooledOverTheLowBiasTrialsAlone() throws Exception {
		MetaAnalysis m = new MetaAnalysis("MA", "Control", "Treated", 1, 1, MetaAnalysis.EffectModel.Fixed,
				EffectMeasure.RelativeRisk, ConfidenceInterval.CI_950, null, "");
		m.addTrials(new TrialInterface[] { new DichotomousTrial(2001, "Alpha", 10, 100, 20, 100, true, ""),
				new DichotomousTrial(2002, "Beta", 20, 100, 20, 100, false, "") });
		// Alpha, RR 0.5, is the only low risk of bias trial. Its share of all weights, 10 of 20
		// under Fixed, gave 0.5 * 0.5 = 0.25; under DL exp(share * ln 0.5), between 0.5 and 1.
		assertEquals(0.5, m.getLowBiasPooledEffect(), 1e-12);
		m.setMetaAnalysisModel(MetaAnalysis.EffectModel.RandomDL);
		assertEquals(0.5, m.getLowBiasPooledEffect(), 1e-12);
	}
}
