/*
 * Describes one drawn graph: its identifier, color, line style and width, marker shape and size,
 * font, visibility, a referral tag and the boundary it belongs to, plus the array of GraphShape
 * markers that draw it. Graphs form a tree through dependentGraphs, and the style setters that
 * take an includeDependents flag recurse when it is true so the whole subtree changes together.
 * getAllGraphs flattens the tree depth-first, and setID, setUseAlternativeX and getGraphByReferral
 * work over that flattened list.
 */
package data.graphs;

import data.Boundary;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

public class NewGraph implements GraphIdentifier {
	
	public static final String GRAPH_REFERRAL_GRAPH_UPPER = "Graph Upper";
	public static final String GRAPH_REFERRAL_GRAPH_LOWER = "Graph Lower";
	public static final String GRAPH_REFERRAL_IS_UPPER = "IS Upper";
	public static final String GRAPH_REFERRAL_IS_LOWER = "IS Lower";
	public static final String GRAPH_REFERRAL_IS_SYMMETRIC = "IS Symmetric";
	public static final String GRAPH_REFERRAL_ZCURVE = "Z-Curve";
	public static final String GRAPH_REFERRAL_INNER_WEDGE = "Inner Wedge";
	
	
	public static String LINE_TYPE_FULL = "Full";
	public static String LINE_TYPE_DOTTED = "Dotted";
	public static String LINE_TYPE_ETCHED = "Etched";
	public static String LINE_TYPE_NONE = "No Line";
	public static String LINE_TYPE_DEFAULT = LINE_TYPE_FULL;
	
	/**
	 * Unboxes the first entry of getAvailableLineWidths, which is 1.0f.
	 */
	public static float LINE_WIDTH_DEFAULT = getAvailableLineWidths()[0];
	
	public static Font FONT_DEFAULT = new Font("Serif", Font.PLAIN, 12);
	
	String identifier;
	Color color;
	GraphShape[] graphElements;
	String graphLineType;
	float graphLineWidth;
	String shapeType;
	int shapeSize;
	/**
	 * Children of this graph; each may have its own children, so setters and lookups recurse
	 * through them.
	 */
	ArrayList<NewGraph> dependentGraphs;
	boolean doShow;
	Font graphFont;
	String referral;
	Boundary parent;
	
	public NewGraph(String identifier, Color color, String graphLineType, float graphLineWidth, String shapeType, int shapeSize, Boundary parent){
		this.identifier=identifier;
		this.color=color;
		this.graphLineType=graphLineType;
		this.graphLineWidth=graphLineWidth;
		this.shapeType=shapeType;
		this.shapeSize=shapeSize;
		this.parent=parent;
		this.doShow=true;
		this.dependentGraphs=new ArrayList<NewGraph>();
		this.graphElements=new GraphShape[0];
		// A new graph has no markers and no dependents until setGraphElements and
		// addDependentGraph are called, and its referral stays null.
		this.graphFont = NewGraph.FONT_DEFAULT;
	}
	
	public Font getGraphFont(){
		return graphFont;
	}
	
	public void setGraphFont(String name, int size) {
		graphFont = new Font(name, Font.PLAIN, size);
		// Unlike the flagged setters, the font always passes to every dependent, with no way to
		// stop it.
		NewGraph[] dependents = getDependentGraphs();
		for(int j=0; j<dependents.length; j++) {
			dependents[j].setGraphFont(name, size);
		}
	}
	
	public void setGraphFont(Font f) {
		setGraphFont(f.getName(), f.getSize());
	}
	
	public void setParent(Boundary parent) {
		this.parent = parent;
	}
	
	public Boundary getParent() {
		return parent;
	}
	
	public void setGraphReferral(String referral){
		this.referral=referral;
	}
	
	public String getGraphReferral(){
		return referral;
	}
	
	public static String[] getAvailableLineTypes(){
		return new String[]{LINE_TYPE_FULL, LINE_TYPE_DOTTED, LINE_TYPE_ETCHED, LINE_TYPE_NONE};
	}
	
	public static Float[] getAvailableLineWidths(){
		return new Float[]{1.0f, 1.5f, 2.0f, 2.5f, 3.0f};
	}
	
	public static String[] getAvailableFonts(){
		return new String[]{Font.SERIF, Font.DIALOG, Font.MONOSPACED};
	}
	
	public static Integer[] getAvailableFontSizes(){
		return new Integer[]{12, 14, 16, 18, 20};
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}
	
	/**
	 * Gives this graph and every graph below it the same identifier, so the whole tree answers to
	 * one id.
	 */
	public void setID(String id) {
		NewGraph[] ng = getAllGraphs();
		for(int i=0; i<ng.length; i++){
			ng[i].identifier = id;
		}
	}
	
	public String getGraphLineType() {
		return graphLineType;
	}

	public float getGraphLineWidth() {
		return graphLineWidth;
	}

	public String getGraphShapeType() {
		return shapeType;
	}

	public int getGraphShapeSize() {
		return shapeSize;
	}

	public Color getColor() {
		return color;
	}
	
