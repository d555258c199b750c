package misc;

import control.GraphsControl;

import data.AlphaSpendingBoundary;
import data.Boundary;
import data.ConventionalBoundary;
import data.LILBoundary;
import data.LanDeMetsCalculus;
import data.MetaAnalysis;
import data.SequentialBoundary;
import data.SequentialBoundaryCont;
import data.SequentialBoundaryDich;
import data.TrialInterface;
import data.betaSpendingFunctions.BetaSpendingFunctionInterface;
import data.graphs.GraphShape;
import data.graphs.InnerWedgeFakeGraphElement;
import data.graphs.NewGraph;

import exception.ElementAlreadyExistsException;
import exception.NoGraphAvailableException;
import exception.UnknownTypeException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * This class includes a set of static methods regarding the calculation
 * of boundaries.
 *
 */
public class BoundaryCalculations {

    /** Private constructor, class only provides static methods.
     */
    private BoundaryCalculations() {
    }

    /**
     * Marks the trials whose information fraction does not increase by at least
     * IFIncrementThreshold over the last kept trial as ignored in the boundary.
     *
     * @param tArray	The information fractions, one per boundary trial.
     * @param seqB		The sequential boundary the trials belong to.
     * @return	The trials being ignored.
     */
    public static TrialInterface[] doLowInformationUseIgnore(
            double[] tArray, SequentialBoundary seqB) {

    	ArrayList<TrialInterface> trialsBeingIgnored = new ArrayList<TrialInterface>();

        double temp = 0;

        ArrayList<TrialInterface> boundaryTrials = seqB.getTrials();
        
        int index = 0;
        for (TrialInterface t : boundaryTrials) {
        	if (t != null) {	// check for trial
        		// The gap is measured against the last kept fraction, not the previous trial,
        		// because temp advances only on kept trials. With a threshold of 0.01 and
        		// fractions 0.10, 0.105, 0.115, the 0.105 trial is ignored (below 0.11) and 0.115
        		// is kept. Because temp starts at 0, a first trial below 0.01 is ignored too.
        		if (tArray[index] < temp + IFIncrementThreshold) {
		    		System.out.println("doLowInformationUseIgnore: ignoring trial " + t.getIdentifier() +
		    				": " + tArray[index] + " - "  +  temp + " < " + IFIncrementThreshold);
		    		trialsBeingIgnored.add(t);
		
		    		// We now add this trial to the ignored trials of the boundary
		            seqB.addIgnoredTrial(t);
		
	
		    	} else {
		    		temp = tArray[index];
		    	}	
        	}
        		
	    	// index advances for null entries too, which keeps tArray aligned with list positions.
	    	// tArray therefore needs one entry per list element.
	    	index++;    	
        }

        // When no trial is ignored the result is an empty array, never null.
        TrialInterface[] exclude = new TrialInterface[trialsBeingIgnored.size()];
        trialsBeingIgnored.toArray(exclude);

        return exclude;
    }


    /** Threshold to determine if an information fraction is to close to another information fraction and should be ignored.
     *  Could also be called the minimum allowed increment in information fraction between trials.
     *
     */
    public static double IFIncrementThreshold = 0.01;

    /** Threshold for minimum, per trial, required information (i.e., weight).
     *
     */
    public static double IFTotalThreshold = 0.05;


    /**
     * Gets the heterogeneity correction factor (R).
     *
     * @return The heterogeneity correction factor
     */
    public static double getHeterogeneityCorrection(AlphaSpendingBoundary seqInt, MetaAnalysis mAnalysis) {

	    switch(seqInt.getHeterogeneityCorrection()) {


	    case -1: {	// no correction

	        // With Fischer's approach we do not want R and simply report that R is 1
	        if (seqInt.getInformationAxisScaling() == AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_STATISTICAL_INFORMATION) {
	            // With Fisher scaling (303) no correction is wanted, so R is reported as 1.
	            return 1d;
	        }
	        break;

	    }

	    // R = 1 / (1 - D). For example, a diversity of 0.25 gives R = 1.333, and a diversity of 0
	    // gives R = 1.
	    case AlphaSpendingBoundary.HETEROGENEITY_CORRECTION_VARIANCE_BASED: {	// auto

	        // Auto - we therefore use the diversity of the meta-analysis
	        return 1d / (1d - mAnalysis.getDiversity());


	    }

	    // The same form is used with the user's value. For example, 0.5 gives R = 2.
	    case AlphaSpendingBoundary.HETEROGENEITY_CORRECTION_USER_DEFINED: {	// user defined

	        // User defined: Use this value
	        return 1d / (1d - seqInt.getHeterogeneityCorrectionValue());

	    }
	    }

	    // Unknown setting, return 1d. Also give an error message
	    System.err.println("Unknown Het corr, returning 1d");
	    return 1d;
    }


    /**
     * Gets the optimal information size.
     * Note that we depending on the trial type call the continuous or dichotomous variant.
     *
     * @param seqInt	The sequential boundary/analysis.
     * @param mAnalysis	The meta-analysis that the sequential analysis belong to.
     * @return	The optimal information size.
     */
    private static double getOptimalInformationSize(AlphaSpendingBoundary seqInt, MetaAnalysis mAnalysis) {


        // Trial type 1 needs a SequentialBoundaryDich. Every other type is treated as continuous
        // and needs a SequentialBoundaryCont, or the cast throws a ClassCastException.
        switch (mAnalysis.getTrialType()) {

            case MetaAnalysis.TRIAL_TYPE_DICHOTOMOUS: {	// dichotomous

                return BoundaryCalculations.getOptimalInformationSizeDichotomous((SequentialBoundaryDich) seqInt);

            }

            default: {	// continuous


                return BoundaryCalculations.getOptimalInformationSizeContinuous(
                            (SequentialBoundaryCont) seqInt, mAnalysis);
            }


        } // Switch (type of trial)

    }

    /**
     * Gets the optimal information size on the form described for continuous variables.
     *
     * @param seqC	The sequential boundary (continuous variant) that the information size
     * 				will pertain to.
     * @param mAnalysis	The meta-analysis that the sequential analysis belong to.
     *
     * @return	The optimal information size.
     */
    private static double getOptimalInformationSizeContinuous(SequentialBoundaryCont seqC, MetaAnalysis mAnalysis) {


        /*
         * delta   = mean
         * sigsqrd = variance
         *
         * n = 4 * (z_a + z_b)^2 * sigsqrd / delta^2
         *
         * where:
         *      z_a = quantile of normal distribution / critical value (alpha)
         *      z_b = quantile of normal distribution / critical value (beta)
         */

        double zAlpha = Math.abs(InverseGaussianDistributionFunction.calculate(seqC.getAlpha() / seqC.getSide()));

        // Worked example: alpha 0.05 on 2 sides gives 0.025, so zAlpha = 1.96; beta 0.2 gives
        // zBeta = 0.8416. Their sum squared is 7.849. With variance 1 and mean 0.5 this gives 4 *
        // 7.849 / 0.25 = 125.6, rounded up to 126.
        double zBeta = Math.abs(InverseGaussianDistributionFunction.calculate(seqC.getBeta()));
        double delta = seqC.getMean();
        double sigsqrd = seqC.getVariance();
        return Math.ceil(4 * (Math.pow(zAlpha + zBeta, 2) * sigsqrd) / Math.pow(delta, 2));	// optimal information size

    }

