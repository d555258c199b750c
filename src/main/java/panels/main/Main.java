/*
 * Builds the main window and rebuilds its tabs each time an analysis is loaded. The constructor
 * makes the frame and its menus, and every item reports to the shared MainControl through an
 * action command string. resetTabs creates a new MetaAnalysisControl, BoundariesControl and
 * GraphsControl for one MetaAnalysis, keeps them in fields for the getters, and swaps the new tabs
 * into the content pane. The getters return null until resetTabs has run once. main starts the
 * program on the event dispatch thread.
 */
package panels.main;

import control.BoundariesControl;
import control.GraphsControl;
import control.MainControl;
import control.MetaAnalysisControl;
import control.TrialsControl;

import data.MetaAnalysis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import panels.diversity.DiversityPanel;
import panels.graphs.TSACoordSystem;
import panels.info.InfoPanel;
import panels.metaanalysis.PreMetaAnalysisOverviewPanel;

/**
 * The main window: menu bar, the analysis tabs and the info line below them. Every menu command
 * goes to MainControl.
 */
public class Main {

	private JFrame frame;
	private MainControl mainControl;

	private MetaAnalysisControl metaAnalysisControl;
	private GraphsControl graphsControl;
	private BoundariesControl boundariesControl;
	private InfoPanel infoPanel;

	/**
	 * Builds the frame, not yet visible; before any analysis it shows PreMetaAnalysisOverviewPanel.
	 */
	public Main(MainControl mainControl) {
		// This is assigned before the menus are built because menuItem registers this field as the
		// listener of every item; a null field would leave the items with no listener.
		this.mainControl = mainControl;

		frame = new JFrame("Trial Sequential Analysis " + MainControl.version);
		// With the JFrame default, Swing would hide the frame on its own before MainControl's Exit
		// handling could run.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// The close box asks as File > Exit does.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// The event has the same command string as the Exit menu item, so both paths reach
				// one handler, with the frame as the event source.
				Main.this.mainControl.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "Menu.File.Exit"));
			}
		});

		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		fileMenu.add(menuItem("New Meta-analysis", "Menu.File.New Meta Analysis"));
		fileMenu.add(menuItem("Open...", "Menu.File.Open"));
		fileMenu.add(menuItem("Save", "Menu.File.Save"));
		fileMenu.add(menuItem("Save As...", "Menu.File.SaveAs"));
		fileMenu.addSeparator();
		fileMenu.add(menuItem("Edit Meta-analysis...", "Menu.File.Edit"));
		fileMenu.addSeparator();
		fileMenu.add(menuItem("Exit", "Menu.File.Exit"));
		menuBar.add(fileMenu);

		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.add(menuItem("Batch TSA...", "BatchTSA.BatchTSA"));
		toolsMenu.add(menuItem("About Batch TSA", "BatchTSA.AboutBatchTSA"));
		toolsMenu.addSeparator();
		toolsMenu.add(menuItem("Convert review export (CSV)...", "WeltaTo.WeltaTo"));
		menuBar.add(toolsMenu);

		JMenu helpMenu = new JMenu("Help");
		helpMenu.add(menuItem("About", "Menu.About"));
		menuBar.add(helpMenu);

		frame.setJMenuBar(menuBar);
		// This placeholder stays until resetTabs clears the whole content pane.
		frame.getContentPane().add(new PreMetaAnalysisOverviewPanel(), BorderLayout.CENTER);
		frame.setSize(new Dimension(1100, 780));
		frame.setLocationRelativeTo(null);
	}

	/**
	 * MainControl receives the command string through getActionCommand, not the visible text, so
	 * the label can change without touching the handling.
	 */
	private JMenuItem menuItem(String text, String command) {
		JMenuItem item = new JMenuItem(text);
		item.setActionCommand(command);
		item.addActionListener(mainControl);
		return item;
	}

	public JFrame getFrame() {
		return frame;
	}

	/**
	 * Replaces the content with tabs built from new controllers for the given analysis.
	 */
	public void resetTabs(MetaAnalysis m) {
		// Every controller gets the same listener as the menus, so their events reach one handler.
		ActionListener aListener = mainControl;

		metaAnalysisControl = new MetaAnalysisControl(m, aListener, frame);
		boundariesControl = new BoundariesControl(m, aListener, frame);
		graphsControl = new GraphsControl(m, aListener, frame, 0, 1, -8, 8, null, new int[] {}, null,
				new int[] { 8, 7, 6, 5, 4, 3, 2, 1, -1, -2, -3, -4, -5, -6, -7, -8 }, TSACoordSystem.X_AXIS_STANDARD_DIVISION);
		infoPanel = new InfoPanel();

		// A new tab pane and new controllers are made on each call, and the fields are
		// overwritten, so the getters return the controllers of the analysis most recently passed
		// in.
		final JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Meta-analysis", metaAnalysisControl.getMetaAnalysisOverviewPanel());
		tabs.addTab("Trials", new TrialsControl(m, aListener).getTrialsPanel());
		// The diversity tables cast every trial to DichotomousTrial.
		if (m.getTrialType() == MetaAnalysis.TRIAL_TYPE_DICHOTOMOUS) {
			final DiversityPanel diversityPanel = new DiversityPanel(m);
			tabs.addTab("Diversity", diversityPanel);
			// Its data is read only when it is shown.
			tabs.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// This runs on every switch to this tab, so trial edits made since the last
					// visit are picked up.
					if (tabs.getSelectedComponent() == diversityPanel) diversityPanel.updateTables(true);
				}
			});
		}
		// The Diversity tab is added only for dichotomous analyses, so the index of this tab and
		// the tabs after it shifts by one between the two trial types.
		tabs.addTab("Boundaries", boundariesControl.getBoundariesPanel());
		tabs.addTab("Graphs", graphsControl.getGraphPanel());

		// A loaded analysis may use the alpha-spending adjusted CI, whose boundary value is
		// computed here.
		metaAnalysisControl.updateConfidenceIntervalsPanel();

		// removeAll drops either the placeholder panel or the previous tabs and info line.
		// validate then lays out the new children, and repaint clears what the old ones drew.
		frame.getContentPane().removeAll();
		frame.getContentPane().add(tabs, BorderLayout.CENTER);
		frame.getContentPane().add(infoPanel, BorderLayout.SOUTH);
		frame.validate();
		frame.repaint();
	}

	public MetaAnalysisControl getMetaAnalysisControl() {
		return metaAnalysisControl;
	}

	public GraphsControl getGraphsControl() {
		return graphsControl;
	}

	public BoundariesControl getBoundariesControl() {
		return boundariesControl;
	}

	public InfoPanel getInfoPanel() {
		return infoPanel;
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Swing components must be created on the event dispatch thread, so MainControl is
				// built there and not on the main thread.
				new MainControl();
			}
		});
	}
}
