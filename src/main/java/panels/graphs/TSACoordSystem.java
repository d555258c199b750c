/*
 * Draws a two-axis chart panel and plots a list of graphs on it. The constructor and setXAxis
 * widen each axis range so it contains zero. Each paint first works out the plot area and the
 * pixel positions of both axes from the current panel size. It then draws the axes, pins and fixed
 * labels, and then every graph with its dependent graphs, recursively. The shapes of each graph
 * are also child components under a null layout, and each paint moves them with setBounds, so they
 * stay where the last paint put them. print renders one page, scaled to fit.
 */
package panels.graphs;

import data.Boundary;
import data.MetaAnalysis;
import data.graphs.GraphShape;
import data.graphs.NewGraph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.ToolTipManager;

/**
 *
 * Graphics Coordinate System
 */
public class TSACoordSystem extends JPanel implements Printable {

    // aesthetic values
    private Insets insets = new Insets(85, 100, 35, 80);
    /**
     * Arrowhead and tick sizes in pixels, shared by both axes.
     */
    private int arrowBodyLength = 14,
            arrowLineLength = 7,
            axisPartitionLinePixelSize = 8;
    /**
     * Axis bounds in axis units; each min is at most 0 and each max at least 0, because they are
     * clamped on assignment.
     */
    private int xAxisMin, xAxisMax, yAxisMin, yAxisMax;
    /**
     * xAxisOffset is the screen y of the horizontal axis and yAxisOffset is the screen x of the
     * vertical axis, both in panel pixels, so each also marks where the axis value zero lies.
     */
    private int xAxisOffset, yAxisOffset;
    /**
     * Span of each axis (max minus min, since min is not positive); both must be nonzero because
     * calculateVariables and the drawing code divide by them.
     */
    private int xAxisTotal, yAxisTotal;
    /**
     * Labels matched by index to xPinValue and yPinValue; each label array must be at least as
     * long as its value array.
     */
    private String[] xPinText, yPinText;
    private String groupLabel1, groupLabel2;
    /**
     * Compared with MetaAnalysis.OUTCOME_TYPE_NEGATIVE to decide which group label sits above the
     * x-axis.
     */
    private int    outcomeType;
    
    private int[] xPinValue, yPinValue;
    /**
     * Chooses both the rotation and the colour of the x pin labels.
     */
    private XPinPos xPinTextPos;
    private Font fixedTextFont = NewGraph.FONT_DEFAULT;
    private Font axesFont = new Font("Monospaced", Font.PLAIN, 12);
    private float axesLineWidth = 1f;
    /**
     * Size of the plot area inside the insets, recomputed on every paint.
     */
    private int height, width;
    /**
     * Only top-level graphs; dependent graphs are reached through each NewGraph.
     */
    private Vector<NewGraph> graphList;
    private GraphPanel.CoordSystemIdentifier coordSystemIdentifier;

    /**
     * Tilt draws x pin labels in red at 45 degrees; the other two are black, horizontal or turned
     * a quarter turn.
     */
    public enum XPinPos {

        Tilt(Color.RED), Horizontal(Color.BLACK), Vertical(Color.BLACK);
        Color xPinColor;

        XPinPos(Color xPinColor) {
            this.xPinColor = xPinColor;
        }

        Color getColor() {
            return xPinColor;
        }
    };

