/*
 * Defines the conventional boundary kind on top of Boundary. It fixes the sort code and label,
 * builds a dark red filled-diamond graph for itself, and formats its identifier, type and type 1
 * error as plain text and as an HTML label. The constructor passes its three values to Boundary
 * and then builds the graph, so every instance starts with one.
 */
package data;

import data.graphs.GraphShape;
import data.graphs.NewGraph;

import java.awt.Color;

public class ConventionalBoundary extends Boundary{

	
	/**
	 * resetGraph can be overridden, so for a subclass this call runs the subclass version before
	 * the subclass constructor body has set its own fields.
	 */
	public ConventionalBoundary(String identifier, int boundaryType, double type1error){
		super(identifier,boundaryType,type1error);
		resetGraph();
	}
	
	/* (non-Javadoc)
	 * @see data.Boundary#resetGraph()
	 */
	@Override
	public void resetGraph() {
		// Replaces any existing graph with a fresh default-styled one, which is passed this
		// boundary as its last argument.
		this.setGraph(new NewGraph(getIdentifier(), new Color(155,0,0), NewGraph.LINE_TYPE_DEFAULT,NewGraph.LINE_WIDTH_DEFAULT,GraphShape.SHAPE_DIAMOND_FILL,GraphShape.SHAPE_SIZE_DEFAULT,this));
	}
	
	

	/* (non-Javadoc)
	 * @see data.Boundary#getBoundarySort()
	 */
	@Override
	public int getBoundarySort() {
		return BOUNDARY_SORT_CONVENTIONAL;
	}

	/* (non-Javadoc)
	 * @see data.Boundary#getBoundarySortAsString()
	 */
	@Override
	public String getBoundarySortAsString() {
		return "Conventional";
	}

	/* (non-Javadoc)
	 * @see data.Boundary#getMetaInformation()
	 */
	@Override
	public String getMetaInformation() {
		StringBuilder builder= new StringBuilder();
		builder.append("Name: ");
		builder.append(getIdentifier());
		builder.append(" (");
		builder.append(this.getBoundarySortAsString());
		builder.append(")\n");
		builder.append("Type: ");
		builder.append(getBoundaryTypeAsString());
		builder.append("\n");
		builder.append("Type 1 Error: ");
		// The type 1 error line ends the text with no trailing newline.
		builder.append(this.getType1error());
		return builder.toString();
	}

	/* (non-Javadoc)
	 * @see data.Boundary#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder= new StringBuilder();
		builder.append("<html>");
		builder.append(this.getIdentifier());
		builder.append("<font color=\"#808080\">");
		builder.append(" (CON)</font></html>");
		return builder.toString();
	}
	
	@Override
	public ConventionalBoundary clone(){
		// Copies only the identifier, type and type 1 error. The constructor builds a new default
		// graph, so changes made to this boundary's graph are not carried over.
		return new ConventionalBoundary(this.getIdentifier(),this.getBoundaryType(),this.getType1error());
	}

}
