/*
 * Builds the graph screen: a left column with the settings panel, the layout panel and the print
 * and report buttons, and a two-tab pane for the adjusted-boundaries and penalized-test views.
 * Each view has two TSACoordSystem instances, a scaled sketch and an equal-distance print version,
 * and selectedCoordSystem names the active one of the four. Tab changes and layout-box actions go
 * through stateChanged, which empties the current system, picks the new identifier from the tab
 * index and the layout choice, and calls layoutSelectedGraph to collect the boundary,
 * information-size and Z-curve graphs into it. In the equal-distance layouts, trial identifiers
 * plus information-size entries become evenly spaced x-axis pins, and each graph shape is given an
 * alternative x taken from its pin position. createImage briefly switches the selection to render
 * another system into an image, then restores the original.
 */
package panels.graphs;

import control.MainControl;

import data.AlphaSpendingBoundary;
import data.Boundary;
import data.MetaAnalysis;
import data.TrialInterface;
import data.graphs.GraphShape;
import data.graphs.InnerWedgeFakeGraphElement;
import data.graphs.NewGraph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import misc.ReportGenerator;

public class GraphPanel extends JPanel implements ChangeListener, ActionListener {

	/**
	 * Names the four coordinate systems; toString gives the display text passed to the constant.
	 */
	public enum CoordSystemIdentifier
	{
		ADJUSTED_BOUNDARIES_SKETCH("Adjusted Boundaries Sketch"),
		ADJUSTED_BOUNDARIES_PRINT("Adjusted Boundaries Print"),
		PENALIZED_TEST_SKETCH("Penalized Test Sketch"),
		PENALIZED_TEST_PRINT("Penalized Test Print");

