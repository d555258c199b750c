/*
 * Swing component that draws one marker of a graph, a diamond, square or circle, outlined or
 * filled, in its own top-left corner at shapeSize pixels. It also carries the marker's data
 * coordinates, an optional alternative x, tooltip, label text and alignment, and a link back to
 * the graph element it belongs to. Rendering and text flags are kept here for the caller to read;
 * paintComponent itself consults only the shape type and size.
 */
package data.graphs;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class GraphShape extends JComponent {

	public static final String SHAPE_DIAMOND = "Diamond";
	public static final String SHAPE_SQUARE = "Square";
	public static final String SHAPE_CIRCLE = "Circle";
	public static final String SHAPE_STAR = "Star";
	public static final String SHAPE_DIAMOND_FILL = "Diamond Fill";
	public static final String SHAPE_SQUARE_FILL = "Square Fill";
	public static final String SHAPE_CIRCLE_FILL = "Circle Fill";
	public static final String SHAPE_STAR_FILL = "Star Fill";
	public static final String SHAPE_NONE = "None";

	public static final String SHAPE_DEFAULT = SHAPE_DIAMOND_FILL;
	public static final int SHAPE_SIZE_DEFAULT = 6;

	public static final int TEXT_SHAPE_ALIGNMENT_NORTH = 0;
	public static final int TEXT_SHAPE_ALIGNMENT_SOUTH = 1;
	public static final int TEXT_SHAPE_ALIGNMENT_EAST = 2;
	public static final int pad = 5;

	/**
	 * Lists the shape types offered for selection; the star types are not among them.
	 */
	public static String[] getShapes(){
		return new String[]{SHAPE_DIAMOND, SHAPE_SQUARE, SHAPE_CIRCLE, SHAPE_DIAMOND_FILL, SHAPE_SQUARE_FILL, SHAPE_CIRCLE_FILL, SHAPE_NONE};
	}
	
	public String toString(){
		return "Rep: "+representative+", coords: ("+x+", "+y+")"+", useAlternativeX: "+useAlternativeX + " (alternativeX: " + alternativeX + ")";
	}
	private double x;
	private double y;
	private double alternativeX;
	private boolean useAlternativeX;
	private String shapeType;
	private int shapeSize;
	private String shapeText;
	private int shapeTextAlignment; //one of the TEXT_SHAPE_ALIGNMENT_* constants
	private GraphIdentifier representative; //The graph element this GraphShape pertains to
	private String toolTipText;
	/**
	 * Set true by the constructor; only stored and reported here, paintComponent does not check
	 * it.
	 */
	private boolean doRender;

	private boolean doShowShapeText;

	public GraphShape(double x, double y, String shapeType, int shapeSize, String toolTipText, String shapeText, int shapeTextAlignment, GraphIdentifier representative) {
		this.x = x;
		this.y = y;
		this.shapeType = shapeType;
		this.shapeSize = shapeSize;
		this.toolTipText = toolTipText;
		this.shapeText = shapeText;
		this.shapeTextAlignment = shapeTextAlignment;
		this.representative = representative;
		this.doShowShapeText = true;
		this.useAlternativeX = false;
		this.doRender=true;
		// Registers the tooltip with Swing through the overridden setter, which just calls the
		// JComponent one.
		setToolTipText(toolTipText);
	}

	@Override
	public GraphShape clone(){
		// Copies the alternative x, useAlternativeX, doRender and doShowShapeText, which the
		// constructor leaves out or resets. The representative is shared, not copied.
		GraphShape g = new GraphShape(this.x, this.y, this.shapeType, this.shapeSize, this.toolTipText, this.shapeText, this.shapeTextAlignment, this.representative);
		g.alternativeX = this.alternativeX;
		g.useAlternativeX = this.useAlternativeX;
		g.doRender = this.doRender;
		g.doShowShapeText = this.doShowShapeText;
		return g;
	}

	@Override
	public void setToolTipText(String toolTipText) {
		super.setToolTipText(toolTipText);
	}

	public void setDoRender(boolean doRender) {
		this.doRender = doRender;
	}
	
	public boolean doRender(){
		return doRender;
	}

	public void setAlternativeX(double ax) {
		this.alternativeX = ax;		
	}

	public void useAlternativeX(boolean doUse) {
		this.useAlternativeX = doUse;
	}

	public GraphIdentifier getRepresentative(){
		return representative;
	}

	public double getXCoord() {
		// When useAlternativeX is on, reports alternativeX instead of x; setXCoord still changes
		// only x, so it has no visible effect until the flag is cleared.
		return (useAlternativeX ? alternativeX : x);
	}
	
	public void setXCoord(double x) {
		this.x=x;
	}

	public double getYCoord() {
		return y;
	}
	
	public void setYCoord(double y) {
		this.y = y;
	}

	public void setShapeType(String shapeType) {
		this.shapeType = shapeType;
	}

	public void setShapeSize(int shapeSize) {
		this.shapeSize = shapeSize;
	}

	public Rectangle getShapeDimension() {
		// Rectangle at the origin with width and height both shapeSize, matching the box the
		// shapes are drawn in.
		return new Rectangle(shapeSize, shapeSize);
	}

	public boolean doShowShapeText() {
		return doShowShapeText;
	}

	public void setShowShapeText(boolean doShowShapeText) {
		this.doShowShapeText = doShowShapeText;
	}

	public String getShapeText() {
		// Returns null rather than the stored text while text display is off, so the text is kept
		// for when it is turned back on.
		return (doShowShapeText() ? shapeText : null);
	}

	public int getShapeTextAlignment() {
		return shapeTextAlignment;
	}

	public void setShapeTextAndAlignment(String text, int alignment) {
		this.shapeText = text;
		this.shapeTextAlignment=alignment;
	}

	private Polygon getDiamond() {
		Polygon p = new Polygon();
		// An odd size is raised by one so size/2 is exact and the diamond stays symmetric; size 5
		// becomes 6 and gives points (0,3), (3,0), (6,3), (3,6).
		int tempShapeSize = shapeSize;
		if(tempShapeSize%2==1){
			tempShapeSize++;
		}
		p.addPoint(0, tempShapeSize/2);
		p.addPoint(tempShapeSize/2, 0);
		p.addPoint(tempShapeSize, tempShapeSize/2);
		p.addPoint(tempShapeSize/2, tempShapeSize);
		return p;		
	}
	
	private Polygon getSquare() {
		Polygon p = new Polygon();
		// Corners go clockwise from the origin, so the square spans 0 to shapeSize on both axes.
		p.addPoint(0, 0);
		p.addPoint(shapeSize, 0);
		p.addPoint(shapeSize, shapeSize);
		p.addPoint(0, shapeSize);
		return p;		
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d=(Graphics2D)g;
		
		// Each type string is checked in turn and at most one branch matches; SHAPE_STAR,
		// SHAPE_STAR_FILL, SHAPE_NONE and any other string draw nothing, and a null shapeType
		// throws here.
		if(shapeType.equals(SHAPE_DIAMOND)){
			g2d.drawPolygon(getDiamond());
		}

		if(shapeType.equals(SHAPE_SQUARE)){
			g2d.drawPolygon(getSquare());
		}

		if(shapeType.equals(SHAPE_CIRCLE)){
			g2d.drawArc(
					0,  	//top left x
					0, 	//top left y
					shapeSize,	//width of ellipse
					shapeSize,	//height of ellipse
					0, 	//start at 0
					360);	//draw for 360 degrees			
		}
		
		if(shapeType.equals(SHAPE_DIAMOND_FILL)){
			g2d.fillPolygon(getDiamond());
		}
		
		if(shapeType.equals(SHAPE_SQUARE_FILL)){
			g2d.fillPolygon(getSquare());
		}
		
		if(shapeType.equals(SHAPE_CIRCLE_FILL)){
			g2d.fillArc(
					0,  	//top left x
					0, 	//top left y
					shapeSize,	//width of ellipse
					shapeSize,	//height of ellipse
					0, 	//start at 0
					360);	//draw for 360 degrees			
		}
	}
}
