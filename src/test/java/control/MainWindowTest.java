/*
 * Drives the main window through its menus as a user would: each test starts a fresh MainControl,
 * finds the frame it opened, clicks menu items by their text and answers the dialogs they open
 * with handlers set up before the click. Checks read what the window shows (labels, first table
 * columns, combo box selections, the info panel) and the static
 * MainControl.currentMetaAnalysisFile, which outlives each test and is reset after it. Exit
 * answered Yes ends the process, so that case runs in a child JVM started through main.
 */
package control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import data.MetaAnalysis;
import io.NewIO;
import panels.info.InfoPanel;
import panels.metaanalysis.PreMetaAnalysisOverviewPanel;
import testutil.Gui;

/** Jobs 1-7: the main window and its File and Help menus, as a user drives them. */
public class MainWindowTest {

	/**
	 * Gives each test a fresh directory for the files it saves and opens, removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The main window opened in start; it stays null if no new JFrame appeared, and then every
	 * test fails on first use.
	 */
	private JFrame frame;

	@Before
	public void start() {
		// Windows that already exist are recorded so the frame MainControl opens can be told apart
		// from windows left by earlier tests.
		final Set<Window> before = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		// Built on the event thread, as Swing requires; the constructor must show the frame, since
		// start looks for it right afterwards.
		Gui.onEdt(() -> new MainControl());
		for (Window w : Window.getWindows()) {
			// If several new frames appear, the last one in Window.getWindows order is kept.
			if (w instanceof JFrame && !before.contains(w)) frame = (JFrame) w;
		}
	}

	@After
	public void stop() {
		// Disposal also happens on the event thread.
		Gui.onEdt(() -> frame.dispose());
		// The current file is static and outlives the window, so it is cleared to keep one test's
		// open or save from leaking into the next.
		MainControl.currentMetaAnalysisFile = null;
	}

	/** Clicks the menu item with this text, as the user does. */
	private void menu(String text) {
		// Only the direct items of each top-level menu are searched, and the first item whose text
		// matches exactly is clicked.
		for (JMenuItem item : items()) {
			if (text.equals(item.getText())) {
				// A modal dialog opened by this click holds doClick until the dialog closes, so
				// any handler for it must be registered before menu is called.
				Gui.onEdt(() -> item.doClick());
				return;
			}
		}
		fail("No menu item " + text);
	}

