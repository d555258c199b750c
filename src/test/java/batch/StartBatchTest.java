package batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import control.MainControl;
import data.MetaAnalysis;
import io.NewIO;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.LogManager;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import panels.info.BatchProgressPanel;
import testutil.Gui;

/** Tools > Batch TSA as the user runs it: the folder dialog, the run, its closing message. */
public class StartBatchTest {

	private static final File SAMPLES = new File("../shared/samples");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String home;
	private File tmpHome;
	private MainControl control;

	@Before
	public void setUp() throws Exception {
		// the batch log (logger.properties: %h) and the About text go to user.home
		home = System.getProperty("user.home");
		tmpHome = tmp.newFolder("home");
		System.setProperty("user.home", tmpHome.getPath());
		Gui.onEdt(() -> control = new MainControl());
	}

	@After
	public void tearDown() throws Exception {
		System.setProperty("user.home", home);
		LogManager.getLogManager().readConfiguration(); // closes the log file
		Gui.closeAll();
	}

	/** Menu command of MainControl, choosing this folder in the batch's folder dialog. */
	private void batch(final File folder) {
		Gui.choose("Select folder containing .TSA files", folder);
		command("BatchTSA.BatchTSA");
	}

	private void command(String command) {
		Gui.onEdt(() -> control.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command)));
	}

	/** Answers the dialog with this title with OK once it shows; the queue then holds its message. */
	private static ArrayBlockingQueue<String> watch(String title) {
		ArrayBlockingQueue<String> message = new ArrayBlockingQueue<String>(1);
		Gui.whenShown(title, d -> {
			message.add(String.valueOf(Gui.all(d, JOptionPane.class).get(0).getMessage()));
			Gui.button(d, "OK").doClick();
		});
		return message;
	}

	/** The message of the batch's closing dialog; a watch that timed out is armed again. */
	private static String answer(String title) throws Exception {
		for (int i = 0; i < 6; i++) {
			String m = watch(title).poll(21, TimeUnit.SECONDS);
			if (m != null) return m;
		}
		throw new AssertionError("no dialog \"" + title + "\"");
	}

	private static File copy(String sample, File folder, String name) throws Exception {
		folder.mkdirs();
		File f = new File(folder, name);
		Files.copy(new File(SAMPLES, sample).toPath(), f.toPath());
		return f;
	}

	@Test
	public void batchWritesReportBesideFolderAndAboutNamesLogFolder() throws Exception {
		File folder = tmp.newFolder("trials");
		File tsa = copy("sample_dichotomous.TSA", folder, "sample_dichotomous.TSA");
		batch(folder);
		File report = new File(tmp.getRoot(), "Batch TSA report [trials]");
		assertTrue(answer("Batch TSA report").contains(report.getAbsolutePath()));

		List<String> lines = Files.readAllLines(new File(report, "Batch TSA report.csv").toPath());
		assertEquals(2, lines.size());
		String[] head = lines.get(0).split(";"), row = lines.get(1).split(";");
		assertEquals(47, head.length);
		assertEquals(47, row.length);
		assertEquals(tsa.getAbsolutePath(), row[0]);
		// 56 of 425 control patients had an event; 855 patients in all
		assertEquals("0.1318", row[1]);
		assertEquals("855", row[9]);
		for (int i = 19; i < 47; i += 9) {
			assertTrue(head[i].endsWith("Graph path"));
			assertTrue(row[i], new File(row[i]).isFile());
			assertTrue(row[i].startsWith(report.getAbsolutePath()));
		}

		ArrayBlockingQueue<String> about = watch("Message");
		command("BatchTSA.AboutBatchTSA");
		assertTrue(about.poll().contains("(" + tmpHome.getPath() + ")"));
	}

	@Test
	public void batchFindsSubfoldersAnyCaseSkipsEmptyAnalysesAndLogsThem() throws Exception {
		File folder = tmp.newFolder("nested");
		copy("sample_dichotomous.TSA", new File(folder, "sub"), "lower.tsa");
		NewIO.saveMetaAnalysis(new File(folder, "empty.TSA"), new MetaAnalysis("No trials", "A", "B", 1), true);
		batch(folder);
		answer("Batch TSA report");

		File report = new File(tmp.getRoot(), "Batch TSA report [nested]");
		List<String> lines = Files.readAllLines(new File(report, "Batch TSA report.csv").toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(1).startsWith(new File(folder, "sub/lower.tsa").getAbsolutePath() + ";"));
		// images keep the subfolder of their file
		assertTrue(new File(report, "sub/lower [RRR = 25%, D2 = 25%].png").isFile());

		LogManager.getLogManager().readConfiguration(); // flushes and closes the log file
		String log = new String(Files.readAllBytes(new File(tmpHome, "BatchTSA0.log").toPath()));
		assertTrue(log, log.contains("'No trials' is skipped as no trials are defined"));
	}

	@Test
	public void batchFailureNamesTheFileAndWritesNoResults() throws Exception {
		File folder = tmp.newFolder("continuous");
		copy("sample_continuous.TSA", folder, "sample_continuous.TSA");
		batch(folder);
		String message = answer("Batch TSA exception");
		assertTrue(message, message.contains("while processing " + new File(folder, "sample_continuous.TSA").getAbsolutePath()));
		assertFalse(new File(tmp.getRoot(), "Batch TSA report [continuous]/Batch TSA report.csv").exists());
		// only the message is left: the progress dialog is hidden
		for (Window w : Window.getWindows()) assertFalse(w.isShowing() && !Gui.all(w, BatchProgressPanel.class).isEmpty());
	}
}
