package data;

import data.graphs.NewGraph;

/**
 * Common state for all boundaries: identifier, side type, type 1 error, graph and ignore/disable
 * flags. Sort codes (1001-1006) and type codes (101-103) are separate ranges.
 */
public abstract class Boundary{

	private String identifier;
	private boolean isIgnored;
	private boolean isDisabled;
	private NewGraph graph;
	private double type1error;

	public static final int BOUNDARY_SORT_CONVENTIONAL = 1001;
	public static final int BOUNDARY_SORT_ALPHA_SPENDING = 1002;
	public static final int	BOUNDARY_SORT_BAYESIAN = 1003;
	public static final int	BOUNDARY_SORT_TRIANGULAR = 1004;
	public static final int	BOUNDARY_SORT_LAW_OF_ITERATED_LOGARITHM = 1005;
	public static final int	BOUNDARY_SORT_ZCURVE = 1006;
	
	// boundary types
	public static final int	BOUNDARY_TYPE_ONE_SIDED_UPPER = 101;
	public static final int	BOUNDARY_TYPE_ONE_SIDED_LOWER = 102;
	public static final int	BOUNDARY_TYPE_TWO_SIDED = 103;	
	private int boundaryType;
	
	public Boundary(String identifer, int boundaryType, double type1error){
		this.identifier = identifer;
		this.boundaryType = boundaryType;
		this.type1error = type1error;		
		isIgnored = false;
		isDisabled = false;
	}

	/**
	 * @return The identifier of this boundary
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * @param identifier The identifier of this boundary, also applied to its graph
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
		// The graph must already be set. Subclass constructors set it, but a null graph here
		// throws NullPointerException.
		graph.setID(identifier);
	}

	/**
	 * @return The type of this boundary. <br>
	 * <br> Possible values: BOUNDARY_TYPE_ONE_SIDED_UPPER, BOUNDARY_TYPE_ONE_SIDED_LOWER, 
	 * BOUNDARY_TYPE_TWO_SIDED
	 */
	public int getBoundaryType() {
		return boundaryType;
	}

	/**
	 * @param boundaryType The type to set of this boundary. <br>
	 * <br> Possible values: BOUNDARY_TYPE_ONE_SIDED_UPPER, BOUNDARY_TYPE_ONE_SIDED_LOWER, 
	 * BOUNDARY_TYPE_TWO_SIDED
	 */
	public void setBoundaryType(int boundaryType) {
		this.boundaryType = boundaryType;
	}

	public void setType1error(double type1error){
		this.type1error = type1error;
	}

	public double getType1error(){
			return type1error;
	}
	
	/**
	 * @return True if this boundary should be ignored or otherwise false
	 */
	public boolean isIgnored() {
		// A disabled boundary always counts as ignored, so setIgnored(false) alone does not bring
		// it back.
		if(isIgnored || isDisabled()){
			return true;
		}
		return false;
	}

	public boolean isDisabled(){
		return isDisabled;
	}
	
	public void setDisabled(boolean isDisabled){
		this.isDisabled = isDisabled;
	}

	/**
	 * @param doIgnore Sets whether or not to ignore this boundary. <br>
	 * <br> Default value is false
	 */
	public void setIgnored(boolean doIgnore) {
		this.isIgnored = doIgnore;
	}
	
	/**
	 * Any code other than the two one-sided types, including unknown ones, is reported as
	 * "Two-sided".
	 */
	public String getBoundaryTypeAsString() {
		switch(this.boundaryType){
		case Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER:
			return "One-sided Upper";
		case Boundary.BOUNDARY_TYPE_ONE_SIDED_LOWER:
			return "One-sided Lower";
		default:
			return "Two-sided";
		}
	}

	public abstract int getBoundarySort();
	
	public abstract String getBoundarySortAsString();
	
	public abstract void resetGraph();
	
	public NewGraph getGraph(){
		return graph;
	}
	
	public void setGraph(NewGraph graphData){
		graph = graphData;
	}

	public abstract String getMetaInformation();

	public abstract Boundary clone();
	
}