		String name;
		CoordSystemIdentifier(String name)
		{
			this.name = name;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

      private GraphSettingsPanel gSettingsPanel;

      private GraphLayoutPanel gLayoutPanel;

      /**
       * Sketch systems are built with horizontal x pins and serve the "Scaled" layout; print
       * systems use tilted pins and serve the "Equal" layout.
       */
      private TSACoordSystem sequentialBoundariesSketchCoordSystem;
      private TSACoordSystem sequentialBoundariesPrintCoordSystem;
      

      private TSACoordSystem penalizedTestSketchCoordSystem;
      private TSACoordSystem penalizedTestPrintCoordSystem;
      

      private JTabbedPane tabbedPane;
      private MetaAnalysis mAnalysis;

      /**
       * getSelectedCoordSystem, repaintGraph, createImage and layoutSelectedGraph all resolve the
       * active system through this value, so changing it without laying out again leaves the newly
       * selected system without graphs.
       */
      private CoordSystemIdentifier selectedCoordSystem;

      /**
       * Created once and reused for every report, so a later dialog opens in the last directory
       * chosen; it starts in the folder of the current meta-analysis file, or in the user's home
       * folder when none is loaded.
       */
      JFileChooser reportFolderChooser = null;

      /**
       * All four coordinate systems receive the same axis ranges and pin arrays and differ only in
       * identifier and pin orientation.
       */
      public GraphPanel(ActionListener aListener, final MetaAnalysis mAnalysis, final JFrame parent, int xAxisMin, int xAxisMax, int yAxisMin, int yAxisMax,
              String[] xPinText, int[] xPinValue, String[] yPinText, int[] yPinValue, int xAxisDivision)
      {

            super(new BorderLayout());
            this.mAnalysis = mAnalysis;

            File directory = new File(System.getProperty("user.home"));
            if (MainControl.currentMetaAnalysisFile!=null) {
	            directory = MainControl.currentMetaAnalysisFile.getParentFile();
            }
            
            
            reportFolderChooser = new JFileChooser(directory);
            reportFolderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            reportFolderChooser.setDialogTitle("Select or create new directory for TSA report");


            setBorder(BorderFactory.createEmptyBorder(2, 5, 5, 5));
            setBackground(Color.WHITE);

            sequentialBoundariesSketchCoordSystem = new TSACoordSystem(CoordSystemIdentifier.ADJUSTED_BOUNDARIES_SKETCH, xAxisMin, xAxisMax,
                    yAxisMin, yAxisMax, xPinText, xPinValue,TSACoordSystem.XPinPos.Horizontal, yPinText, yPinValue);

            sequentialBoundariesPrintCoordSystem = new TSACoordSystem(CoordSystemIdentifier.ADJUSTED_BOUNDARIES_PRINT, xAxisMin, xAxisMax,
                    yAxisMin, yAxisMax, xPinText, xPinValue,TSACoordSystem.XPinPos.Tilt, yPinText, yPinValue);

            penalizedTestSketchCoordSystem = new TSACoordSystem(CoordSystemIdentifier.PENALIZED_TEST_SKETCH, xAxisMin, xAxisMax,
                    yAxisMin, yAxisMax, xPinText, xPinValue,TSACoordSystem.XPinPos.Horizontal, yPinText, yPinValue);

            penalizedTestPrintCoordSystem = new TSACoordSystem(CoordSystemIdentifier.PENALIZED_TEST_PRINT, xAxisMin, xAxisMax,
                    yAxisMin, yAxisMax, xPinText, xPinValue,TSACoordSystem.XPinPos.Tilt, yPinText, yPinValue);
            
            // Matches tab 0, selected below; this constructor does not itself lay out any graphs,
            // which happens only once stateChanged or createImage runs.
            selectedCoordSystem = CoordSystemIdentifier.ADJUSTED_BOUNDARIES_SKETCH;

            // Must follow the creation of all four systems and the setting of selectedCoordSystem,
            // because setGroupLabels calls each system and then repaints the selected one.
            setGroupLabels(mAnalysis.getMetaAnalysisGroup1(),mAnalysis.getMetaAnalysisGroup2(),mAnalysis.getOutcomeType());

            // build graph options-panel
            gSettingsPanel = new GraphSettingsPanel(this, mAnalysis);
            gSettingsPanel.setBorder(BorderFactory.createTitledBorder(""));

            // build graph layout panel
            gLayoutPanel = new GraphLayoutPanel(this, parent);
            gLayoutPanel.setBorder(BorderFactory.createTitledBorder(""));

            JPanel leftPanel = new JPanel(new BorderLayout());
            leftPanel.setBackground(Color.WHITE);

            JPanel leftTopPanel = new JPanel(new BorderLayout());
            leftTopPanel.setBackground(Color.WHITE);
            leftTopPanel.add(gSettingsPanel, BorderLayout.NORTH);

            // The same fixed 10x10 filler serves as the vertical gap below the settings panel and
            // below the layout panel.
            Dimension dim = new Dimension(10, 10);
            leftTopPanel.add(new Box.Filler(dim, dim, dim), BorderLayout.CENTER);

            JPanel leftTopPanel2 = new JPanel(new BorderLayout());
            leftTopPanel2.setBackground(Color.WHITE);
            leftTopPanel2.add(gLayoutPanel, BorderLayout.NORTH);
            leftTopPanel2.add(new Box.Filler(dim, dim, dim), BorderLayout.CENTER);

            JButton printButton = new JButton("Print current Graph");
            JButton reportButton = new JButton("Generate TSA Report");

            JPanel buttonPanel = new JPanel(new BorderLayout());
            buttonPanel.setBackground(Color.WHITE);
            buttonPanel.add(printButton, BorderLayout.NORTH);
            buttonPanel.add(reportButton, BorderLayout.SOUTH);

            leftTopPanel2.add(buttonPanel, BorderLayout.SOUTH);

            leftTopPanel.add(leftTopPanel2, BorderLayout.SOUTH);

	        // Runs the report in order: the size dialog, seeded with the current system's size,
	        // then the folder chooser, folder creation if needed, and the report generation; a
	        // cancel at either dialog ends the action with nothing written.
	        reportButton.addActionListener(new ActionListener() {
		        @Override
				public void actionPerformed(ActionEvent evt) {
			        String reportName = "Report for "+mAnalysis.getMetaAnalysisName();
			        try {
			            int w = getSelectedCoordSystem().getWidth();
			            int h = getSelectedCoordSystem().getHeight();
			            ReportDialog rDialog = new ReportDialog(parent, w, h);
				        int dialogResult = rDialog.showDialog();

				        if (dialogResult != JFileChooser.APPROVE_OPTION) {return;}

				        dialogResult = reportFolderChooser.showOpenDialog(parent);

				        if (dialogResult != JFileChooser.APPROVE_OPTION) {return;}

				        File reportFolder = reportFolderChooser.getSelectedFile();
				        
				        if (!reportFolder.exists()) {
					        // mkdirs reports failure through its return value, not an exception,
					        // so existence is checked again and a failure is turned into an
					        // exception caught just below.
					        try {
						        reportFolder.mkdirs();
						        
						        // Check whether the folder creation was successful or not
						        if (!reportFolder.exists()) {
							        throw new Exception("Nested exception: Creating the folder structure " +
									        reportFolder.getAbsolutePath()+" was not successful");
						        }
						        
					        } catch (Exception e) {
						        // A folder that cannot be created ends the action with an error
						        // message.
						        System.out.println("Cannot create folder "+reportFolder.getAbsolutePath()+" due to: \n"+e.getMessage());
						        JOptionPane.showMessageDialog(null,
								        "Cannot create folder "+reportFolder.getAbsolutePath(),
								        "Error generating report",
								        JOptionPane.ERROR_MESSAGE);
					        	return;
					        }
				        }

				        // The width chosen in the report dialog becomes the pixel width of the
				        // report images.
				        int requestedWidth = rDialog.getRequestedImageWidth();
			            // create report text
				        ReportGenerator reportGenerator = new ReportGenerator(mAnalysis);

				        // The finally block resets the cursor on every exit, including the early
				        // returns above and any exception.
				        parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				        // Passing this panel gives the generator access to createImage and the
				        // coordinate systems.
				        reportGenerator.generateReport(reportFolder, requestedWidth, GraphPanel.this);
					    
					    JOptionPane.showMessageDialog(null,
							    "Your report '"+reportName+"' has been created.",
							    "Report generated",
							    JOptionPane.INFORMATION_MESSAGE);
		            } catch (Exception e) {
			            // Any exception from the dialogs or the generator ends up here, and its
			            // message is shown in the dialog.
			            e.printStackTrace();
				        JOptionPane.showMessageDialog(null,
						       e.getMessage(),
						       "Error generating report",
						       JOptionPane.ERROR_MESSAGE);
		            } finally {
			            parent.setCursor(Cursor.getDefaultCursor());
		            }
		        }
	        });

            // Prints whatever component the selected tab currently shows; after stateChanged that
            // is one of the coordinate systems, and the cast requires it to implement Printable.
            printButton.addActionListener(new ActionListener() {
            	
                @Override
	            public void actionPerformed(ActionEvent evt) {
		            parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));


                    // printing process
                    PrinterJob printJob = PrinterJob.getPrinterJob();
                    Printable p = (Printable) tabbedPane.getSelectedComponent();
                    printJob.setPrintable(p);
		            // The wait cursor is dropped before the print dialog opens and set again only
		            // while the job actually prints.
		            parent.setCursor(Cursor.getDefaultCursor());
                    if (printJob.printDialog()) {
	                    try {
		                    parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		                    printJob.print();
	                    } catch (PrinterException pe) {
		                    pe.printStackTrace();
		                    JOptionPane.showMessageDialog(null,
				                    pe.getMessage(),
				                    "Error printing",
				                    JOptionPane.ERROR_MESSAGE);

	                    } finally {
		                    parent.setCursor(Cursor.getDefaultCursor());
	                    }
                    }
                }
            });