	public GraphShape[] getGraphShapes(){
		return graphElements;
	}
	
	public boolean doShow(){
		return doShow;
	}
	
	public NewGraph getGraphByReferral(String referral){
		NewGraph[] ng = getAllGraphs();
		for(int i=0; i<ng.length; i++){
			try{
				// A graph whose referral is null throws here and is skipped by the catch; the
				// first match in depth-first order is returned, this graph first.
				if(!ng[i].getGraphReferral().equals(referral)){
					continue;
				}
				return ng[i];
			}catch(NullPointerException npe){
				//continue
			}
		}
		return null;
	}

	/**
	 * Adds this graph, then walks its dependents: one with children recurses, which adds itself
	 * and its subtree, and a leaf is added directly. Every call converts the whole shared list to
	 * an array, but only the outermost result is used.
	 */
	private NewGraph[] allGraph(ArrayList<NewGraph> list){
		list.add(this);
		NewGraph[] dependents = this.getDependentGraphs();
		for(int i=0; i<dependents.length; i++){
			if(dependents[i].hasDependentGraphs()){
				dependents[i].allGraph(list);
			} else {
				list.add(dependents[i]);
			}
		}
		NewGraph[] ng = new NewGraph[list.size()];
		list.toArray(ng);
		return ng;
	}
	
	public void setUseAlternativeX(boolean doUse){
		// Sets the flag on every marker of every graph in the tree, so getXCoord switches between
		// x and the alternative x for all of them at once.
		for(NewGraph g : getAllGraphs()){
			for(GraphShape gs : g.getGraphShapes()){
				gs.useAlternativeX(doUse);
			}
		}
	}
	
	public NewGraph[] getAllGraphs(){
		ArrayList<NewGraph> list = new ArrayList<NewGraph>();
		return allGraph(list);
	}
	
	public void setColor(Color color, boolean includeDependents){
		this.color = color;
		if(includeDependents){
			NewGraph[] dependents = this.getDependentGraphs();
			for(int i=0; i<dependents.length; i++){
				dependents[i].setColor(color, true);
			}
		}
	}
	
	public void setGraphShapeType(String shape, boolean includeDependents){
		shapeType = shape;
		// Updates the existing markers too, so they match the shape type stored for this graph.
		for(int i=0; i<graphElements.length; i++){
			graphElements[i].setShapeType(shape);
		}
		
		if(includeDependents){
			NewGraph[] dependents = this.getDependentGraphs();
			for(int j=0; j<dependents.length; j++){
				dependents[j].setGraphShapeType(shape, true);
			}
		}
	}

	public void setGraphShapeSize(int size, boolean includeDependents){
		shapeSize = size;
		for(int i=0; i<graphElements.length; i++){
			graphElements[i].setShapeSize(size);
		}
		
		if(includeDependents){
			NewGraph[] dependents = this.getDependentGraphs();
			for(int j=0; j<dependents.length; j++){
				dependents[j].setGraphShapeSize(size, true);
			}
		}
	}
	
	public void setGraphLineType(String graphLineType, boolean includeDependents){
		this.graphLineType=graphLineType;		
		if(includeDependents){
			NewGraph[] dependents = this.getDependentGraphs();
			for(int i=0; i<dependents.length; i++){
				dependents[i].setGraphLineType(graphLineType, true);
			}
		}
	}

	public void setGraphLineWidth(float graphLineWidth, boolean includeDependents) {
		this.graphLineWidth=graphLineWidth;
		if(includeDependents){
			NewGraph[] dependents = this.getDependentGraphs();
			for(int i=0; i<dependents.length; i++){
				dependents[i].setGraphLineWidth(graphLineWidth, true);
			}
		}
	}
	
	public void setShow(boolean doShow, boolean includeDependents){
		this.doShow=doShow;
		GraphShape[] elements = this.getGraphShapes();
		for(int i=0; i<elements.length; i++){
			// Visibility is applied to each marker as a Swing component, so hidden graphs stop
			// painting their shapes.
			elements[i].setVisible(doShow);
		}
		if(includeDependents){
			NewGraph[] dependents = this.getDependentGraphs();
			for(int j=0; j<dependents.length; j++){
				dependents[j].setShow(doShow, true);
			}
		}
	}
	
	public void setGraphElements(GraphShape[] gs){
		// Replaces the marker array as given; its shapes are not adjusted to this graph's current
		// shape type, size or visibility.
		this.graphElements = gs;
	}
	
	public void addDependentGraph(NewGraph ng){
		dependentGraphs.add(ng);
	}
	
	public NewGraph[] getDependentGraphs(){
		// Returns a fresh array, so callers can iterate it while dependents are added, and changes
		// to the array do not touch the list.
		NewGraph[] returnVal = new NewGraph[dependentGraphs.size()];
		dependentGraphs.toArray(returnVal);
		return returnVal;
	}
	
	public void clearDependentGraphs(){
		this.dependentGraphs.clear();
	}

	public boolean hasDependentGraphs() {
		return !dependentGraphs.isEmpty();
	}

	public String toString(){
		return getIdentifier();
	}
	
}
