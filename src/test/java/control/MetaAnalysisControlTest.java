package control;

import static control.TrialsControlTest.after;
import static control.TrialsControlTest.open;
import static control.TrialsControlTest.pooled;
import static control.TrialsControlTest.tab;
import static control.TrialsControlTest.twoTrials;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.DichotomousTrial;
import data.MetaAnalysis;
import data.SequentialBoundaryDich;
import data.TrialInterface;
import data.TrialInterface.EffectMeasure;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import panels.metaanalysis.ConfidenceIntervalsPanel;
import panels.metaanalysis.ConfidenceIntervalsPanel.ConfidenceInterval;
import testutil.Gui;

/**
 * Jobs 11-13 on the Meta-analysis tab of the main window, opened as in TrialsControlTest.
 */
public class MetaAnalysisControlTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public Timeout timeout = Timeout.seconds(30); // a modal dialog left open fails the test

	@After
	public void closeWindows() {
		MainControl.currentMetaAnalysisFile = null;
		Gui.closeAll();
	}

	/** Selects the item in the combo box of the tab that offers it. */
	static void choose(Container tab, Object item) {
		for (JComboBox<?> c : Gui.all(tab, JComboBox.class)) {
			for (int i = 0; i < c.getItemCount(); i++) {
				if (item.equals(c.getItemAt(i))) { c.setSelectedIndex(i); return; }
			}
		}
		throw new AssertionError("No choice " + item);
	}

	/** The text of the first label in the summary starting with this prefix. */
	static String label(Container tab, String prefix) {
		for (JLabel l : Gui.all(tab, JLabel.class)) {
			if (l.getText() != null && l.getText().startsWith(prefix)) return l.getText();
		}
		throw new AssertionError("No label " + prefix);
	}

	@Test
	public void job11_measureAndModelChangeTheSummary() throws Exception {
		JFrame frame = open(twoTrials(), tmp.getRoot());
		final Container ma = tab(frame, "Meta-analysis");
		// Fixed RR (Mantel-Haenszel): (5 + 10) / (10 + 10) = 0.75. Q on log RR with weights 1/var,
		// var = 1/10 + 1/20 - 2/100 = 0.13 and 1/20 + 1/20 - 2/100 = 0.08:
		// Q = (1/0.13)(ln 0.5 - ln 0.75)^2 + (1/0.08)(ln 0.75)^2 = 1.2646 + 1.0345 = 2.30,
		// I2 = (2.30 - 1) / 2.30 = 57%.
		assertEquals("0.75", pooled(frame));
		assertEquals("2.3", after(ma, "Heterogeneity (Q):"));
		assertEquals("57%", after(ma, "Inconsistency (I\u00b2):"));

		// Risk difference, weights n1*n2/N = 50 each: (-0.1 + 0) / 2.
		Gui.onEdt(() -> choose(ma, EffectMeasure.RiskDifference));
		assertEquals("-0.05", pooled(frame));

		// Back to RR under DL: tau = (2.30 - 1) / (20.19 - 215.42/20.19) = 0.1364, weights
		// 1/(0.13 + tau) = 3.754 and 1/(0.08 + tau) = 4.621: exp(3.754 ln 0.5 / 8.375) = 0.73.
		// D2 = 1 - 8.375 / 20.19 = 59%.
		Gui.onEdt(() -> {
			choose(ma, EffectMeasure.RelativeRisk);
			choose(ma, MetaAnalysis.EffectModel.RandomDL);
		});
		assertEquals("0.73", pooled(frame));
		assertEquals("59%", after(ma, "Diversity (D\u00b2):"));
	}

	@Test
	public void job12_zeroEventMethodValueAndInclusion() throws Exception {
		MetaAnalysis m = twoTrials();
		m.addTrial(new DichotomousTrial(2003, "Gamma", 0, 30, 0, 10, false, ""));
		JFrame frame = open(m, tmp.getRoot());
		final Container ma = tab(frame, "Meta-analysis");
		JTable table = Gui.all(tab(frame, "Trials"), JTable.class).get(0);
		DichotomousTrial gamma = (DichotomousTrial) table.getValueAt(2, 0);
		assertTrue(gamma.isIgnoredByEvents());
		assertEquals("0.75", pooled(frame));

		// Included with Constant 1.0: half a patient with and half without events in each cell.
		Gui.onEdt(() -> Gui.all(ma, JCheckBox.class).get(0).doClick());
		assertTrue(!gamma.isIgnoredByEvents());
		assertEquals(0.5, gamma.getIntervention_event(), 1e-12);
		assertEquals(0.5, gamma.getControl_event(), 1e-12);

		// Reciprocal splits the value by arm size 30:10, ratio 3: 3/4 and 1/4.
		Gui.onEdt(() -> choose(ma, MetaAnalysis.ZERO_RECIPROCAL));
		assertEquals(0.75, gamma.getIntervention_event(), 1e-12);
		assertEquals(0.25, gamma.getControl_event(), 1e-12);
		Gui.onEdt(() -> choose(ma, 0.01));
		assertEquals(0.0075, gamma.getIntervention_event(), 1e-12);
		assertEquals(0.0025, gamma.getControl_event(), 1e-12);
	}

	@Test
	public void job13_conventionalLevelsAndAlphaSpendingAdjustedInterval() throws Exception {
		MetaAnalysis m = twoTrials();
		SequentialBoundaryDich b = new SequentialBoundaryDich("OBF", 103, 5.0, 20.0, 204, 8.0, 10.0, 20.0, 302, 401,
				0.0, 501, m);
		b.setInformationSizeType(602, 800); // looks at 200/800 and 400/800 patients
		b.setTrials(m.getTrialArray());
		m.addBoundary(b);
		JFrame frame = open(m, tmp.getRoot());
		final Container ma = tab(frame, "Meta-analysis");
		// MH standard error of ln RR: P = 6.5 + 8, R = 5 + 10, S = 10 + 10, SE = sqrt(14.5 / 300)
		// = 0.2198. 95%: exp(ln 0.75 -+ 1.96 * 0.2198) = 0.49 to 1.15; 99% (z 2.576): 0.43 to 1.32.
		assertEquals("Conventional 95% CI 0.49 to 1.15", label(ma, "Conventional 95% CI"));
		Gui.onEdt(() -> choose(ma, ConfidenceInterval.CI_990));
		assertEquals("Conventional 99% CI 0.43 to 1.32", label(ma, "Conventional 99%"));

		Gui.whenShown("Select Alpha-spending boundary for Confidence intervals", d -> {
			Gui.all(d, JList.class).get(0).setSelectedIndex(0);
			Gui.button(d, "Select").doClick();
		});
		Gui.onEdt(() -> {
			Gui.button(ma, "\u03b1-spending adjusted CI ").doClick();
			Gui.button(ma, "Select").doClick();
		});
		// The O'Brien-Fleming boundary (two-sided 5%) at t = 0.25 and 0.5 reaches 2.963 at the last
		// look: exp(ln 0.75 -+ 2.963 * 0.2198) = 0.39 to 1.44.
		assertEquals("\u03b1-spending adjusted CI 0.39 to 1.44", label(ma, "\u03b1-spending adjusted CI "));
		assertEquals("OBF", after(ma, "Using:"));
	}

	/** Issue 34: with the adjusted interval ticked and no boundary chosen, a model change still refreshes the summary. */
	@Test
	public void job13_adjustedTickedWithNoBoundaryLeavesModelChangesWorking() throws Exception {
		JFrame frame = open(twoTrials(), tmp.getRoot());
		final Container ma = tab(frame, "Meta-analysis");
		Gui.onEdt(() -> {
			Gui.button(ma, "\u03b1-spending adjusted CI ").doClick();
			choose(ma, MetaAnalysis.EffectModel.RandomDL);
		});
		assertEquals("0.73", pooled(frame));
		assertEquals("no \u03b1-spending boundary selected", label(ma, "no \u03b1-spending"));
	}

	/** Issue 21.19: with Q not above the trial count, SE(ln H) = sqrt(1 / (2 (k - 2)) (1 - 1 / (3 (k - 2)^2))). */
	@Test
	public void job11_inconsistencyIntervalWithQNotAboveTheTrialCount() throws Exception {
		MetaAnalysis m = twoTrials();
		m.addTrial(new DichotomousTrial(2003, "Gamma", 10, 100, 10, 100, false, ""));
		JFrame frame = open(m, tmp.getRoot());
		final Container ma = tab(frame, "Meta-analysis");
		// Q = 2.59 (I2 = 23%) is below k = 3: SE = sqrt(1/2 (1 - 1/3)) = 0.5774, and the upper bound
		// of h = 1 / (1 - I2) = 1.295 is exp(ln 1.295 + 1.965 * 0.5774) = 4.03: I2 (4.03 - 1) / 4.03 =
		// 0.75 (sqrt(1/2) (1 - 1/3) = 0.4714 gave 0.70).
		assertEquals("2.6", after(ma, "Heterogeneity (Q):"));
		String interval = null;
		for (JLabel l : Gui.all(ma, JLabel.class)) if (l.getText() != null && l.getText().startsWith("Conventional 95% CI")) interval = l.getText();
		assertEquals("Conventional 95% CI 0.00 to 0.75", interval);
	}

	@Test
	public void job11_riskDifferenceFixedIntervalUsesTheMantelHaenszelError() throws Exception {
		JFrame frame = open(twoTrials(), tmp.getRoot());
		final Container ma = tab(frame, "Meta-analysis");
		Gui.onEdt(() -> choose(ma, EffectMeasure.RiskDifference));
		// MH weights 50 each, RD -0.05; var = sum(w^2 (p1 q1/n1 + p2 q2/n2)) / (sum w)^2 =
		// 2500 (0.0025 + 0.0032) / 10000 = 0.001425, SE 0.03775: -0.05 -+ 1.96 * 0.03775 = -0.12
		// to 0.02 (sqrt(1 / 100) = 0.1 gave -0.25 to 0.15).
		assertEquals("Conventional 95% CI -0.12 to 0.02", label(ma, "Conventional 95% CI"));
	}

	/** Issue 21.17: a level chosen in the combo box reaches the listener once. */
	@Test
	public void job13_levelChosenInTheComboBoxIsHeardOnce() throws Exception {
		MetaAnalysis m = twoTrials();
		List<String> heard = new ArrayList<>();
		Gui.onEdt(() -> choose(new ConfidenceIntervalsPanel(new JFrame(), e -> heard.add(e.getActionCommand()), m),
				ConfidenceInterval.CI_990));
		assertEquals(List.of("ConfidenceIntervalsPanel.conventionalIntervals"), heard);
	}

	/** Issue 21.42: the adjusted interval leaves out a look of too little information use, as Perform calculations does. */
	@Test
	public void job13_adjustedIntervalLeavesOutLooksOfLowInformationUse() throws Exception {
		MetaAnalysis m = twoTrials();
		m.addTrial(new DichotomousTrial(2003, "Gamma", 1, 5, 2, 5, false, ""));
		SequentialBoundaryDich b = new SequentialBoundaryDich("OBF", 103, 5.0, 20.0, 204, 8.0, 10.0, 20.0, 302, 401,
				0.0, 501, m);
		b.setInformationSizeType(602, 1200);
		b.setTrials(m.getTrialArray());
		m.addBoundary(b);
		m.setConfidenceInterval(ConfidenceInterval.CI_ALPHASPENDING_ADJUSTED);
		m.setConfidenceIntervalAlphaSpendingBoundary(b);
		JFrame frame = open(m, tmp.getRoot());
		final Container ma = tab(frame, "Meta-analysis");
		// Looks at 200 and 400 of 1200 patients; Gamma's 10 more add under 1% (t = 0.3417) and are
		// left out, so the boundary's last look is at t = 1/3 with 3.7106 (3.7232 at Gamma's look gave
		// 0.3315 to 1.6436).
		Gui.onEdt(() -> choose(ma, 4));
		assertEquals("\u03b1-spending adjusted CI 0.3324 to 1.6392", label(ma, "\u03b1-spending adjusted CI "));
	}

	@Test
	public void job13_adjustedIntervalFollowsAModelChange() throws Exception {
		MetaAnalysis m = twoTrials();
		m.setMetaAnalysisModel(MetaAnalysis.EffectModel.RandomDL);
		SequentialBoundaryDich b = new SequentialBoundaryDich("OBF", 103, 5.0, 20.0, 204, 10.0, 20.0, 50.0, 302, 401,
				0.0, 501, m);
		b.setTrials(m.getTrialArray());
		m.addBoundary(b);
		m.setConfidenceInterval(ConfidenceInterval.CI_ALPHASPENDING_ADJUSTED);
		m.setConfidenceIntervalAlphaSpendingBoundary(b);
		JFrame frame = open(m, tmp.getRoot());
		final Container ma = tab(frame, "Meta-analysis");
		Gui.onEdt(() -> choose(ma, MetaAnalysis.EffectModel.RandomSJ));
		// Information size 4 (1.96 + 0.8416)^2 0.15 0.85 / 0.1^2 = 401 (rounded up) / (1 - D2).
		// SJ: tau0 = 0.1201, tau = 0.1282, weights 1/(0.13 + tau) + 1/(0.08 + tau) = 3.873 + 4.804
		// = 8.677, D2 = 1 - 8.677 / 20.19 = 0.570, looks at 200 and 400 of 933.2 patients (DL's
		// D2 0.585: of 966.9). The boundary's recursion gives 3.231 at t = 0.2143, 0.4286
		// (3.295 at DL's 0.2069, 0.4137). ln RR = 3.873 ln 0.5 / 8.677 = -0.3094, SE
		// 1 / sqrt(8.677) = 0.3395: exp(-0.3094 -+ 3.231 * 0.3395) = 0.25 to 2.20 (DL's 3.295 gave
		// 0.24 to 2.25).
		assertEquals("\u03b1-spending adjusted CI 0.25 to 2.20", label(ma, "\u03b1-spending adjusted CI "));
	}

	@Test
	public void job11_hybridModelsWeighTheLowBiasTrialByItsVariance() throws Exception {
		for (MetaAnalysis.EffectModel model : new MetaAnalysis.EffectModel[] { MetaAnalysis.EffectModel.HybridDL,
				MetaAnalysis.EffectModel.HybridBT }) {
			// twoTrials in a file of the hybrid model, which the tab does not offer
			MetaAnalysis m = new MetaAnalysis("MA", "Control", "Treated", 1, 1, model, EffectMeasure.RelativeRisk,
					ConfidenceInterval.CI_950, null, "");
			for (TrialInterface t : twoTrials().getFullTrialArray()) m.addTrial(t);
			JFrame frame = open(m, tmp.getRoot());
			DichotomousTrial alpha = (DichotomousTrial) Gui.all(tab(frame, "Trials"), JTable.class).get(0).getValueAt(0, 0);
			// Both keep Alpha, the low risk of bias trial, at 1/var = 1/0.13, not at its
			// Mantel-Haenszel weight 20 * 100 / 200 = 10. Opening either file ran into a stack
			// overflow.
			assertEquals(1 / 0.13, alpha.getTrialWeight(), 1e-9);
			// DL: tau from Beta, weights 1/var 7.692 and 12.5, sum 20.19; tau = (Q - 1) / (12.5 -
			// 12.5^2 / 20.19) = 1.2991 / 4.762 = 0.2728, Beta 1/(0.08 + tau) = 2.834:
			// exp(7.692 ln 0.5 / 10.53) = 0.60.
			if (model == MetaAnalysis.EffectModel.HybridDL) assertEquals("0.6", pooled(frame));
			Gui.closeAll();
		}
	}

	@Test
	public void job11_riskDifferenceWithATrialOfNoEventsAgainstOnlyEvents() throws Exception {
		MetaAnalysis m = twoTrials();
		m.addTrial(new DichotomousTrial(2003, "Gamma", 0, 10, 10, 10, false, ""));
		JFrame frame = open(m, tmp.getRoot());
		final Container ma = tab(frame, "Meta-analysis");
		// Fixed RD, weights n1*n2/N 50, 50 and 5: (50 * -0.1 + 5 * -1) / 105 = -0.095. Gamma's
		// standard error from its raw counts is 0; with Constant 1.0 (0.5 per cell) it is
		// sqrt(2 * 0.5 * 10.5 / 11^3) = 0.0888, where it recursed until the stack overflowed.
		Gui.onEdt(() -> choose(ma, EffectMeasure.RiskDifference));
		assertEquals("-0.1", pooled(frame));
		DichotomousTrial gamma = (DichotomousTrial) Gui.all(tab(frame, "Trials"), JTable.class).get(0).getValueAt(2, 0);
		assertEquals(Math.sqrt(10.5 / 1331), gamma.getStandardError(), 1e-12);
	}
}
