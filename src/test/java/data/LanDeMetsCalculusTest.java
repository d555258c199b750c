package data;

import static org.junit.Assert.assertArrayEquals;

import data.TrialInterface.EffectMeasure;

import misc.BoundaryCalculations;

import org.junit.Test;

import panels.metaanalysis.ConfidenceIntervalsPanel.ConfidenceInterval;

/** Issue 5.1: calculateT keeps the running sums of information exact (they were int). */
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
}