            leftPanel.add(leftTopPanel, BorderLayout.NORTH);

            // The tabs start with the sketch systems; stateChanged later swaps in whichever system
            // becomes selected.
            tabbedPane = new JTabbedPane();
            tabbedPane.setTabPlacement(JTabbedPane.TOP);
            tabbedPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

            // one tab per graph type
            tabbedPane.insertTab("Adjusted Boundaries", null, sequentialBoundariesSketchCoordSystem,
                    "<html>Graphs based on<br>Adjusted Boundaries</html>", 0);

            tabbedPane.insertTab("Penalized Tests", null, penalizedTestSketchCoordSystem,
                    "<html>Graphs based on<br>Penalized Tests</html>", 1);

            tabbedPane.setSelectedIndex(0);

            add(leftPanel, BorderLayout.WEST);

            add(tabbedPane, BorderLayout.CENTER);
            
            // Registered last, so inserting the tabs and selecting index 0 do not fire
            // stateChanged during construction.
            tabbedPane.addChangeListener(this);

      }

	public CoordSystemIdentifier getSelectedCoordSystemIdentifier() {
		return selectedCoordSystem;
	}

	/**
	 * Each enum constant has its own case, so the trailing null is reached only by a value outside
	 * those four.
	 */
	public TSACoordSystem getCoordSystem(CoordSystemIdentifier coordSystemIdentifier) {
        switch (coordSystemIdentifier) {

            case ADJUSTED_BOUNDARIES_SKETCH:
                return sequentialBoundariesSketchCoordSystem;

            case ADJUSTED_BOUNDARIES_PRINT:
                return sequentialBoundariesPrintCoordSystem;

            case PENALIZED_TEST_SKETCH:
                return penalizedTestSketchCoordSystem;

            case PENALIZED_TEST_PRINT:
                return penalizedTestPrintCoordSystem;
        }
		return null;
	}