    public TSACoordSystem(GraphPanel.CoordSystemIdentifier coordSystemIdentifier,
            int xAxisMin, int xAxisMax, int yAxisMin, int yAxisMax,
            String[] xPinText, int[] xPinValue, XPinPos xPinTextPos,
            String[] yPinText, int[] yPinValue) {
        // A null layout lets drawElement place each shape component with setBounds.
        super(null);
        super.setBackground(Color.WHITE);
        // The ToolTipManager is shared, so zero delays apply to every component in the
        // application, not just this panel.
        ToolTipManager ttm = ToolTipManager.sharedInstance();
        ttm.setInitialDelay(0);
        ttm.setReshowDelay(0);

        this.coordSystemIdentifier = coordSystemIdentifier;
        // Example: xAxisMin 5 and xAxisMax 20 give a range of 0 to 20, so the axes still cross at
        // zero.
        this.xAxisMin = Math.min(0, xAxisMin);
        this.xAxisMax = Math.max(0, xAxisMax);
        this.yAxisMin = Math.min(0, yAxisMin);
        this.yAxisMax = Math.max(0, yAxisMax);
        this.xPinText = xPinText;
        this.xPinValue = xPinValue;
        this.xPinTextPos = xPinTextPos;
        this.yPinText = yPinText;
        this.yPinValue = yPinValue;
        groupLabel1 = "Group 1";
        groupLabel2 = "Group 2";
        // With no labels given, each pin shows its own value, so xPinValue must not be null here.
        if (xPinText == null) {
            this.xPinText = new String[xPinValue.length];
            for (int i = 0; i < this.xPinText.length; i++) {
                this.xPinText[i] = Integer.toString(xPinValue[i]);
            }
        }
        if (yPinText == null) {
            this.yPinText = new String[yPinValue.length];
            for (int i = 0; i < this.yPinText.length; i++) {
                this.yPinText[i] = Integer.toString(yPinValue[i]);
            }
        }
        graphList = new Vector<>();
        // At construction the panel size is 0, so width and height come out negative (0 - 180 =
        // -180); paintComponent recomputes them before any drawing.
        calculateVariables();
    }

    /**
     * Sets width of horizontal and vertical axes
     */
    public void setAxesLineWidth(float axesLineWidth) {
        // Takes effect on the next paint; no repaint is requested.
        this.axesLineWidth = axesLineWidth;
    }

    /**
     * Gets width of horizontal and vertical axes
     */
    public float getAxesLineWidth() {
        return axesLineWidth;
    }

    /**
     * Sets the font for all fixed text - X and Y axis labels, etc.
     */
    public void setFixedTextFont(String name, Integer size) {
        // A null size throws NullPointerException when unboxed.
        fixedTextFont = new Font(name, Font.PLAIN, size);
    }

    /**
     * Gets the font for all fixed text - X and Y axis labels, etc.
     */
    public Font getFixedTextFont() {
        return fixedTextFont;
    }

    /**
     * Sets the size for all axes text - the axes numbers
     */
    public void setAxesFontSize(int size) {
        // deriveFont keeps the family and style and only changes the size.
        axesFont = axesFont.deriveFont((float) size);
    }

    /**
     * Gets the size for all axes text - the axes numbers
     */
    public int getAxesFontSize() {
        return axesFont.getSize();
    }
    
    /**
     * Sets labels for two groups
     */
    public void setGroupLabels(String groupLabel1, String groupLabel2, int outcomeType) {
        // No repaint is requested; the labels appear on the next paint.
        this.groupLabel1 = groupLabel1;
        this.groupLabel2 = groupLabel2;
        this.outcomeType = outcomeType;
    }

    /**
     * Returns coord system type
     */
    public GraphPanel.CoordSystemIdentifier getCoordSystemIdentifier() {
        return coordSystemIdentifier;
    }

    /**
     * Calculates variables for positioning
     */
    private void calculateVariables() {
        // Example: a 680 by 420 panel gives width 500 and height 300.
        width = super.getWidth() - (insets.left + insets.right);
        height = super.getHeight() - (insets.top + insets.bottom);
        xAxisTotal = Math.abs(xAxisMax) + Math.abs(xAxisMin);
        yAxisTotal = Math.abs(yAxisMax) + Math.abs(yAxisMin);
        // Integer arithmetic; with y from -4 to 4 and height 300, xAxisOffset = 85 + 300 * 4 / 8 =
        // 235.
        xAxisOffset = insets.top + (height * Math.abs(yAxisMax) / yAxisTotal);
        // With x from 0 to 20, yAxisOffset = 100 + 500 * 0 / 20 = 100, so the y-axis sits at the
        // left inset.
        yAxisOffset = insets.left + (width * Math.abs(xAxisMin) / xAxisTotal);
    }

