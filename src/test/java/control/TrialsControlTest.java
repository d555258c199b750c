/*
 * Tests the Trials tab (adding, editing, deleting and ignoring trials) in a main window opened the
 * way the program opens a file. It also supplies the helpers that MetaAnalysisControlTest reuses:
 * twoTrials builds the data, open saves it and loads it through File > Open, and tab, after and
 * pooled read values from the window. Expected pooled values are Mantel-Haenszel relative risks
 * worked out by hand. The static current file and all windows are cleared after each test.
 */
package control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.DichotomousTrial;
import data.MetaAnalysis;
import data.TrialInterface.EffectMeasure;

import io.NewIO;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import panels.metaanalysis.ConfidenceIntervalsPanel.ConfidenceInterval;
import testutil.Gui;

/**
 * Jobs 8-10 in the main window: the analysis is saved, then opened with File > Open, so the tabs
 * are joined to MainControl as the program joins them.
 */
public class TrialsControlTest {

	/**
	 * Holds the file that open saves and loads again.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Without this limit, a modal dialog nobody answers would block the test indefinitely.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(30); // a modal dialog left open fails the test

	/** Relative risk, fixed effect; Alpha 10/100 vs 20/100 (low bias risk), Beta 20/100 vs 20/100. */
	public static MetaAnalysis twoTrials() throws Exception {
		// Fixed effect with relative risk: the Mantel-Haenszel pool is (10*100/200 + 20*100/200) /
		// (20*100/200 + 20*100/200) = (5 + 10) / (10 + 10) = 0.75, the baseline most checks start
		// from.
		MetaAnalysis m = new MetaAnalysis("MA", "Control", "Treated", 1, 1, MetaAnalysis.EffectModel.Fixed,
				EffectMeasure.RelativeRisk, ConfidenceInterval.CI_950, null, "");
		// The true flag marks Alpha as the low bias risk trial.
		m.addTrial(new DichotomousTrial(2001, "Alpha", 10, 100, 20, 100, true, ""));
		m.addTrial(new DichotomousTrial(2002, "Beta", 20, 100, 20, 100, false, ""));
		return m;
	}

	/** Saves the analysis, opens it through File > Open of a new main window and returns the window. */
	public static JFrame open(MetaAnalysis m, File dir) throws Exception {
		// The name is fixed, so a second call with the same directory overwrites the file.
		final File f = new File(dir, "ma.TSA");
		NewIO.saveMetaAnalysis(f, m, true);
		Gui.choose("Open", f);
		// The Open action goes straight to a new MainControl, which loads the file the chooser was
		// set to return.
		Gui.onEdt(() -> new MainControl().actionPerformed(new ActionEvent(f, 0, "Menu.File.Open")));
		for (Frame fr : Frame.getFrames()) {
			// The first showing frame with this title is taken, which relies on earlier windows
			// having been closed by closeWindows.
			if (fr.isShowing() && fr.getTitle().startsWith("Trial Sequential Analysis")) return (JFrame) fr;
		}
		throw new AssertionError("no main window");
	}

	public static Container tab(JFrame frame, String title) {
		JTabbedPane tabs = Gui.all(frame.getContentPane(), JTabbedPane.class).get(0);
		// If no tab has this title, indexOfTab gives -1 and getComponentAt throws.
		return (Container) tabs.getComponentAt(tabs.indexOfTab(title));
	}

	/** The text of the label that follows the label with this caption (a value in the summary). */
	public static String after(Container c, String caption) {
		List<JLabel> labels = Gui.all(c, JLabel.class);
		for (int i = 0; i < labels.size() - 1; i++) {
			// Labels are paired in the order Gui.all returns them; the caption must match exactly,
			// and the last label is never checked because nothing follows it.
			if (caption.equals(labels.get(i).getText())) return labels.get(i + 1).getText();
		}
		throw new AssertionError("No label " + caption);
	}

	public static String pooled(JFrame frame) {
		return after(tab(frame, "Meta-analysis"), "Pooled effect:");
	}

	@After
	public void closeWindows() {
		MainControl.currentMetaAnalysisFile = null;
		Gui.closeAll();
	}

	/** Fills study, year, events and totals of the trial input panel. */
	private static void enter(Container trials, String... values) {
		List<JTextField> fields = Gui.all(trials, JTextField.class);
		// Field order is study, year, intervention events, intervention total, control events,
		// control total, as the validation messages and the edit test rely on.
		for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
	}

