package control;

import static org.junit.Assert.*;

import data.*;
import data.betaSpendingFunctions.An;
import data.graphs.GraphShape;
import data.graphs.NewGraph;
import io.NewIO;
import misc.BoundaryCalculations;
import misc.FileTree;
import panels.boundaries.*;
import panels.graphs.GraphPanel;
import panels.graphs.GraphPanel.CoordSystemIdentifier;
import panels.graphs.GraphSettingsPanel;
import panels.graphs.ReportDialog;
import panels.graphs.TSACoordSystem;
import testutil.Gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** Jobs 15-23 of the Boundaries and Graphs tabs, driven through the main window as MainControl joins them. */
public class BoundariesGraphsJobsTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	MainControl mc;
	JFrame frame;
	String templates = NewIO.TEMPLATES;

	@Before public void start() {
		Gui.onEdt(() -> mc = new MainControl());
		frame = get(mc, "frame");
	}

	@After public void stop() {
		NewIO.TEMPLATES = templates;
		MainControl.currentMetaAnalysisFile = null;
		Gui.closeAll();
	}

	/** File > Open through the program's chooser (NewIO.loadMetaAnalysis). */
	void open(String sample) {
		Gui.choose("Open", new File("../shared/samples/" + sample).getAbsoluteFile());
		Gui.onEdt(() -> mc.actionPerformed(new ActionEvent(mc, ActionEvent.ACTION_PERFORMED, "Menu.File.Open")));
	}

	BoundariesPanel panel() { return Gui.all(frame, BoundariesPanel.class).get(0); }
	JTable table() { return Gui.all(panel(), JTable.class).get(0); }
	Boundary row(int i) { return (Boundary) table().getModel().getValueAt(i, 0); }
	MetaAnalysis analysis() { return get(mc, "mAnalysis"); }
	void press(String text) { press(panel(), text); }
	void press(Container c, String text) { Gui.onEdt(() -> Gui.button(c, text).doClick()); }
	void select(int i) { Gui.onEdt(() -> table().setRowSelectionInterval(i, i)); }

	/** Whether the Graphs tab's list (GraphSettingsPanel) shows the boundary: its graph, or its name in grey before any calculation. */
	boolean listedInGraphs(Boundary b) {
		ListModel<?> m = Gui.all(Gui.all(frame, GraphSettingsPanel.class).get(0), JList.class).get(0).getModel();
		for (int i = 0; i < m.getSize(); i++) {
			Object o = m.getElementAt(i);
			if (o instanceof NewGraph ? ((NewGraph) o).getParent() == b : o.toString().contains(">" + b.getIdentifier() + "</font>")) return true;
		}
		return false;
	}

	/** The parts of the boundary drawn in the view, as referral:shapes, leaving out parts without shapes. */
	List<String> drawn(Boundary b, CoordSystemIdentifier view) {
		List<String> drawn = new ArrayList<>();
		for (NewGraph top : Gui.all(frame, GraphPanel.class).get(0).getCoordSystem(view).getAllGraphs())
			if (top.getParent() == b) for (NewGraph g : top.getAllGraphs())
				if (g.getGraphShapes().length > 0) drawn.add(g.getGraphReferral() + ":" + g.getGraphShapes().length);
		return drawn;
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
	}

	static void set(JDialog d, String field, String text) { ((JTextField) get(d, field)).setText(text); }
	static void click(JDialog d, String field) { ((AbstractButton) get(d, field)).doClick(); }

	@Test(timeout = 60000) public void job15_conventionalBoundaryAddedNamesMustDiffer() {
		open("sample_continuous.TSA");
		AtomicReference<String> clash = Gui.answer("Cannot add Conventional Boundary", "OK");
		Gui.whenShown("Add Conventional Test", d -> {
			List<JTextField> f = Gui.all(d, JTextField.class);
			f.get(0).setText("Conventional 1%");
			f.get(1).setText("1");
			((ConventionalBoundaryDialog) d).getAddButton().doClick();
			f.get(0).setText("Upper 1%");
			Gui.button(d, "One-sided Upper").doClick();
			((ConventionalBoundaryDialog) d).getAddButton().doClick();
		});
		press("Conventional Test Boundary");
		assertEquals("Boundary Conventional 1% already exists", clash.toString());
		assertEquals(3, table().getRowCount());
		Boundary b = row(2);
		assertEquals("Upper 1%", b.getIdentifier());
		assertEquals(101, b.getBoundaryType());
		assertEquals(1.0, b.getType1error(), 0);
		assertTrue(listedInGraphs(b));
	}

	/**
	 * Adds a two-sided 5% alpha-spending boundary with inner wedge through its dialog, its size
	 * estimated from power 80%, the relative risk reduction, 10% control incidence and no
	 * heterogeneity correction.
	 */
	private void addEstimatedWithInnerWedge(final String identifier, final String axis, final String relativeRiskReduction) {
		Gui.whenShown("Add Dichotomous Alpha-spending Boundary", d -> {
			set(d, "identifierField", identifier);
			click(d, "twoSided");
			set(d, "type1errorField", "5");
			click(d, axis);
			click(d, "applyInnerWedgeCheckBox");
			click(d, "informationSizeTypeEstimate");
			set(d, "powerField", "80");
			click(d, "relativeRiskReductionUserDefined");
			set(d, "relativeRiskReductionField", relativeRiskReduction);
			set(d, "incidenceControlArmField", "10");
			click(d, "heterogeneityCorrectionUserDefined");
			set(d, "heterogeneityCorrectionField", "0");
			((DichotomousAlphaSpendingBoundaryDialog) d).getAddButton().doClick();
		});
		press("Alpha-spending Boundaries");
	}

	/** Issue 3.1: an added alpha-spending boundary shows at once in the Graphs tab's list. */
	@Test(timeout = 60000) public void job16_alphaSpendingBoundariesAddedAndListedInGraphs() {
		open("sample_dichotomous.TSA");
		addEstimatedWithInnerWedge("Events RRR 20%", "eventSize", "20");
		SequentialBoundaryDich b = (SequentialBoundaryDich) row(3);
		assertTrue(listedInGraphs(b));
		assertTrue(b.hasInnerWedge());
		assertEquals(4, b.getTrialCount());
		// 6429 patients (as the sample's boundary with the same effects) hold 9% events
		assertEquals(0.09 * 6429, BoundaryCalculations.getInformationSize(b, analysis()), 0.01);

		// job 18, information axis: choosing event size leaves out the sample-size boundary
		press("Event size");
		assertTrue(row(1).isDisabled());
		assertFalse(b.isDisabled());
		assertTrue(table().getModel().getValueAt(1, 2).toString().contains("information axis selection"));

		open("sample_continuous.TSA");
		Gui.whenShown("Add Continuous Alpha-spending Boundary", d -> {
			set(d, "identifierField", "MD manual");
			click(d, "twoSided");
			set(d, "type1errorField", "5");
			click(d, "sampleSize");
			click(d, "informationSizeTypeUserDefined");
			set(d, "informationSizeValueField", "500");
			((ContinuousSequentialBoundaryDialog) d).getAddButton().doClick();
		});
		press("Alpha-spending Boundaries");
		SequentialBoundaryCont c = (SequentialBoundaryCont) row(2);
		assertEquals(500, BoundaryCalculations.getInformationSize(c, analysis()), 0);
		assertTrue(listedInGraphs(c));
	}

	/** Issue 9.2: a user-defined size with inner wedge asks for power only (the effect fields are disabled); it is added and drawn. */
	@Test(timeout = 60000) public void job16_userDefinedSizeWithInnerWedgeAddedAndDrawn() {
		open("sample_dichotomous.TSA");
		Gui.whenShown("Add Dichotomous Alpha-spending Boundary", d -> {
			set(d, "identifierField", "User wedge");
			click(d, "twoSided");
			set(d, "type1errorField", "5");
			click(d, "sampleSize");
			click(d, "applyInnerWedgeCheckBox");
			click(d, "informationSizeTypeUserDefined");
			set(d, "informationSizeValueField", "6429");
			set(d, "powerField", "80");
			((DichotomousAlphaSpendingBoundaryDialog) d).getAddButton().doClick();
		});
		press("Alpha-spending Boundaries");
		Boundary b = row(3);
		press("Perform calculations");
		assertEquals(List.of("Graph Upper:5", "Graph Lower:5", "Inner Wedge:2", "Inner Wedge:2", "IS Symmetric:2"),
				drawn(b, CoordSystemIdentifier.ADJUSTED_BOUNDARIES_SKETCH));
		// the wedge closes at the user-defined size, on the two-sided 5% bounds
		GraphShape end = b.getGraph().getGraphByReferral("Inner Wedge").getGraphShapes()[1];
		assertEquals(6429, end.getXCoord(), 0);
		assertEquals(1.96, Math.abs(end.getYCoord()), 0.001);
	}

	/** Issue 9.3: clicking Low Bias Based, then Cancel, leaves Adams (high bias) unticked in the sample's boundary. */
	@Test(timeout = 60000) public void job16_lowBiasBasedKeepsOtherBoundariesInterimLooks() {
		open("sample_dichotomous.TSA");
		SequentialBoundary asb = (SequentialBoundary) row(1);
		Gui.whenShown("Add Dichotomous Alpha-spending Boundary", d -> {
			click(d, "informationSizeTypeEstimate");
			click(d, "relativeRiskReductionLowBiasBased");
			((DichotomousAlphaSpendingBoundaryDialog) d).getCancelButton().doClick();
		});
		press("Alpha-spending Boundaries");
		assertEquals("[(2001)Adams]", asb.getIgnoredTrials().toString());
		assertEquals(3, asb.getTrialCount());
	}

	@Test(timeout = 60000) public void job17_lilBoundaryAddedWithPenaltyAtLeastOne() {
		open("sample_continuous.TSA");
		AtomicReference<String> invalid = Gui.answer("Validation Failed", "OK");
		Gui.whenShown("Add Law of the Iterated Logarithm", d -> {
			List<JTextField> f = Gui.all(d, JTextField.class);
			f.get(0).setText("LIL 1%");
			f.get(1).setText("1");
			f.get(2).setText("0.5");
			((LILBoundaryDialog) d).getAddButton().doClick();
			f.get(2).setText("2");
			((LILBoundaryDialog) d).getAddButton().doClick();
		});
		press("Law of the Iterated Logarithm");
		assertEquals("Penalty: Has to be >=1\n", invalid.toString());
		LILBoundary lil = (LILBoundary) row(2);
		assertEquals("LIL 1%", lil.getIdentifier());
		assertEquals(2.0, lil.getPenalty(), 0);
		assertEquals(103, lil.getBoundaryType());
		assertTrue(listedInGraphs(lil));
	}

	@Test(timeout = 60000) public void job18_editIgnoreInterimTrialsDelete() {
		open("sample_dichotomous.TSA");
		select(0);
		Gui.whenShown("Edit Conventional Test", d -> {
			Gui.all(d, JTextField.class).get(0).setText("Conventional edited");
			Gui.button(d, "Apply Changes").doClick();
		});
		press("Edit selected");
		assertEquals("Conventional edited", row(0).getIdentifier());

		Gui.onEdt(() -> table().setValueAt(true, 2, 1));
		assertTrue(row(2).isIgnored());

		SequentialBoundary asb = (SequentialBoundary) row(1);
		assertEquals(3, asb.getTrialCount());
		select(1);
		AtomicReference<String> noTrials = Gui.answer("Alpha-spending boundary for adjusted CI has no trials", "OK");
		press("Select none");
		assertEquals(0, asb.getTrialCount());
		assertTrue(noTrials.toString().endsWith("CI set to conventional"));
		press("Select all");
		assertEquals(4, asb.getTrialCount());

		Boundary lil = row(2);
		select(2);
		Gui.click("Confirm deletion", "Yes");
		press("Delete selected");
		assertEquals(2, table().getRowCount());
		assertFalse(analysis().getBoundaryList().contains(lil));
		assertFalse(listedInGraphs(lil));
	}

	/** Issue 9.1: the selected boundary's interim looks follow trials deleted, added and ignored on the Trials tab. */
	@Test(timeout = 60000) public void job18_interimLooksFollowTheTrialsTab() {
		open("sample_dichotomous.TSA");
		SequentialBoundary asb = (SequentialBoundary) row(1);
		select(1);
		Container trials = TrialsControlTest.tab(frame, "Trials");
		JTable trialsTable = Gui.all(trials, JTable.class).get(0);
		JTable looks = Gui.all(panel(), JTable.class).get(1);
		List<Object> listed = new ArrayList<>();
		Gui.click("Please Confirm Deletion", "Yes");
		// Clark deleted, Evans added, Davis ignored
		Gui.onEdt(() -> {
			trialsTable.setRowSelectionInterval(2, 2);
			Gui.button(trials, "Delete Selected").doClick();
			String[] evans = { "Evans", "2010", "5", "60", "9", "60" };
			for (int i = 0; i < evans.length; i++) Gui.all(trials, JTextField.class).get(i).setText(evans[i]);
			Gui.button(trials, "Add Trial").doClick();
			trialsTable.setValueAt(true, 2, 2);
			for (int i = 0; i < looks.getRowCount(); i++) listed.add(looks.getValueAt(i, 1));
		});
		assertEquals("[(2001)Adams, (2003)Baker, (2010)Evans]", listed.toString());
		// on a stale table the deleted Clark would join the ignored set: -1 trials
		Gui.answer("Alpha-spending boundary for adjusted CI has no trials", "OK");
		press("Select none");
		assertEquals(0, asb.getTrialCount());
	}

	/** Issue 14.2: Adams, unticked in the sample's boundary, then ignored on the Trials tab, is not counted twice. */
	@Test(timeout = 60000) public void job18_trialUntickedThenIgnoredOnTheTrialsTab() {
		open("sample_dichotomous.TSA");
		SequentialBoundary asb = (SequentialBoundary) row(1);
		JTable trialsTable = Gui.all(TrialsControlTest.tab(frame, "Trials"), JTable.class).get(0);
		Gui.onEdt(() -> trialsTable.setValueAt(true, 0, 2));
		assertEquals(3, asb.getTrialCount());
		select(1);
		Gui.answer("Alpha-spending boundary for adjusted CI has no trials", "OK");
		press("Select none");
		assertEquals(0, asb.getTrialCount());
		AtomicReference<String> none = Gui.answer("Alpha-spending boundaries ignored", "OK");
		press("Perform calculations");
		assertEquals("Boundary Alpha-spending RRR 20% is ignored as all trials are removed from the Interim analyses\n", none.toString());
	}

	/** Issue 18.5: Davis, ignored on the Trials tab when the file was saved and the boundary's only ticked trial, is not counted. */
	@Test(timeout = 60000) public void job18_trialIgnoredOnTheTrialsTabInTheOpenedFile() throws Exception {
		String sample = new String(Files.readAllBytes(new File("../shared/samples/sample_dichotomous.TSA").toPath()));
		sample = sample.replace("controlTotal\t75.0\nisHighQuality\tfalse\nisForcefullyIgnored\tfalse", "controlTotal\t75.0\nisHighQuality\tfalse\nisForcefullyIgnored\ttrue")
				.replace("trials\t(2003)Baker\t(2005)Clark\t(2008)Davis", "trials\t(2008)Davis");
		File f = tmp.newFile("davis.TSA");
		Files.write(f.toPath(), sample.getBytes());
		Gui.choose("Open", f);
		// the boundary of the adjusted interval: counting Davis, opening ran into a NullPointerException
		AtomicReference<String> ci = Gui.answer("Alpha-spending boundary for adjusted CI has no trials", "OK");
		Gui.onEdt(() -> mc.actionPerformed(new ActionEvent(mc, ActionEvent.ACTION_PERFORMED, "Menu.File.Open")));
		assertTrue(ci.toString().contains("has all trials removed from the Interim analyses"));
		SequentialBoundary asb = (SequentialBoundary) row(1);
		assertEquals(0, asb.getTrialCount());
		AtomicReference<String> none = Gui.answer("Alpha-spending boundaries ignored", "OK");
		press("Perform calculations");
		assertEquals("Boundary Alpha-spending RRR 20% is ignored as all trials are removed from the Interim analyses\n", none.toString());
	}

	/** Issue 21.11, 21.13: Apply Changes keeps a type 1 error of 2.5% (it was cut to 2 in the field). */
	@Test(timeout = 60000) public void job18_editKeepsAFractionalType1Error() {
		open("sample_dichotomous.TSA");
		Boundary conventional = row(0), lil = row(2);
		conventional.setType1error(2.5);
		lil.setType1error(2.5);
		select(0);
		Gui.click("Edit Conventional Test", "Apply Changes");
		press("Edit selected");
		select(2);
		Gui.click("Edit Law of the Iterated Logarithm", "Apply Changes");
		press("Edit selected");
		assertEquals(2.5, conventional.getType1error(), 0);
		assertEquals(2.5, lil.getType1error(), 0);
	}

	/** Issue 21.10, 21.31: Apply Changes keeps a Bayesian boundary's risk reduction, precision and exact variances. */
	@Test(timeout = 60000) public void job18_editKeepsABayesianBoundary() throws Exception {
		open("sample_dichotomous.TSA");
		BayesianBoundary bay = new BayesianBoundary("Bayes", 103, 5, 20, 10, 4002, 0.004, 4002, 0.125, analysis());
		analysis().addBoundary(bay);
		Gui.onEdt(() -> panel().updateBoundariesList());
		for (int i = 0; i < table().getRowCount(); i++) if (row(i) == bay) select(i);
		Gui.click("Edit Bayesian Boundary", "Apply Changes");
		press("Edit selected");
		assertEquals(20, bay.getRelevantRelativeRiskReduction(), 0);
		assertEquals(10, bay.getPrecision());
		// shown as 0.0 and 0.12
		assertEquals(0.004, bay.getWithinStudyVariance(), 0);
		assertEquals(0.125, bay.getBetweenStudyVariance(), 0);
	}

	/** Issue 21.12: Apply Changes keeps the inner wedge's stored beta-spending function (the sample's a^n, n 2) and its value. */
	@Test(timeout = 60000) public void job18_editKeepsTheBetaSpendingFunction() {
		open("sample_dichotomous.TSA");
		SequentialBoundaryDich asb = (SequentialBoundaryDich) row(1);
		select(1);
		Gui.click("Edit Dichotomous Alpha-spending Boundary", "Apply Changes");
		press("Edit selected");
		assertTrue(asb.getBetaSpendingFunction() instanceof An);
		assertArrayEquals(new double[] { 2 }, asb.getBetaSpendingFunction().getValues(), 0);
	}

	@Test(timeout = 60000) public void job19_templatesSavedAddedRenamedDeleted() throws Exception {
		File tpl = new File(tmp.getRoot(), "TEMPLATES.TPL");
		NewIO.TEMPLATES = tpl.getPath();
		open("sample_dichotomous.TSA");
		select(1);
		AtomicReference<String> saved = Gui.answer("Template added", "OK");
		press("Save as template");
		assertEquals("Boundary Alpha-spending RRR 20% added to Templates", saved.toString());
		AtomicReference<String> again = Gui.answer("Cannot add to templates", "OK");
		press("Save as template");
		assertEquals("Boundary Alpha-spending RRR 20% already exists", again.toString());

		List<Integer> left = new ArrayList<>();
		Gui.whenShown("Boundary templates", d -> {
			JList<?> list = Gui.all(d, JList.class).get(0);
			list.setSelectedIndex(0);
			Gui.whenShown("Rename boundary", r -> {
				Gui.all(r, JTextField.class).get(0).setText("From template");
				Gui.button(r, "OK").doClick();
			});
			Gui.button(d, "Add to Meta Analysis").doClick();
			Gui.click("Confirm Deletion", "Yes");
			Gui.button(d, "Delete selected template").doClick();
			left.add(list.getModel().getSize());
			Gui.button(d, "Close").doClick();
		});
		press("<html><center>Manage templates</center></html>");
		assertEquals(List.of(0), left);
		assertFalse(new String(Files.readAllBytes(tpl.toPath())).contains("Alpha-spending RRR 20%"));
		SequentialBoundaryDich copy = (SequentialBoundaryDich) row(3);
		assertEquals("From template", copy.getIdentifier());
		assertEquals(6429, BoundaryCalculations.getInformationSize(copy, analysis()), 0);
		assertEquals(4, copy.getTrialCount());
		assertTrue(listedInGraphs(copy));
	}

	/** Issue 21.26: templates that cannot be read (here the file is a folder) give an empty list and the reason. */
	@Test(timeout = 60000) public void job19_unreadableTemplatesGiveAnEmptyList() {
		NewIO.TEMPLATES = tmp.getRoot().getPath();
		open("sample_dichotomous.TSA");
		AtomicReference<String> why = Gui.answer("Message", "OK");
		List<Integer> listed = new ArrayList<>();
		Gui.whenShown("Boundary templates", d -> {
			listed.add(Gui.all(d, JList.class).get(0).getModel().getSize());
			Gui.button(d, "Close").doClick();
		});
		press("<html><center>Manage templates</center></html>");
		assertEquals(List.of(0), listed);
		assertTrue(why.toString(), why.toString().startsWith("Could not create file"));
	}

	/** Perform calculations draws z-curve, boundaries, information-size line and inner wedge. */
	@Test(timeout = 60000) public void job20_calculationsDrawGraphs() {
		open("sample_dichotomous.TSA");
		press("Perform calculations");
		GraphPanel gp = Gui.all(frame, GraphPanel.class).get(0);
		List<String> drawn = new ArrayList<>();
		for (NewGraph top : gp.getCoordSystem(CoordSystemIdentifier.ADJUSTED_BOUNDARIES_SKETCH).getAllGraphs())
			for (NewGraph g : top.getAllGraphs()) drawn.add(g.getParent().getIdentifier() + ":" + g.getGraphReferral());
		assertEquals(List.of("Conventional 5%:Graph Upper", "Conventional 5%:Graph Lower",
				"Alpha-spending RRR 20%:Graph Upper", "Alpha-spending RRR 20%:Graph Lower",
				"Alpha-spending RRR 20%:Inner Wedge", "Alpha-spending RRR 20%:Inner Wedge",
				"Alpha-spending RRR 20%:IS Symmetric", "ZCurveDummyBoundary:Z-Curve"), drawn);
		// the z-curve ends at the pooled z (negated), the information-size line stands at 6429
		NewGraph z = analysis().getZCurveGraphData();
		assertEquals(5, z.getGraphShapes().length);
		assertEquals(-analysis().getZScore(), z.getGraphShapes()[4].getYCoord(), 1e-9);
		assertEquals(6429, row(1).getGraph().getGraphByReferral("IS Symmetric").getGraphShapes()[0].getXCoord(), 0);
		// the x pin marks the 755 patients of the trials before the required information
		assertArrayEquals(new String[] { "755" }, gp.getCoordSystem(CoordSystemIdentifier.ADJUSTED_BOUNDARIES_SKETCH).getXPinText());
	}

	/**
	 * Issue 9.4: a second alpha-spending boundary of smaller size has its looks at the z-curve's patients
	 * and its inner wedge closes at its own information size. RRR 25% of 10%: 4 (1.96+0.84)^2 0.0875
	 * 0.9125 / 0.025^2 = 4011 patients beside the sample's 6429; Davis' look at 855 patients is
	 * t = 855/4011 = 0.213, drawn before at 0.213 * 6429 = 1370 and the wedge closing at 6429.
	 */
	@Test(timeout = 60000) public void job20_boundariesOfDifferentSizesAtTheZCurvesPatients() {
		open("sample_dichotomous.TSA");
		addEstimatedWithInnerWedge("RRR 25%", "sampleSize", "25");
		press("Perform calculations");
		NewGraph b = row(3).getGraph();
		GraphShape[] z = analysis().getZCurveGraphData().getGraphShapes(), upper = b.getGraphShapes();
		// Clark's and Davis' looks (the earlier ones lie above 8 and are cropped)
		for (int i = 3; i < 5; i++) assertEquals(z[i].getXCoord(), upper[i].getXCoord(), 1e-9);
		GraphShape[] wedge = b.getGraphByReferral("Inner Wedge").getGraphShapes();
		assertEquals(4011, b.getGraphByReferral("IS Symmetric").getGraphShapes()[0].getXCoord(), 0);
		assertEquals(4011, wedge[wedge.length - 1].getXCoord(), 1e-9);
	}

	/** The messages MainControl builds when boundaries cannot be drawn. */
	@Test(timeout = 60000) public void calculationsSayWhyBoundariesAreLeftOut() {
		open("sample_dichotomous.TSA");
		SequentialBoundaryDich asb = (SequentialBoundaryDich) row(1);
		asb.setInformationSizeType(602, 50);
		AtomicReference<String> first = Gui.answer("No Rendering", "OK");
		press("Perform calculations");
		assertEquals("Alpha-spending RRR 20% is not renderable.\nFirst information fraction exceeds 100% of RIS", first.toString());
		// issue 14.1: only its information-size line is drawn, at 50 patients
		assertEquals(List.of("IS Symmetric:2"), drawn(asb, CoordSystemIdentifier.ADJUSTED_BOUNDARIES_SKETCH));
		assertEquals(50, asb.getGraph().getGraphByReferral("IS Symmetric").getGraphShapes()[0].getXCoord(), 0);

		// Davis adds under 1% of 16000 patients; Adams is no interim look of the boundary anyway
		asb.setInformationSizeType(602, 16000);
		AtomicReference<String> lowUse = Gui.answer("Trials ignored in Interim Looks", "OK");
		press("Perform calculations");
		assertTrue(lowUse.toString().startsWith("Alpha-spending RRR 20%:\n   (2008)Davis\n\n"));
		assertEquals(3, asb.getTrialCount());

		asb.setInformationSizeType(602, 40000);
		AtomicReference<String> little = Gui.answer("Alpha-spending boundaries ignored", "OK");
		press("Perform calculations");
		assertEquals("Boundary Alpha-spending RRR 20% is ignored due to too little information use (2.14%)\n", little.toString());
		// nothing of the calculation at 16000 patients is drawn, in either view
		assertEquals(List.of(), drawn(asb, CoordSystemIdentifier.ADJUSTED_BOUNDARIES_SKETCH));
		assertEquals(List.of(), drawn(asb, CoordSystemIdentifier.PENALIZED_TEST_SKETCH));

		asb.setInformationSizeType(603, 0);
		select(1);
		Gui.answer("Alpha-spending boundary for adjusted CI has no trials", "OK");
		press("Select none");
		AtomicReference<String> none = Gui.answer("Alpha-spending boundaries ignored", "OK");
		press("Perform calculations");
		assertEquals("Boundary Alpha-spending RRR 20% is ignored as all trials are removed from the Interim analyses\n", none.toString());

		Gui.answer("Alpha-spending boundary for adjusted CI has been ignored", "OK");
		for (int i = 0; i < 3; i++) { int r = i; Gui.onEdt(() -> table().setValueAt(true, r, 1)); }
		AtomicReference<String> ignored = Gui.answer("Nothing to calculate", "OK");
		press("Perform calculations");
		assertEquals("All boundaries ignored", ignored.toString());
	}

	/** The dichotomous sample after Perform calculations, with the Graphs tab shown. */
	GraphPanel calculatedGraphs() {
		open("sample_dichotomous.TSA");
		press("Perform calculations");
		GraphPanel gp = Gui.all(frame, GraphPanel.class).get(0);
		Gui.onEdt(() -> Gui.all(frame, JTabbedPane.class).get(0).setSelectedComponent(gp));
		return gp;
	}

	@Test(timeout = 60000) public void job21_viewsLayoutsAndGraphSettings() {
		GraphPanel gp = calculatedGraphs();
		Gui.onEdt(() -> Gui.all(gp, JTabbedPane.class).get(0).setSelectedIndex(1));
		assertEquals(CoordSystemIdentifier.PENALIZED_TEST_SKETCH, gp.getSelectedCoordSystemIdentifier());
		List<String> ids = new ArrayList<>();
		for (NewGraph g : gp.getSelectedCoordSystem().getAllGraphs()) ids.add(g.getIdentifier() + ":" + g.getGraphReferral());
		// the LIL test, and of the alpha-spending boundary only its information size
		assertEquals(List.of("Conventional 5%:Graph Upper", "LIL 5%:Z-Curve", "Alpha-spending RRR 20%:IS Symmetric",
				"Discrete Z-Curve:Z-Curve"), ids);

		JComboBox<?> layout = Gui.all(gp, JComboBox.class).stream().filter(c -> "Scaled".equals(c.getItemAt(0))).findFirst().get();
		Gui.onEdt(() -> layout.setSelectedItem("Equal"));
		assertEquals(CoordSystemIdentifier.PENALIZED_TEST_PRINT, gp.getSelectedCoordSystemIdentifier());
		assertArrayEquals(new String[] { "(2001)Adams", "(2003)Baker", "(2005)Clark", "(2008)Davis", "Alpha-spending RRR 20%" },
				gp.getSelectedCoordSystem().getXPinText());
		Gui.onEdt(() -> layout.setSelectedItem("Scaled"));
		assertEquals(CoordSystemIdentifier.PENALIZED_TEST_SKETCH, gp.getSelectedCoordSystemIdentifier());

		Object size = NewGraph.getAvailableFontSizes()[NewGraph.getAvailableFontSizes().length - 1];
		Gui.whenShown("Graph Layout Settings", d -> {
			((JComboBox<?>) get(d, "axesFontSize")).setSelectedItem(size);
			Gui.button(d, "   OK   ").doClick();
		});
		Gui.onEdt(() -> Gui.button(gp, "Layout settings").doClick());
		for (CoordSystemIdentifier c : CoordSystemIdentifier.values())
			assertEquals(size, gp.getCoordSystem(c).getAxesFontSize());

		// graph settings of the conventional test: line type, then show/hide
		GraphSettingsPanel settings = Gui.all(gp, GraphSettingsPanel.class).get(0);
		JList<?> list = Gui.all(settings, JList.class).get(0);
		NewGraph conventional = row(0).getGraph();
		JComboBox<?> lineBox = get(settings, "lineBox");
		Gui.onEdt(() -> {
			for (int i = 0; i < list.getModel().getSize(); i++) if (list.getModel().getElementAt(i) == conventional) list.setSelectedIndex(i);
			lineBox.setSelectedIndex(lineBox.getItemCount() - 1);
		});
		assertEquals(lineBox.getItemAt(lineBox.getItemCount() - 1), conventional.getGraphLineType());
		press(settings, " Show/Hide ");
		for (NewGraph g : conventional.getAllGraphs()) assertFalse(g.doShow());
	}

	/**
	 * Issue 22.33, 22.15: OK in the colour chooser without picking keeps the graph's colour; a boundary
	 * deleted afterwards renews the list, which leaves no graph selected and nothing to edit.
	 */
	@Test(timeout = 60000) public void job21_colourChooserKeepsColourAndRenewedListDisablesSettings() {
		GraphPanel gp = calculatedGraphs();
		GraphSettingsPanel settings = Gui.all(gp, GraphSettingsPanel.class).get(0);
		JList<?> list = Gui.all(settings, JList.class).get(0);
		NewGraph conventional = row(0).getGraph();
		Color color = conventional.getColor();
		Gui.onEdt(() -> {
			for (int i = 0; i < list.getModel().getSize(); i++) if (list.getModel().getElementAt(i) == conventional) list.setSelectedIndex(i);
		});
		Gui.click("Choose color for Graph line", " OK ");
		Gui.onEdt(() -> ((AbstractButton) get(settings, "colorButton")).doClick());
		assertEquals(color, conventional.getColor());

		select(2);
		Gui.click("Confirm deletion", "Yes");
		press("Delete selected");
		assertEquals(-1, list.getSelectedIndex());
		assertFalse(((JComboBox<?>) get(settings, "lineBox")).isEnabled());
	}

	/** Issue 22.16: an x range set away from 0 is widened to include it, so the z-curve still starts on the y-axis. */
	@Test(timeout = 60000) public void job21_xAxisSetAwayFromZeroStillStartsAtZero() {
		GraphPanel gp = calculatedGraphs();
		TSACoordSystem cs = gp.getSelectedCoordSystem();
		GraphShape start = analysis().getZCurveGraphData().getGraphShapes()[0];
		BufferedImage image = new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB);
		int[] x = new int[2];
		Gui.onEdt(() -> {
			cs.setXAxis(0, 7000);
			cs.paint(image.createGraphics());
			x[0] = start.getX();
			cs.setXAxis(1000, 7000);
			cs.paint(image.createGraphics());
			x[1] = start.getX();
		});
		assertEquals(x[0], x[1]);
	}

	/**
	 * Issue 22.14: in the Equal layout the information-size line of a boundary drawn without its own
	 * lines (issue 14.1) stands at that boundary's pin.
	 */
	@Test(timeout = 60000) public void job21_informationSizeLineOfANotRenderableBoundaryInTheEqualLayout() {
		open("sample_dichotomous.TSA");
		SequentialBoundaryDich asb = (SequentialBoundaryDich) row(1);
		asb.setInformationSizeType(602, 50);
		Gui.answer("No Rendering", "OK");
		press("Perform calculations");
		GraphPanel gp = Gui.all(frame, GraphPanel.class).get(0);
		JComboBox<?> layout = Gui.all(gp, JComboBox.class).stream().filter(c -> "Scaled".equals(c.getItemAt(0))).findFirst().get();
		Gui.onEdt(() -> layout.setSelectedItem("Equal"));
		int pin = List.of(gp.getSelectedCoordSystem().getXPinText()).indexOf("Alpha-spending RRR 20%") + 1;
		assertTrue(pin > 0);
		for (GraphShape s : asb.getGraph().getGraphByReferral("IS Symmetric").getGraphShapes())
			assertEquals(pin, s.getXCoord(), 0);
	}

	/**
	 * Issue 9.5: Perform calculations in the Equal layout lays the graphs out again, as choosing Equal
	 * afterwards does, leaving out a boundary ignored since the last calculation.
	 */
	@Test(timeout = 60000) public void job21_calculationsInTheEqualLayout() {
		GraphPanel gp = calculatedGraphs();
		JComboBox<?> layout = Gui.all(gp, JComboBox.class).stream().filter(c -> "Scaled".equals(c.getItemAt(0))).findFirst().get();
		Gui.onEdt(() -> layout.setSelectedItem("Equal"));
		Gui.onEdt(() -> table().setValueAt(true, 0, 1));
		press("Perform calculations");
		// Davis, the fourth trial, at the fourth pin (before: at its 855 patients, far right of the pins)
		assertEquals(4, analysis().getZCurveGraphData().getGraphShapes()[4].getXCoord(), 0);
		assertFalse(List.of(gp.getSelectedCoordSystem().getAllGraphs()).contains(row(0).getGraph()));
	}

	/** Issue 3.2: right-click on the graph list opens check boxes that hide each part of the boundary. */
	@Test(timeout = 60000) public void rightClickOnGraphListHidesParts() {
		GraphPanel gp = calculatedGraphs();
		NewGraph asb = row(1).getGraph();
		JList<?> list = Gui.all(Gui.all(gp, GraphSettingsPanel.class).get(0), JList.class).get(0);
		Gui.onEdt(() -> {
			int i = 0;
			while (list.getModel().getElementAt(i) != asb) i++;
			Rectangle r = list.getCellBounds(i, i);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0,
					InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
		});
		MenuElement[] open = MenuSelectionManager.defaultManager().getSelectedPath();
		assertEquals(1, open.length);
		List<JCheckBoxMenuItem> items = Gui.all((JPopupMenu) open[0], JCheckBoxMenuItem.class);
		NewGraph[] parts = asb.getAllGraphs();
		List<String> texts = new ArrayList<>();
		for (JCheckBoxMenuItem item : items) texts.add(item.getText() + "=" + item.isSelected());
		assertEquals(List.of("Graph Upper=true", "Graph Lower=true", "Inner Wedge=true", "Inner Wedge=true", "IS Symmetric=true"), texts);
		// the second "Inner Wedge" is the mirrored wedge
		Gui.onEdt(() -> { items.get(3).setSelected(false); items.get(4).setSelected(false); });
		assertTrue(parts[2].doShow());
		assertFalse(parts[3].doShow());
		assertFalse(parts[4].doShow());
		assertFalse(parts[4].getGraphShapes()[0].isVisible());
		assertTrue(parts[0].doShow());
		Gui.onEdt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
	}

	@Test(timeout = 60000) public void job22_reportWritesPagesAndImages() throws Exception {
		GraphPanel gp = calculatedGraphs();
		File folder = new File(tmp.getRoot(), "report");
		Gui.click("Report Generator", "Create");
		Gui.choose("Select or create new directory for TSA report", folder);
		AtomicReference<String> done = Gui.answer("Report generated", "OK");
		press(gp, "Generate TSA Report");
		assertEquals("Your report 'Report for Sample dichotomous' has been created.", done.toString());
		for (String page : new String[] { "REPORT", "summary", "metaanalysis", "boundaries", "trials" })
			assertTrue(page, new File(folder, page + ".html").length() > 0);
		// the LIL test brings the penalized-test images too
		int width = gp.getSelectedCoordSystem().getWidth();
		for (CoordSystemIdentifier c : CoordSystemIdentifier.values()) {
			assertTrue(new String(Files.readAllBytes(new File(folder, c + ".html").toPath())).contains("<img src=\"" + c + ".png\">"));
			assertEquals(width, ImageIO.read(new File(folder, c + ".png")).getWidth());
		}
		assertTrue(new String(Files.readAllBytes(new File(folder, "boundaries.html").toPath())).contains("Alpha-spending RRR 20%"));

		// issue 14.3: the risk difference's interval is the Meta-analysis tab's
		Container ma = TrialsControlTest.tab(frame, "Meta-analysis");
		Gui.onEdt(() -> MetaAnalysisControlTest.choose(ma, TrialInterface.EffectMeasure.RiskDifference));
		Gui.onEdt(() -> MetaAnalysisControlTest.choose(ma, MetaAnalysis.EffectModel.Fixed));
		press(ma, "Conventional (coverage)");
		assertEquals("Conventional 95% CI -0.09 to 0.00", MetaAnalysisControlTest.label(ma, "Conventional 95% CI -"));
		Gui.click("Report Generator", "Create");
		Gui.choose("Select or create new directory for TSA report", folder);
		Gui.answer("Report generated", "OK");
		press(gp, "Generate TSA Report");
		String page = new String(Files.readAllBytes(new File(folder, "metaanalysis.html").toPath()));
		assertTrue(page.contains("(C.I: -0.09  to  0.00)"));
	}

	/** Issue 22.34: after an unreadable pixel width, the default resolution can create the images again. */
	@Test(timeout = 60000) public void job22_defaultResolutionAfterAnUnreadablePixelWidth() {
		Gui.onEdt(() -> {
			ReportDialog d = new ReportDialog(frame, 800, 600);
			click(d, "r3");
			set(d, "pixelField", "wide");
			JButton create = get(d, "createButton");
			assertFalse(create.isEnabled());
			click(d, "r1");
			assertTrue(create.isEnabled());
			assertEquals(800, d.getRequestedImageWidth());
			d.dispose();
		});
	}

	/** Issue 20.45: with one trial left Q has no p-value; the report and the Meta-analysis tab print a placeholder, not 0.0. */
	@Test(timeout = 60000) public void job22_reportWithoutHeterogeneityPValue() throws Exception {
		open("sample_dichotomous.TSA");
		JTable trials = Gui.all(TrialsControlTest.tab(frame, "Trials"), JTable.class).get(0);
		// Clark left
		Gui.onEdt(() -> { for (int i : new int[] { 0, 1, 3 }) trials.setValueAt(true, i, 2); });
		assertEquals(1, analysis().getTrialCount());
		press("Perform calculations");
		GraphPanel gp = Gui.all(frame, GraphPanel.class).get(0);
		File folder = new File(tmp.getRoot(), "report");
		Gui.click("Report Generator", "Create");
		Gui.choose("Select or create new directory for TSA report", folder);
		Gui.answer("Report generated", "OK");
		press(gp, "Generate TSA Report");
		assertTrue(new String(Files.readAllBytes(new File(folder, "metaanalysis.html").toPath())).contains("Heterogeneity (Q) P-value : ?.????<br>"));
		JLabel tab = get(Gui.all(frame, panels.metaanalysis.MetaAnalysisSummaryPanel.class).get(0), "heterogeneityPValue");
		assertEquals("?.????", tab.getText());
	}

	/**
	 * Issue 20.8, 20.30: the report-folder chooser (FileTree) opens on the current folder as ".", and on
	 * a folder below a hidden one; a ctrl-click on "Computer" leaves the chosen folder selected.
	 */
	@Test(timeout = 60000) public void job22_reportFolderChooser() throws Exception {
		File below = tmp.newFolder(".hidden", "sub");
		List<File> chosen = new ArrayList<>();
		Gui.onEdt(() -> {
			for (File start : new File[] { new File("."), below }) {
				FileTree d = new FileTree(frame, start, "Report for test");
				JTree tree = Gui.all(d, JTree.class).get(0);
				Rectangle r = tree.getRowBounds(0);
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0,
						InputEvent.CTRL_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
				Gui.button(d, "Generate Report").doClick();
				chosen.add(d.getReportFile());
			}
		});
		assertEquals(List.of(new File("Report for test").getAbsoluteFile(), new File(below, "Report for test")), chosen);
	}

	/** Printing: on a machine without printer only the page rendering and the print dialog's answer can be run. */
	@Test(timeout = 60000) public void job23_printCurrentGraph() {
		GraphPanel gp = calculatedGraphs();
		if (PrinterJob.lookupPrintServices().length == 0) {
			AtomicReference<String> noPrinter = Gui.answer("Message", "OK");
			press(gp, "Print current Graph");
			assertEquals("No print service found.", noPrinter.toString());
		}
		BufferedImage page = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
		PageFormat format = new PageFormat();
		int[] answers = new int[2];
		Gui.onEdt(() -> {
			answers[0] = gp.getSelectedCoordSystem().print(page.createGraphics(), format, 0);
			answers[1] = gp.getSelectedCoordSystem().print(page.createGraphics(), format, 1);
		});
		assertArrayEquals(new int[] { Printable.PAGE_EXISTS, Printable.NO_SUCH_PAGE }, answers);
		// the z-curve's blue is on the page
		boolean blue = false;
		for (int x = 0; x < 600; x++) for (int y = 0; y < 800; y++) blue |= page.getRGB(x, y) == Color.BLUE.getRGB();
		assertTrue(blue);
	}
}