    /**
     * Draws coordinate system (graphics, text, etc)
     */
    private void drawCoordSystem(Graphics2D g) {

        // for anti-aliasing good looks!
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Moves the origin to the left end of the x-axis, so the x-axis and its pins are drawn at
        // y = 0. This is undone before the y-axis is drawn.
        g.translate(insets.left, xAxisOffset);
        // Saved here and restored at the end, because axisStroke stays set while the y-axis is
        // drawn too.
        Stroke defaultStroke = g.getStroke();
        Stroke axisStroke = new BasicStroke(axesLineWidth, BasicStroke.CAP_SQUARE,
                BasicStroke.JOIN_MITER, 5f, new float[]{1f}, 0f);

        /* DRAWING X-AXIS */
        g.setFont(fixedTextFont);
        g.setStroke(axisStroke);

        // main axis - line
        g.drawLine(0, 0, width, 0);
        // main axis - arrow
        g.drawLine(width, 0, width + arrowBodyLength, 0);
        // The two arrowhead strokes run back from the tip, one above and one below the axis.
        g.drawLine(width + arrowBodyLength, 0,
                (width + arrowBodyLength) - arrowLineLength, 0 - arrowLineLength);
        g.drawLine(width + arrowBodyLength, 0,
                (width + arrowBodyLength) - arrowLineLength, 0 + arrowLineLength);

        TextLayout layout;
        double textW, textH;

        // x-axis label for the sketch coordinate systems
        switch (coordSystemIdentifier) {
            // Only these two identifiers get the three-line caption; it is centred a little right
            // of the arrow base, each line one text height plus 5 pixels below the last.
            case ADJUSTED_BOUNDARIES_SKETCH:
            case PENALIZED_TEST_SKETCH:
                layout = new TextLayout("Number of", g.getFont(), g.getFontRenderContext());
                textW = layout.getBounds().getWidth();
                textH = layout.getBounds().getHeight();
                layout.draw(g,
                        (width - (float) (textW / 2.0)) + (float) (arrowLineLength),
                        (float) (arrowLineLength + textH + 5.0));
                layout = new TextLayout("patients", g.getFont(), g.getFontRenderContext());
                textW = layout.getBounds().getWidth();
                layout.draw(g,
                        (width - (float) (textW / 2.0)) + (float) (arrowLineLength),
                        (float) (arrowLineLength + 2.0 * textH + 10.0));
                layout = new TextLayout("(Linear scaled)", g.getFont(), g.getFontRenderContext());
                textW = layout.getBounds().getWidth();
                layout.draw(g,
                        (width - (float) (textW / 2.0)) + (float) (arrowLineLength),
                        (float) (arrowLineLength + 3.0 * textH + 15.0));
                break;
        }

        // axis partition lines and labels
        for (int i = 0; i < xPinValue.length; i++) {
            // Measured from the left end of the axis over the full range, as the points are.
            double xDelta = (double) (xPinValue[i] - xAxisMin) / (double) xAxisTotal;
            // Example: pin 10 on a 0 to 20 axis gives xDelta 0.5, shifting the origin 250 pixels
            // right when width is 500.
            g.translate(width * xDelta, 0);
            g.setColor(Color.BLACK);
            g.drawLine(0, 0, 0, axisPartitionLinePixelSize);
            // The label colour comes from the orientation, while the tick just drawn is always
            // black.
            g.setColor(xPinTextPos.getColor());
            switch (xPinTextPos) {
                case Tilt:
                    g.rotate(-(Math.PI / 4));
                    layout = new TextLayout(xPinText[i], g.getFont(), g.getFontRenderContext());
                    // These locals hide the width and height fields until the switch ends, and the
                    // Vertical case reuses them. After the switch, width is the field again, so
                    // the translate after the switch undoes the one before it exactly.
                    double width = layout.getBounds().getWidth(),
                            height = layout.getBounds().getHeight();
                    // The label ends left of the tick in the rotated frame, so it runs down and to
                    // the left of the pin.
                    layout.draw(g, (float) -(width + height), (float) height);
                    g.rotate(Math.PI / 4);
                    break;
                case Horizontal:
                    layout = new TextLayout(xPinText[i], g.getFont(), g.getFontRenderContext());
                    textW = layout.getBounds().getWidth();
                    textH = layout.getBounds().getHeight();
                    // Centred horizontally under the tick, with its baseline one text height plus
                    // 4 pixels below the tick end.
                    g.drawString(xPinText[i], -(int) (textW / 2.0) - 1, axisPartitionLinePixelSize + 4 + (int) textH);
                    break;
                case Vertical:
                    // After this rotation, negative x points down the screen, so the text ends 5
                    // pixels below the axis and reads from bottom to top.
                    g.rotate(-(Math.PI / 2));
                    layout = new TextLayout(xPinText[i], g.getFont(), g.getFontRenderContext());
                    width = layout.getBounds().getWidth();
                    height = layout.getBounds().getHeight();
                    layout.draw(g, (float) -width - 5f, (float) height / 2f);
                    g.rotate(Math.PI / 2);
                    break;
            }
            // Restores the origin so the next pin is measured from the axis start again.
            g.translate(-width * xDelta, 0);
        }

        /* DRAWING Y-AXIS */
        g.translate(-insets.left, -xAxisOffset);
        // The y-axis line runs from the top inset down through the plot height. The translates
        // after the arrow undo this and move the origin to where the axes cross.
        g.translate(yAxisOffset, insets.top);

        // line
        g.setColor(Color.BLACK);
        // Drawn with axisStroke, which is still set from the x-axis.
        g.drawLine(0, 0, 0, height);
        // arrow body
        g.drawLine(0, 0, 0, -arrowBodyLength);
        // line 1 (/)
        g.drawLine(0, -arrowBodyLength,
                arrowLineLength, -arrowBodyLength + arrowLineLength);
        // line 2 (\)
        g.drawLine(0, -arrowBodyLength,
                -arrowLineLength, -arrowBodyLength + arrowLineLength);

        g.translate(-yAxisOffset, -insets.top);
        // From here the origin is the point where the axes cross, so pin values are measured from
        // zero.
        g.translate(yAxisOffset, xAxisOffset);

        // axis partition lines and labels
        g.setFont(axesFont);
        for (int i = 0; i < yPinValue.length; i++) {
            // Negated because screen y grows downward; pin 2 with span 8 and height 300 gives -75,
            // i.e. 75 pixels above the x-axis.
            double yDelta = -(double) yPinValue[i] / (double) yAxisTotal;
            g.translate(0, yDelta * height);
            g.setColor(Color.BLACK);
            g.drawLine(0, 0, -axisPartitionLinePixelSize, 0);

            layout = new TextLayout(yPinText[i], g.getFont(), g.getFontRenderContext());
            textW = layout.getBounds().getWidth();
            textH = layout.getBounds().getHeight();
            // Right-aligned so the text ends 4 pixels left of the tick, and roughly centred on it
            // vertically.
            g.drawString(yPinText[i],
                    -(int) textW - (axisPartitionLinePixelSize) - 4, (int) (textH / 2.0) + 1);

            g.translate(0, -yDelta * height);

        }
        // Back to panel coordinates for the captions that follow.
        g.translate(-yAxisOffset, -xAxisOffset);

        g.setFont(fixedTextFont);
        layout = new TextLayout("Z-Score", g.getFont(), g.getFontRenderContext());
        textW = layout.getBounds().getWidth();
        textH = layout.getBounds().getHeight();
        // The lower caption line sits 1.5 arrow lengths above the top inset, centred on the
        // y-axis.
        layout.draw(g, (float) yAxisOffset - (float) (textW / 2.0),
                insets.top - (arrowBodyLength * 1.5f));
        float preH = (arrowBodyLength * 1.5f);
        layout = new TextLayout("Cumulative", g.getFont(), g.getFontRenderContext());
        textW = layout.getBounds().getWidth();
        // This caption sits one text height plus 5 pixels above the lower one.
        layout.draw(g, (float) yAxisOffset - (float) (textW / 2.0),
                (float) insets.top - (float) (preH + textH + 5.0));

        /* DRAWING THE BOUNDARY TYPE TEXTS */
        int index = 1;
        // Only alpha-spending graphs that have shapes get a line here, stacked down from the top;
        // each later line is 1.2 text heights lower.
        for (NewGraph ng : graphList) {
            int sort = ng.getParent().getBoundarySort();
            if (sort == Boundary.BOUNDARY_SORT_ALPHA_SPENDING
                    && ng.getGraphShapes().length > 0) {
                String text = ng.getParent().getIdentifier() + " is a "
                        + ng.getParent().getBoundaryTypeAsString() + " graph";
                layout = new TextLayout(text, g.getFont(), g.getFontRenderContext());
                textW = layout.getBounds().getWidth();
                textH = layout.getBounds().getHeight();
                layout.draw(g, (float) ((width - textW) / 2.0) + (float) insets.left,
                        10f + (float) textH*index*1.2f);
                index++;
            }
        }

        /* DRAWING THE GROUP LABELS */
        int yLowerCenter = (int) (super.getHeight() - insets.bottom
                - ((super.getHeight() - insets.bottom - xAxisOffset) / 2.0));
        // Midpoints of the areas above and below the x-axis; example: height 420, bottom 35,
        // xAxisOffset 235 give lower 310 and upper 160.
        int yUpperCenter = (int) (insets.top + ((xAxisOffset - insets.top) / 2.0));

        // After a quarter turn counter-clockwise, x = -screenY places text vertically and y is the
        // distance from the left edge, so the labels read bottom to top.
        g.rotate(-(Math.PI / 2));
        layout = new TextLayout("Favours", g.getFont(), g.getFontRenderContext());
        textW = layout.getBounds().getWidth();
        textH = layout.getBounds().getHeight();
        int leftInset = 20;

        // A negative outcome swaps which group is favoured above the axis.
        String upperLabel = outcomeType == MetaAnalysis.OUTCOME_TYPE_NEGATIVE ? groupLabel1 : groupLabel2;
        String lowerLabel = outcomeType == MetaAnalysis.OUTCOME_TYPE_NEGATIVE ? groupLabel2 : groupLabel1;
        layout.draw(g, -(float) (yUpperCenter + (textW / 2.0)), (float) (leftInset + textH));
        layout = new TextLayout(upperLabel, g.getFont(), g.getFontRenderContext());
        textW = layout.getBounds().getWidth();
        layout.draw(g, -(float) (yUpperCenter + (textW / 2.0)), (float) (leftInset + 5 + (2.0 * textH)));

        layout = new TextLayout("Favours", g.getFont(), g.getFontRenderContext());
        textW = layout.getBounds().getWidth();
        layout.draw(g, -(float) (yLowerCenter + (textW / 2.0)), (float) (leftInset + textH));
        layout = new TextLayout(lowerLabel, g.getFont(), g.getFontRenderContext());
        textW = layout.getBounds().getWidth();
        layout.draw(g, -(float) (yLowerCenter + (textW / 2.0)), (float) (leftInset + 5 + (2.0 * textH)));
        // Undoes the rotation; the stroke saved at the start is then restored.
        g.rotate(Math.PI / 2);
        g.setStroke(defaultStroke);
    }

