/*
 * Connects a GraphPanel to the rest of the program and routes graphs into its coordinate systems.
 * The constructor builds the panel with this object as its listener, so the panel's action events
 * come back to actionPerformed, which passes a redraw on to the outer listener as "UPDATED GRAPH".
 * Graphs go into the panel's currently selected coordinate system, with LIL and alpha spending
 * boundary graphs kept to their matching systems. Every add or clear ends with a boundary table
 * refresh. The public statics hold shared defaults for the y-range, graph colours and detail
 * level.
 */
package control;

import data.AlphaSpendingBoundary;
import data.LILBoundary;
import data.MetaAnalysis;
import data.graphs.NewGraph;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import panels.graphs.GraphPanel;
import panels.graphs.GraphPanel.CoordSystemIdentifier;
import panels.graphs.TSACoordSystem;

public class GraphsControl implements ActionListener{
	
	/**
	 * These defaults are static and not final, so a change made anywhere applies to every
	 * instance.
	 */
	public static int COORD_SYSTEM_DEFAULT_MIN_Y = 0;
	public static int COORD_SYSTEM_DEFAULT_MAX_Y = 10;
	
	private ActionListener aListener;
	private GraphPanel graphPanel;
	
	/**
	 * Five colours for graphs, indexed from 0 to 4.
	 */
	public static Color[] DEFAULT_COLOR_LIST = {
		Color.RED,
		Color.MAGENTA,
		Color.GREEN,
		Color.CYAN,
		Color.ORANGE
	};
	public static Color DEFAULT_LAN_DE_METS_COLOR = Color.BLUE;

	public static final int GRAPH_DATA_ELEMENT_LAYOUT_DETAILS_DEFAULT = 0;
	public static final int GRAPH_DATA_ELEMENT_LAYOUT_DETAILS_HIGH = +1;
	public static final int GRAPH_DATA_ELEMENT_LAYOUT_DETAILS_LOW = -1;
	/**
	 * Holds the detail level in use, one of the three constants above, shared by all instances.
	 */
	public static int GRAPH_DATA_ELEMENT_LAYOUT_DETAILS_CHOOSEN = GRAPH_DATA_ELEMENT_LAYOUT_DETAILS_DEFAULT;

	public GraphsControl(MetaAnalysis mAnalysis, ActionListener aListener, JFrame parent,
			int xAxisMin, int xAxisMax, int yAxisMin, int yAxisMax,
			String[] xPinText, int[] xPinValue, String[] yPinText, int[] yPinValue,
			int xAxisDivision) {
		this.aListener = aListener;
		// Passing this as the listener is what sends the panel's action events back to
		// actionPerformed below.
		this.graphPanel = new GraphPanel(this, mAnalysis, parent,
				xAxisMin, xAxisMax, yAxisMin, yAxisMax,
				xPinText, xPinValue, yPinText, yPinValue, xAxisDivision);
	}

	@Override
	public void actionPerformed(ActionEvent event) {

		// The panel is invalidated before the outer listener is told, and the panel itself is the
		// source of the "UPDATED GRAPH" event.
		if(event.getActionCommand().equalsIgnoreCase("GraphPanel.Draw Graph")){
			this.graphPanel.invalidate();
			this.aListener.actionPerformed(new ActionEvent(this.graphPanel, ActionEvent.ACTION_PERFORMED, "UPDATED GRAPH"));
		}
		if(event.getActionCommand().equalsIgnoreCase("GraphSettingsPanel.Settings Change")){
		}
		
	}

	public void clearGraphs() {
		this.graphPanel.removeAllGraphs();
		// Refreshes the boundary table so it no longer lists the removed graphs.
		this.updateBoundaryTable();
	}

	public void addGraph(NewGraph graph){
		this.addGraph(graph, this.graphPanel.getSelectedCoordSystemIdentifier());
	}

	/**
	 * Adds the graph to the selected coordinate system. LIL and alpha spending boundary graphs
	 * are only added to their matching coordinate systems.
	 */
	private void addGraph(NewGraph graph, CoordSystemIdentifier whichSystem) {

		// The target is always the panel's selected coordinate system, and its identifier alone
		// decides the boundary filtering below.
		TSACoordSystem cs = this.graphPanel.getSelectedCoordSystem();
		CoordSystemIdentifier csi = cs.getCoordSystemIdentifier();
		
		boolean doAdd = true; //default: true (will be added)
		
		// A LIL boundary graph is added only when the selected system is PENALIZED_TEST_SKETCH or
		// PENALIZED_TEST_PRINT. On any other system, such as ADJUSTED_BOUNDARIES_SKETCH, it is
		// dropped.
		if(graph.getParent() instanceof LILBoundary){
			doAdd = false;
			//penalized test sketch
			if(
					csi == CoordSystemIdentifier.PENALIZED_TEST_SKETCH
					||
					csi == CoordSystemIdentifier.PENALIZED_TEST_PRINT
			)
				cs.addGraph(graph);
		}
				
		if(graph.getParent() instanceof AlphaSpendingBoundary){ //AlphaSpendingBoundary
			doAdd = false;//NOT adding afs boundary graphs!
			if(
					csi == CoordSystemIdentifier.ADJUSTED_BOUNDARIES_SKETCH
					||
					csi == CoordSystemIdentifier.ADJUSTED_BOUNDARIES_PRINT
			)
				cs.addGraph(graph);
		}
		
		// Only graphs whose parent is neither boundary type reach this unconditional add.
		if(doAdd){
			cs.addGraph(graph);
		}
				
		// Runs after every call, even when the graph was dropped, so the selection and the table
		// always match the current graph set.
		graphPanel.resetSelectedGraph();
		this.updateBoundaryTable();
	}

	public void setXAxisPins(CoordSystemIdentifier coordSystem, int[] xPinValue, String[] xPinText) {
		// The coordinate system's setter takes the values before the texts, which is the reverse
		// of this method's parameter order.
		this.graphPanel.getCoordSystem(coordSystem).setXPins(xPinValue, xPinText);
	}

	public void setXAxisSpan(CoordSystemIdentifier coordSystem, int xAxisMin, int xAxisMax){
		this.graphPanel.getCoordSystem(coordSystem).setXAxis(xAxisMin, xAxisMax);
	}

	public void setGroupLabels(String label1, String label2, int outcomeType) {
		this.graphPanel.setGroupLabels(label1, label2, outcomeType);
	}

	public GraphPanel getGraphPanel(){
		
		return graphPanel;
	}

	public void updateBoundaryTable() {
		this.graphPanel.updateBoundaryTable();
	}

}
