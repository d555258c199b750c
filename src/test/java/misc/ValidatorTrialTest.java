/*
 * Feeds the Trials-tab input panels to Validator.validateTrial and checks both outcomes. A
 * refusal's message lists each failed rule on its own line, in a fixed order. An accepted entry
 * becomes a trial with trimmed text and parsed numbers.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.ContinuousTrial;
import data.DichotomousTrial;

import exception.ValidationException;

import org.junit.Test;

import panels.trials.ContinuousPanel;
import panels.trials.DichotomousPanel;
import panels.trials.TrialsPanelInterface;

/** Validator.validateTrial, as TrialsControl calls it with the input panel of the Trials tab. */
public class ValidatorTrialTest {

	/**
	 * Turns a refusal into its message; an entry that validates throws AssertionError, so the test
	 * fails.
	 */
	private static String refusal(TrialsPanelInterface panel) {
		try {
			Validator.validateTrial(panel);
		} catch (ValidationException e) {
			return e.getMessage();
		}
		throw new AssertionError("accepted");
	}

	@Test
	public void dichotomousEntries() throws Exception {
		DichotomousPanel p = new DichotomousPanel(null);
		// The year "2oo1" is not an integer, the study is blank, the intervention event count is
		// negative and the control events (12) exceed the control total (10): all four are
		// reported, with study before year.
		p.setValues("2oo1", "  ", "-1", "10", "12", "10", false, "");
		assertEquals("Study is mandatory\nYear has to be an integer\nIntervention Event cannot be negative\n"
				+ "Control Total outnumbered by Control Event", refusal(p));
		// With year and study valid, a non-numeric count gives one general message instead of
		// per-field ones.
		p.setValues("2001", "Alpha", "one", "10", "1", "10", false, "");
		assertEquals("Intervention and Control values must be numbers", refusal(p));

		// Spaces around the year, the study and the comment are trimmed, and 10 events out of 10
		// patients is accepted.
		p.setValues(" 2001 ", " Alpha ", "3", "10", "10", "10", true, " first ");
		DichotomousTrial t = (DichotomousTrial) Validator.validateTrial(p);
		assertEquals("(2001)Alpha", t.getIdentifier());
		assertEquals(3.0, t.getRawIntervention_event(), 0);
		assertEquals(10.0, t.getRawControl_event(), 0);
		assertTrue(t.isLowRiskBias());
		assertEquals("first", t.getComment());
	}

	@Test
	public void continuousEntries() throws Exception {
		ContinuousPanel p = new ContinuousPanel(null);
		// mean, SD, size for intervention, then for control
		p.setValues("2001", "Alpha", "5", "0", "1.5", "6", "-2", "20", false, "");
		// Intervention size 1.5 fails two rules, below 2 and not an integer; SDs 0 and -2 each
		// fail "above zero".
		assertEquals("Intervention Group Size must be 2 or above\nIntervention Group Size must be an integer\n"
				+ "Intervention Standard Deviation must be above zero\nControl Standard Deviation must be above zero",
				refusal(p));
		// A group size of 2 is the smallest accepted.
		p.setValues("2001", "Alpha", "5", "1.5", "2", "6", "2.5", "20", false, "");
		ContinuousTrial t = (ContinuousTrial) Validator.validateTrial(p);
		assertEquals(2.0, t.getInterventionGroupSize(), 0);
		assertEquals(1.5, t.getInterventionStandardDeviation(), 0);
		assertEquals(6.0, t.getControlMeanResponse(), 0);
		// An empty year and the non-numeric SD "x" are both reported in one message.
		p.setValues("", "Alpha", "5", "x", "2", "6", "2.5", "20", false, "");
		assertEquals("Year has to be an integer\nIntervention and Control values must be numbers", refusal(p));
	}
}
