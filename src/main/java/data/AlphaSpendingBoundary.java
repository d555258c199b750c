/*
 * Holds the settings of an alpha-spending sequential boundary and leaves computing the boundary
 * effect to subclasses through calculateEffect. The settings are the type 2 error, information
 * axis scaling, heterogeneity correction, spending function and information size choice. They are
 * kept as integer codes declared here, and boundaryFieldToString turns any such code, or a
 * boundary type code from the base class, into display text. Error rates are stored as percentages
 * and scaled to fractions by getAlpha and getBeta. The graph is rebuilt red with filled diamonds
 * whenever resetGraph runs, including from the constructor.
 */
package data;

import data.betaSpendingFunctions.BetaSpendingFunctionInterface;
import data.graphs.GraphShape;
import data.graphs.NewGraph;

import java.awt.Color;

public abstract class AlphaSpendingBoundary extends SequentialBoundary{

	/**
	 * Fields for creating the boundary with AlphaSpendingBoundary(...)
	 */
	// alpha-boundaries
	public static final int ALPHA_SPENDING_FUNCTION_O_BRIEN_FLEMING = 501; 

	// alpha-axis information
	public static final int	INFORMATION_AXIS_SCALING_SAMPLE_SIZE = 302;
	/**
	 * The code groups use separate hundreds (2xx effect type, 3xx axis scaling, 4xx heterogeneity,
	 * 5xx spending function, 6xx information size, 7xx wedge). They must not collide with each
	 * other or with the boundary type codes, because boundaryFieldToString maps them all in one
	 * switch and duplicate case labels would not compile.
	 */
	public static final int	INFORMATION_AXIS_SCALING_STATISTICAL_INFORMATION = 303;
	public static final int	INFORMATION_AXIS_SCALING_EVENT_SIZE = 304;
	
	// information size fields
	public static final int INFORMATION_SIZE_USER_DEFINED = 602;
	public static final int	INFORMATION_SIZE_ESTIMATE = 603;
	
	// heterogeneity correction fields
	public static final int	HETEROGENEITY_CORRECTION_VARIANCE_BASED = 401; 
	public static final int	HETEROGENEITY_CORRECTION_USER_DEFINED = 404; 
	
	// effect type fields
	public static final int	EFFECT_TYPE_LOW_BIAS_BASED = 201;
	public static final int	EFFECT_TYPE_USER_DEFINED = 202; 
	public static final int	EFFECT_TYPE_EMPIRICAL = 203; 
	public static final int	EFFECT_TYPE_RRR_USER_DEFINED = 204; 
	public static final int	EFFECT_TYPE_RRR_LOW_BIAS_BASED = 205; 
	
	// wedge fields
	public static final int INNER_WEDGE_USER_DEFINED = 701;
	public static final int INNER_WEDGE_STATISTICALLY_OPTIMAL = 702;

	// field data
	private double type2error;
	public boolean hasFakeIF = false;
	/**
	 * Only meaningful when oisType is INFORMATION_SIZE_USER_DEFINED; it keeps its last value after
	 * the type is switched back to the estimate.
	 */
	private double manualOIS = 0.0;
	private double heterogeneityCorrectionValue;
	private int informationAxisScaling;
	private int heterogeneityCorrection;
	private int alphaSpendingFunction;
	/**
	 * Starts as the estimated information size until setInformationSizeType chooses otherwise.
	 */
	private int oisType = INFORMATION_SIZE_ESTIMATE;
	
	public static final String UNKNOWN = "<Unknown>";
	
	boolean doubleInnerWedge = false;
	
	BetaSpendingFunctionInterface betaSpendingFunction;
	NewGraph innerWedgeGraph;
	
	public AlphaSpendingBoundary(String identifer, int boundaryType, double type1error, double type2Error,
    		int informationAxisScaling, int heterogeneityCorrection, double heteroCorrectionValue,
    		int alphaSpendingFunction, MetaAnalysis mAnalysis) {
		super(identifer, boundaryType, type1error, mAnalysis);
		
		this.type2error = type2Error;
		this.informationAxisScaling = informationAxisScaling;
		this.heterogeneityCorrection = heterogeneityCorrection;
		this.heterogeneityCorrectionValue = heteroCorrectionValue;
		this.alphaSpendingFunction = alphaSpendingFunction; 

		// Starts with no beta-spending function, so hasInnerWedge is false until
		// setBetaSpendingFunction supplies one.
		betaSpendingFunction = null;
		// Builds the initial graph; a later resetGraph replaces any graph set since then with a
		// fresh default one.
		resetGraph();
	}
	
	public void resetGraph(){
		setGraph(new NewGraph(getIdentifier(), Color.RED, NewGraph.LINE_TYPE_DEFAULT, NewGraph.LINE_WIDTH_DEFAULT, 
				GraphShape.SHAPE_DIAMOND_FILL, GraphShape.SHAPE_SIZE_DEFAULT, this));
	}
	
	/**
	 *  Calculates the boundary effect for each information size.
	 */
	public abstract void calculateEffect(MetaAnalysis metaAnalysis);

	public BetaSpendingFunctionInterface getBetaSpendingFunction(){
		return betaSpendingFunction;
	}
	
	public void setInnerWedgeGraph(NewGraph innerWedgeGraph){
		this.innerWedgeGraph = innerWedgeGraph;
	}
	