    /**
     * Gets the optimal information size on the form described for dichotomous variables.
     *
     * @param sbD	The sequential boundary (dichotomous variant) that the information size
     * 				will pertain to.
     *
     * @return	The optimal information size
     */
    private static double getOptimalInformationSizeDichotomous(SequentialBoundaryDich sbD) {


        // No absolute value is taken here. Both quantiles share a sign for probabilities below
        // 0.5, so squaring the sum gives the same result as in the continuous form.
        double zAlpha = InverseGaussianDistributionFunction.calculate(sbD.getAlpha() / sbD.getSide());

        double zBeta = InverseGaussianDistributionFunction.calculate(sbD.getBeta());
        // The effects are given as percentages, so 15 becomes 0.15.
        double pI = sbD.getInterventionEffect() / 100.; 				// probability of an event in the intervention group
        double pC = sbD.getControlEffect() / 100.; 						// probability of an event in the control group
        double pStar = (pI + pC) / 2d;									// probability: pI and pC pooled
        // Example: pC 0.20 and pI 0.15 give pStar 0.175 and pStar(1 - pStar) = 0.144375. Then 4 *
        // 7.849 * 0.144375 / 0.0025 = 1813.1, rounded up to 1814.
        return Math.ceil(4d * Math.pow(zAlpha + zBeta, 2d) * (pStar * (1. - pStar)) / Math.pow(pC - pI, 2d));	// optimal information size
    }

    /**
     * Calculates the information size for Fisher's approach.
     *
     * @param seqD	Sequential boundary for which the Fischer's information size
     *              should be calculated.
     * @param mAnalysis	Meta-analysis that includes the above sequential boundary
     *
     * @return The calculated information size for Fisher's approach
     */
    private static double getFischersOIS(SequentialBoundaryDich seqD, MetaAnalysis mAnalysis) {

        // Fichers OIS = (z_alpha + z_beta)^2 / delta^2
        // where
        //       delta = ln [P_C(1 - P_I) / P_I(1 - P_C)]
        //

        double zAlpha = InverseGaussianDistributionFunction.calculate(seqD.getAlpha() / seqD.getSide());
        double zBeta = InverseGaussianDistributionFunction.calculate(seqD.getBeta());
        double pI = seqD.getInterventionEffect() / 100.;
        double pC = seqD.getControlEffect() / 100.;
        // This is the log odds ratio, which needs both proportions strictly between 0 and 1 to be
        // finite. No heterogeneity correction is applied to the Fisher size.
        double delta = Math.log((pC * (1 - pI)) / (pI * (1 - pC)));
        return Math.pow(zAlpha + zBeta, 2d) / Math.pow(delta, 2d);
    }


    /**
     * Handles the calculation of the information size. A user defined information size
     * is returned as is; otherwise it is calculated according to the information axis scaling.
     *
     * @return	The information size.
     */
    public static double getInformationSize(AlphaSpendingBoundary seqInt, MetaAnalysis mAnalysis) {


        // A manual size (602) skips both the heterogeneity correction and the axis scaling.
        if (seqInt.getInformationSizeType() == AlphaSpendingBoundary.INFORMATION_SIZE_USER_DEFINED) {	// MANUAL (user defined) information size

            return seqInt.getManualOIS();

        }

        // Calculate or estimate values
        double correctionFactor = BoundaryCalculations.getHeterogeneityCorrection(seqInt, mAnalysis);


        switch (seqInt.getInformationAxisScaling()) {

	        case AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_SAMPLE_SIZE: {		// CALCULATED INFORMATION SIZE

	            // Optimal information size
	            return correctionFactor * BoundaryCalculations.getOptimalInformationSize(seqInt, mAnalysis);
	
	
	        }
	        case AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_STATISTICAL_INFORMATION: {		// FISCHER information size
	
	            // Fisher scaling (303) needs a dichotomous boundary, or the cast throws a
	            // ClassCastException.
	            return BoundaryCalculations.getFischersOIS((SequentialBoundaryDich) seqInt, mAnalysis);
	
	        }
	        case AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_EVENT_SIZE: {	// Expected Events
	
	            // Calculating the OIS
	            double ois = correctionFactor * BoundaryCalculations.getOptimalInformationSize(seqInt, mAnalysis);
	
	            // Then estimating the events
	            double pe = ((SequentialBoundaryDich) seqInt).getInterventionEffect() / 100.;		// pE
	            double pc = ((SequentialBoundaryDich) seqInt).getControlEffect() / 100.;			// pC
	
	            // Half of the information size in each group
	            return (pe * (ois * 0.5)) + (pc * (ois * 0.5));
	
	        }
	
	        default: {
	
	            // The unknown scaling is overwritten on the boundary itself, so the change
	            // persists for later calls. The recursion ends because 302 is a handled case.
	            System.err.println("BoundaryCalculations.getInformationAxisScaling: Unknown type: " + seqInt.getInformationAxisScaling());
	
	            // use calculated
	            seqInt.setInformationAxisScaling(AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_SAMPLE_SIZE);
	
	            return BoundaryCalculations.getInformationSize(seqInt, mAnalysis);  // try to recalculate
	
	        }
        }


    }	

    /**
     * Gets the t-array (i.e., the information fractions).
     * This is done by using an instance of LanDeMetsCalculus.
     *
     * @param seqInt 	The sequential boundary we want to get information fraction for.
     * @param mAnalysis	The meta-analysis that the sequential analysis belong to.
     *
     * @return	Returns the information fractions for the sequential boundary.
     */
    public static double[] getTArray(SequentialBoundary seqInt, MetaAnalysis mAnalysis) {

            LanDeMetsCalculus ldmC;

            // A boundary that is not alpha spending gets a null boundary in the calculus.
            try {

                // Try to use the sequential boundary as an alpha spending boundary
                ldmC = new LanDeMetsCalculus(mAnalysis, (AlphaSpendingBoundary) seqInt);

            } catch (ClassCastException cce) {

                // The sequential boundary cannot be used as a AlphaSpendingBoundary
                ldmC = new LanDeMetsCalculus(mAnalysis, null);

            }




            return ldmC.calculateT();


    }