	@Test
	public void job8_addTrialThenDuplicateAndInvalidOnesAreRefused() throws Exception {
		final JFrame frame = open(twoTrials(), tmp.getRoot());
		final Container trials = tab(frame, "Trials");
		final JTable table = Gui.all(trials, JTable.class).get(0);
		// Gamma 10/100 vs 10/100 adds R = 5, S = 5 to the Mantel-Haenszel sums 15 and 20: 20/25 = 0.8.
		Gui.onEdt(() -> {
			enter(trials, "Gamma", "2003", "10", "100", "10", "100");
			Gui.button(trials, "Add Trial").doClick();
		});
		// One more row, and the pool moves from 0.75 to 0.8.
		assertEquals(3, table.getRowCount());
		assertEquals("(2003)Gamma", table.getValueAt(2, 0).toString());
		assertEquals("0.8", pooled(frame));

		// "(2003)gamma" is the same trial; the entered values stay for correction.
		Gui.click("Cannot add Trial", "OK");
		Gui.onEdt(() -> {
			enter(trials, "gamma", "2003", "1", "10", "1", "10");
			Gui.button(trials, "Add Trial").doClick();
		});
		assertEquals(3, table.getRowCount());
		// The refused values remain in the fields.
		assertEquals("gamma", Gui.all(trials, JTextField.class).get(0).getText());

		AtomicReference<String> message = Gui.answer("Validation Failed", "OK");
		Gui.onEdt(() -> {
			// Both faults are reported together on separate lines: "20o4" is not an integer, and
			// 11 events exceed a total of 10.
			enter(trials, "Delta", "20o4", "11", "10", "1", "10");
			Gui.button(trials, "Add Trial").doClick();
		});
		assertEquals("Year has to be an integer\nIntervention Total outnumbered by Intervention Event", message.get());
		assertEquals(3, table.getRowCount());
	}

	@Test
	public void job9_editByDoubleClickThenDeleteAfterConfirmation() throws Exception {
		final JFrame frame = open(twoTrials(), tmp.getRoot());
		final Container trials = tab(frame, "Trials");
		final JTable table = Gui.all(trials, JTable.class).get(0);
		Gui.onEdt(() -> {
			table.setRowSelectionInterval(1, 1);
			// A MOUSE_CLICKED event with a click count of 2 acts as the double-click; the row is
			// selected first so the double-click applies to Beta.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 5, 2, false, MouseEvent.BUTTON1));
		});
		List<JTextField> fields = Gui.all(trials, JTextField.class);
		assertEquals("Beta", fields.get(0).getText());
		assertEquals("20", fields.get(4).getText());
		// Beta's control events 20 -> 25: S = 10 + 25*100/200 = 22.5, pooled RR = 15/22.5 = 0.67.
		Gui.onEdt(() -> {
			fields.get(4).setText("25");
			Gui.button(trials, "Edit Trial").doClick();
		});
		// The raw value kept by the trial is the number entered.
		assertEquals(25.0, ((DichotomousTrial) table.getValueAt(1, 0)).getRawControl_event(), 0);
		assertEquals("0.67", pooled(frame));

		// Answering No keeps both rows; the same steps answered Yes below remove Beta.
		Gui.click("Please Confirm Deletion", "No");
		Gui.onEdt(() -> { table.setRowSelectionInterval(1, 1); Gui.button(trials, "Delete Selected").doClick(); });
		assertEquals(2, table.getRowCount());
		Gui.click("Please Confirm Deletion", "Yes");
		Gui.onEdt(() -> { table.setRowSelectionInterval(1, 1); Gui.button(trials, "Delete Selected").doClick(); });
		assertEquals(1, table.getRowCount());
		// Alpha alone: 0.1 / 0.2.
		assertEquals("0.5", pooled(frame));
	}

	@Test
	public void job10_ignoreByCheckBoxByBiasRiskAllAndNone() throws Exception {
		final JFrame frame = open(twoTrials(), tmp.getRoot());
		final Container trials = tab(frame, "Trials");
		final JTable table = Gui.all(trials, JTable.class).get(0);
		// Column 2 is the ignore box for a row, and column 3 shows why the trial is out.
		Gui.onEdt(() -> table.setValueAt(Boolean.TRUE, 1, 2));
		assertTrue(table.getValueAt(1, 3).toString().contains("Trial ignored by user"));
		assertEquals("0.5", pooled(frame)); // Alpha alone

		// None clears every ignore box, restoring both trials.
		Gui.onEdt(() -> Gui.button(trials, "None").doClick());
		assertEquals("0.75", pooled(frame)); // MH: (5 + 10) / (10 + 10)
		// Afterwards Alpha, the trial flagged low bias risk, has its ignore box set and Beta is
		// pooled alone: 0.2 / 0.2 = 1.0.
		Gui.onEdt(() -> Gui.button(trials, "Low Bias Risk trials").doClick());
		assertEquals(true, table.getValueAt(0, 2));
		assertEquals(false, table.getValueAt(1, 2));
		assertEquals("1.0", pooled(frame)); // Beta alone
		// All sets the ignore box on every row.
		Gui.onEdt(() -> Gui.button(trials, "All").doClick());
		assertTrue((Boolean) table.getValueAt(0, 2) && (Boolean) table.getValueAt(1, 2));
	}
}