	public TSACoordSystem getSelectedCoordSystem()
	{
		return getCoordSystem(selectedCoordSystem);
	}

    /**
     * Labels go to all four systems so that switching tab or layout shows them without another
     * call; only the active system is repainted.
     */
    public void setGroupLabels(String label1, String label2, int outcomeType)
	{

		penalizedTestPrintCoordSystem.setGroupLabels(label1,label2,outcomeType);
		penalizedTestSketchCoordSystem.setGroupLabels(label1,label2,outcomeType);

        sequentialBoundariesPrintCoordSystem.setGroupLabels(label1,label2,outcomeType);
		sequentialBoundariesSketchCoordSystem.setGroupLabels(label1,label2,outcomeType);

        repaintGraph();
	}

	public void resetSelectedGraph() {
		// Lays the selected view out again, as the layout box's own command does.
		stateChanged(null);
	}

	public void repaintGraph() {
        getSelectedCoordSystem().repaint();
	}

	public void updateBoundaryTable() {
		gSettingsPanel.updateTableModel();
	}

	public void addGraph(NewGraph graph, TSACoordSystem coordSystem) {
		coordSystem.addGraph(graph);
	}
			
	/**
	 * The scale factor is the requested width over the current panel width; for example 1200 over
	 * 600 gives 2.0, so a 400-pixel-high panel yields a 1200x800 image drawn at double size.
	 */
	public BufferedImage createImage(int imageWidth, CoordSystemIdentifier csi)
	{
		float ratio = imageWidth / (float)getSelectedCoordSystem().getWidth();
		int w = getSelectedCoordSystem().getWidth();
		int h = getSelectedCoordSystem().getHeight();
		
		CoordSystemIdentifier csiFirst = getSelectedCoordSystemIdentifier();
		
		// image height scaled from the panel height
		BufferedImage buffImg = new BufferedImage(imageWidth, (int) (h * ratio), BufferedImage.TYPE_INT_RGB);
        // Graphs are shared NewGraph objects whose alternative-x flag layoutSelectedGraph sets for
        // one layout, so the current system is emptied before the target system is laid out with
        // them.
        getSelectedCoordSystem().removeAllGraphs();
		selectedCoordSystem = csi;
        layoutSelectedGraph();

        // graphs have to be recreated for the print preview
		TSACoordSystem system = getSelectedCoordSystem();
		// The target system may never have been shown, so it is given the current panel size to
		// match the dimensions the scale factor assumes.
		system.setSize(w, h);
		Graphics2D g2d = buffImg.createGraphics();
		g2d.scale(ratio, ratio);
		system.paint(g2d);

		// recreate graphs (cause they have been deleted in order to create the image)
        getSelectedCoordSystem().removeAllGraphs();

		// Restoring the original identifier and laying out again resets the alternative-x flags
		// for the view on screen; the tab component itself is never changed here.
		selectedCoordSystem = csiFirst;
        layoutSelectedGraph();
		
		return buffImg;
	}
	