	private List<JMenuItem> items() {
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		JMenuBar bar = frame.getJMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++) {
			JMenu menu = bar.getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++) {
				// getItem returns null for separators, which are skipped.
				if (menu.getItem(i) != null) items.add(menu.getItem(i));
			}
		}
		return items;
	}

	/** File > New meta-analysis with this name and group labels. */
	private void create(String... nameAndGroups) {
		// Registered before the menu click because the dialog is modal. Text fields are filled in
		// order (name, then the group labels), and any left without a value keep their contents.
		Gui.whenShown("New Meta-analysis", d -> {
			List<JTextField> fields = Gui.all(d, JTextField.class);
			for (int i = 0; i < nameAndGroups.length; i++) fields.get(i).setText(nameAndGroups[i]);
			Gui.button(d, "Create").doClick();
		});
		menu("New Meta-analysis");
	}

	private String info() {
		// Text of the first label in the first InfoPanel, where actions report their outcome.
		return Gui.all(Gui.all(frame, InfoPanel.class).get(0), JLabel.class).get(0).getText();
	}

	/** The labels, the first column of each table and the choices of each combo box shown. */
	private String shown() {
		StringBuilder b = new StringBuilder();
		// A label with no text is appended as "null".
		for (JLabel l : Gui.all(frame, JLabel.class)) b.append(l.getText()).append('\n');
		for (JTable t : Gui.all(frame, JTable.class)) {
			for (int r = 0; r < t.getRowCount(); r++) b.append(t.getValueAt(r, 0)).append('\n');
		}
		// Only the selected item of each combo box is added.
		for (JComboBox<?> c : Gui.all(frame, JComboBox.class)) b.append(c.getSelectedItem()).append('\n');
		return b.toString();
	}

	@Test
	public void startShowsMenusAndNoAnalysis() {
		assertTrue(frame.isShowing());
		assertTrue(frame.getTitle().contains(MainControl.version));
		JMenuBar bar = frame.getJMenuBar();
		// Menus are read by position, so the check also fixes their order.
		assertEquals("File Tools Help", bar.getMenu(0).getText() + " " + bar.getMenu(1).getText() + " " + bar.getMenu(2).getText());
		// With no analysis loaded, the content pane holds exactly one overview panel.
		assertEquals(1, Gui.all(frame.getContentPane(), PreMetaAnalysisOverviewPanel.class).size());
		assertTrue(shown().contains("No Meta-analysis Defined"));
	}

	@Test
	public void newMetaAnalysisIsValidatedThenShownInTabs() {
		// Set up before the click; after the menu call the reference holds the text of the
		// Validation Failed dialog, which is answered OK.
		AtomicReference<String> refused = Gui.answer("Validation Failed", "OK");
		Gui.whenShown("New Meta-analysis", d -> {
			List<JTextField> fields = Gui.all(d, JTextField.class);
			// "A" and "a" differ only in case, yet the message below must still report the labels
			// as the same.
			fields.get(1).setText("A");
			fields.get(2).setText("a");
			Gui.button(d, "Create").doClick(); // empty name, equal labels: refused
			fields.get(0).setText("Drug trials");
			fields.get(2).setText("B");
			// The second Create has a name and distinct labels, so it passes validation and closes
			// the dialog, letting menu return.
			Gui.button(d, "Create").doClick();
		});
		menu("New Meta-analysis");
		assertTrue(refused.get(), refused.get().contains("Identifier is mandatory"));
		assertTrue(refused.get(), refused.get().contains("Group labels cannot be the same"));
		JTabbedPane tabs = Gui.all(frame, JTabbedPane.class).get(0);
		assertEquals("Meta-analysis", tabs.getTitleAt(0));
		assertEquals("Graphs", tabs.getTitleAt(tabs.getTabCount() - 1));
		assertEquals("Meta Analysis \"Drug trials\" created", info());
		assertTrue(shown().contains("A vs. B"));
	}

	@Test
	public void openShowsTheFileAndABadFileCannotBeLoaded() throws Exception {
		// Resolved against the working directory, so the test depends on where it is run from.
		File sample = new File("../shared/samples/sample_dichotomous.TSA").getAbsoluteFile();
		// The next Open chooser returns this file without user input.
		Gui.choose("Open", sample);
		menu("Open...");
		assertEquals("Meta-analysis \"Sample dichotomous\" loaded", info());
		String shown = shown();
		for (String s : new String[] { "(2001)Adams", "(2008)Davis", "Conventional 5%", "Alpha-spending RRR 20%", "LIL 5%",
				"Relative Risk", "Random-effects (DL)" }) {
			assertTrue(s, shown.contains(s));
		}
		// The adjusted CI is computed on opening, not left at the pooled effect.
		assertFalse(shown, shown.contains("adjusted CI 0.69 to 0.69"));
		// A successful load records the opened file as current.
		assertEquals(sample, MainControl.currentMetaAnalysisFile);

		// A file that is no analysis must not bring back the one loaded before.
		File bad = tmp.newFile("bad.TSA");
		// Content that is not an analysis at all.
		Files.write(bad.toPath(), "not an analysis\n".getBytes());
		Gui.choose("Open", bad);
		AtomicReference<String> error = Gui.answer("Cannot load", "OK");
		menu("Open...");
		assertTrue(String.valueOf(error.get()), String.valueOf(error.get()).startsWith("bad.TSA cannot be loaded"));
		// The failed load leaves the earlier file current.
		assertEquals(sample, MainControl.currentMetaAnalysisFile);

		// A file cut off inside its meta-analysis block is refused the same way.
		Files.write(bad.toPath(), "#METAANALYSIS BEGIN\nname\tCut\n".getBytes());
		Gui.choose("Open", bad);
		error = Gui.answer("Cannot load", "OK");
		menu("Open...");
		assertTrue(String.valueOf(error.get()), String.valueOf(error.get()).startsWith("bad.TSA cannot be loaded"));
	}

	@Test
	public void saveAddsExtensionAndSaveAsAsksBeforeOverwriting() throws Exception {
		create("Saved", "A", "B");
		// Issue 19 (1): Save's overwrite prompt closed without an answer keeps the file.
		File kept = tmp.newFile("kept.TSA");
		Files.write(kept.toPath(), "old".getBytes());
		Gui.choose("Save", kept);
		// The prompt is closed by a window-closing event, with no button pressed.
		Gui.whenShown("Overwirte Existing File", d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		menu("Save");
		assertEquals("old", new String(Files.readAllBytes(kept.toPath())));
		// No save took place, so no file is recorded as current.
		assertNull(MainControl.currentMetaAnalysisFile);

		File first = new File(tmp.getRoot(), "first");
		Gui.choose("Save", first);
		menu("Save");
		// The chosen name has no extension; Save appends ".TSA", and reading that file back
		// through NewIO proves it was written.
		assertEquals("Saved", NewIO.loadMetaAnalysis(new File(first + ".TSA")).getMetaAnalysisName());

		File second = tmp.newFile("second.TSA");
		Files.write(second.toPath(), "old".getBytes());
		Gui.choose("Save", second);
		// Cancel must leave the existing file's old content in place.
		AtomicReference<String> asked = Gui.answer("Overwrite Existing File", "Cancel");
		menu("Save As...");
		assertEquals("File already exists, do you wish to overwrite?", asked.get());
		assertEquals("old", new String(Files.readAllBytes(second.toPath())));

		Gui.choose("Save", second);
		// The same steps answered Yes replace the content and make the file current.
		Gui.answer("Overwrite Existing File", "Yes");
		menu("Save As...");
		assertEquals("Saved", NewIO.loadMetaAnalysis(second).getMetaAnalysisName());
		assertEquals(second, MainControl.currentMetaAnalysisFile);
	}

	@Test
	public void editChangesTheAnalysisAndItsTitle() throws Exception {
		// With no analysis loaded, Edit shows only a message dialog.
		AtomicReference<String> none = Gui.answer("Message", "OK");
		menu("Edit Meta-analysis...");
		assertEquals("No Meta-analysis defined", none.get());

		create("Old", "A", "B");
		Gui.whenShown("Edit Meta-analysis", d -> {
			List<JTextField> fields = Gui.all(d, JTextField.class);
			fields.get(0).setText("Renamed");
			fields.get(1).setText("Placebo");
			fields.get(2).setText("Drug");
			Gui.button(d, "Positive").doClick();
			Gui.button(d, "Edit").doClick();
		});
		menu("Edit Meta-analysis...");
		assertTrue(shown().contains("Renamed"));
		assertTrue(shown().contains("Placebo vs. Drug"));

		// Setting the current file directly lets Save write there with no chooser set up.
		MainControl.currentMetaAnalysisFile = tmp.newFile("edited.TSA");
		menu("Save");
		MetaAnalysis m = NewIO.loadMetaAnalysis(MainControl.currentMetaAnalysisFile);
		// The four fields are joined with spaces; after Positive is chosen the outcome type reads
		// -1.
		assertEquals("Renamed Placebo Drug -1", m.getMetaAnalysisName() + " " + m.getMetaAnalysisGroup1() + " "
				+ m.getMetaAnalysisGroup2() + " " + m.getOutcomeType());
	}

	@Test
	public void exitAsksThenEnds() throws Exception {
		// The close box asks as File > Exit does; No keeps the window.
		Gui.answer("Comfirm Exit", "No");
		// Sends the event the close box sends; answering No must keep the window showing.
		Gui.onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		assertTrue(frame.isShowing());

		// Yes ends the program, so it runs in a JVM of its own (main below) that must end.
		Process program = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), MainWindowTest.class.getName())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try {
			// Waits at most 60 seconds, then requires a normal exit code of 0.
			assertTrue("the program did not end", program.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, program.exitValue());
		} finally {
			// Kills the child if it is still running, so a hung program cannot outlive the test.
			program.destroyForcibly();
		}
	}

	/** For exitAsksThenEnds: starts the program, then File > Exit answered Yes. */
	public static void main(String[] args) {
		// Runs outside JUnit, so no rules apply; start does not need the temporary folder.
		MainWindowTest test = new MainWindowTest();
		test.start();
		Gui.answer("Comfirm Exit", "Yes");
		test.menu("Exit");
	}

	@Test
	public void aboutShowsTheVersion() {
		AtomicReference<String> text = new AtomicReference<String>();
		Gui.whenShown("About", d -> {
			// The first label of the About dialog carries the version text.
			text.set(Gui.all(d, JLabel.class).get(0).getText());
			Gui.button(d, "OK").doClick();
		});
		menu("About");
		assertTrue(text.get(), text.get().contains("Version " + MainControl.version));
	}
}