    /**
     * Handles the collective processing and updating of the current data object that refer to the current
     * boundary method being shown in the GUI.
     *
	 * @param boundary
	 * @param mAnalysis
	 * @param tArray
	 * @param xCoords
	 * @param referringOISGraph
	 * @param xCoordMultiplier
	 *
	 * @throws NoGraphAvailableException
	 */
	public static void setBoundaryGraphData(Boundary boundary, MetaAnalysis mAnalysis,
			double[] tArray, double[] xCoords,
			NewGraph referringOISGraph, double xCoordMultiplier)
	throws NoGraphAvailableException {


        if (boundary instanceof AlphaSpendingBoundary) {

        	BoundaryCalculations.setAlphaSpendingBoundaryGraph(
       			 (AlphaSpendingBoundary) boundary,
       			 mAnalysis,
       			 tArray,
       			 xCoords,
       			 referringOISGraph,
       			 xCoordMultiplier
       		);

        } else if (boundary instanceof LILBoundary) {

       	 	BoundaryCalculations.setLILBoundaryGraph(
       			 (LILBoundary) boundary,
       			 mAnalysis,
       			 xCoords,
       			 xCoordMultiplier
       		);


        } else if (boundary instanceof ConventionalBoundary) {

        	// The conventional line runs to the last x coordinate, but at least to 1. xCoords must
        	// not be empty.
        	BoundaryCalculations.setConventionalBoundaryGraph(
       			 (ConventionalBoundary) boundary,
       			 mAnalysis,
       			 Math.max(1d, xCoords[xCoords.length - 1]),
       			 xCoordMultiplier
       			);

        }

	}


	/** Auxillary method for setAlphaSpendingBoundary to keep a more clean codebase
	 *
	 * Calculates the inner wedge graph line. The inner wedge graph is referred to as "Inner Wedge" and
	 * has a dependent graph holding the mirrored inner wedge.
	 *
	 * @param elementArray
	 * @param parent
	 * @param xCoords
	 * @param xCoordMultiplier
	 * @param originalGraph
	 * @param t
	 * @param fakeIFY
	 *
	 * @throws NoGraphAvailableException
	 */
	private static NewGraph getInnerWedgeGraph(Object[][] elementArray, MetaAnalysis mAnalysis,
			AlphaSpendingBoundary parent,
			double[] xCoords, double xCoordMultiplier, NewGraph originalGraph, double[] t, double fakeIFY,
			NewGraph referringOISGraph)
	throws NoGraphAvailableException {

	    double[][] vals = null;
	    double beta = parent.getBeta();			// Beta
	    double side = parent.getSide();			// Side
	    BetaSpendingFunctionInterface bsInf = parent.getBetaSpendingFunction(); // beta spending function

	    // Any failure of the inner wedge calculation becomes a NoGraphAvailableException that
	    // keeps only the message.
	    try {
	        // No type2 specified, since we want inner wedges
	        vals = ProcLanDeMets.getInnerWedge(t, beta, bsInf, 0D, side, fakeIFY);

	    } catch (Exception e) {

	        // This method will throw a NoGraphAvailable exception
	        throw new NoGraphAvailableException(e.getMessage());

	    }

	    GraphShape[] shapes         = new GraphShape[vals.length];
	    GraphShape[] shapesInverse  = new GraphShape[vals.length];

	    int tIndex = 0;
	    // When a fake fraction of 1 was appended, t has one entry more than there are real trials.
	    // len skips that entry, so elementArray is indexed only over real trials.
	    int len = t.length - (parent.hasFakeIF ? 1 : 0);

	    for (int i = 0; i < len; i++) {
	    	// The inner wedge is drawn with the sign of its y value flipped. shapesInverse holds
	    	// the mirror image across the x-axis.
	    	double yCoord           = -vals[tIndex][1];
	        double xCoord           = ((Double) elementArray[i][1]) * xCoordMultiplier;
	    	double[] xy             = BoundaryCalculations.decimalPrecisions(new double[]{xCoord, yCoord}, 2); 	// 2 decimal precision

	    	shapes[tIndex]          = new GraphShape(xCoord, yCoord,
						originalGraph.getGraphShapeType(), originalGraph.getGraphShapeSize(),
						"<html><center><b>Inner Wedge</b><br>" + parent.getIdentifier()
							+ "<br>Coords: [" + xy[0] + ", " + xy[1] + "]",
						null,
						0,
						(TrialInterface) elementArray[i][0]);

	    	shapesInverse[tIndex]   = new GraphShape(xCoord, -yCoord,
					originalGraph.getGraphShapeType(), originalGraph.getGraphShapeSize(),
					"<html><center><b>Inner Wedge</b><br>" + parent.getIdentifier()
					+ "<br>Coords: [" + xy[0] + ", " + -xy[1] + "]",
					null,
					0,
					(TrialInterface) elementArray[i][0]);


	    	tIndex++;

	    }

	    if (parent.hasFakeIF) {
	        // Next, we have to add the simulated point of contact at full information

	        // here we utiliize the fact that the side are mirrored around the x axis, and use this
	        // knowledge when looking at the upper side
	        double finalYCoord  = InverseGaussianDistributionFunction.calculate(1 - parent.getType1error() / 200d);
	        // The simulated end point lies at x = xCoordMultiplier, that is, at fraction 1.
	        // type1error is a percentage split over two sides. For example, 5 gives 1 - 0.025 =
	        // 0.975, a y value of about 1.96, stored as -1.96 here.
	        shapes[tIndex]          = new GraphShape(xCoordMultiplier, -finalYCoord,
						originalGraph.getGraphShapeType(), originalGraph.getGraphShapeSize(),
						"<html><center><b>Inner Wedge</b><br>" + parent.getIdentifier()
							+ "<br>Simulated point of contact: "
							+ "[" + BoundaryCalculations.decimalPrecision(xCoordMultiplier, 2) + ", " + BoundaryCalculations.decimalPrecision(-finalYCoord, 2) + "]",
						null,
						0,
						referringOISGraph);

	        shapesInverse[tIndex]   = new GraphShape(xCoordMultiplier, finalYCoord,
						originalGraph.getGraphShapeType(), originalGraph.getGraphShapeSize(),
						"<html><center><b>Inner Wedge</b><br>" + parent.getIdentifier()
							+ "<br>Simulated point of contact: "
							+ "[" + BoundaryCalculations.decimalPrecision(xCoordMultiplier, 2) + ", " + BoundaryCalculations.decimalPrecision(finalYCoord, 2) + "]",
						null,
						0,
						referringOISGraph);

	    }

	    // Need to calculate crossing zero.
	    // => if first element is less or equal to zero, no crossing
	    // => if first element is above X (=0), calculate length to cross
	    int fI = 0;
	    // Find the first shape at or below the x-axis. With a fake point, fI can reach len, and
	    // shapes[len] is then the simulated end point.
	    for (; fI < len; fI++) {
	        if ((shapes[fI]).getYCoord() <= 0) {
	            break;
	        }

	    }

	    // If first data is above X, interpolate the crossing between the last shape above and the first shape below
	    if (fI > 0) {

	        // Linear interpolation: f(x) = a + bx, b = (y_2 - y_1) / (x_2 - x_1)
	        GraphShape current = shapes[fI - 1];

	        double priorX = current.getXCoord();
	        double priorY = current.getYCoord();
	        GraphShape afterCurrent = shapes[fI];
	        double currentX = afterCurrent.getXCoord();
	        double currentY = afterCurrent.getYCoord();
	        double coeff = ((currentY - priorY) / (currentX - priorX));

	        // This is the zero of the line through the two shapes. For example, (0.3, 0.5) and
	        // (0.5, -0.5) give a slope of -5 and crossX = 0.5 - 0.1 = 0.4. The value passed to the
	        // fake element is (0.4 - 0.3) / 0.2 = 0.5, the crossing's relative position between
	        // the two shapes.
	        double crossXcoord = currentX - (currentY / coeff);

	        // Add to shapes (conserve object for both graphs, i.e., reuse)
	        InnerWedgeFakeGraphElement iwfge = new InnerWedgeFakeGraphElement("Calculated crossing graph shape", current.getRepresentative(),
	                ((crossXcoord - priorX) / (currentX - priorX))
	        );
	        // The two crossing shapes are separate objects, but both refer to the same
	        // InnerWedgeFakeGraphElement.
	        GraphShape calculatedCrossingShape = new GraphShape(crossXcoord, 0, originalGraph.getGraphShapeType(), originalGraph.getGraphShapeSize(), "Calculated crossing of X-axis: " + BoundaryCalculations.decimalPrecision(crossXcoord, 2), null, 0, iwfge);
	        GraphShape calculatedCrossingShapeInverse = new GraphShape(crossXcoord, 0, originalGraph.getGraphShapeType(), originalGraph.getGraphShapeSize(), "Calculated crossing of X-axis: " + BoundaryCalculations.decimalPrecision(crossXcoord, 2), null, 0, iwfge);


	        // Create copy of array with new first element
	        GraphShape[] shapes2 = new GraphShape[shapes.length + 1 - fI];
	        GraphShape[] shapes2Inverse = new GraphShape[shapesInverse.length + 1 - fI];

	        shapes2[0]                  = calculatedCrossingShape;
	        shapes2Inverse[0]           = calculatedCrossingShapeInverse;

	        System.arraycopy(shapes, fI, shapes2, 1, shapes.length - fI);
	        System.arraycopy(shapesInverse, fI, shapes2Inverse, 1, shapesInverse.length - fI);


	        // Assign to array of shapes
	        shapes = shapes2;
	        shapesInverse = shapes2Inverse;

	    }

	    NewGraph innerWedgeGraph = new NewGraph("Inner Wedge for " + originalGraph.getIdentifier(),
	                originalGraph.getColor(),
	                originalGraph.getGraphLineType(), originalGraph.getGraphLineWidth(),
	                originalGraph.getGraphShapeType(), originalGraph.getGraphShapeSize(), parent);
	    innerWedgeGraph.setGraphElements(shapes);
	    innerWedgeGraph.setGraphReferral("Inner Wedge");

	    // The mirrored graph takes the same identifier and referral and is attached as a dependent
	    // of the returned graph.
	    NewGraph innerWedgeGraphInverse = new NewGraph(innerWedgeGraph.getIdentifier(),
	            innerWedgeGraph.getColor(),
	            innerWedgeGraph.getGraphLineType(), innerWedgeGraph.getGraphLineWidth(),
	            innerWedgeGraph.getGraphShapeType(), innerWedgeGraph.getGraphShapeSize(), parent);

	    innerWedgeGraphInverse.setGraphElements(shapesInverse);
	    innerWedgeGraphInverse.setGraphReferral("Inner Wedge");

	    innerWedgeGraph.addDependentGraph(innerWedgeGraphInverse);

	    return innerWedgeGraph;

	}

