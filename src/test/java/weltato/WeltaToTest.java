/*
 * Drives the review-export converter window through Swing as a user would. Each test opens it from
 * MainControl, loads a sample CSV, ticks tree rows with synthetic mouse presses and presses the
 * converter's buttons. Every dialog that an action opens is answered by a Gui handler registered
 * before that action. Results are copied into arrays or an AtomicReference inside the handlers and
 * asserted after the converter has closed. Saved files go into a JUnit temporary folder and are
 * read back with NewIO to check trial type, group label, risk of bias and trial counts.
 */
package weltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import control.MainControl;
import data.MetaAnalysis;
import io.NewIO;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Gui;
import weltato.panels.NamingInfoPanel;
import weltato.panels.tree.MyDefaultMutableTreeNode;
import weltato.panels.tree.TreeStructure;

/** Tools > Convert review export: open, tree, trials overview, convert, as the user does. */
public class WeltaToTest {

	/**
	 * A relative path, resolved against the working directory, so the tests expect to run from a
	 * folder that has shared/samples as a sibling.
	 */
	private static final File SAMPLES = new File("../shared/samples");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit runs this after every test, even one that threw, so windows left open do not reach the
	 * next test.
	 */
	@After
	public void tearDown() {
		Gui.closeAll();
	}

	/** Opens the converter from MainControl, runs the steps in it, closes it; failures are rethrown. */
	private static void inConverter(final Consumer<WeltaTo> steps) {
		// An array because a lambda cannot assign a captured local; it carries a failure from the
		// dialog handler back to the caller.
		final Throwable[] failure = new Throwable[1];
		Gui.whenShown("RM5 Converter", d -> {
			// Throwable is caught so that an AssertionError, which is an Error, is kept too and
			// the dialog below is still disposed.
			try {
				steps.accept((WeltaTo) d);
			} catch (Throwable e) {
				failure[0] = e;
			}
			// Runs whether or not the steps failed, so the converter never stays open.
			d.dispose();
		});
		// The handler registered above runs the steps once MainControl, given this action command,
		// shows the dialog titled "RM5 Converter".
		Gui.onEdt(() -> new MainControl().actionPerformed(new ActionEvent(new Object(), 0, "WeltaTo.WeltaTo")));
		// Errors are rethrown as they are, so JUnit still reports an assertion failure. Any other
		// throwable is wrapped, since the method declares no checked exceptions.
		if (failure[0] instanceof Error) throw (Error) failure[0];
		if (failure[0] != null) throw new RuntimeException(failure[0]);
	}

	/** File > Open of the converter, choosing this CSV. */
	private static void open(WeltaTo w, String csv) {
		// Registered before the click so that the chooser opened by the menu item is answered with
		// this file.
		Gui.choose("Open", new File(SAMPLES, csv));
		// The first item of the first menu, File > Open.
		w.getJMenuBar().getMenu(0).getItem(0).doClick();
	}

	/** Convert of the checked nodes; the names dialog, when shown, is handed to the steps. */
	private static void convert(WeltaTo w, Consumer<JDialog> steps) {
		// Registered before the click because Convert is what shows the names dialog.
		Gui.whenShown("Names of the analyses", steps);
		Gui.button(w, "Convert to TSA file(s)").doClick();
	}