	/**
	 * A graph may sit in any of the four systems, so it is removed from each of them.
	 */
	public void removeGraph(NewGraph graph)
	{
		sequentialBoundariesSketchCoordSystem.removeGraph(graph);
        sequentialBoundariesPrintCoordSystem.removeGraph(graph);
        penalizedTestSketchCoordSystem.removeGraph(graph);
        penalizedTestPrintCoordSystem.removeGraph(graph);
	}
	
	public void removeAllGraphs()
	{
		sequentialBoundariesSketchCoordSystem.removeAllGraphs();
        sequentialBoundariesPrintCoordSystem.removeAllGraphs();
        penalizedTestSketchCoordSystem.removeAllGraphs();
        penalizedTestPrintCoordSystem.removeAllGraphs();
	}

	/**
	 * Returns a copy of pins one entry longer with the identifier of ng inserted; the position
	 * comes from where the information size falls along the Z-curve.
	 */
	private String[] insertOISpin(NewGraph ng, NewGraph zCurveGraph, String[] pins, int ois)
	{
		String[] newPins = new String[pins.length+1];

		GraphShape[] shapes = ng.getGraphShapes();

		// Graphs without a referral and information-size graphs skip the representative check and
		// go straight to the position search.
		if (ng.getGraphReferral() == null || ng.getGraphReferral().startsWith("IS"))
		{

		}
		else
		{
			// a last shape without representative puts the pin in front
			try
			{
				// An empty shape array or a last shape without a representative throws here, and
				// the catch puts the pin first.
				GraphShape lastShape = shapes[shapes.length-1];
				lastShape.getRepresentative().getIdentifier();
			}
			catch (Exception exc)
			{
				newPins[0] = ng.getIdentifier();
				System.arraycopy(pins,0,newPins,1,pins.length);
				return newPins;
			}
		}

		// insertionIndex ends as the index of the last Z-curve shape before the first one at or
		// beyond ois; e.g. x values 0, 100, 250, 400 with ois 300 give 2, so the new pin lands at
		// position 2 and the old pins from 2 shift right.
		int insertionIndex = 0;

		GraphShape[] allGraphElements = zCurveGraph.getGraphShapes();
		for (int i=0; i< allGraphElements.length; i++)
		{
			System.out.println(allGraphElements[i].getXCoord());
			if (allGraphElements[i].getXCoord() >= ois)
				break;
			insertionIndex = i;
		}

		System.arraycopy(pins,0,newPins,0,insertionIndex);
		newPins[insertionIndex] = ng.getIdentifier();
		// Copies the tail only when pins remain after the insertion point.
		if (pins.length > insertionIndex)
			System.arraycopy(pins,insertionIndex,newPins,insertionIndex+1,pins.length-insertionIndex);
		return newPins;
	}