	/** Auxillary method for setAlphaSpendingBoundary to keep a more clean codebase
	 *
	 * Calulates the graph line for this boundary. The boundary graph line shown to the user may actually
	 * consist of 1 or 2 - and then inner wedge - graph lines, depending on the current type of boundary
	 * the graph line is associated with.
	 *
	 * @param seqInt
	 */
	private static void setAlphaSpendingBoundaryGraph(AlphaSpendingBoundary seqInt,
                            MetaAnalysis mAnalysis,
							double[] fractions, double[] xCoords,
							NewGraph referringOISGraph, double xCoordMultiplier)
							throws NoGraphAvailableException {

		int i = 0;
		for (; i < fractions.length; i++) {
			if (fractions[i] > 1d) {
				break;
			}
		}

		double[] strippedIF = new double[i];
		ArrayList<TrialInterface> boundaryTrials = seqInt.getTrials();

		int strippedPos = 0;
		i = 0;
		Object[][] elementArray = new Object[strippedIF.length][2];
		// The fractions are indexed by position in the meta-analysis, not in the boundary. Trials
		// outside the boundary still advance i, and the walk stops at the first fraction above 1,
		// so trials past the information size are never plotted.
		for (TrialInterface t : mAnalysis.getTrialArrayList()) {

			// if the current is greater than 1, do break
			if (fractions[i] > 1)
				break;

			if (boundaryTrials.contains(t)) {
				strippedIF[strippedPos] = fractions[i];
				elementArray[strippedPos][0] = t;				// Which trial
				elementArray[strippedPos][1] = fractions[i];	// Which information fraction
				strippedPos++;
			}

			i++;
		}

		/* Check that we have at least one item included. If we do not, throw a NoGraphAvailable
		 */
		boolean allNull = true;
		// This is also true when elementArray has no rows, which happens when the very first
		// fraction already exceeds 1.
		for (i = 0; i < elementArray.length; i++) {
			allNull &= (elementArray[i][0] == null);
		}

		if (allNull)
		 	throw new NoGraphAvailableException("Information size exceeded by first trial in " +
		 			"interim analysis for boundary \"" + seqInt.getIdentifier() + "\".");

		// strippedPos can be smaller than strippedIF.length when some meta-analysis trials are not
		// part of the boundary, so the array is trimmed to the filled part.
		double[] informationFractions = new double[strippedPos];
		System.arraycopy(strippedIF, 0, informationFractions, 0, strippedPos);

		seqInt.hasFakeIF = false;

		// With an inner wedge, we extrapolate to 100 % of information, producing an extra point in the
		// graph line
		if (seqInt.hasInnerWedge()) {

		    int idxLast = informationFractions.length;

		    	// Extrapolate only when the last real fraction lies more than one increment
		    	// threshold below 1. For example, 0.985 gets no extra point at 1, while 0.95 does.
		    	// informationFractions is never empty here because of the allNull check above.
		    	if 	(informationFractions[idxLast - 1] < 1d - BoundaryCalculations.IFIncrementThreshold) {

			        double[] tTemp = new double[informationFractions.length + 1];
			        System.arraycopy(informationFractions, 0, tTemp, 0, idxLast);
			        tTemp[idxLast] = 1d;

			        informationFractions = tTemp;

			        seqInt.hasFakeIF = true;
		    	}

		}

		double[][] boundaries = null;

		boundaries = ProcLanDeMets.getStandardBoundary(
		        informationFractions,
		        seqInt.getSide(),
		        seqInt.getAlpha()
		    );

	    int bLength = boundaries.length;
	    // Read fakeIFY before the fake row is stripped. With a fake point it is the boundary value
	    // at fraction 1; otherwise it is the value at the last real fraction. The inner wedge
	    // calculation needs it either way.
	    double fakeIFY = boundaries[bLength - 1][1];

	    if (seqInt.hasFakeIF) {
	        // strip the last element if we have a fake IF last:
	        // that is, copy to index < bLength - 1
	        double[][] boundariesTemp = new double[bLength - 1][2];
	        System.arraycopy(boundaries, 0, boundariesTemp, 0, bLength - 1);
	        boundaries = boundariesTemp;

	    }

	    // Index 0 of each array is reserved for the default point at (0, plus or minus 8.5).
	    // Boundary row i is stored at i + 1, while elementArray row i still names the trial of
	    // boundary row i.
	    GraphShape[] upper          = new GraphShape[boundaries.length + 1];
	    GraphShape[] lower          = new GraphShape[boundaries.length + 1];

	    NewGraph originalGraph = seqInt.getGraph();

	    upper[0]                    = new GraphShape(0D, 8.5D,
                    originalGraph.getGraphShapeType(),
                    originalGraph.getGraphShapeSize(),
                    "<html><center><b>Default Value</b><br></center></html>",
                    null,
                    0,
                    null);

        lower[0]                    = new GraphShape(0D, -8.5D,
                        originalGraph.getGraphShapeType(),
                        originalGraph.getGraphShapeSize(),
                        "<html><center><b>Default Value</b><br></center></html>",
                        null,
                        0,
                        null);

	    // and then we add the points for upper and lower respectively
	    for (i = 0; i < strippedPos; i++) {

	        StringBuffer upperBuffer  = new StringBuffer();
	        StringBuffer lowerBuffer  = new StringBuffer();

	        double xCoord = boundaries[i][0] * xCoordMultiplier;
	        double yCoord = boundaries[i][1];
	        // Only layout 0 builds tooltip text. With any other layout the shapes get empty
	        // tooltips.
	        switch (GraphsControl.GRAPH_DATA_ELEMENT_LAYOUT_DETAILS_CHOOSEN) {
		    	case GraphsControl.GRAPH_DATA_ELEMENT_LAYOUT_DETAILS_DEFAULT: {	// coordinates layout

		            // Using the Coords tag if we want to show coordinates
		            double[] xy             = BoundaryCalculations.decimalPrecisions(new double[]{xCoord, yCoord}, 2); 	// 2 decimal precision

		            // upper and lower is identic to begin with
		            upperBuffer.append("<html><center><b>");
		            upperBuffer.append(seqInt.getIdentifier());
		            upperBuffer.append("</b><br><br>");
		            upperBuffer.append("Coords: [" + xy[0] + ", " + xy[1] + "]");
		            upperBuffer.append("</center></html>");

		            lowerBuffer.append("<html><center><b>");
		            lowerBuffer.append(seqInt.getIdentifier());
		            lowerBuffer.append("</b><br><br>");
		            lowerBuffer.append("Coords: [" + xy[0] + ", " + (-xy[1]) + "]");
		            lowerBuffer.append("</center></html>");

		            break;
		    	}
	        } // switch (graph element visualization layout)

	        TrialInterface referringTrialInterface = (TrialInterface) elementArray[i][0];

	        // In any case, add to the upper and lower graph shapes
	        upper[i + 1] = new GraphShape(xCoord, yCoord,
				originalGraph.getGraphShapeType(), originalGraph.getGraphShapeSize(),
				upperBuffer.toString(), null, 0, referringTrialInterface);

	        lower[i + 1] = new GraphShape(xCoord, -yCoord,
					originalGraph.getGraphShapeType(), originalGraph.getGraphShapeSize(),
					lowerBuffer.toString(), null, 0, referringTrialInterface);


	    }


	    // Used to crop all GraphShapes - from the START of the graph - with a visual Y value of 8 or more, or -8 or less

	    // Change how the graph shape allows for rendering
        for (i = 0; i < upper.length; i++) {
            // Hide the leading shapes whose |y| is 8 or more. upper[0] is always 8.5, so at least
            // that one is hidden first. Lower mirrors upper, so both arrays are treated by the
            // same index.
            if (Math.abs(upper[i].getYCoord()) < 8)
               break;

            upper[i].setDoRender(false);
            lower[i].setDoRender(false);
        }

        i--;       // i now points to the index of the last Graph element with |y| >= 8

        // Worked example with upper y values [8.5, 10, 9, 5]: indexes 0 to 2 are hidden and i
        // becomes 2. Index 2 is shown again, then index 1 is moved to y = 8.5 just left of index 2
        // and shown as the out-of-bounds marker. With [8.5, 5, ...], i becomes 0 and only the
        // default point is shown again.
        if (i > 0) {

            if (Math.abs(upper[i].getYCoord()) < 8) {
                i--;
                upper[i].setDoRender(true);
                lower[i].setDoRender(true);

            } else {
                upper[i].setDoRender(true);
                lower[i].setDoRender(true);
            }

        }

        // When the first real point is already in range, the default point at 8.5 stays visible as
        // the start of the line.
        if (i == 0) {
            upper[i].setDoRender(true);
            lower[i].setDoRender(true);
        }

        // The graph shape before the first rendered one represents those graph shapes not rendered

        if (i > 0) {
            i--;

            // Set yCoord to 8.5
            upper[i].setYCoord(8.5d);
            lower[i].setYCoord(-8.5d);

            // Set xCoord just before the next graph shape:
            upper[i].setXCoord(upper[i + 1].getXCoord() - 0.01);
            lower[i].setXCoord(lower[i + 1].getXCoord() - 0.01);

            // Should render
            upper[i].setDoRender(true);
            lower[i].setDoRender(true);

            String toolTip = "Representing trials out of bounds";
            upper[i].setToolTipText(toolTip);
            lower[i].setToolTipText(toolTip);

        }

	    // clear former dependent graphs
	    originalGraph.clearDependentGraphs();


	    // 101 keeps only the upper line and 102 only the lower line. Any other type draws both:
	    // the lower line becomes a dependent graph that carries the same identifier.
	    switch (seqInt.getBoundaryType()) {
		    case Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER: {	// upper

			    originalGraph.setGraphElements(upper);
			    originalGraph.setGraphReferral("Graph Upper");

			    break;
	        }
	        case Boundary.BOUNDARY_TYPE_ONE_SIDED_LOWER: {	// lower
	
			    originalGraph.setGraphElements(lower);
			    originalGraph.setGraphReferral("Graph Lower");
	
			    break;
	
	        }
	        default:
	        {
	
	            // default to principle of total symmetry
	            NewGraph g2 = new NewGraph(
	            			originalGraph.getIdentifier(),
	                        originalGraph.getColor(),
	                        originalGraph.getGraphLineType(), originalGraph.getGraphLineWidth(),
	                        originalGraph.getGraphShapeType(), originalGraph.getGraphShapeSize(), seqInt);
	            g2.setGraphElements(lower);
	            g2.setGraphReferral("Graph Lower");

	            originalGraph.setGraphElements(upper);
	            originalGraph.setGraphReferral("Graph Upper");

	            originalGraph.addDependentGraph(g2);

	        }
	
	    } // end switch

	    NewGraph innerWedgeGraph = null;

	    // The inner wedge is built only when an information size graph exists to refer the
	    // simulated end point to. Its failure is rethrown with a message shown to the user.
	    if (seqInt.hasInnerWedge() && referringOISGraph != null) {

	        try {
	              innerWedgeGraph = BoundaryCalculations.getInnerWedgeGraph(elementArray, mAnalysis,
	                	        	seqInt, xCoords, xCoordMultiplier, originalGraph,
	                	        	informationFractions, fakeIFY, referringOISGraph);


                originalGraph.addDependentGraph(innerWedgeGraph);

	        } catch (NoGraphAvailableException ngaExc) {
	            throw new NoGraphAvailableException("<html>Information fraction too small to produce " +
	
	            		"inner wedge futility area<br>" +
	            		"(i.e., the non-superiority and non-inferiority boundaries " +
	            		"do not cross");
	
	        }

        }

	}