	/** A mouse press on the check box of this row of the tree. */
	private static void check(TreeStructure tree, int row) {
		Rectangle r = tree.getRowBounds(row);
		// A single press with no modifiers, 5 pixels inside the row's top-left corner, where the
		// check box is drawn. Taking the point from getRowBounds keeps it on the row whatever the
		// layout.
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 5, r.y + 5, 1, false));
	}

	@Test
	public void openShowsTreeWithCheckBoxesAndBadRowGivesLoaderMessage() {
		// The loader's message is answered with OK and its text is kept, to be checked once the
		// converter has closed.
		AtomicReference<String> message = Gui.answer("Cannot process trials", "OK");
		inConverter(w -> {
			open(w, "review_export_bad.csv");
			// A file with a bad row builds no tree at all.
			assertTrue(Gui.all(w, TreeStructure.class).isEmpty());

			open(w, "review_export.csv");
			TreeStructure tree = Gui.all(w, TreeStructure.class).get(0);
			MyDefaultMutableTreeNode root = (MyDefaultMutableTreeNode) tree.getModel().getRoot();
			assertEquals(2, root.getChildCount());
			MyDefaultMutableTreeNode comparison2 = (MyDefaultMutableTreeNode) root.getChildAt(1);
			// a quoted name keeps its comma
			assertTrue(comparison2.toString().contains("Drug A, high dose versus low dose"));
			MyDefaultMutableTreeNode outcome = (MyDefaultMutableTreeNode) comparison2.getChildAt(0);
			// The last of the three children is the subgroup Children.
			assertEquals(3, outcome.getChildCount());
			assertTrue(((MyDefaultMutableTreeNode) outcome.getChildAt(0)).getUserObject() instanceof TreeStructure.Unique);
			assertTrue(outcome.getChildAt(2).toString().contains("Children"));

			check(tree, 2); // rows: root, comparison 1, comparison 2
			// preorderEnumeration includes comparison2 itself, so the ticked node and all its
			// descendants must be selected. The sibling and the root stay unselected, so ticking
			// does not spread upward.
			for (Object node : Collections.list(comparison2.preorderEnumeration())) {
				assertTrue(node.toString(), ((MyDefaultMutableTreeNode) node).isSelected());
			}
			assertFalse(((MyDefaultMutableTreeNode) root.getChildAt(0)).isSelected());
			assertFalse(root.isSelected());
		});
		assertTrue(message.get(), message.get().contains("Jones 2004: 'Events 2' could not be parsed to a double value. Value found: 'n/a'"));
	}

	@Test
	public void riskOfBiasSetInOverviewReachesConvertedFiles() throws Exception {
		final File parent = tmp.newFolder("out");
		final int[] counts = new int[2];
		inConverter(w -> {
			open(w, "review_export.csv");
			// Row 0 is the root, so every comparison is ticked.
			check(Gui.all(w, TreeStructure.class).get(0), 0); // all comparisons

			Gui.whenShown("Trials overview", d -> {
				JTable table = Gui.all(d, JTable.class).get(0);
				counts[0] = table.getRowCount();
				for (int row = 0; row < table.getRowCount(); row++) {
					// Smith 1999 has a dichotomous and a continuous outcome, shown once
					if (table.getValueAt(row, 0).equals("(1999)Smith 1999") || table.getValueAt(row, 0).equals("(2004)Jones 2004")) {
						// Column 3 is the low-risk-of-bias flag. The file checks below show Jones
						// and Smith low risk, while the unticked Lee and Brown are not.
						table.setValueAt(Boolean.TRUE, row, 3);
					}
				}
				Gui.button(d, "Close").doClick();
			});
			Gui.button(w, "Trials overview").doClick();

			// Inside the handler, the chooser answer and the OK for "Files saved" are registered
			// before Save is pressed.
			Gui.whenShown("Names of the analyses", d -> {
				counts[1] = Gui.all(d, NamingInfoPanel.class).size();
				Gui.choose("Save", parent);
				Gui.click("Files saved", "OK");
				Gui.button(d, "Save").doClick();
			});
			Gui.button(w, "Convert to TSA file(s)").doClick();
		});
		// Seven distinct trials in the overview.
		assertEquals(7, counts[0]);
		assertEquals(5, counts[1]);

		// Files are saved into a subfolder of the chosen folder, named after the CSV without its
		// extension.
		File folder = new File(parent, "review_export");
		// One file for each of the five analyses offered in the names dialog.
		assertEquals(5, folder.list().length);
		MetaAnalysis mortality = NewIO.loadMetaAnalysis(new File(folder, "All-cause mortality.TSA"));
		assertEquals(1, mortality.getTrialType());
		assertEquals("Drug A", mortality.getMetaAnalysisGroup1());
		assertTrue(mortality.getTrialByIdentifier("(2004)Jones 2004").isLowRiskBias());
		assertTrue(mortality.getTrialByIdentifier("(1999)Smith 1999").isLowRiskBias());
		assertFalse(mortality.getTrialByIdentifier("(2010)Lee 2010").isLowRiskBias());
		MetaAnalysis pressure = NewIO.loadMetaAnalysis(new File(folder, "Systolic blood pressure (mmHg).TSA"));
		assertEquals(2, pressure.getTrialType());
		// Smith was ticked once in the overview, and the flag reaches both its dichotomous and its
		// continuous outcome.
		assertTrue(pressure.getTrialByIdentifier("(1999)Smith 1999").isLowRiskBias());
		assertFalse(pressure.getTrialByIdentifier("(2007)Brown 2007").isLowRiskBias());
		// the combined subgroups and each subgroup
		assertEquals(3, NewIO.loadMetaAnalysis(new File(folder, "Serious adverse events.TSA")).getTrialCount());
		assertEquals(2, NewIO.loadMetaAnalysis(new File(folder, "Serious adverse events - Adults.TSA")).getTrialCount());
		assertEquals(1, NewIO.loadMetaAnalysis(new File(folder, "Serious adverse events - Children.TSA")).getTrialCount());
	}

	@Test
	public void convertAgainOffersTheSameAnalyses() {
		final int[] counts = new int[2];
		inConverter(w -> {
			open(w, "review_export.csv");
			check(Gui.all(w, TreeStructure.class).get(0), 2); // the comparison with subgroups
			for (int i = 0; i < 2; i++) {
				// A final copy of the loop index, which the lambda can capture.
				final int n = i;
				Gui.whenShown("Names of the analyses", d -> {
					counts[n] = Gui.all(d, NamingInfoPanel.class).size();
					d.dispose();
				});
				Gui.button(w, "Convert to TSA file(s)").doClick();
			}
		});
		// the combined subgroups, Adults, Children
		assertEquals(3, counts[0]);
		// A second conversion of the same selection offers the same three analyses, so nothing
		// from the first run builds up.
		assertEquals(3, counts[1]);
	}

	@Test
	public void combinedSubgroupsLeaveOutASubgroupWithoutTrials() throws Exception {
		// the sample without its last row: the subgroup Children has no trials
		List<String> lines = Files.readAllLines(new File(SAMPLES, "review_export.csv").toPath());
		final File csv = tmp.newFile("review_export.csv");
		// All lines but the last are written to a copy that keeps the sample's file name.
		Files.write(csv.toPath(), lines.subList(0, lines.size() - 1));
		final int[] count = new int[1];
		inConverter(w -> {
			// Opened directly rather than through open(), which resolves names under SAMPLES.
			Gui.choose("Open", csv);
			w.getJMenuBar().getMenu(0).getItem(0).doClick();
			check(Gui.all(w, TreeStructure.class).get(0), 2);
			convert(w, d -> {
				count[0] = Gui.all(d, NamingInfoPanel.class).size();
				d.dispose();
			});
		});
		// the combined subgroups, Adults
		assertEquals(2, count[0]);
	}

	@Test
	public void namesKeepAnEmptyLabelInErrorAndAFileAlreadySaved() throws Exception {
		final File parent = tmp.newFolder("out");
		final boolean[] states = new boolean[2];
		inConverter(w -> {
			open(w, "review_export.csv");
			check(Gui.all(w, TreeStructure.class).get(0), 2); // the combined subgroups, Adults, Children
			convert(w, d -> {
				List<NamingInfoPanel> panels = Gui.all(d, NamingInfoPanel.class);
				// In each panel, text field 0 is the group label and field 2 the outcome.
				List<JTextField> first = Gui.all(panels.get(0), JTextField.class);
				String label = first.get(0).getText();
				String outcome = first.get(2).getText();
				// an emptied group label stays in error while another field is typed in
				first.get(0).setText("");
				first.get(2).setText(outcome + " x");
				// Save is disabled while the emptied label is in error.
				states[0] = Gui.button(d, "Save").isEnabled();
				// Both fields are restored so that the save below can go ahead.
				first.get(0).setText(label);
				first.get(2).setText(outcome);

				// Children renamed Adults: the name of a file just saved is refused on Retry
				Gui.all(panels.get(2), JTextField.class).get(3).setText("Adults");
				Gui.button(panels.get(2), "Apply changes").doClick();
				Gui.choose("Save", parent);
				// The "File name" dialog appears on the clash. Retry is refused and leaves it
				// visible, and Skip moves on without saving Children.
				Gui.whenShown("File name", f -> {
					Gui.button(f, "Retry").doClick();
					states[1] = f.isVisible();
					Gui.button(f, "Skip").doClick();
				});
				Gui.click("Files saved", "OK");
				Gui.button(d, "Save").doClick();
			});
		});
		assertFalse(states[0]);
		assertTrue(states[1]);
		File adults = new File(parent, "review_export/Serious adverse events - Adults.TSA");
		// Two trials means the file is still the Adults analysis, not overwritten by Children's
		// single trial.
		assertEquals(2, NewIO.loadMetaAnalysis(adults).getTrialCount());
	}
}