	public void setBetaSpendingFunction(BetaSpendingFunctionInterface betaFunction){
		this.betaSpendingFunction = betaFunction;
	}

	public void setDoubleInnerWedge(boolean hasDoubleInnerWedge){
		this.doubleInnerWedge = hasDoubleInnerWedge;
	}
	
	public boolean doubleInnerWedge(){
		return doubleInnerWedge;
	}

	public boolean hasInnerWedge(){
		if(getBetaSpendingFunction() != null){
			return true;
		}
		else{
			return false;			
		}
	}
	
	/**
	 * Several codes share one label; for example, 404 and 202 both give "User Defined". Codes with
	 * no case, such as the 7xx wedge codes, log to standard error and return UNKNOWN.
	 */
	public static String boundaryFieldToString(int field){
		switch(field){
		case ALPHA_SPENDING_FUNCTION_O_BRIEN_FLEMING: 
			return "O'Brien-Fleming";
		case INFORMATION_AXIS_SCALING_SAMPLE_SIZE: 
			return "Sample Size";
		case INFORMATION_AXIS_SCALING_STATISTICAL_INFORMATION: 
			return "Statistical Information";
		case INFORMATION_AXIS_SCALING_EVENT_SIZE: 
			return "Event Size";
		case HETEROGENEITY_CORRECTION_VARIANCE_BASED: 
			return "Variance Based";
		case HETEROGENEITY_CORRECTION_USER_DEFINED: 
			return "User Defined";
		case EFFECT_TYPE_LOW_BIAS_BASED: 
			return "Low Bias Based";
		case EFFECT_TYPE_USER_DEFINED: 
			return "User Defined";
		case EFFECT_TYPE_EMPIRICAL: 
			return "Empirical";	
		case EFFECT_TYPE_RRR_USER_DEFINED: 
			return "RRR User Defined";
		case EFFECT_TYPE_RRR_LOW_BIAS_BASED:
			return "RRR Low Bias Based";
		case INFORMATION_SIZE_USER_DEFINED: 
			return "Manual";
		case INFORMATION_SIZE_ESTIMATE: 
			return "Estimate";	
		case BOUNDARY_TYPE_ONE_SIDED_UPPER: 
			return "One-sided Upper";
		case BOUNDARY_TYPE_ONE_SIDED_LOWER: 
			return "One-sided Lower";
		case BOUNDARY_TYPE_TWO_SIDED: 
			return "Two-sided";
		default: 
			System.err.println("AlphaSpendingBoundary.boundaryFieldToString(): unknown field = " + field);
			return UNKNOWN;
		}
	}
	
	public String getBoundarySortAsString(){
		return "Alpha-spending";
	}

	public String toString(){
		return "<html>" + getIdentifier() + "<font color=\"#808080\">" +
				" (ALPHA)</font></html>";
	}
	
	/**
	 * @return the informationSizeType
	 */
	public int getInformationSizeType() {
		return oisType;
	}

	/**
	 * @param type the informationSizeType to set
	 * @param manual the manual information size, only stored for INFORMATION_SIZE_USER_DEFINED
	 */
	public void setInformationSizeType(int type, double manual) {
		// A manual size passed with any other type is discarded; for example, (603, 5000) leaves
		// manualOIS as it was.
		if(type == INFORMATION_SIZE_USER_DEFINED){
			this.manualOIS = manual;
		}
			
		this.oisType = type;
}

	/**
	 * @return the manualOIS
	 */
	public double getManualOIS() {
			return this.manualOIS;
	}

	public int getAlphaSpendingFunction(){
		return alphaSpendingFunction;
	}
	
	public double getAlpha(){
		// type1error is kept as a percentage, so 5.0 gives 0.05.
		return getType1error() / 100.0;
	}
	
	public double getSide(){
		if(getBoundaryType() == BOUNDARY_TYPE_TWO_SIDED){
			return 2.0;
		}
		return 1.0;
		
	}
	
	public double getBeta(){
		// Same percent scaling as getAlpha: a type 2 error of 20.0 gives 0.2.
		return type2error / 100.0;
	}
	
	public void setAlphaSpendingFunction(int alphaSpendingFunction){
		this.alphaSpendingFunction = alphaSpendingFunction;
	}

	@Override
	public int getBoundarySort() {
		return Boundary.BOUNDARY_SORT_ALPHA_SPENDING;
	}
	
	public int getHeterogeneityCorrection(){
		return heterogeneityCorrection;
	}

	public double getHeterogeneityCorrectionValue(){
		return heterogeneityCorrectionValue;
	}

	public void setHeterogeneityCorrectionValue(double hcValue){
		this.heterogeneityCorrectionValue = hcValue;
	}
	
	public void setHeterogeneityCorrection(int newHeterogeneityCorrection){
		this.heterogeneityCorrection = newHeterogeneityCorrection;
	}

	public int getInformationAxisScaling(){
		return informationAxisScaling;
	}
	
	public void setInformationAxisScaling(int timeAxisScaling){
		this.informationAxisScaling = timeAxisScaling;
	}

	public double getType2Error(){
		// Returns the raw percentage, unlike getBeta.
		return type2error;
	}
	
	public void setType2error(double type2error){
		this.type2error = type2error;
	}
	
}