      /**
       * collects the graphs for the selected coordinate system and adds them to it;
       * the equal-distance (print) layouts get the trials and information sizes as x-axis pins
       */
      private void layoutSelectedGraph() {
            ArrayList<NewGraph> graphArray = new ArrayList<NewGraph>();

            // Add the graphs of the boundaries not ignored, the ones the calculation draws.
            for (Boundary bi : mAnalysis.getNotIgnoredBoundaryList())
            {
	            if (bi.getGraph() != null)
		            graphArray.add(bi.getGraph());
            }

            if (selectedCoordSystem == CoordSystemIdentifier.ADJUSTED_BOUNDARIES_PRINT ||
		            selectedCoordSystem == CoordSystemIdentifier.ADJUSTED_BOUNDARIES_SKETCH)
            {

            	// if the sequential boundary graphs are to be shown, the
                // penalized boundary graphs have to be removed.
                // Our graph array contains only the boundary graphs
                // added so far. So find all penalized boundaries
                // and remove their graphs from the graph array
	            for (Boundary bi : mAnalysis.getBoundariesBySort(Boundary.BOUNDARY_SORT_LAW_OF_ITERATED_LOGARITHM))
	            {
		            // ArrayList.remove drops only the first equal element and does nothing for
		            // graphs not in the list, such as those of ignored boundaries.
		            graphArray.remove(bi.getGraph());
	            }
            }

            else
            {
            	// if the penalized boundary graphs are supposed to be shown,
                // the sequential boundary graphs have to be removed,
                // and the information sizes have to be added in the next step
	            for (Boundary bi : mAnalysis.getBoundariesBySort(mAnalysis.getNotIgnoredBoundaryList(), Boundary.BOUNDARY_SORT_ALPHA_SPENDING))
	            {

		            // Remove the boundary itself
		            NewGraph ng = bi.getGraph();
		            graphArray.remove(ng);

		            // add the OIS
		            NewGraph informationSizeGraph = null;

		            // Boundary types other than two-sided and one-sided upper are treated as
		            // lower.
		            if (bi.getBoundaryType() == Boundary.BOUNDARY_TYPE_TWO_SIDED)
		            {
			            informationSizeGraph = ng.getGraphByReferral("IS Symmetric");
		            }
		            else if (bi.getBoundaryType() == Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER)
		            {
			            informationSizeGraph = ng.getGraphByReferral("IS Upper");
		            }
		            else {
			            informationSizeGraph = ng.getGraphByReferral("IS Lower");
		            }

		            // A boundary without a matching information-size graph contributes nothing to
		            // this view.
		            if (informationSizeGraph != null)
		            {
			            graphArray.add(informationSizeGraph);
		            }
	            }
            }

            NewGraph zCurveGraph = mAnalysis.getZCurveGraphData();

            // The Z-curve is always last in the list, after every boundary or information-size
            // graph.
            graphArray.add(zCurveGraph);

            NewGraph[] graphs = graphArray.toArray(new NewGraph[0]);

            // Alternative x is switched off first so the sketch layouts plot real x values; the
            // print path switches it on again once the pins are known.
            for (NewGraph ng : graphs)
	            ng.setUseAlternativeX(false);


            if (selectedCoordSystem == CoordSystemIdentifier.ADJUSTED_BOUNDARIES_SKETCH ||
                selectedCoordSystem == CoordSystemIdentifier.PENALIZED_TEST_SKETCH)
            {
            	getSelectedCoordSystem().addGraph(graphs);
                return;
            }

            // Pins start as the trial identifiers in trial-array order; information-size pins are
            // added next.
            TrialInterface[] ts = mAnalysis.getTrialArray();

            String[] pins = new String[ts.length];
            for (int i=0; i<ts.length; i++) {
                pins[i] = ts[i].getIdentifier();
            }

            // Work out OIS values
            double[] OISValues = new double[graphs.length];

            // For each graph, the x coordinate of the first shape of its first attached
            // information-size graph, checked as symmetric, then upper, then lower; graphs without
            // one keep 0 and get no pin.
            for (int i=0;i<graphs.length; i++) {

	            NewGraph oisGraph =graphs[i].getGraphByReferral("IS Symmetric");

                if (oisGraph==null)
                    oisGraph = graphs[i].getGraphByReferral("IS Upper");

				if (oisGraph==null)
				    oisGraph = graphs[i].getGraphByReferral("IS Lower");

                if (oisGraph!=null) {
                    GraphShape[] isShapes = oisGraph.getGraphShapes();
                    OISValues[i] = isShapes[0].getXCoord();
		        }
            }

            // Repeatedly take the highest remaining OIS value and insert
            // a pin for it among the trial pins.
            double maxOIS = 0.0;
            // Selection by repeated maximum: e.g. values 0, 3000, 1500 insert the 3000 pin on the
            // first pass and the 1500 pin on the second, and the third pass finds nothing above 0;
            // with equal values the strict comparison keeps the lower index.
            for (int q=0; q<OISValues.length; q++)
	        {
                int maxIndex = 0;
                for (int i=0; i<OISValues.length; i++)
                {

					if (OISValues[i] > maxOIS)
		            {
		            	maxOIS = OISValues[i];
			            maxIndex = i;
		            }
                }
                if (maxOIS > 0)
	                pins = insertOISpin(graphs[maxIndex],zCurveGraph,pins,(int)maxOIS);

	            // Zeroing the chosen value keeps it from being inserted again; when nothing was
	            // above 0, maxIndex is still 0 and that entry is only zeroed.
	            OISValues[maxIndex] = 0;
		        maxIndex = 0;
            	maxOIS = 0.0;
            }

            // Alternative x values are set only after the pin list is final, since they are taken
            // from pin positions.
            for (int i=0; i<graphs.length; i++) {
	             setAlternateX(graphs[i], pins);
				 graphs[i].setUseAlternativeX(true);
            }

            // Pin i gets x value i+1, leaving 0 free to the left of the first pin; e.g. 25 pins
            // give values 1 to 25 and an x axis from 0 to 25 + max(1, 2) = 27.
            int[] pinVals = new int[pins.length];
            for (int i=0; i<pinVals.length; i++)
	            pinVals[i] = i+1;

            getSelectedCoordSystem().setXPins(pinVals,pins);
            getSelectedCoordSystem().setXAxis(0, pins.length+Math.max(1,pins.length / 10));

            getSelectedCoordSystem().addGraph(graphs);
            
      }

