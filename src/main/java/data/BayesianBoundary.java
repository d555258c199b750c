/*
 * Describes a Bayesian sequential boundary by its relevant relative risk reduction, a precision,
 * and within- and between-study variances. Each variance has a type code saying whether it is
 * averaged or user defined. It computes nothing itself: getters and setters expose the values,
 * clone copies them into a new instance, and getMetaInformation formats them as text. The dark
 * blue filled-diamond graph is created once in the constructor and kept as the default that
 * resetGraph restores.
 */
package data;

import data.graphs.GraphShape;
import data.graphs.NewGraph;

import java.awt.Color;

public class BayesianBoundary extends SequentialBoundary {

	// variance
	public static final int	VARIANCE_TYPE_AVERAGED = 4001;
	public static final int	VARIANCE_TYPE_USER_DEFINED = 4002;
	
	private double rrrr;
	private double wsv; // within study variance
	private double bsv; // between study variance
	private int precision;
	private int wsvType;
	private int bsvType;
	private NewGraph defaultGraph;
	
	public BayesianBoundary(String identifer, int boundaryType, double type1error, 
			double rrrr, int precison, int wvType, double wsv, int bvType, double bsv,
    		MetaAnalysis mAnalysis) {
		super(identifer, boundaryType, type1error, mAnalysis);
		this.rrrr = rrrr;
			this.precision = precison;
		this.wsvType = wvType;
		this.wsv = wsv;
		this.bsvType = bvType;
		this.bsv = bsv;
		// Kept in its own field so that resetGraph returns this same object, which means changes
		// made to it through getGraph survive a reset.
		defaultGraph = new NewGraph(identifer, new Color(0, 0, 155), 
				NewGraph.LINE_TYPE_DEFAULT, NewGraph.LINE_WIDTH_DEFAULT, GraphShape.SHAPE_DIAMOND_FILL, GraphShape.SHAPE_SIZE_DEFAULT, this);
		setGraph(defaultGraph);
	}

	public BayesianBoundary clone(){
		// Rebuilds from the current values and shares the MetaAnalysis reference; the copy gets
		// its own new default graph, so any graph set with setGraph is not carried over.
		return new BayesianBoundary(getIdentifier(), 
				getBoundaryType(), getType1error(), getRelevantRelativeRiskReduction(),
				getPrecision(), getWithinStudyVarianceType(), getWithinStudyVariance(),
				getBetweenStudyVarianceType(), getBetweenStudyVariance(), getMetaAnalysis());
	}

	public void resetGraph(){
		setGraph(defaultGraph);
	}
	
	/**
	 * @return the precision
	 */
	public int getPrecision() {
		return precision;
	}

	public void setPrecison(int precision){
		this.precision = precision;
	}

	/**
	 * @return the wsvType
	 */
	public int getWithinStudyVarianceType() {
		return wsvType;
	}

	/**
	 * @param wsvType the wsvType to set
	 */
	public void setWithinStudyVarianceType(int wsvType) {
		this.wsvType = wsvType;
	}

	/**
	 * @return the bsvType
	 */
	public int getBetweenStudyVarianceType() {
		return bsvType;
	}

	/**
	 * @param bsvType the bsvType to set
	 */
	public void setBetweenStudyVarianceType(int bsvType) {
		this.bsvType = bsvType;
	}

	/**
	 * @return the wsv
	 */
	public double getWithinStudyVariance() {
		return wsv;
	}

	/**
	 * @param wsv the wsv to set
	 */
	public void setWithinStudyVariance(double wsv) {
		this.wsv = wsv;
	}

	/**
	 * @return the bsv
	 */
	public double getBetweenStudyVariance() {
		return bsv;
	}

	/**
	 * @param bsv the bsv to set
	 */
	public void setBetweenStudyVariance(double bsv) {
		this.bsv = bsv;
	}

	/**
	 * @return the relevant relative risk reduction (rrrr)
	 */
	public double getRelevantRelativeRiskReduction() {
		return rrrr;
	}

	/**
	 * @param rrrr the relevant relative risk reduction to set
	 */
	public void setRelevantRelativeRiskReduction(double rrrr) {
		this.rrrr = rrrr;
	}

	public int getBoundarySort() {
		return Boundary.BOUNDARY_SORT_BAYESIAN;
	}
	
	public String getBoundarySortAsString(){
		return "Bayesian";
	}

	/**
	 * Only the two variance codes have labels; any other value, including boundary type codes,
	 * prints "<Unknown>".
	 */
	private String boundaryFieldToString(int field){
		switch(field){
		case VARIANCE_TYPE_AVERAGED: return "Averaged";
		case VARIANCE_TYPE_USER_DEFINED: return "User Defined";
		default: return "<Unknown>";
		}
	}
	
	public String getMetaInformation(){
		// The type 1 error is printed as stored, as a percentage, and each variance value follows
		// its type label even when the type is averaged.
		return  "Name: "  + getIdentifier() + " (Bayesian)" + "\n" +
		"Type: " + getBoundaryTypeAsString() + "\n" +
		"Type 1 Error: " + getType1error() + "\n" +
		"RRRR: " + rrrr + "\n" +
		"Precison: " + getPrecision() + "\n" +
		"WSV Type: " + boundaryFieldToString(wsvType) + " " + wsv + "\n" +
		"BSV Type: " + boundaryFieldToString(bsvType) + " " + bsv + "\n";
	}

	public String toString(){
		return "<html>" + getIdentifier() + "<font color=\"#808080\">" +
				" (BAY)</font></html>";
	}
}
