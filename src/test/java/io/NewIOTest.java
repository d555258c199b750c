/*
 * Round-trips analyses through a file in a temporary folder with NewIO.saveMetaAnalysis and
 * NewIO.loadMetaAnalysis, then checks that the names, the effect measure, the trials, their
 * ignored flags, each boundary's kind and settings, each boundary's unticked trials and a graph
 * font come back. The dichotomous fixture and its alpha-spending boundary are reused by the
 * template test, which points the static NewIO.TEMPLATES at a fresh file and puts the old path
 * back in a finally block. Without that, the change would outlast the test.
 */
package io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Font;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import data.AlphaSpendingBoundary;
import data.BayesianBoundary;
import data.Boundary;
import data.ContinuousTrial;
import data.ConventionalBoundary;
import data.DichotomousTrial;
import data.LILBoundary;
import data.MetaAnalysis;
import data.SequentialBoundary;
import data.SequentialBoundaryCont;
import data.SequentialBoundaryDich;
import data.TrialInterface;
import exception.ElementAlreadyExistsException;
import panels.metaanalysis.ConfidenceIntervalsPanel.ConfidenceInterval;

/** The .TSA file and the template file, as File > Save / Open and the template dialogs use them. */
public class NewIOTest {

	/**
	 * JUnit gives each test a new folder and deletes it afterwards, so saved analyses and the
	 * template file never land in a real location.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Relative-risk analysis with three trials, one of them (Clark) ignored by the user before it
	 * is added, and with conventional, alpha-spending and LIL boundaries, so one round trip covers
	 * both trial states and three boundary kinds.
	 */
	private static MetaAnalysis dichotomous() throws Exception {
		MetaAnalysis m = new MetaAnalysis("Dich", "Control", "Drug", 1, 1, MetaAnalysis.EffectModel.Fixed,
				TrialInterface.EffectMeasure.RelativeRisk, ConfidenceInterval.CI_950, null, "a comment");
		m.addTrial(new DichotomousTrial(2001, "Adams", 5, 50, 9, 50, true, ""));
		m.addTrial(new DichotomousTrial(2003, "Baker", 10, 100, 15, 100, false, ""));
		DichotomousTrial ignored = new DichotomousTrial(2005, "Clark", 20, 200, 28, 200, false, "");
		ignored.setIgnoredByUser(true);
		m.addTrial(ignored);
		m.addBoundary(new ConventionalBoundary("Conv", Boundary.BOUNDARY_TYPE_TWO_SIDED, 5.0));
		m.addBoundary(alphaSpending("Alpha", m));
		m.addBoundary(new LILBoundary("LIL", Boundary.BOUNDARY_TYPE_TWO_SIDED, 5.0, 2.0));
		return m;
	}

	/**
	 * Two-sided 5% dichotomous alpha-spending boundary whose intervention effect of 8.0 is read
	 * back after the round trip; its looks are the analysis' trial array at the moment of the
	 * call.
	 */
	private static SequentialBoundaryDich alphaSpending(String id, MetaAnalysis m) {
		SequentialBoundaryDich b = new SequentialBoundaryDich(id, Boundary.BOUNDARY_TYPE_TWO_SIDED, 5.0, 20.0, 204, 8.0,
				10.0, 20.0, 302, 401, 0.0, 501, m);
		b.setTrials(m.getTrialArray());
		return b;
	}

	/**
	 * A set makes the comparisons below independent of the order in which the boundaries return
	 * their trials.
	 */
	private static Set<String> ids(Iterable<TrialInterface> trials) {
		Set<String> ids = new HashSet<String>();
		for (TrialInterface t : trials) ids.add(t.getIdentifier());
		return ids;
	}

	/**
	 * The loaded analysis is a separate object, so every assertion on it checks what the file held
	 * rather than the analysis that was saved.
	 */
	private MetaAnalysis saveAndLoad(MetaAnalysis m) throws Exception {
		File f = tmp.newFile();
		NewIO.saveMetaAnalysis(f, m, true);
		return NewIO.loadMetaAnalysis(f);
	}

