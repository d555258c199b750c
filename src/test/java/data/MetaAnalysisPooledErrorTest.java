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
}
