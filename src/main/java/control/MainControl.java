/*
 * Routes each action command from the main window to its step: refreshing panels after trial or
 * boundary edits, computing and drawing the boundary graphs, creating, opening, saving and editing
 * a meta-analysis, and running batch jobs and help dialogs. The Main window is built with this
 * class as its listener, and this class holds the current MetaAnalysis. After a new or opened
 * analysis it calls resetTabs on Main and then re-reads the sub-controllers, because several
 * handlers use those cached fields. The static currentMetaAnalysisFile links Open, Save and Save
 * As: it sets where the chooser starts and whether Save must ask for a file.
 */
package control;

import batch.StartBatch;

import data.AlphaSpendingBoundary;
import data.Boundary;
import data.ConventionalBoundary;
import data.LILBoundary;
import data.MetaAnalysis;
import data.TrialInterface;
import data.graphs.GraphShape;
import data.graphs.NewGraph;

import exception.NoGraphAvailableException;

import io.FileFilter;
import io.IOOperationsException;
import io.NewIO;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import misc.BoundaryCalculations;

import panels.graphs.GraphPanel;
import panels.info.AboutPanel;
import panels.info.BatchProgressPanel;
import panels.info.InfoPanel;
import panels.main.Main;
import panels.metaanalysis.NewMetaAnalysisDialog;

import weltato.WeltaTo;

/**
 * Single listener for the whole window; it is stateful, since the handlers read and replace the
 * current analysis, its file and the cached controllers.
 */
public class MainControl implements ActionListener {
	
	public static final String version = "0.9.5.10 Beta";
	private JFrame frame;
	
	/**
	 * Built during field initialization with this object as listener, so Main already exists when
	 * the constructor body takes its frame.
	 */
	private Main main = new Main(this);
	/**
	 * This field and the next three stay null until updateControllers runs, which happens only
	 * after New Meta Analysis or a successful Open. The handlers that use them ("ABC", zero-event
	 * handling, created and edited messages, boundary calculation) depend on that.
	 */
	private MetaAnalysisControl metaAnalysisControl;
	private GraphsControl graphsControl;
	private BoundariesControl boundariesControl;
	private InfoPanel infoPanel;

	/**
	 * Null until an analysis is created or opened; Save, Save As and Edit check for that and show
	 * a message instead.
	 */
	private MetaAnalysis mAnalysis;
	/**
	 * Static and shared: set by Open and by the Save dialogs, cleared by New. It gives the Open
	 * chooser its start path and tells Save whether to ask for a file.
	 */
	public static File currentMetaAnalysisFile;
	
	public MainControl() {
		this.frame = this.main.getFrame();
		this.frame.setVisible(true);
	}
	
	/**
	 * NewIO.loadMetaAnalysis is called before either field is assigned, so if it throws, both the
	 * analysis and the file keep their old values.
	 */
	private void loadMetaAnalysis(File f) throws IOOperationsException {
		// load Meta Analysis
		this.mAnalysis = NewIO.loadMetaAnalysis(f);
		currentMetaAnalysisFile = f;
	}

	/**
	 * Copies the controllers Main returns into the cached fields; it must follow resetTabs so that
	 * the fields match the tabs built for the current analysis.
	 */
	private void updateControllers() {
		this.metaAnalysisControl = this.main.getMetaAnalysisControl();
		this.graphsControl = this.main.getGraphsControl();
		this.boundariesControl = this.main.getBoundariesControl();
		this.infoPanel = this.main.getInfoPanel();
	}
	
