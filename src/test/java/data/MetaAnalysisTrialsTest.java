package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import data.TrialInterface.EffectMeasure;

import exception.ElementAlreadyExistsException;
import exception.UnknownTypeException;

import org.junit.Test;

import panels.metaanalysis.ConfidenceIntervalsPanel.ConfidenceInterval;

/** The rules the Trials and Meta-analysis tabs rest on: unique trials and zero-event handling. */
public class MetaAnalysisTrialsTest {

	private static MetaAnalysis relativeRisk() {
		return new MetaAnalysis("MA", "Control", "Treated", 1, 1, MetaAnalysis.EffectModel.Fixed,
				EffectMeasure.RelativeRisk, ConfidenceInterval.CI_950, null, "");
	}

	@Test
	public void aTrialWithTheSameYearAndStudyIsRefusedEvenWhenIgnored() throws Exception {
		MetaAnalysis m = relativeRisk();
		DichotomousTrial alpha = new DichotomousTrial(2001, "Alpha", 10, 100, 20, 100, false, "");
		m.addTrial(alpha);
		alpha.setIgnoredByUser(true);
		try {
			m.addTrial(new DichotomousTrial(2001, "ALPHA", 1, 10, 2, 10, false, ""));
			fail("(2001)ALPHA was added beside (2001)Alpha");
		} catch (ElementAlreadyExistsException expected) {
		}
		assertEquals(1, m.getFullTrialArray().length);
		m.addTrial(new DichotomousTrial(2002, "Alpha", 1, 10, 2, 10, false, ""));
		assertEquals(2, m.getFullTrialArray().length);
	}

	@Test
	public void zeroEventMethodsValuesUnknownOnesAndTrialsWithoutEvents() throws Exception {
		MetaAnalysis m = relativeRisk();
		DichotomousTrial plain = new DichotomousTrial(2001, "Plain", 10, 100, 20, 100, false, "");
		DichotomousTrial oneArm = new DichotomousTrial(2002, "OneArm", 0, 10, 5, 10, false, "");
		DichotomousTrial none = new DichotomousTrial(2003, "NoEvents", 0, 30, 0, 10, false, "");
		m.addTrials(new TrialInterface[] { plain, oneArm, none });
		// A trial without events in either arm is left out unless asked for.
		assertTrue(none.isIgnoredByEvents());
		assertEquals(2, m.getTrialCount());

		// Constant: half the value in every cell of a table with a zero cell, none elsewhere.
		m.setZeroEventHandling(MetaAnalysis.ZERO_CONSTANT, 1.0);
		assertEquals(0.5, oneArm.getIntervention_event(), 1e-12);
		assertEquals(5.5, oneArm.getControl_event(), 1e-12);
		assertEquals(10.0, plain.getIntervention_event(), 1e-12);
		// Empirical: the RR of the trials with events (Plain alone, 0.1/0.2 = 0.5) splits the
		// value 1 as 0.5/(1 + 0.5) = 1/3 to the intervention arm and 1/(1 + 0.5) = 2/3 to control.
		m.setZeroEventHandling(MetaAnalysis.ZERO_EMPIRICAL, 1.0);
		assertEquals(1 / 3.0, oneArm.getIntervention_event(), 1e-12);
		assertEquals(5 + 2 / 3.0, oneArm.getControl_event(), 1e-12);

		// Included, with Reciprocal 0.5 split by arm size 30:10: 0.375 and 0.125.
		m.setIgnoreZeroEventTrials(false);
		m.setZeroEventHandling(MetaAnalysis.ZERO_RECIPROCAL, 0.5);
		assertFalse(none.isIgnoredByEvents());
		assertEquals(3, m.getTrialCount());
		assertEquals(0.375, none.getIntervention_event(), 1e-12);
		assertEquals(0.125, none.getControl_event(), 1e-12);

		for (Object[] unknown : new Object[][] { { "Ignore", 1.0 }, { "Constant", 0.3 } }) {
			try {
				m.setZeroEventHandling((String) unknown[0], (Double) unknown[1]);
				fail("accepted " + unknown[0] + " " + unknown[1]);
			} catch (UnknownTypeException expected) {
			}
		}

		// Empirical needs a trial with events in both arms.
		m.deleteTrial(plain);
		try {
			m.setZeroEventHandling(MetaAnalysis.ZERO_EMPIRICAL, 1.0);
			fail("Empirical estimation without a trial with events");
		} catch (ArithmeticException expected) {
		}
	}

	@Test
	public void empiricalAtAPooledEffectOfOneSplitsAsReciprocal() throws Exception {
		MetaAnalysis m = relativeRisk();
		DichotomousTrial even = new DichotomousTrial(2001, "Even", 10, 100, 10, 100, false, "");
		DichotomousTrial ames = new DichotomousTrial(2002, "Ames", 0, 30, 3, 60, false, "");
		m.addTrials(new TrialInterface[] { even, ames });
		// Even alone gives RR 1. Reciprocal splits 1 by arm size 30:60, 1/3 and 2/3; Empirical
		// with R = 1 and control/intervention 60/30 = 2: R/(2 + R) = 1/3 and 2/(2 + R) = 2/3.
		m.setZeroEventHandling(MetaAnalysis.ZERO_EMPIRICAL, 1.0);
		assertEquals(1 / 3.0, ames.getIntervention_event(), 1e-12);
		assertEquals(3 + 2 / 3.0, ames.getControl_event(), 1e-12);
	}
}
