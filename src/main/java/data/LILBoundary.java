/*
 * Law-of-iterated-logarithm variant of the conventional boundary that adds a penalty value, is
 * drawn with a green filled-diamond graph and is tagged LIL in its text forms. It reuses the
 * conventional constructor and type 1 error handling. It overrides the sort code, labels, meta
 * text and clone, so the penalty travels with copies and appears in the description.
 */
package data;

import data.graphs.GraphShape;
import data.graphs.NewGraph;

import java.awt.Color;

public class LILBoundary extends ConventionalBoundary{

	private double penalty;

	public LILBoundary(String identifier, int boundaryType, double type1error, double penalty) {
		super(identifier,boundaryType,type1error);
		// The super constructor has already run this class's resetGraph once, while penalty was
		// still zero, and this second call replaces that graph.
		this.penalty=penalty;
		this.resetGraph();
	}

	public LILBoundary clone(){
		// Unlike the parent clone, this keeps the penalty. The graph is rebuilt by the constructor
		// rather than copied.
		return new LILBoundary(this.getIdentifier(),this.getBoundaryType(),this.getType1error(),this.getPenalty());
	}

	public void resetGraph(){
		this.setGraph(new NewGraph(getIdentifier(), new Color(0,155,0), NewGraph.LINE_TYPE_DEFAULT,NewGraph.LINE_WIDTH_DEFAULT,GraphShape.SHAPE_DIAMOND_FILL,GraphShape.SHAPE_SIZE_DEFAULT,this));
	}
	
	public void setPenalty(double penalty){
		this.penalty=penalty;
	}
	
	public double getPenalty(){
		return this.penalty;
	}

	@Override
	public int getBoundarySort() {
		return BOUNDARY_SORT_LAW_OF_ITERATED_LOGARITHM;
	}

	@Override
	public String getBoundarySortAsString() {
		return "Law of Iterated Logarithm";
	}

	@Override
	public String getMetaInformation() {
		StringBuilder builder= new StringBuilder();
		builder.append("Name: ");
		builder.append(getIdentifier());
		// The sort is written here as the short tag LIL, not as the long name from
		// getBoundarySortAsString.
		builder.append(" (LIL)\n");
		builder.append("Type: ");
		builder.append(getBoundaryTypeAsString());
		builder.append("\n");
		builder.append("Type 1 Error: ");
		builder.append(this.getType1error());
		builder.append("\n");
		builder.append("Penalty: ");
		builder.append(this.getPenalty());
		return builder.toString();
	}
	
	public String toString(){
		StringBuilder builder= new StringBuilder();
		builder.append("<html>");
		builder.append(this.getIdentifier());
		builder.append("<font color=\"#808080\">");
		builder.append(" (LIL)</font></html>");
		return builder.toString();
	}
}