      @Override
      public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equalsIgnoreCase("GraphLayoutPanel.Distance")) {
	            // depending on the action command coming from the graph layout panel (print or sketch)
	            // have to set the coordinate system to the appropriate one before calling these graphs
	            stateChanged(null);
	            return;
            }
            else if (e.getActionCommand().startsWith("GraphLayoutSettingsPanel")) {
            	getSelectedCoordSystem().repaint();
	            return;
	        }
      }

      /**
       * indicates selection change on top level
       */
      @Override
	public void stateChanged(ChangeEvent event) {

	      // remove all graphs from the tsaCoordSystem
	      getSelectedCoordSystem().removeAllGraphs();

	      // A layout choice other than "Equal" or "Scaled" leaves selectedCoordSystem unchanged;
	      // the event argument is never read, which lets other methods call this with null.
	      if (tabbedPane.getSelectedIndex() == 0) {
		      if (gLayoutPanel.getSelectedLayout().equalsIgnoreCase("Equal")) {
			      selectedCoordSystem = CoordSystemIdentifier.ADJUSTED_BOUNDARIES_PRINT;
		      }
		      else if (gLayoutPanel.getSelectedLayout().equalsIgnoreCase("Scaled")) {
			      selectedCoordSystem = CoordSystemIdentifier.ADJUSTED_BOUNDARIES_SKETCH;
		      }
	      }
	      if (tabbedPane.getSelectedIndex() == 1) {
		      if (gLayoutPanel.getSelectedLayout().equalsIgnoreCase("Equal")) {
			      selectedCoordSystem = CoordSystemIdentifier.PENALIZED_TEST_PRINT;
		      }
		      else if (gLayoutPanel.getSelectedLayout().equalsIgnoreCase("Scaled")) {
			      selectedCoordSystem = CoordSystemIdentifier.PENALIZED_TEST_SKETCH;
		      }
	      }

	      // The system was emptied at the top, so it is refilled from the current analysis data.
	      layoutSelectedGraph();

	      // Replaces the tab's component so it shows the sketch or print system just chosen.
	      tabbedPane.setComponentAt(tabbedPane.getSelectedIndex(), getSelectedCoordSystem());

	      getSelectedCoordSystem().repaint();
      }


      /**
       * Sets the alternative x of every graph returned by getAllGraphs of the given graph,
       * choosing the rule by the referral; graphs with other referrals are left as they are.
       */
      private void setAlternateX(NewGraph graph, String[] pins)
      {
	      // find all graphs directly attached to this graph.
	      NewGraph[] allGraphs = graph.getAllGraphs();

	      for (int i=0; i< allGraphs.length; i++)
	      {
		      String referral = allGraphs[i].getGraphReferral();

		      GraphShape[] shapes = allGraphs[i].getGraphShapes();

		      // An empty graph is skipped; the attached graphs after it are still placed.
		      if (shapes.length == 0)
		          continue;

		      // A non-empty boundary graph needs at least two shapes: when its second shape has no
		      // representative, the line spans the whole axis from 0 to the pin count.
		      if (referral.equals("Graph Upper") ||
				  referral.equals("Graph Lower") ||
				  referral.equals("Inner Wedge"))
		      {

		    	if (shapes[1].getRepresentative() != null)
				{
					setAltX(allGraphs[i],pins);
				}
			    else
				{
					shapes[0].setAlternativeX(0);
					shapes[1].setAlternativeX(pins.length);
				}

		      }

		      if (referral.equals("IS Upper") ||
				  referral.equals("IS Lower") ||
				  referral.equals("IS Symmetric"))
		      {

		    	// Each shape of an information-size graph goes to 1 plus the pin index of its
		    	// parent's identifier, the pin insertOISpin added; when no pin matches, the shapes
		    	// keep their old values.
		    	String id0 = allGraphs[i].getParent().getIdentifier();

				int idx0 = 0;
				for (String pin : pins) {
					if (pin.equals(id0)) {
						for (int j = 0; j < shapes.length; j++) {
							shapes[j].setAlternativeX(idx0 + 1);
						}
						break;
					}
					idx0++;
				}

			  }

			if (referral.equals("Z-Curve"))
		    {
				setAltX(allGraphs[i], pins);
			}
		  }
	  }

	  /**
	   * Maps shapes to 1 plus the pin index of their representative's identifier; shape 0 is left
	   * as it was, and an identifier missing from the pins gives -1 and so x 0.
	   */
	  private void setAltX(NewGraph graph, String[] pins) {

		  GraphShape[] shapes = graph.getGraphShapes();

		  if (graph.getGraphReferral().equals("Inner Wedge"))
		  {
			  // For an inner wedge, shape 0 must carry an InnerWedgeFakeGraphElement and the
			  // parent must be an AlphaSpendingBoundary, or the casts fail.
			  InnerWedgeFakeGraphElement iwfge = (InnerWedgeFakeGraphElement)shapes[0].getRepresentative();
			  String prevId = iwfge.getPreviousElement().getIdentifier();
		      double index = getIndexOf(prevId, pins);
			  // Places the wedge start between pins; e.g. a previous element at pins[2] with an
			  // indent of 0.4 gives x 3.4.
			  double precisePos = index + iwfge.getPercentageIndent();
			  shapes[0].setAlternativeX(precisePos+1);

			  boolean hasFakeIF = ((AlphaSpendingBoundary)graph.getParent()).hasFakeIF;

			  for (int i=1; i< shapes.length-(hasFakeIF?1:0); i++)
		      {
                  String identifier = shapes[i].getRepresentative().getIdentifier();
				  index = getIndexOf(identifier, pins);

				  shapes[i].setAlternativeX(index+1);
		      }
		      // With the flag set, the last shape has no trial position of its own and goes to the
		      // pin of the boundary's identifier instead.
		      if (hasFakeIF)
		      {
                  String id = graph.getParent().getIdentifier();

                  shapes[shapes.length-1].setAlternativeX(getIndexOf(id, pins)+1);
			  }

			  return;
		  }

		  for (int i=1; i< shapes.length; i++)
		  {
			  String identifier = shapes[i].getRepresentative().getIdentifier();
			  int index = getIndexOf(identifier, pins);
			  shapes[i].setAlternativeX(index+1);
		  }
	  }

	  /**
	   * Linear search that returns the first matching pin index, or -1 when none matches.
	   */
	  private int getIndexOf(String identifier, String[] pins)
	  {
		  for (int i=0; i<pins.length; i++)
		  {
			  if (identifier.equals(pins[i]))
				  return i;
		  }
		  return -1;
	  }

}