	@Test
	public void analysisWithEveryBoundaryKindComesBack() throws Exception {
		MetaAnalysis m = dichotomous();
		SequentialBoundary alpha = (SequentialBoundary) m.getBoundary("Alpha");
		// Adams stays included in the analysis and is unticked only in this boundary, so the file
		// must keep a boundary's ignored trials apart from a trial's own flag.
		alpha.addIgnoredTrial(m.getTrialByIdentifier("(2001)Adams")); // unticked in the interim analyses
		m.getBoundary("LIL").getGraph().setGraphFont("SansSerif", 17);
		// Added after the fixture, so the Bayesian boundary gets its own trials and one unticked
		// trial (Baker), distinct from Alpha's.
		BayesianBoundary bayes = new BayesianBoundary("Bayes", Boundary.BOUNDARY_TYPE_TWO_SIDED, 5.0, 20.0, 2,
				BayesianBoundary.VARIANCE_TYPE_AVERAGED, 0.0, BayesianBoundary.VARIANCE_TYPE_AVERAGED, 0.0, m);
		bayes.setTrials(m.getTrialArray());
		bayes.addIgnoredTrial(m.getTrialByIdentifier("(2003)Baker"));
		m.addBoundary(bayes);

		MetaAnalysis back = saveAndLoad(m);

		// Joining the four text fields with spaces checks them all in one comparison.
		assertEquals("Dich Control Drug a comment", back.getMetaAnalysisName() + " " + back.getMetaAnalysisGroup1()
				+ " " + back.getMetaAnalysisGroup2() + " " + back.getMetaAnalysisComment());
		assertEquals(TrialInterface.EffectMeasure.RelativeRisk, back.getMetaAnalysisEffectMeasure());
		assertEquals(3, back.getFullTrialArray().length);
		assertTrue(back.getTrialByIdentifier("(2005)Clark").isIgnoredByUser());
		assertFalse(back.getTrialByIdentifier("(2003)Baker").isIgnoredByUser());

		assertTrue(back.getBoundary("Conv") instanceof ConventionalBoundary);
		assertEquals(2.0, ((LILBoundary) back.getBoundary("LIL")).getPenalty(), 0);
		SequentialBoundaryDich alphaBack = (SequentialBoundaryDich) back.getBoundary("Alpha");
		assertEquals(8.0, alphaBack.getInterventionEffect(), 0);
		assertEquals(Set.of("(2001)Adams"), ids(alphaBack.getIgnoredTrials()));
		// Issue 19 (47): the Bayesian boundary keeps its trials; only the unticked one is ignored.
		assertEquals(Set.of("(2003)Baker"), ids(((BayesianBoundary) back.getBoundary("Bayes")).getIgnoredTrials()));
		// Issue 4 (1): a graph font other than the default survives.
		assertEquals(new Font("SansSerif", Font.PLAIN, 17), back.getBoundary("LIL").getGraph().getGraphFont());
	}

	@Test
	public void ignoredContinuousTrialAndAllUntickedBoundaryComeBack() throws Exception {
		MetaAnalysis m = new MetaAnalysis("Cont", "Control", "Drug", 1, 2, MetaAnalysis.EffectModel.Fixed,
				TrialInterface.EffectMeasure.MeanDifference, ConfidenceInterval.CI_950, null, "");
		m.addTrial(new ContinuousTrial(2002, "Evans", 40, 12.5, 4, 42, 15, 4.5, true, ""));
		ContinuousTrial ignored = new ContinuousTrial(2006, "Ford", 60, 11, 5, 58, 13.5, 5.5, false, "");
		ignored.setIgnoredByUser(true);
		m.addTrial(ignored);
		SequentialBoundaryCont alpha = new SequentialBoundaryCont("Alpha", Boundary.BOUNDARY_TYPE_TWO_SIDED, 5.0, 20.0,
				1, 2.0, 1, 4.0, 302, 401, 0.0, 501, m);
		// Ford is in the full array although the user ignores it, so the boundary's trial list
		// covers both trials.
		alpha.setTrials(m.getFullTrialArray());
		for (TrialInterface t : m.getFullTrialArray()) alpha.addIgnoredTrial(t); // all unticked
		m.addBoundary(alpha);

		MetaAnalysis back = saveAndLoad(m);

		// Issue 4 (2): the ignored continuous trial stays ignored.
		assertTrue(back.getTrialByIdentifier("(2006)Ford").isIgnoredByUser());
		assertFalse(back.getTrialByIdentifier("(2002)Evans").isIgnoredByUser());
		// Issue 4 (3): the boundary with every trial unticked saves and comes back so.
		SequentialBoundaryCont alphaBack = (SequentialBoundaryCont) back.getBoundary("Alpha");
		assertEquals(Set.of("(2002)Evans", "(2006)Ford"), ids(alphaBack.getIgnoredTrials()));
		// With every trial unticked the boundary has no looks left, hence a count of 0.
		assertEquals(0, alphaBack.getTrialCount());
	}

	@Test
	public void templatesHoldTheChosenBoundaryAlone() throws Exception {
		String templates = NewIO.TEMPLATES;
		// The file does not exist yet, so the first addBoundaryTemplate call must create it.
		NewIO.TEMPLATES = new File(tmp.getRoot(), "TEMPLATES.TPL").getPath(); // not there yet
		try {
			// Loading leaves the analysis' boundaries (Conv, Alpha, LIL) in NewIO; none may
			// reach the template file.
			MetaAnalysis m = saveAndLoad(dichotomous());
			NewIO.addBoundaryTemplate(alphaSpending("Template alpha", m));
			NewIO.addBoundaryTemplate(new LILBoundary("Template LIL", Boundary.BOUNDARY_TYPE_TWO_SIDED, 1.0, 3.0));
			try {
				// The name differs from "Template LIL" only in case and is still refused, so
				// template names are compared without regard to case.
				NewIO.addBoundaryTemplate(new ConventionalBoundary("template lil", Boundary.BOUNDARY_TYPE_TWO_SIDED, 5.0));
				fail("same name taken twice");
			} catch (ElementAlreadyExistsException expected) {
			}

			// Templates come back in the order they were added, built for the analysis m.
			Boundary[] read = NewIO.loadTemplates(m);
			assertEquals(2, read.length);
			assertEquals("Template alpha", read[0].getIdentifier());
			assertEquals("Template LIL", read[1].getIdentifier());
			assertEquals(3.0, ((LILBoundary) read[1]).getPenalty(), 0);
			// Issue 4 (5): the alpha-spending template knows the analysis it is offered to.
			assertTrue(((AlphaSpendingBoundary) read[0]).getTrials().isEmpty());
		} finally {
			NewIO.TEMPLATES = templates;
		}
	}
}