    /**
     * Handles the setting of the data to be plotted, in the graph, related to the lil-boundary.
     *
     */
    private static void setLILBoundaryGraph(LILBoundary lil,
            MetaAnalysis mAnalysis,
            double[] xCoords,
            double xCoordMultiplier) {

	    ListIterator<TrialInterface> trials = mAnalysis.getTrials();
	
	    // Extract the Z-Scores for later presentation
	    GraphShape[] lilData     = new GraphShape[mAnalysis.getTrialCount() + 1];
	
        NewGraph lilGraph = lil.getGraph();

	    // The first graph shape is the origin
        lilData[0]            = new GraphShape(0D, 0D,
                lilGraph.getGraphShapeType(), lilGraph.getGraphShapeSize(),
                "<html><center><b>LIL Penalized</b><br>Coords: (0, 0)</center></html>",
                null,
                0, null);
	
	    // a dummy analysis to handle the data
	    MetaAnalysis lilAnalysis = new MetaAnalysis("lil",  "dummy", "dummy",
	             mAnalysis.getOutcomeType(), mAnalysis.getTrialType(),
	             mAnalysis.getMetaAnalysisModel(), mAnalysis.getMetaAnalysisEffectMeasure(),
	             null, null, "lil");
	
	    // The scratch analysis copies the zero-event settings of the real one. If the handling
	    // fails with an ArithmeticException, it is retried after each added trial until it
	    // succeeds, as for the discrete Z-curve; other failures are printed and then ignored.
	    boolean isZeroEventHandlingSet = true;
	    lilAnalysis.setIgnoreZeroEventTrials(mAnalysis.getIgnoreZeroEventsTrials());
	    try {
	        lilAnalysis.setZeroEventHandling(mAnalysis.getZeroEventHandling(),
	                                                 mAnalysis.getZeroEventValue());
	    } catch (ArithmeticException arithExc) {
	        System.out.println(arithExc.getMessage());
	        isZeroEventHandlingSet = false;
	    } catch (Exception exc) {
	        exc.printStackTrace();
	    }
	
	    int zIndex = 0;	// zIndex = 0 -> reserved for constant single point Origo value, that is (0,0)

	    while (trials.hasNext()) {
	        TrialInterface trial = trials.next();

	        try {

	            lilAnalysis.addTrial(trial);

	        } catch (Exception exc) {
	            exc.printStackTrace();
	        }

	        if (!isZeroEventHandlingSet) {
	            try {
	                lilAnalysis.setZeroEventHandling(mAnalysis.getZeroEventHandling(),
	                                                 mAnalysis.getZeroEventValue());
	                isZeroEventHandlingSet = true;
	            } catch (Exception exc) {
	                System.out.println(exc.getMessage());
	            }
	        }

	        // Weights are recalculated after every added trial, so each point pools all trials up
	        // to and including the current one.
	        lilAnalysis.calculateAndSetTrialWeights();

	        // The z score is penalized by the iterated logarithm of the pooled variance (at least 1)
	        double val = Math.max(1D, lilAnalysis.getPooledTrialVariance());
	        val = Math.log(val);
	        val = Math.log(val);

	        if (!(val > 1d))
	            val = 1D;

	        // The z value is negated, like the discrete Z-curve. For example, penalty 2 and factor
	        // 1 divide z by 1.414. The plotted y is not clamped; only the tooltip shows it clamped
	        // to [-8, 8].
	        double zScore       = -lilAnalysis.getZScore() / Math.sqrt(lil.getPenalty() * val);

	        double[] xy = BoundaryCalculations.decimalPrecisions(new double[]{(xCoords[zIndex] * xCoordMultiplier), zScore}, 2); 	// 2 decimal precision

	        lilData[zIndex + 1]   = new GraphShape(xy[0], xy[1],
                    lilGraph.getGraphShapeType(), lilGraph.getGraphShapeSize(),
                    "<html><center><b>LIL</b><br>" +
                    trial.getIdentifier() +
                    "<br>Coords: (" + xy[0] + ", " + BoundaryCalculations.decimalPrecision(Math.min(Math.max(zScore, -8D), 8D), 2) + ")</center></html>",
                    null,
                    0, trial);

	        zIndex++;

	    } // Iterate through all the trials

	    // Set extracted data
	    lilGraph.setGraphElements(lilData);

	    lilGraph.setGraphReferral("Z-Curve");

	}