    /**
     * Draws all graphs
     */
    private void drawGraphs(Graphics2D g) {
        // Graphs are drawn in insertion order, so later graphs paint over earlier ones.
        Enumeration<NewGraph> e = graphList.elements();
        while (e.hasMoreElements()) {
            drawElement(g, e.nextElement());
        }
    }

    /**
     * Draws a Graph Element (the shapes and any text)
     */
    private void drawElement(Graphics2D g, NewGraph graph) {
        // for anti-aliasing...
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        g.setColor(graph.getColor());
        g.setFont(graph.getGraphFont());

        GraphShape[] graphShapes = graph.getGraphShapes();

        // A hidden graph still draws its dependents; its own shapes are not moved this paint.
        if (!graph.doShow()) {
            if (graph.hasDependentGraphs()) {
                NewGraph[] depGraphs = graph.getDependentGraphs();
                for (int i = 0; i < depGraphs.length; i++) {
                    drawElement(g, depGraphs[i]);
                }
            }
            return;
        }

        String lineType = graph.getGraphLineType();
        float lineWidth = graph.getGraphLineWidth();
        Stroke defaultStroke = g.getStroke();
        Stroke selectedStroke = defaultStroke;
        // A line type matching none of these keeps the current stroke.
        if (lineType.equals(NewGraph.LINE_TYPE_DOTTED)) {
            selectedStroke = 
                    new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, 
                        BasicStroke.JOIN_MITER, 5f, new float[]{10f, 5f}, 0f);
        }
        if (lineType.equals(NewGraph.LINE_TYPE_ETCHED)) {
            selectedStroke = 
                    new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE, 
                        BasicStroke.JOIN_MITER, 5f, new float[]{2f, 2f}, 0f);
        }
        if (lineType.equals(NewGraph.LINE_TYPE_FULL)) {
            selectedStroke = 
                    new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE, 
                        BasicStroke.JOIN_MITER, 5f, new float[]{1f}, 0f);
        }
        
        for (int i = 0; i < graphShapes.length; i++) {
            if (graphShapes[i].doRender()) {
                // Example: x 10 with yAxisOffset 100, width 500 and span 20 gives 100 + 500 * 10 /
                // 20 = 350.
                int x1 = (int) (yAxisOffset + (width * graphShapes[i].getXCoord() / xAxisTotal));
                // Example: y 2 with xAxisOffset 235, height 300 and span 8 gives 235 - 300 * 2 / 8
                // = 160.
                int y1 = (int) (xAxisOffset - (height * graphShapes[i].getYCoord() / yAxisTotal));
                
                Rectangle dim = graphShapes[i].getShapeDimension();
                // Centres the shape component on the point, one pixel wider and taller than its
                // shape, so its tooltip area tracks the plot.
                graphShapes[i].setBounds(x1-dim.width/2, y1-dim.height/2, dim.width+1, dim.height+1);

                // With line type none, shapes are still positioned but get no text and no
                // connecting lines.
                if (!lineType.equals(NewGraph.LINE_TYPE_NONE)) {
                    String shapeText = graphShapes[i].getShapeText();

                    if (shapeText != null) {
                        TextLayout textBounds = new TextLayout(shapeText, g.getFont(), g.getFontRenderContext());
                        double textW = textBounds.getBounds().getWidth();
                        int textH = (int) textBounds.getBounds().getHeight();

                        int xText = x1 - (int) (textW / 2.0);
                        int yText = y1;
                        // 0: text above the shape, 1: below, 2: to the right
                        switch (graphShapes[i].getShapeTextAlignment()) {
                            // Any other alignment leaves the text centred on the point with its
                            // baseline at the point.
                            case GraphShape.TEXT_SHAPE_ALIGNMENT_NORTH:
                                yText += -(graphShapes[i].getBounds().height / 2 + 2);
                                break;
                            case GraphShape.TEXT_SHAPE_ALIGNMENT_SOUTH:
                                yText += (graphShapes[i].getBounds().height / 2 + 2 + textH);
                                break;
                            case GraphShape.TEXT_SHAPE_ALIGNMENT_EAST:
                                xText = x1 + (int) (graphShapes[i].getBounds().width / 2 + 2);
                                yText += (textH / 2);
                                break;
                        }
                        
                        // A negative indent pulls text left when it would run past the right edge
                        // of the plot; example: xText 560, textW 80 and right edge 600 give -40.
                        // If that lands left of the inset, the text instead starts arrowLineLength
                        // + 2 pixels past it.
                        int indent = (int) Math.min(0, (width + insets.left - (xText + textW)));
                        if (xText + indent < insets.left) {
                            indent = insets.left - xText + arrowLineLength + 2;
                        }
                        g.drawString(shapeText, xText + indent, yText);
                    }

                    // Connects to the next shape whether or not that one is rendered; the last
                    // shape throws and the exception is caught below.
                    try {
                        int x2 = (int) (yAxisOffset + (width * graphShapes[i + 1].getXCoord() / xAxisTotal));
                        int y2 = (int) (xAxisOffset - (height * graphShapes[i + 1].getYCoord() / yAxisTotal));
                        g.setStroke(selectedStroke);
                        g.drawLine(x1, y1, x2, y2);
                        g.setStroke(defaultStroke);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // last shape has no successor to connect to
                    }
                }
            }
        }

        // Dependents are drawn after their parent, so they paint on top of it.
        if (graph.hasDependentGraphs()) {
            NewGraph[] depGraphs = graph.getDependentGraphs();
            for (int i = 0; i < depGraphs.length; i++) {
                drawElement(g, depGraphs[i]);
            }
        }
    }

    @Override
    public void paintComponent(Graphics g0) {
        super.paintComponent(g0);
        // Recomputed every paint so the layout follows the panel's current size.
        calculateVariables();
        Graphics2D g = (Graphics2D) g0;
        drawCoordSystem(g);
        drawGraphs(g);
    }

    /**
     * Adds a top level graph to the system.
     */
    public void addGraph(NewGraph graph) {
        // Its shapes, and those of its dependents, become child components here; drawElement later
        // positions them.
        graphList.add(graph);
        addGraphShapes(graph);
        repaint();
    }

    /**
     * Adds top level graphs to the system.
     */
    public void addGraph(NewGraph[] graphs) {
        for (NewGraph ng : graphs) {
            graphList.add(ng);
            addGraphShapes(ng);
        }
        repaint();
    }

    /**
     * Removes a graph from the system
     */
    public void removeGraph(NewGraph graph) {
        // Only the top-level entry is removed from graphList; dependents were never stored there.
        graphList.removeElement(graph);
        // Its shape components go too, those of its dependent graphs included.
        for (NewGraph ng : graph.getAllGraphs()) {
            for (GraphShape gs : ng.getGraphShapes()) {
                remove(gs);
            }
        }
        repaint();
    }

    /**
     * Removes all graphs from the system
     */
    public void removeAllGraphs() {
        graphList.clear();
        // Removes every child component, which here is every shape added by addGraphShapes.
        removeAll();
        repaint();
    }

    /**
     * Gets all graphs in this coord system
     */
    public NewGraph[] getAllGraphs() {
        // Returns a new array, so changes to it do not alter graphList.
        NewGraph[] gs = new NewGraph[graphList.size()];
        graphList.toArray(gs);
        return gs;
    }

    /**
     * Adds all GraphShapes nested (if any) within the specified graph as
     * components of this panel, so they can receive mouse interactions
     * such as tooltips
     */
    private void addGraphShapes(NewGraph graph) {
        // Recurses into dependents so every nested shape gets its own component.
        GraphShape[] ge = graph.getGraphShapes();
        for (int i = 0; i < ge.length; i++) {
            add(ge[i]);
        }

        if (graph.hasDependentGraphs()) {
            NewGraph[] depGraphs = graph.getDependentGraphs();
            for (int i = 0; i < depGraphs.length; i++) {
                addGraphShapes(depGraphs[i]);
            }
        }
    }

    /**
     * Sets the values of the X axis - min and max.
     */
    public void setXAxis(int xAxisMin, int xAxisMax) {
        // Widened to include 0, as in the constructor.
        this.xAxisMin = Math.min(0, xAxisMin);
        this.xAxisMax = Math.max(0, xAxisMax);
        // Offsets are recomputed here, but no repaint is requested; the y range can only be set in
        // the constructor.
        calculateVariables();
    }

    /**
     * Sets the X axis pin values and their labels.
     */
    public void setXPins(int[] xPinValue, String[] xPinText) {
        // The x range is unchanged, so pins outside it are drawn beyond the axis ends.
        this.xPinValue = xPinValue;
        this.xPinText = xPinText;
        if (xPinText == null) {
            this.xPinText = new String[xPinValue.length];
            for (int i = 0; i < this.xPinText.length; i++) {
                this.xPinText[i] = Integer.toString(xPinValue[i]);
            }
        }
        repaint();
    }

    public String[] getXPinText() {
        return xPinText;
    }

    /**
     * Implements Printable
     */
    @Override
    public int print(java.awt.Graphics g, PageFormat pageFormat, int pageIndex) {

        // Everything fits on one page, so only index 0 exists.
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        }

        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

        RepaintManager currentManager = RepaintManager.currentManager(this);
        // Turned off so paint draws straight to the printer graphics, and turned back on right
        // after.
        currentManager.setDoubleBufferingEnabled(false);

        // The ratio is capped at 1, so the chart can shrink but never grows; example: a 468-wide
        // page and a 680-wide panel give 0.688, and if the height ratio is larger, 0.688 is used.
        double pageH = pageFormat.getImageableHeight(),
                pageW = pageFormat.getImageableWidth(),
                thisH = this.getHeight(),
                thisW = this.getWidth(),
                xRatio = pageW / thisW,
                yRatio = pageH / thisH,
                scaleRatio = Math.min(Math.min(xRatio, yRatio), 1);
        g2d.scale(scaleRatio, scaleRatio);
        this.paint(g2d);

        currentManager.setDoubleBufferingEnabled(true);

        return Printable.PAGE_EXISTS;
    }
    public static final int X_AXIS_TIME_DIVISION = 1;
    public static final int X_AXIS_STANDARD_DIVISION = 2;
}