	/**
	 * Each command is compared case-insensitively in a plain sequence of ifs, not an else-if
	 * chain. Some handlers call this method again with a new command, and some return early from
	 * the whole method.
	 */
	public void actionPerformed(ActionEvent event) {
		
		// Calculate Control and Intervention ABC
		if ( event.getActionCommand().equalsIgnoreCase( "ABC") ) {
			metaAnalysisControl.updateConfidenceIntervalsPanel();
		}
		
		// Update Boundary Table in BoundariesPanel and GraphPanel
		if ( event.getActionCommand().equalsIgnoreCase( "UPDATE BOUNDARY TABLE") ) {
			main.getGraphsControl().updateBoundaryTable();
		}

		// Update included trials
		if ( event.getActionCommand().equalsIgnoreCase( "TRIAL IGNORE UPDATED") ) {
			// Changing which trials are included also changes the interim looks, so both views are
			// refreshed.
			main.getMetaAnalysisControl().updateIncludedTrials();
			main.getBoundariesControl().refreshInterimLooks();
		}
		
		// Display message
		if ( event.getActionCommand().equalsIgnoreCase( "ZERO EVENT HANDLING NOT AVAILABLE") ) {
			// The user is told, then both the overview panel and the model switch to the constant
			// method, keeping the current zero-event value.
			JOptionPane.showMessageDialog(frame, "No non-zero event trials present. Empirical estimation not available.\nSwithcing to Constant.", "Estimation method not available", JOptionPane.INFORMATION_MESSAGE);
			this.metaAnalysisControl.getMetaAnalysisOverviewPanel().setZeroHandling(MetaAnalysis.ZERO_CONSTANT, this.mAnalysis.getZeroEventValue());
			try {
				this.mAnalysis.setZeroEventHandling(MetaAnalysis.ZERO_CONSTANT, this.mAnalysis.getZeroEventValue());
			} catch (Exception e) {

			}
		}
		
		if ( event.getActionCommand().equalsIgnoreCase( "META ANALYSIS CREATED") ) {
			// The message text is built from the analysis object's toString.
			this.infoPanel.message("Meta Analysis \"" + this.mAnalysis + "\" created");
		}
		
		if ( event.getActionCommand().equalsIgnoreCase( "META ANALYSIS EDITED") ) {
			// change title
			this.metaAnalysisControl.resetMetaAnalysisName();
			// graph labels
			this.graphsControl.setGroupLabels(this.mAnalysis.getMetaAnalysisGroup1(), this.mAnalysis.getMetaAnalysisGroup2(), this.mAnalysis.getOutcomeType());
		}
		
		if ( event.getActionCommand().equalsIgnoreCase( "EFFECT MEASURE CHANGED") ) {
			
		}
		
		// Adding, editing or deleting a trial changes the interim looks, so each of these three
		// commands refreshes them.
		if ( event.getActionCommand().equalsIgnoreCase( "TRIAL ADDED") ) {
			main.getBoundariesControl().refreshInterimLooks();
		}
		
		if ( event.getActionCommand().equalsIgnoreCase( "TRIAL EDITED") ) {
			main.getBoundariesControl().refreshInterimLooks();
		}
		
		if ( event.getActionCommand().equalsIgnoreCase( "TRIAL DELETED") ) {
			main.getBoundariesControl().refreshInterimLooks();
		}

		if (event.getActionCommand().equalsIgnoreCase("SEQUENTIAL BOUNDARY ADDED")) {
			// update boundary table
			this.graphsControl.updateBoundaryTable();
		}
		
		if (event.getActionCommand().equalsIgnoreCase("CONVENTIONAL BOUNDARY ADDED")) {
			// update boundary table
			this.graphsControl.updateBoundaryTable();
		}
		
		if (event.getActionCommand().equalsIgnoreCase("LIL BOUNDARY ADDED")) {
			// update boundary table
			this.graphsControl.updateBoundaryTable();
		}
		
		if (event.getActionCommand().equalsIgnoreCase("SEQUENTIAL BOUNDARY DELETED")) {
			// update boundary table
			this.graphsControl.updateBoundaryTable();
		}
		
		if (event.getActionCommand().equalsIgnoreCase("TRADITIONAL BOUNDARY DELETED")) {
			this.graphsControl.updateBoundaryTable();
		}

		if (event.getActionCommand().equalsIgnoreCase("LIL BOUNDARY DELETED")) {
			this.graphsControl.updateBoundaryTable();
		}

		// The graphs are cleared first, so none from the previous run stay on screen. The wait
		// cursor is reset in the finally block, which also runs on the early return when nothing
		// can be calculated.
		if ( event.getActionCommand().equalsIgnoreCase( "BOUNDARIES CALCULATE") ) {
			
			frame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
			
			this.graphsControl.clearGraphs();
			
			double[] maxTarray;
			double maxIS;
			// infoBuffer collects trials dropped from interim looks, shown after drawing;
			// messageBuffer collects ignored boundaries, shown before drawing.
			StringBuffer infoBuffer = new StringBuffer();
			StringBuffer messageBuffer = new StringBuffer();
			
			try {
				
				ArrayList<Boundary> boundaries = this.mAnalysis.getNotIgnoredBoundaryList();
				// The two messages tell apart every boundary being ignored from no boundary being
				// defined.
				if (boundaries.size() == 0) {
					if (this.mAnalysis.getBoundaryList().size() > 0) {
						JOptionPane.showMessageDialog(frame, "All boundaries ignored", "Nothing to calculate", JOptionPane.INFORMATION_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(frame, "No boundaries defined", "Nothing to calculate", JOptionPane.INFORMATION_MESSAGE);
					}
					return;
				}
				
				ArrayList<Boundary> nonAlphaSpendingBoundaries = new ArrayList<Boundary>();
				ArrayList<AlphaSpendingBoundary> alphaSpendingBoundaries = new ArrayList<AlphaSpendingBoundary>();
				for (Boundary b : boundaries) {
					// Conventional and LIL boundaries are drawn on the shared scale; a Boundary of
					// any other type that is not alpha-spending goes into neither list and is not
					// drawn.
					if (b instanceof ConventionalBoundary || b instanceof LILBoundary) { nonAlphaSpendingBoundaries.add(b); }
					if (b instanceof AlphaSpendingBoundary) {
						alphaSpendingBoundaries.add((AlphaSpendingBoundary) b);
						// emptied, colours and settings kept, so a boundary left out below shows
						// nothing of an earlier calculation
						b.getGraph().setGraphElements(new GraphShape[0]);
						b.getGraph().clearDependentGraphs();
					}
				}
				
				// remove, if any, Alpha spending boundaries that have no trials left in the interim analyses.
				ArrayList<AlphaSpendingBoundary> alphaSpendingBoundariesIgnored = new ArrayList<AlphaSpendingBoundary>();
				// First filter: alpha-spending boundaries whose interim analyses have no trials
				// left.
				for (AlphaSpendingBoundary asb : alphaSpendingBoundaries) {
					if (asb.getTrialCount() == 0) {
						messageBuffer.append("Boundary " + asb.getIdentifier() + " is ignored as all trials are removed from the Interim analyses\n");
						alphaSpendingBoundariesIgnored.add(asb);
					}
				}
				// The removal list is cleared so it can be reused by the information-use filter
				// below.
				alphaSpendingBoundaries.removeAll(alphaSpendingBoundariesIgnored);
				alphaSpendingBoundariesIgnored.clear();
				
				// if there are alpha-spending boundaries, were any trials defined at all?
				boolean hasAlphaSpendingBoundaries = (alphaSpendingBoundaries.size() > 0);
				if (hasAlphaSpendingBoundaries) {
					// The two checks are independent, so both messages can be added to the same
					// dialog.
					if (this.mAnalysis.getFullTrialArray().length == 0) {
						messageBuffer.append("All Alpha spending boundaries are ignored as no trials are defined\n");
						hasAlphaSpendingBoundaries = false;
					}
					if (this.mAnalysis.getTrialArray().length == 0) {
						messageBuffer.append("All Alpha spending boundaries are ignored as all trials are ignored\n");
						hasAlphaSpendingBoundaries = false;
					}
				}
				
				// if there are alpha-spending boundaries defined, then remove, if any, boundaries, where total information use is below the threshold level.
				if (hasAlphaSpendingBoundaries) {
					for (AlphaSpendingBoundary asb : alphaSpendingBoundaries) {
						double[] t = BoundaryCalculations.getTArray(asb, mAnalysis);
				    	// The last entry of a boundary's t array is its total information
				    	// fraction. For example, 0.004 is reported as 0.4% and the boundary is
				    	// dropped if that falls below IFTotalThreshold.
				    	if (t[t.length - 1] < BoundaryCalculations.IFTotalThreshold) {
				    		messageBuffer.append("Boundary " + asb.getIdentifier() + " is ignored due to too little information use (" + BoundaryCalculations.decimalPrecision(t[t.length - 1] * 100, 2) + "%)\n");
				    		alphaSpendingBoundariesIgnored.add(asb);
				    	}
				    }
				}
				alphaSpendingBoundaries.removeAll(alphaSpendingBoundariesIgnored);
				
				// if there are no more alpha-spending boundaries left, then use zero-alpha setting
				hasAlphaSpendingBoundaries = (alphaSpendingBoundaries.size() > 0);
				
				AlphaSpendingBoundary maxISBoundary = null;
				if (hasAlphaSpendingBoundaries) {
					// if there are alpha-spending boundaries in the game
					maxIS = 0;
					// Picks the boundary with the largest information size, and its t array sets
					// the shared scale. Because the comparison is strict, ties keep the earlier
					// boundary: sizes 1200, 3000 and 3000 select the second, with maxIS 3000.
					for (AlphaSpendingBoundary asb : alphaSpendingBoundaries) {
						
						double maxIStemp = BoundaryCalculations.getInformationSize(asb, mAnalysis);
						if (maxIStemp > maxIS) {

							maxISBoundary = asb;
							maxIS = maxIStemp;
						}
					}
					maxTarray = BoundaryCalculations.getTArray(maxISBoundary, this.mAnalysis);
				} else {
					// if there are no ajusted boundaries or these were all ignored
					maxTarray = BoundaryCalculations.getTArray(null, this.mAnalysis);
					maxIS = this.mAnalysis.getMetaAnalysisPatientCount();
				}

				// All ignored-boundary reasons appear together in one dialog, before any drawing.
				if (messageBuffer.length() != 0) {
					JOptionPane.showMessageDialog(frame, messageBuffer, "Alpha-spending boundaries ignored", JOptionPane.INFORMATION_MESSAGE);
				}
				
				//setXAxisSpan proportion: 1.1 determines how many patients the horizontal axis will go over
				// patient count of the Graph is maxIS of the boundaries
				int maxOISpos = 1;
				int[] xPins = {1};
				// With no trials, a unit t array and maxIS of 1 keep the later calls on a span of
				// 1 with its pin at 1.
				if (this.mAnalysis.getTrialCount() == 0) {
					
					//all trials removed/ignored
					maxTarray = new double[1];
					maxTarray[0] = 1;
					maxIS = 1;

				} else {

					// The axis spans 10% beyond the largest information size, stretched further
					// when the total fraction exceeds 1. For example, maxIS 3000 with a last
					// fraction of 0.6 gives 3300, and with 1.5 gives 4950.
					maxOISpos = (int) ((maxIS * 1.1) * (Math.max(maxTarray[maxTarray.length-1],1)));
					
					double sumPatientCount = maxOISpos;
					xPins = new int[1];
					// Default pin at half the span, for example 1650 for a span of 3300.
					xPins[0] = (int) sumPatientCount / 2;
					int index = 0;
					if (maxISBoundary != null) {
						sumPatientCount = 0;
						// The boundary's trials and maxTarray are walked together by index, which
						// needs an entry in maxTarray for each trial. Null trials add nothing but
						// still advance the index. For example, fractions {0.2, 0.5, 1.1} with
						// sizes 100, 200 and 300 place the pin at 300.
						for (TrialInterface trial : maxISBoundary.getTrials()) {
							if (maxTarray[index] < 1) {
								if (trial != null) sumPatientCount += trial.getTrialSize();
							}
							index++;
						}
						xPins = new int[1];
						xPins[0] = (int) sumPatientCount;
					}
					
				}
				
				// Both sketch coordinate systems get the same span and pins, so their curves line
				// up.
				this.graphsControl.setXAxisSpan(GraphPanel.CoordSystemIdentifier.ADJUSTED_BOUNDARIES_SKETCH, 0, maxOISpos);
				
				this.graphsControl.setXAxisSpan(GraphPanel.CoordSystemIdentifier.PENALIZED_TEST_SKETCH, 0, maxOISpos);
				
				this.graphsControl.setXAxisPins(GraphPanel.CoordSystemIdentifier.ADJUSTED_BOUNDARIES_SKETCH, xPins, null);
				this.graphsControl.setXAxisPins(GraphPanel.CoordSystemIdentifier.PENALIZED_TEST_SKETCH, xPins, null);
				
				if (hasAlphaSpendingBoundaries) {
					
					for (AlphaSpendingBoundary asb : alphaSpendingBoundaries) {
						// Each boundary is drawn with its own t array and its own OIS line, on the
						// axis set above.
						double[] tArray = BoundaryCalculations.getTArray(asb, this.mAnalysis);
						
					    NewGraph oisGraph = BoundaryCalculations.getOISGraphLine(asb, this.mAnalysis); // OIS graph line
					    
					    // A boundary whose first fraction is already past 100% is not drawn, but
					    // its graph is still added below.
					    if (tArray[0] > 1) {
							// first TA of alpha-spending boundary > 1 RIS
							JOptionPane.showMessageDialog(frame, asb.getIdentifier() + " is not renderable.\nFirst information fraction exceeds 100% of RIS", "No Rendering", JOptionPane.INFORMATION_MESSAGE);
					    } else {
							
							// trials ignored in interim looks due to too low information use
							TrialInterface[] lowIFuseTrials = BoundaryCalculations.doLowInformationUseIgnore(tArray, asb);
							if (lowIFuseTrials.length != 0) {
								infoBuffer.append(asb.getIdentifier() + ":\n");
								for (TrialInterface t : lowIFuseTrials) {
									infoBuffer.append("   " + t.getIdentifier() + "\n");
								}
								infoBuffer.append("\n");
							}
							
							try {
								// set boundary: its own fractions times its own size give the z-curve's
								// patients on the shared axis
								BoundaryCalculations.setBoundaryGraphData(asb, this.mAnalysis, tArray, maxTarray, oisGraph, BoundaryCalculations.getInformationSize(asb, this.mAnalysis));
							} catch (NoGraphAvailableException ngaExc) {
								// A graph that cannot be built is reported per boundary and the
								// loop goes on; any other exception ends the whole calculation in
								// the outer catch.
								JOptionPane.showMessageDialog(frame, ngaExc.getMessage(), "Graph unrenderable", JOptionPane.INFORMATION_MESSAGE);
							}
							
							asb.removeIgnoredTrials(lowIFuseTrials);
					    }
					    // in both branches the OIS line goes with the boundary's own graph
					    asb.getGraph().addDependentGraph(oisGraph);
					    this.graphsControl.addGraph(asb.getGraph());
					}
				}
				
				// set remaining boundaries
				for (Boundary b : nonAlphaSpendingBoundaries) {
					// The other boundaries use the shared t array and maxIS, with no OIS line.
					BoundaryCalculations.setBoundaryGraphData(b, this.mAnalysis, maxTarray, maxTarray, null, maxIS);
					this.graphsControl.addGraph( b.getGraph() );
				}
				
				// The z-curve is computed last, on the same scale as the boundaries, and then
				// added as a graph.
				BoundaryCalculations.setDiscreteZCurve( this.mAnalysis, maxTarray, maxIS );
				this.graphsControl.addGraph( this.mAnalysis.getZCurveGraphData() );
				
			} catch (Exception e1) {
				// Graphs added before the failure stay in the graphs control.
				JOptionPane.showMessageDialog(frame, e1, "Unexpected", JOptionPane.ERROR_MESSAGE);
				e1.printStackTrace();
			} finally {
				frame.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
			}
			
			if (infoBuffer.length() != 0) {
				// The boundaries panel is given its current selection again, after
				// removeIgnoredTrials has changed trials of the boundaries.
				Boundary bi = this.boundariesControl.getBoundariesPanel().getSelectedBoundary();
				this.boundariesControl.getBoundariesPanel().setSelectedBoundary(bi);
			
				JPanel p = new JPanel(new BorderLayout());
				JTextArea area = new JTextArea(infoBuffer.toString());
				area.setEditable(false);
				Icon ic = UIManager.getIcon("OptionPane.informationIcon");
				int iW = ic.getIconWidth();
				// The threshold fraction is shown as a percentage.
				JLabel label = new JLabel("Trials ignored in Interim Looks due to too low Information use (<" + (BoundaryCalculations.IFIncrementThreshold * 100) + "%)");
				// The label and the scroll pane get a right inset equal to the information icon's
				// width.
				label.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, iW));
				JScrollPane scroll = new JScrollPane(area, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
													JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				scroll.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(10, 0, 0, iW),
						scroll.getBorder()));
				// The height is 150 plus 25 per text line, capped at 300. Three lines give 225;
				// seven would give 325, so 300 is used.
				scroll.setPreferredSize(new Dimension(area.getPreferredSize().width, Math.min(150+(infoBuffer.toString().split("\n").length*25),300)));
				p.add(label, BorderLayout.NORTH);
				p.add(scroll, BorderLayout.CENTER);
				JOptionPane.showMessageDialog(frame, p, "Trials ignored in Interim Looks", JOptionPane.INFORMATION_MESSAGE);
				
			}
		}
		
		if ( event.getActionCommand().equalsIgnoreCase( "UPDATED GRAPH") ) {
			// graph has been updated
			this.infoPanel.message("Graph has been redrawn");
		}
		
		if ( event.getActionCommand().equalsIgnoreCase( "Menu.File.New Meta Analysis") ) {
			
			NewMetaAnalysisDialog nma = new NewMetaAnalysisDialog(frame);
			MetaAnalysis result = nma.getMetaAnalysis();
			
			// A null result leaves the current analysis, file and tabs untouched.
			if (result != null) {
				this.mAnalysis = result;
				// A new analysis has no file yet, so the next Save asks for one.
				currentMetaAnalysisFile = null;
				this.main.resetTabs(this.mAnalysis);
				this.updateControllers();
				// Dispatched only after updateControllers, because the created handler writes
				// through the infoPanel field.
				this.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "META ANALYSIS CREATED"));				
			}
		}
		
		if ( event.getActionCommand().equalsIgnoreCase( "Menu.File.Open") ) {
			
			JFileChooser chooser = null;
			// The chooser starts from the last used file's path.
			if (currentMetaAnalysisFile != null) {
				String path = currentMetaAnalysisFile.toString();
				chooser = new JFileChooser(path);
			} else {
				chooser = new JFileChooser();
			}

			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// Directories are accepted so the user can move between folders. Files are matched on
			// the upper-cased absolute path, so only an all-upper-case EXTENSION can ever match.
			class TSAFileFilter extends FileFilter {
				String ext;
				public TSAFileFilter(String ext, String desc) {
					super(ext, desc);
					this.ext = ext;
				}
				public boolean accept(File file) {
					if (file.isDirectory()) return true;
					String path = file.getAbsolutePath().toUpperCase();
					return path.endsWith(ext);
				}
			}
			TSAFileFilter filter = new TSAFileFilter(NewIO.EXTENSION, "TSA data files");
			chooser.setFileFilter(filter);
			
			int returnVal = chooser.showOpenDialog(frame);
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				frame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
				File f = chooser.getSelectedFile();
				try {
					// On failure nothing is reset: the analysis, tabs and controllers stay as
					// before.
					this.loadMetaAnalysis(f);
					this.main.resetTabs(this.mAnalysis);
					this.updateControllers();
					this.infoPanel.message("Meta-analysis \"" + this.mAnalysis.getMetaAnalysisName() + "\" loaded");
				} catch (IOOperationsException iooExc) {
					iooExc.printStackTrace();
					// The dialog shows the wrapped cause of the IO exception rather than its
					// message.
					JOptionPane.showMessageDialog(frame, f.getName() + " cannot be loaded:\n" + iooExc.getCause(), "Cannot load", JOptionPane.ERROR_MESSAGE);
				} finally {
					frame.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
				}

			}
		}
		
		if ( event.getActionCommand().equalsIgnoreCase( "Menu.File.Save") ) {
			
			if (this.mAnalysis == null) {
				JOptionPane.showMessageDialog(frame, "No Meta-analysis defined");
				return;
			}

			// With no file yet, Save asks for one, as Save As would.
			if (MainControl.currentMetaAnalysisFile == null) {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setFileFilter(new FileFilter(NewIO.EXTENSION, "TSA data files"));
				int returnVal = chooser.showSaveDialog(frame);
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					File f = chooser.getSelectedFile();
					// The check ignores case, as the open filter does. A chosen name "a.tsa" stays
					// as it is, while "a" becomes "a.TSA".
					f = new File(f.toString() + (f.toString().toUpperCase().endsWith(NewIO.EXTENSION) ? "" : NewIO.EXTENSION));
					try {
						if (f.exists()) {
							int answer = JOptionPane.showConfirmDialog(chooser, "File already exists, do you wish to overwrite?", "Overwirte Existing File", JOptionPane.YES_NO_CANCEL_OPTION);
							// Re-dispatching the same Save event reopens the chooser, because the
							// file field is still null.
							if (answer == JOptionPane.NO_OPTION) { // if No, ask again; if Cancel, return
								this.actionPerformed(event);
								return;
							}
							// Closing the prompt without an answer counts as Cancel.
							if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
								return;
							}
						}
						// The field is set before writing, so it points at the chosen file even if
						// the save throws.
						MainControl.currentMetaAnalysisFile = f;
						NewIO.saveMetaAnalysis(MainControl.currentMetaAnalysisFile, this.mAnalysis, true);
					} catch (IOOperationsException iooExc) {
						iooExc.printStackTrace();
						JOptionPane.showMessageDialog(frame, iooExc.getMessage());
					}
				}
			} else {
				try {
					NewIO.saveMetaAnalysis(MainControl.currentMetaAnalysisFile, this.mAnalysis, true);
				} catch (IOOperationsException iooExc) {
					iooExc.printStackTrace();
					JOptionPane.showMessageDialog(frame, iooExc.getMessage());
				}
			}
		}
		
		if ( event.getActionCommand().equalsIgnoreCase( "Menu.File.SaveAs") ) {
			
			if (this.mAnalysis == null) {
				JOptionPane.showMessageDialog(frame, "No Meta-analysis defined");
				return;
			}
			
			// With no current file, Save As is handed to Save, which opens its own chooser.
			if (MainControl.currentMetaAnalysisFile != null) {
				
				String path = currentMetaAnalysisFile.toString();
				JFileChooser chooser = new JFileChooser(path);
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setFileFilter(new FileFilter(NewIO.EXTENSION, "TSA data files"));
				int returnVal = chooser.showSaveDialog(frame);
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					File f = chooser.getSelectedFile();
					f = new File(f.toString() + (f.toString().toUpperCase().endsWith(NewIO.EXTENSION) ? "" : NewIO.EXTENSION));
					try {

						if (f.exists()) {
							int answer = JOptionPane.showConfirmDialog(chooser, "File already exists, do you wish to overwrite?", "Overwrite Existing File", JOptionPane.YES_NO_CANCEL_OPTION);
							// Yes saves and No asks again through the same event; Cancel or
							// closing the prompt does nothing.
							if (answer == JOptionPane.YES_OPTION) {
								MainControl.currentMetaAnalysisFile = f;							
								NewIO.saveMetaAnalysis(MainControl.currentMetaAnalysisFile, this.mAnalysis, true);
							}
							if (answer == JOptionPane.NO_OPTION) {
								this.actionPerformed(event);
							}
						} else {
							MainControl.currentMetaAnalysisFile = f;							
							NewIO.saveMetaAnalysis(MainControl.currentMetaAnalysisFile, this.mAnalysis, true);
						}
					} catch (IOOperationsException iooExc) {
						iooExc.printStackTrace();
						JOptionPane.showMessageDialog(frame, iooExc.getMessage());
					}
				}
				
			} else {
				
				// A new event keeps the source and id but carries the Save command.
				ActionEvent save = new ActionEvent(event.getSource(), event.getID(), "Menu.File.Save");
				this.actionPerformed(save);
			}
		}
		
		if ( event.getActionCommand().equalsIgnoreCase( "Menu.File.Edit") ) {
			if (this.mAnalysis == null) {
				JOptionPane.showMessageDialog(frame, "No Meta-analysis defined");
				return;
			}
			
			NewMetaAnalysisDialog nma = new NewMetaAnalysisDialog(frame, this.mAnalysis);
			MetaAnalysis result = nma.getMetaAnalysis();
			
			if (result != null) {
				// Five fields are copied into the existing analysis instead of replacing it, so
				// its other contents stay and the controllers keep the same object; the edited
				// event then refreshes the title and graph labels.
				this.mAnalysis.setMetaAnalysisName(result.getMetaAnalysisName());
				this.mAnalysis.setMetaAnalysisGroup1(result.getMetaAnalysisGroup1());
				this.mAnalysis.setMetaAnalysisGroup2(result.getMetaAnalysisGroup2());
				this.mAnalysis.setOutcomeType(result.getOutcomeType());
				this.mAnalysis.setMetaAnalysisComment(result.getMetaAnalysisComment());
				this.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "META ANALYSIS EDITED"));
			}
		}
		
		if ( event.getActionCommand().equalsIgnoreCase( "Menu.File.Exit") ) {
			int answer = JOptionPane.showConfirmDialog(frame, "Exit Trial Sequential Analysis Viewer?", "Comfirm Exit", JOptionPane.YES_NO_OPTION);
			if (answer == JOptionPane.YES_OPTION) {
				// Ends the program.
				System.exit(0);
			}
		}
		
		if ( event.getActionCommand().equalsIgnoreCase( "Menu.About") ) {
			new AboutPanel(this.frame).setVisible(true);
		}			
		
		if (event.getActionCommand().equalsIgnoreCase("BatchTSA.BatchTSA")) {
			
			StartBatch sb = new StartBatch();
			
			boolean processed = sb.showBatchTSADialog();
			
			// If the batch dialog returns false, nothing further happens.
			if (!processed) return;
			
			final File report = sb.getReportFile();
			final int count = sb.getFileCount();
			
			final BatchProgressPanel bpp = new BatchProgressPanel(Integer.toString(count));
			
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// The constructor runs on the event thread and shows the progress dialog.
			// doInBackground runs the batch off that thread, and done runs back on it, hiding the
			// dialog. get() rethrows any exception from the batch, which turns the success message
			// into a warning naming the file in progress.
			class MySwingWorker extends SwingWorker<Void, Void> {

				JDialog jd = null;
				public MySwingWorker() {

					this.jd = new JDialog();
					this.jd.add(bpp);
					this.jd.pack();
					this.jd.setLocationRelativeTo(null);
					this.jd.setVisible(true);
				}
				
	            @Override
	            protected Void doInBackground() throws Exception {
	                sb.performBatch(bpp);
	                return null;
	            }

	            @Override
	            public void done() {
					jd.setVisible(false);
					try {
						get();
						// success
						JOptionPane.showMessageDialog(frame, "<html>Batch TSA has processed " + count + " TSA files. Results file, log file and images can be found here:<br>" + report.getAbsolutePath() + "</html>", "Batch TSA report", 
								JOptionPane.PLAIN_MESSAGE);
					} catch (Exception e) {
						frame.setCursor(null);
						e.printStackTrace();
						File currentFile = sb.getCurrentFile();
						// The file name is added only when StartBatch reports a current file.
						String fileText = ((currentFile != null) ? "<br><br>while processing " + currentFile.getAbsolutePath() : "");
						JOptionPane.showMessageDialog(frame, "<html>Batch TSA has thrown an exception:<br><br>" + e.toString() + fileText + "<br><br>Results are not complete.", 
								"Batch TSA exception", 
								JOptionPane.WARNING_MESSAGE);
					} finally {
						// The cursor is reset whether the batch succeeded or failed.
						frame.setCursor(null);
					}
	            }
			}
			new MySwingWorker().execute();
			
		}
		
		if (event.getActionCommand().equalsIgnoreCase("BatchTSA.AboutBatchTSA")) {

			// The help text includes the user's home directory, read from the user.home system
			// property.
			String msg = "<html><body width='600'>"
					   + "In the file dialog, choose the folder containing the TSA files you wish to run in a batch. The file are left unmodified. Batch TSA creates a report folder named \"Batch TSA report [{chosen folder name}]\" next to the selected folder.<br><br>"
					   + "The Batch TSA works as follows:<br>"
					   + "<ol><li>Scan the selected folder for TSA files</li>"
					   + "<li>For each TSA file found, the effect measure of the containing Meta-analysis is set to <i>Relative Risk</i>, Model is set to <i>Random-effects (DL></i>, and zero-event handling is set to <i>Empirical, 0.01</i></li>"
					   + "<li>Perform the following calculations:"
					   + "<ol><li>Control event proportion, Control even proportion low risk bias, Control even proportion high risk bias"
					   + "<li>Intervention event proportion, Intervention even proportion low risk bias, Intervention even proportion high risk bias"
					   + "<li>I<sup>2</sup>, D<sup>2</sup>, Actual IS, Outcome type negative</li>"
					   + "</ol></li>"
					   + "<li>Calculate the following Sequential boundaries (5% Type 1 error, 80% power, and Inner Wedge applied):"
					   + "<ol><li>RRR = estimated, D<sup>2</sup> = estimated</li>"
					   + "<li>RRR = estimated, D<sup>2</sup> = 25%</li>"
					   + "<li>RRR = 25%, D<sup>2</sup> = estimated</li>"
					   + "<li>RRR = 25%, D<sup>2</sup> = 25%</li>"
					   + "</ol><br><i>Note: any existing pre-defined boundary is ignored.</i><br><br>"
					   + "The following calculations are performed on each Sequential boundary:"
					   + "<ol><li>Sequential boundary crossed benefit, sequential boundary crossed harm, futility boundary crossed benefit, Futility boundary crossed harm</li>"
					   + "<li>Confidence Intervals for Conventional 95% and Alpha spending adjusted 95%</li>"
					   + "<li>Required information size</li>"
					   + "</ol></li>"
					   + "Each Sequential boundary along with the Inner Wedge and a Two-sided 5% Conventional boundary is rendered</li>"
					   + "<li>Output all calculations and boundary images in the report folder. A log file is created in your home directory (" + System.getProperty("user.home") + ")</li>"
					   + "</ol>"
					   + "</body></html>";
			
			JOptionPane.showMessageDialog(frame, msg);
		}
		
		if ( event.getActionCommand().equalsIgnoreCase( "WeltaTo.WeltaTo") ) {
			// The WeltaTo window is created with the main frame as its parent; nothing else is
			// done with it here.
			new WeltaTo(this.frame);
		}
	}

	
}