    /** Handles the setting of the data to be plotted, in the graph, related to the conventional boundary.
     *
     */
    private static void setConventionalBoundaryGraph(ConventionalBoundary conventional,
                                             MetaAnalysis mAnalysis,
                                             double xCoord,
                                             double xCoordMultiplier) {

        NewGraph graph = conventional.getGraph();

        // clear former dependent graphs
	    graph.clearDependentGraphs();

        double val = 0d;
        switch (conventional.getBoundaryType()) {

            case Boundary.BOUNDARY_TYPE_TWO_SIDED: {	// symmetric

                GraphShape[] gdeU = new GraphShape[2];
                GraphShape[] gdeL = new GraphShape[2];

                // Symmetric lines use the two-sided critical value: type1error 5 gives 0.975,
                // about 1.96. The one-sided cases below divide by 100: 5 gives 0.95, about 1.645.
                val = InverseGaussianDistributionFunction.calculate(1 - conventional.getType1error() / 200d);
                double[] val1 = BoundaryCalculations.decimalPrecisions(new double[]{val}, 2);
                gdeU[0] = new GraphShape(0, val, graph.getGraphShapeType(), graph.getGraphShapeSize(), "<html><center><b>" + conventional.getIdentifier() + "</b><br>Value : " + val1[0] + "</center></html>", null, 0, null);
                gdeU[1] = new GraphShape(xCoord * xCoordMultiplier, val, graph.getGraphShapeType(), graph.getGraphShapeSize(), "<html><center><b>" + conventional.getIdentifier() + "</b><br>Value : " + val1[0] + "</center></html>", null, 0, null);
                gdeL[0] = new GraphShape(0, -val, graph.getGraphShapeType(), graph.getGraphShapeSize(), "<html><center><b>" + conventional.getIdentifier() + "</b><br>Value : " + -val1[0] + "</center></html>", null, 0, null);
                gdeL[1] = new GraphShape(xCoord * xCoordMultiplier, -val, graph.getGraphShapeType(), graph.getGraphShapeSize(), "<html><center><b>" + conventional.getIdentifier() + "</b><br>Value : " + -val1[0] + "</center></html>", null, 0, null);

                graph.setGraphElements(gdeU);
                graph.setGraphReferral("Graph Upper");

                NewGraph lowerGraph = new NewGraph(graph.getIdentifier(),
                        graph.getColor(),
                        graph.getGraphLineType(), graph.getGraphLineWidth(),
                        graph.getGraphShapeType(), graph.getGraphShapeSize(), conventional);
                lowerGraph.setGraphElements(gdeL);
                lowerGraph.setGraphReferral("Graph Lower");

                graph.addDependentGraph(lowerGraph);

                // for each datapoint (x,y), we also have a mirrored point (x, -y)
                return;

            }

            case Boundary.BOUNDARY_TYPE_ONE_SIDED_LOWER: {	// lower

                val = decimalPrecision(
                        InverseGaussianDistributionFunction.calculate(1 - conventional.getType1error() / 100d),
                        2
                    );
                graph.setGraphReferral("Graph Lower");
                break;

            }

            default: {	// upper

                // The upper line is stored negative and the lower line positive, matching the
                // negated z values plotted by the Z-curve.
                val = -decimalPrecision(
                        InverseGaussianDistributionFunction.calculate(1 - conventional.getType1error() / 100d),
                        2
                    );
                graph.setGraphReferral("Graph Upper");
                break;

            }

        }	// switch - Boundary Type

        GraphShape[] gde = new GraphShape[2];
        gde[0] = new GraphShape(0, val, graph.getGraphShapeType(), graph.getGraphShapeSize(), "<html><center><b>" + conventional.getIdentifier() + "</b><br>Value : " + val + "</center></html>", null, 0, null);
        gde[1] = new GraphShape(xCoord * xCoordMultiplier, val, graph.getGraphShapeType(), graph.getGraphShapeSize(), "<html><center><b>" + conventional.getIdentifier() + "</b><br>Value : " + val + "</center></html>", null, 0, null);

        graph.setGraphElements(gde);


    }

