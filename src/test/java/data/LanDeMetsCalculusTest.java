package data;

import static org.junit.Assert.assertArrayEquals;

import data.TrialInterface.EffectMeasure;

import misc.BoundaryCalculations;

import org.junit.Test;

import panels.metaanalysis.ConfidenceIntervalsPanel.ConfidenceInterval;

/** Issue 5.1: calculateT keeps the running sums of information exact (they were int). Issue 18: the boundaries. */
public class LanDeMetsCalculusTest {

	@Test
	public void informationFractionsAreNotTruncated() throws Exception {
		MetaAnalysis m = new MetaAnalysis("MA", "Control", "Treated", 1, 1, MetaAnalysis.EffectModel.Fixed,
				EffectMeasure.RelativeRisk, ConfidenceInterval.CI_950, null, "");
		m.addTrials(new TrialInterface[] { new DichotomousTrial(2001, "A", 10, 20, 10, 20, false, ""),
				new DichotomousTrial(2002, "B", 5, 10, 5, 10, false, ""),
				new DichotomousTrial(2003, "C", 0, 10, 5, 10, false, "") });
		// C has a zero cell: Constant 0.5 puts 0.25 in each of its cells.
		m.setZeroEventHandling(MetaAnalysis.ZERO_CONSTANT, 0.5);

		// Fisher information nE*nC*S*F/N^3 (axis 303, user-defined size 10):
		// A: 20*20*20*20/40^3 = 2.5; B: 10*10*10*10/20^3 = 1.25;
		// C: 10.5*10.5*5.5*15.5/21^3 = 9398.8125/9261 = 1.0148810.
		// Sums 2.5, 3.75, 4.7648810 -> t 0.25, 0.375, 0.4764881 (int sums gave 0.2, 0.3, 0.4).
		SequentialBoundaryDich fisher = new SequentialBoundaryDich("F", 103, 5, 20, 204, 8, 10, 20.0, 303, 401, 0, 501, m);
		fisher.setInformationSizeType(602, 10);
		assertArrayEquals(new double[] { 0.25, 0.375, 0.4764881 }, BoundaryCalculations.getTArray(fisher, m), 1e-7);

		// Events (axis 304, user-defined size 50): 20, 10, 0.25 + 5.25 = 5.5.
		// Sums 20, 30, 35.5 -> t 0.4, 0.6, 0.71 (int sums gave 0.70).
		SequentialBoundaryDich events = new SequentialBoundaryDich("E", 103, 5, 20, 204, 8, 10, 20.0, 304, 401, 0, 501, m);
		events.setInformationSizeType(602, 50);
		assertArrayEquals(new double[] { 0.4, 0.6, 0.71 }, BoundaryCalculations.getTArray(events, m), 1e-12);
	}

	/** The z-boundaries for the information fractions t, with alpha in percent and the boundary type (101 or 103). */
	private static double[] boundaries(int type, double alpha, double... t) {
		MetaAnalysis m = new MetaAnalysis("MA", "Control", "Treated", 1, 1, MetaAnalysis.EffectModel.Fixed,
				EffectMeasure.RelativeRisk, ConfidenceInterval.CI_950, null, "");
		SequentialBoundaryDich b = new SequentialBoundaryDich("B", type, alpha, 20, 204, 8, 10, 20.0, 303, 401, 0, 501, m);
		double[][] rows = new LanDeMetsCalculus(m, b).getStandardBoundary(t);
		double[] z = new double[rows.length];
		for (int i = 0; i < z.length; i++) z[i] = rows[i][1];
		return z;
	}

	@Test
	public void laterLooksSpendOnlyTheirIncrement() {
		// O'Brien-Fleming-type spending, one-sided 2.5%, five equal looks: the published
		// boundaries. Counting the alpha spent before as crossing at the look put the last at 2.37.
		assertArrayEquals(new double[] { 4.877, 3.357, 2.680, 2.290, 2.031 }, boundaries(101, 2.5, 0.2, 0.4, 0.6, 0.8, 1), 0.02);
	}

	@Test
	public void aLookSpendingAlmostNothingLeavesTheLaterLooks() {
		// Alpha spent by 0.1, 0.11 and 0.173 is below 1e-7, so the looks at 0.5 and 1 are those of
		// a design with these two looks alone: 2.962 and 1.969.
		// Two-sided 5%: 0.173 adds 7e-8 per side and is searched; its flat border at the grid's
		// top ended the calculation, and 0.5 and 1 came back as 0.
		double[] z = boundaries(103, 5, 0.1, 0.173, 0.5, 1);
		assertArrayEquals(new double[] { 2.962, 1.969 }, new double[] { z[2], z[3] }, 0.03);
		// One-sided 2.5%: 0.11 put its flat border at 8 times the increment's SD, 0.8, which cut
		// the paths above 2.4 SD at 0.11, so 0.5 came back as 11.31 and 1 as 0.
		z = boundaries(101, 2.5, 0.1, 0.11, 0.5, 1);
		assertArrayEquals(new double[] { 8, 2.962, 1.969 }, new double[] { z[1], z[2], z[3] }, 0.03);
	}
}
