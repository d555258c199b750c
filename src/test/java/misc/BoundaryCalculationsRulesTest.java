package misc;

import static org.junit.Assert.*;

import data.*;
import data.graphs.GraphShape;
import io.NewIO;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Information size, information fractions and low-information interim looks, on the samples. */
public class BoundaryCalculationsRulesTest {

	MetaAnalysis dich;
	SequentialBoundaryDich asb;
	static final double Z = 1.959964 + 0.841621; // two-sided 5%, power 80%

	@Before public void load() throws Exception {
		dich = NewIO.loadMetaAnalysis(new File("../shared/samples/sample_dichotomous.TSA"));
		asb = (SequentialBoundaryDich) dich.getBoundariesBySort(Boundary.BOUNDARY_SORT_ALPHA_SPENDING).get(0);
	}

	double size() { return BoundaryCalculations.getInformationSize(asb, dich); }

	@Test public void informationSizeOnEachAxis() throws Exception {
		// sample size: 4 (za+zb)^2 p(1-p) / (pC-pI)^2 with pC 10%, pI 8%, diversity 0
		assertEquals(Math.ceil(4 * Z * Z * 0.09 * 0.91 / 0.0004), size(), 0);
		assertEquals(6429, size(), 0);
		asb.setHeterogeneityCorrection(404);
		asb.setHeterogeneityCorrectionValue(0.25);
		assertEquals(6429 / 0.75, size(), 1e-9);
		asb.setHeterogeneityCorrection(401);
		// events: 9% of the patients
		asb.setInformationAxisScaling(304);
		assertEquals(0.09 * 6429, size(), 1e-9);
		// statistical information: ((za+zb) / ln OR)^2, positive whichever arm does better
		asb.setInformationAxisScaling(303);
		double lnOR = Math.log(0.1 * 0.92 / (0.08 * 0.9));
		assertEquals(Z * Z / (lnOR * lnOR), size(), 0.01);
		asb.setInterventionEffect(12);
		assertEquals(Z * Z / Math.pow(Math.log(0.1 * 0.88 / (0.12 * 0.9)), 2), size(), 0.01);
		// user defined
		asb.setInformationSizeType(602, 3000);
		assertEquals(3000, size(), 0);

		// continuous: 4 (za+zb)^2 variance / mean^2, with power 90%
		MetaAnalysis cont = NewIO.loadMetaAnalysis(new File("../shared/samples/sample_continuous.TSA"));
		AlphaSpendingBoundary c = (AlphaSpendingBoundary) cont.getBoundariesBySort(Boundary.BOUNDARY_SORT_ALPHA_SPENDING).get(0);
		assertEquals(Math.ceil(4 * Math.pow(1.959964 + 1.281552, 2) * 20 / 4), BoundaryCalculations.getInformationSize(c, cont), 0);
	}

	@Test public void informationFractionsAccumulateOverTheTrials() {
		// patients 100, 200, 400, 155
		assertArrayEquals(new double[] { 100 / 6429., 300 / 6429., 700 / 6429., 855 / 6429. },
				BoundaryCalculations.getTArray(asb, dich), 1e-12);
		assertArrayEquals(new double[] { 100 / 855., 300 / 855., 700 / 855., 1 }, BoundaryCalculations.getTArray(null, dich), 1e-12);
		// events 4.5 (zero-event constant), 25, 48, 16
		asb.setInformationAxisScaling(304);
		double events = 0.09 * 6429;
		assertArrayEquals(new double[] { 4.5 / events, 29.5 / events, 77.5 / events, 93.5 / events },
				BoundaryCalculations.getTArray(asb, dich), 1e-12);
		// statistical information: the trials' Fisher information over the required one
		asb.setInformationAxisScaling(303);
		double[] t = BoundaryCalculations.getTArray(asb, dich);
		double fisher = 0;
		for (TrialInterface trial : dich.getTrialArray()) fisher += trial.getFischersInformation();
		assertEquals(fisher / size(), t[3], 1e-12);
		assertTrue(t[3] < 0.2);
	}

	/**
	 * Issue 20.25: the LIL test pools each look with the configured zero-event handling, as the z-curve
	 * does. Aaron and Adams have no events in one arm; empirical handling needs a trial with events, so
	 * on the looks it takes hold once Baker is added. With penalty 1 and pooled variances under e, the
	 * LIL point is the z-curve's point, rounded.
	 */
	@Test public void lilTestIsThePenalizedZCurve() throws Exception {
		dich.addTrial(new DichotomousTrial(1999, "Aaron", 0, 300, 20, 300, false, ""));
		dich.addTrial(new DichotomousTrial(2010, "Evans", 60, 200, 10, 200, false, ""));
		dich.sortTrials();
		dich.setMetaAnalysisModel(MetaAnalysis.EffectModel.Fixed);
		dich.setZeroEventHandling(MetaAnalysis.ZERO_CONSTANT, 1);
		dich.calculateAndSetTrialWeights();
		dich.setZeroEventHandling(MetaAnalysis.ZERO_EMPIRICAL, 1);
		dich.calculateAndSetTrialWeights();
		LILBoundary lil = (LILBoundary) dich.getBoundariesBySort(Boundary.BOUNDARY_SORT_LAW_OF_ITERATED_LOGARITHM).get(0);
		lil.setPenalty(1);
		double[] t = BoundaryCalculations.getTArray(null, dich);
		BoundaryCalculations.setBoundaryGraphData(lil, dich, t, t, null, 1);
		BoundaryCalculations.setDiscreteZCurve(dich, t, 1);
		GraphShape[] l = lil.getGraph().getGraphShapes(), z = dich.getZCurveGraphData().getGraphShapes();
		assertEquals(7, l.length);
		// Baker's look: 3.95 (3.87 with Aaron's and Adams' corrections from all trials' pooled effect)
		for (int i = 1; i < z.length; i++) assertEquals(z[i].getYCoord(), l[i].getYCoord(), 0.005);
	}

	@Test public void looksAddingTooLittleInformationAreIgnored() {
		// Adams is no look of the boundary; Clark adds 0.5% to Baker, Davis 2% to Baker, the last kept look
		List<TrialInterface> trials = asb.getTrials();
		assertNull(trials.get(0));
		TrialInterface[] ignored = BoundaryCalculations.doLowInformationUseIgnore(new double[] { 0.001, 0.02, 0.025, 0.04 }, asb);
		assertArrayEquals(new TrialInterface[] { trials.get(2) }, ignored);
		assertTrue(asb.getIgnoredTrials().contains(trials.get(2)));
		assertEquals(2, asb.getTrialCount());
	}
}