    /**
     * Sets the discrete Z-curve of the meta-analysis.
     *
     * @param xCoords information fraction of the meta-analysis that should be presented
     * @param xAxisMultiplier multiplier applied to the x values
     *
     */
    public static void setDiscreteZCurve(MetaAnalysis mAnalysis,
                                   double[] xCoords,
                                   double xAxisMultiplier) {

	    ListIterator<TrialInterface> trials = mAnalysis.getTrials();

	    // Extract the Z-Scores for later presentation
	    GraphShape[] zData     = new GraphShape[mAnalysis.getTrialCount() + 1];


	    NewGraph zGraph = mAnalysis.getZCurveGraphData();

	    // The first graph shape is the origin
	    zData[0]            = new GraphShape(0D, 0D,
	                        zGraph.getGraphShapeType(),
	                        zGraph.getGraphShapeSize(),
	                        "<html><center><b>Discrete Z-Curve</b><br>Coords: (0, 0)</center></html>",
	                        null,
	                        0,
	                        null);

        // If zero-event handling fails with an ArithmeticException, it is retried after each added
        // trial until it succeeds.
        boolean isZeroEventHandlingSet = true;

	    // a dummy analysis to handle the data
	    MetaAnalysis zAnalysis = new MetaAnalysis("zscore",  "dummy", "dummy",
	    		mAnalysis.getOutcomeType(),
	    		mAnalysis.getTrialType(),
	    		mAnalysis.getMetaAnalysisModel(),
	    		mAnalysis.getMetaAnalysisEffectMeasure(),
	    		null, null, "zscore"
	    );

	    zAnalysis.setIgnoreZeroEventTrials(mAnalysis.getIgnoreZeroEventsTrials());


	    try {

	        zAnalysis.setZeroEventHandling(mAnalysis.getZeroEventHandling(),
	                 mAnalysis.getZeroEventValue());

	    } catch (ArithmeticException arithExc) {

	        System.out.println(arithExc.getMessage());
	        isZeroEventHandlingSet = false;

	    } catch (UnknownTypeException unknownTypeExc) {

	        unknownTypeExc.printStackTrace();

	    }

	    int zIndex = 0;	// zIndex = 0 -> reserved for constant single point Origo value, that is (0,0)
	    while (trials.hasNext()) {

	        TrialInterface trial = trials.next();

	        try {

	            zAnalysis.addTrial(trial);

	        } catch (ElementAlreadyExistsException eaeE) {

	            // already added, nothing to do

	        }

	        if (!isZeroEventHandlingSet) {

	            try {

	                zAnalysis.setZeroEventHandling(mAnalysis.getZeroEventHandling(),
	                         mAnalysis.getZeroEventValue());
	                isZeroEventHandlingSet = true;

	            } catch (ArithmeticException arithExc) {

	                System.out.println(arithExc.getMessage());
	                isZeroEventHandlingSet = false;

	            } catch (UnknownTypeException e) {

	                e.printStackTrace();
	            }

	        }

	        zAnalysis.calculateAndSetTrialWeights();



	        // The z value is negated and clamped. For example, z = -10 is clamped to -8 and
	        // plotted at y = 8.
	        double yCoord = -Math.min(Math.max(zAnalysis.getZScore(), -8D), 8D); 	// negated and cropped to [-8, 8]
	        double xCoord = xCoords[zIndex] * xAxisMultiplier;
	        double[] xy = BoundaryCalculations.decimalPrecisions(new double[]{xCoord, yCoord}, 2); 	// 2 decimal precision

	        zData[zIndex + 1]   = new GraphShape(xCoord, yCoord,
	                    zGraph.getGraphShapeType(),
	                    zGraph.getGraphShapeSize(),
                        "<html><center><b>Discrete Z-Curve</b><br>"
                        + trial.getIdentifier() + "<br>"
                        + "Coords: [" + xy[0] + ", " + xy[1] + "]</center></html>",
	                    null, 0, trial);

	        zIndex++;

	    } // Iterate through all the trials

	    // Label the last graph shape
	    zData[zIndex].setShapeTextAndAlignment("Z-curve", 2);

	    // Set extracted data
	    zGraph.setGraphElements(zData);
	    zGraph.setGraphReferral("Z-Curve");

	}

