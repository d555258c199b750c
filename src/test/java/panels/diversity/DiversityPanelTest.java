package panels.diversity;

import static control.TrialsControlTest.open;
import static control.TrialsControlTest.tab;
import static control.TrialsControlTest.twoTrials;
import static org.junit.Assert.assertEquals;

import control.MainControl;

import data.TrialInterface;


import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import testutil.Gui;

/** Job 14: the Diversity tab of the main window, opened as in control.TrialsControlTest. */
public class DiversityPanelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	@After
	public void closeWindows() {
		MainControl.currentMetaAnalysisFile = null;
		Gui.closeAll();
	}

	@Test
	public void job14_weightsUnderEachModelHeterogeneityAndDecimals() throws Exception {
		final JFrame frame = open(twoTrials(), tmp.getRoot());
		final DiversityPanel diversity = (DiversityPanel) tab(frame, "Diversity");
		// The tables are read again when the tab is shown.
		Gui.onEdt(() -> Gui.all(frame.getContentPane(), JTabbedPane.class).get(0).setSelectedComponent(diversity));
		JTable weights = Gui.all(diversity, JTable.class).get(0);
		JTable heterogeneity = Gui.all(diversity, JTable.class).get(1);
		assertEquals(2, weights.getRowCount());
		// Fixed (Mantel-Haenszel RR): 20*100/200 = 10 for both trials. DL: var ln RR 0.13 and 0.08,
		// Q = 2.30, tau = (2.30 - 1) / (20.19 - 215.42/20.19) = 0.1364, weights 1/(0.13 + tau) =
		// 3.754 and 1/(0.08 + tau) = 4.621, 44.82% and 55.18%. I2 = 1.30/2.30 = 0.57.
		assertEquals("10.0 [50.0%]", weights.getValueAt(0, 1));
		assertEquals("3.75 [44.82%]", weights.getValueAt(0, 2));
		assertEquals("4.62 [55.18%]", weights.getValueAt(1, 2));
		assertEquals("0.57", heterogeneity.getValueAt(0, 1));
		assertEquals("0.14", heterogeneity.getValueAt(4, 1));

		Gui.onEdt(() -> Gui.all(diversity, JComboBox.class).get(0).setSelectedItem(4));
		assertEquals("3.7536 [44.8221%]", weights.getValueAt(0, 2));
		assertEquals("0.1364", heterogeneity.getValueAt(4, 1));
		// The analysis keeps its own model: the trials carry their fixed weights again.
		JTable trials = Gui.all(tab(frame, "Trials"), JTable.class).get(0);
		assertEquals(10.0, ((TrialInterface) trials.getValueAt(0, 0)).getTrialWeight(), 1e-9);
	}
}
