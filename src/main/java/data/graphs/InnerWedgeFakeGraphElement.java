/*
 * Graph identifier for a point that is not a real graph element: it keeps a name, the element it
 * follows and a percentage indent, all fixed at construction and only read back.
 */
package data.graphs;

public class InnerWedgeFakeGraphElement implements GraphIdentifier {

	private String identifier;
	private GraphIdentifier previousElement;
	private double percentageIndent;

	public InnerWedgeFakeGraphElement(String identifier, GraphIdentifier previousElement, double percentageIndent){
		this.identifier=identifier;
		this.previousElement=previousElement;
		this.percentageIndent=percentageIndent;
	}
	
	@Override
	public String getIdentifier() {
		return identifier;
	}
	
	public GraphIdentifier getPreviousElement(){
		return previousElement;
	}

	public double getPercentageIndent() {
		return percentageIndent;
	}
}