    /** Creates a graph line consisting of only two Graph shapes representing the
     *  calculated information size: for upper boundaries from y = 8 to y = 0, for lower
     *  boundaries from y = 0 to y = 8, and for symmetric boundaries from y = 8 to y = -8.
     *
     * @param seqInt The sequential boundary (combined with a meta-analysis)
     *
     * @return A NewGraph representing the Information Size in graph line form (x = information size).
     */
    public static NewGraph getOISGraphLine(AlphaSpendingBoundary seqInt, MetaAnalysis mAnalysis) {

	    double currentOIS           = BoundaryCalculations.getInformationSize(seqInt, mAnalysis);

	    // Get parent NewGraph object
	    NewGraph seqGraph           = seqInt.getGraph();
	
	    GraphShape[] shapes        = new GraphShape[2];
	    String sizeString           = "information size";
	    // Only the label changes for types 602 and 603. The size itself comes from
	    // getInformationSize.
	    switch(seqInt.getInformationSizeType()) {
		    case AlphaSpendingBoundary.INFORMATION_SIZE_USER_DEFINED: {	// user defined
		
		        sizeString = "User defined " + sizeString;
		        break;
		
		    }
	
		    case AlphaSpendingBoundary.INFORMATION_SIZE_ESTIMATE: {	// estimated
	
	            sizeString = "Estimated " + sizeString;
	            break;
	
	        }

		    default:
		        break;
	
	    } // end switch
	
	    NewGraph oisGraph         = new NewGraph(seqGraph.getIdentifier(),
                seqGraph.getColor(),
                seqGraph.getGraphLineType(), seqGraph.getGraphLineWidth(),
                seqGraph.getGraphShapeType(), seqGraph.getGraphShapeSize(), seqInt);
	
	    double yUpper = 8D;
	    double yLower = 0D;
	
	    String referral = "IS Upper";
	    // Check if seqInt is Upper, Lower, or Symmetric boundary type:
	    switch (seqInt.getBoundaryType()) {
	
	        case Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER: {	// create OIS - upper
	
	    	    shapes[0]       = new GraphShape(currentOIS, yUpper,
							seqGraph.getGraphShapeType(), seqGraph.getGraphShapeSize(),
							"<html><center>" + sizeString + " for "
								+ seqInt.getIdentifier() + "<br><b>"
								+ (int) currentOIS + "</b></center></html>",
							seqInt.getIdentifier() + " = " + (int) currentOIS,
							0,
							null);

	    	    // The second shape has no visible shape or text and only marks where the vertical
	    	    // line ends.
	    	    shapes[1]       = new GraphShape(currentOIS, yLower,
								"None", 0, "", null, 0, null);

	    	    break;

	        }	// end switch case upper

	        case Boundary.BOUNDARY_TYPE_ONE_SIDED_LOWER: {	// create OIS - lower

	    	    shapes[0]       = new GraphShape(currentOIS, yLower,
						seqGraph.getGraphShapeType(), seqGraph.getGraphShapeSize(),
						"<html><center>" + sizeString + " for "
							+ seqInt.getIdentifier() + "<br><b>"
							+ (int) currentOIS + "</b></center></html>",
						seqInt.getIdentifier() + " = " + (int) currentOIS,
						1,
						null);

	    	    shapes[1]       = new GraphShape(currentOIS, yUpper,
							"None", 0, "", null, 0, null);

	    	    referral = "IS Lower";
	    	    break;

	        } // end switch case lower

	        case Boundary.BOUNDARY_TYPE_TWO_SIDED: {	// create OIS - symmetric

	            shapes[0]       = new GraphShape(currentOIS, yUpper,
							seqGraph.getGraphShapeType(), seqGraph.getGraphShapeSize(),
							"<html><center>" + sizeString + " for "
								+ seqInt.getIdentifier() + "<br><b>"
								+ (int) currentOIS + "</b></center></html>",
							seqInt.getIdentifier() + " = " + (int) currentOIS,
							0,
							null);


	    	    shapes[1]       = new GraphShape(currentOIS, -yUpper,
	    	    				seqGraph.getGraphShapeType(), seqGraph.getGraphShapeSize(),
								"<html><center>" + sizeString + " for "
									+ seqInt.getIdentifier() + "<br><b>"
									+ (int) currentOIS + "</b></center></html>",
								seqInt.getIdentifier() + " = " + (int) currentOIS,
								1,
								null);

	    	    // Both ends of a symmetric line carry the label, but only the top one shows its
	    	    // text.
	    	    shapes[1].setShowShapeText(false);
	    	    referral = "IS Symmetric";
	    	    break;

	        }

	        default:
	            break;

	    } // end switch

	    oisGraph.setGraphElements(shapes);
	    oisGraph.setGraphReferral(referral);

	    return oisGraph;

    }
	    
    /**
     * Rounds each value to the given number of decimals.
     * @return the rounded values.
     */
    public static double[] decimalPrecisions(double[] val, int decimals) {
	    // The result is a new array of the same length; the input is left unchanged.
	    double[] decimalValues = new double[val.length];
	    for (int i = 0; i < val.length; i++) {
	        decimalValues[i] = BoundaryCalculations.decimalPrecision(val[i], decimals);
	    }
	
	    return decimalValues;
	
    }

    /**
     * Rounds the value to the given number of decimals (half even).
     * @return the rounded value.
     */
    public static double decimalPrecision(double val, int decimals) {
	    // new BigDecimal(double) takes the exact binary value. So 0.125 is a true tie and rounds
	    // half-even to 0.12, while 2.675 is stored slightly below 2.675 and rounds to 2.67.
	    BigDecimal bd = new BigDecimal(val);
	
	    bd = bd.setScale(decimals, BigDecimal.ROUND_HALF_EVEN);
	
	    return bd.doubleValue();
	
    }
}
