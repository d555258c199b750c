package data;

import flanagan.analysis.Stat;

import java.util.ListIterator;

import misc.BoundaryCalculations;
import misc.InverseGaussianDistributionFunction;

/**
 * This class calculates the Lan-DeMets martingale.
 * The algorithm is a numerical approximation on a truncated grid.
 * 
 */
public class LanDeMetsCalculus {

        /*
         * Number of steps used for the density grid between TRUNC_LOW and
         * TRUNC_HIGH.
         */
        public static final double MAX_PRECISION = 1000;

        /**
         * This is the minimum alpha increase treated as zero; such an increment
         * leaves the border flat at TRUNC_HIGH instead of searching for it.
         */
        public static final double ALPHA_INCREMENT_MINIMUM_TOLERANCE = 0.0000001;

        /**
         * Grid bounds on the diffusion scale. With MAX_PRECISION = 1000 the step is (8 - (-8)) /
         * 1000 = 0.016, which gives 1001 grid points per density array.
         */
        public static final double TRUNC_LOW = -8;

        public static final double TRUNC_HIGH = 8;

        private AlphaSpendingBoundary seqInt;

        private MetaAnalysis mAnalysis;

        /**
         * These are the kept information fractions. The last entry is the divisor for every
         * diffusion and increment, so it must be set before any density is computed.
         */
        private double[] t;

        /**
         * Boundary on the diffusion scale, z_i * sqrt(t_i / t_last). nextDensity cuts its integral
         * at entry i - 1.
         */
        private double[] integrationBoundary;

        /**
         * Rows are {t_i, z_i}.
         */
        private double[][] standardBoundary;

        private double[] densityArray;

        /**
         * Row i - 1 holds the density of look i - 1 before look i is folded from it.
         */
        private double[][] densityArrayArray;

        public LanDeMetsCalculus(MetaAnalysis mAnalysis, AlphaSpendingBoundary seqInt) {
                this.mAnalysis = mAnalysis;
                this.seqInt = seqInt;
        }

        /**
         * This method calculates the Lan-DeMets boundary and returns them as
         * pairs.
         * 
         * @param[in] the information fraction array, double[]
         * @return double[][]
         */
        public double[][] getStandardBoundary(double[] tIn) {
                // A first fraction above 1 returns a single {0, 0} row instead of a boundary.
                if (tIn[0] > 1) {
                        System.out.println("First information fraction (t[0] = " + tIn[0]
                                        + ") exceeds OIS");
                        return new double[][]{{0, 0}};
                }

                // count all t[] in [] which are less than one and scrap
                // the rest
                int revIndex = tIn.length;
                // Index 0 is never dropped. The copy keeps the leading revIndex entries, so this
                // relies on every fraction above 1 sitting at the end, as the cumulative fractions
                // from calculateT do.
                for (int i = revIndex - 1; i > 0; i--)
                        if (tIn[i] > 1.0)
                                revIndex--;

                double[] t = new double[revIndex];
                System.arraycopy(tIn, 0, t, 0, t.length);
                // This must be assigned before standardDiffusion and standardIncrement, which read
                // it.
                this.t = t;

                this.standardBoundary = new double[t.length][2];
                this.integrationBoundary = new double[t.length];

                // the z-critical value z_(alpha*t[0]) (critical region)
                this.standardBoundary[0][0] = t[0];
                // The first look spends alpha(t_0) in one step, so its boundary is the plain upper
                // quantile.
                this.standardBoundary[0][1] = this.quantileAlpha(alpha(t[0]));

                // the first integration boundary
                this.integrationBoundary[0] = this.standardBoundary[0][1]
                                * this.standardDiffusion(0);

                // fill all i > 0 members with the appropriate stuff

                densityArrayArray = new double[t.length][(int) MAX_PRECISION + 1];

                // Density of look 0 on the grid, N(0, t_0 / t_last).
                densityArray = this.firstDensity(MAX_PRECISION, TRUNC_LOW, TRUNC_HIGH);
                double prob_i = 0;
                // One pass for each look after the first. An exception reaches the caller instead
                // of leaving the later rows at {0, 0}.
                for (int i = 1; i < t.length; i++) {
                        // cache previous densities
                        densityArrayArray[i - 1] = densityArray;

                        // This must run before integrationBoundary[i] is set. The fold
                        // cuts at integrationBoundary[i - 1], which drops paths that
                        // already crossed.
                        densityArray = this.nextDensity(MAX_PRECISION, i, densityArray);

                        this.standardBoundary[i][0] = t[i];

                        // alpha(1) equals getAlpha() / getSide(), so multiplying by
                        // getSide() puts the increment back on the scale of getAlpha().
                        prob_i = seqInt.getSide()
                                        * (this.alpha(t[i]) - this.alpha(t[i - 1]));

                        if (prob_i < ALPHA_INCREMENT_MINIMUM_TOLERANCE) {

                                // a negligible alpha increment leaves the border at the
                                // truncation level
                                this.standardBoundary[i][1] = TRUNC_HIGH;

                                // On the diffusion scale, as standardBoundary[i][1] times
                                // the diffusion of look i.
                                this.integrationBoundary[i] = TRUNC_HIGH
                                                * this.standardDiffusion(i);

                        } else {
                                /*
                                 * The most recently generated array of densities is
                                 * passed to the search.
                                 */
                                this.integrationBoundary[i] = this.search(
                                                this.integrationBoundary[i - 1], this.densityArray, i);

                                // rescale to normal distributed quantities
                                this.standardBoundary[i][1] = this.integrationBoundary[i]
                                                / this.standardDiffusion(i);
                        }
                }

                return this.standardBoundary;
        }

        /**
         * This method calculates the cumulative information fraction values.
         * 
         * @return double[]
         */
        public double[] calculateT() {
                // Divisor that turns running totals into fractions. A total above it gives a
                // fraction above 1, which getStandardBoundary drops. If it is 0, the double
                // division gives Infinity or NaN instead of throwing.
                double OIS = 0;
                // Sized by getTrialCount(). The iterator must yield exactly that many trials, or
                // the array overflows or keeps trailing zeros.
                double[] t = new double[mAnalysis.getTrialCount()];
                int index = 0;
                ListIterator<TrialInterface> li = mAnalysis.getTrials();

                // Without a boundary, the denominator is the patient count of the meta-analysis
                // itself.
                if (seqInt == null) {
                        // seqInt not instantiated
                        OIS = mAnalysis.getMetaAnalysisPatientCount();
                        int summa = 0;
                        while (li.hasNext())
                                t[index++] = (summa += li.next().getTrialSize()) / OIS;

                } else {

                        OIS = BoundaryCalculations.getInformationSize(seqInt, mAnalysis);

                        // Only 302 and 304 have their own cases. Every other value falls through
                        // to Fischer's information.
                        switch (seqInt.getInformationAxisScaling()) {
                        case AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_SAMPLE_SIZE:
                                double summa = 0;
                                while (li.hasNext()) {
                                        double trialSize = li.next().getTrialSize();
                                        t[index++] = (summa += trialSize) / OIS;
                                }
                                break;
                        case AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_EVENT_SIZE:
                                double summa2 = 0;
                                while (li.hasNext()) {
                                        // Under 304 every trial must be a DichotomousTrial, or the
                                        // cast throws ClassCastException.
                                        summa2 += ((DichotomousTrial) li.next()).getEvent_total();
                                        t[index++] = (summa2) / OIS;
                                }
                                break;
                        default: // Fischer's information
                                double summa3 = 0;
                                while (li.hasNext()) {
                                        TrialInterface ti = li.next();
                                        double fVal = ti.getFischersInformation();
                                        t[index++] = (summa3 += fVal) / OIS;
                                        System.out.println("t[" + (index - 1) + "] = " + t[index - 1] + " -- "
                                                        + ti + " has Fischers " + fVal);
                                }
                                System.out.println("Fischers OIS = " + OIS);
                        }
                }

                return t;
        }

        /**
         * This method calculates the density of the first sample on the
         * truncated grid.
         * 
         * @param precision
         *            (or the length of the array - 1) double
         * @param truncLow
         *            level of truncation (low)
         * @param truncHigh
         *            level of truncation (high)
         * @return double[] the resulting vector with densities
         */
        private double[] firstDensity(double precision, double truncLow, double truncHigh) {
                // precision + 1 points, so that both TRUNC_LOW and TRUNC_HIGH are sampled.
                double[] dArray = new double[(int) precision + 1];
                double stepSize = (truncHigh - truncLow) / precision;

                double firstSD = this.standardDiffusion(0);

                for (int i = 0; i < precision + 1; i++) {
                        double ndParam = truncLow + i * stepSize;
                        // The density of N(0, sd^2) at x is phi(x / sd) / sd. Example: t_0 = 0.25
                        // and t_last = 1 give sd = 0.5, so the density at x = 0 is 0.3989 / 0.5 =
                        // 0.798.
                        dArray[i] = this.normalDensity(ndParam / firstSD) * (1 / firstSD);
                }

                return dArray;
        }

        /**
         * calculates a normal density for the value 'x' using the probability density function
         * @param x the value to calculate the probability density for, double
         * @return prob(x), double
         */
        private double normalDensity(double x) {
                // Example: x = 0 gives 1 / sqrt(2 pi) = 0.3989.
                return 1 / Math.sqrt(2 * Math.PI) * Math.exp(-(x * x / 2));
        }

        /**
         * This function calculates the quantile to the probability level 1-alpha
         * @param alpha the probability level, double
         * @return double
         */
        private double quantileAlpha(double alpha) {
                // Upper-tail quantile. For example, alpha = 0.025 asks for the 0.975 quantile.
                return InverseGaussianDistributionFunction.calculate(1 - alpha);
        }

        /**
         * This function calculates the quantile to the probability level alpha
         * @param alpha the probability level, double
         * @return the N[0,1] quantile, double
         */
        private double quantile(double alpha) {
                return InverseGaussianDistributionFunction.calculate(alpha);
        }

        /**
         * Calculates alpha(t) with the first quantile description
         * 
         * @param t, the information fraction to calculate this alpha spending
         *            function value for
         * @return alpha with information fraction 't'
         */
        private double alpha(double t) {
                // O'Brien-Fleming-type spending, 2(1 - Phi(z / sqrt(t))) with z the 1 - alpha / (2
                // side) quantile. At t = 1 it returns getAlpha() / getSide(), and it falls toward
                // 0 as t falls toward 0.
                return 2 * (1 - Stat.normalProb(0, 1, this
                                .quantile(1 - seqInt.getAlpha() / seqInt.getSide() / 2)
                                / Math.sqrt(t)));
        }

        /**
         * This method calculates the diffusion adjustment of an information size
         * value.
         * 
         * @param index
         *            index n in t_n, int
         * @return double
         */
        private double standardDiffusion(int index) {
                // Example: t = {0.2, 0.5, 0.8} gives sqrt(0.5 / 0.8) = 0.79 for index 1. The
                // divisor is the last kept fraction, not 1.
                return Math.sqrt(this.t[index] / this.t[this.t.length - 1]);
        }

        /**
         * This method calculates the diffusion adjusted increment between tn's.
         * 
         * Special: if the index '0' member is given, the sqrt(t_0/t_n) is
         * supposed to be the result.
         * 
         * @param index
         *            index n in t_n, int
         * @return double
         */
        private double standardIncrement(int index) {
                if (index == 0)
                        return Math.sqrt(this.t[0] / this.t[this.t.length - 1]);
                // Example with the same t: sqrt((0.5 - 0.2) / 0.8) = 0.61. Equal neighbouring
                // fractions give 0, which nextDensity divides by, so the fractions must strictly
                // increase.
                return Math.sqrt((this.t[index] - this.t[index - 1])
                                / this.t[this.t.length - 1]);
        }

        /**
         * This method performs a trapezoidal integral calculation.
         * 
         * @param[in]
         *            the array of densities (ordinate)
         * @param[in]
         *            the number of points (sampling points)
         * @param[in]
         *            the integration value (as preferred upper bound)
         * @return the integral of the function described by the input array, from
         *         TRUNC_LOW to the parameter 'upper'
         */
        private double trapezoid(double[] dArray, double precision, double upper) {
                double sum = 0;
                double stepSize = (TRUNC_HIGH - TRUNC_LOW) / precision;

                // Maps upper to a grid index, truncating toward zero, then adds 1. Example: upper
                // = 1.96 gives (9.96 / 16) * 1000 = 622.5, so the index is 623. An upper at or
                // above TRUNC_HIGH takes the last grid point, precision.
                int newUpper = (int) Math.min(((upper - TRUNC_LOW) / (TRUNC_HIGH - TRUNC_LOW)) * precision + 1, precision);

                double dA = dArray[0];
                double dB;

                for (int i = 1; i < newUpper; i++) {
                        dB = dArray[i];

                        double min = Math.min(dA, dB);
                        double diff = Math.max(dA, dB) - min;
                        dA = dArray[i];
                        // min + 0.5 * diff equals the mean of the two neighbouring ordinates.
                        sum += min + 0.5 * diff;
                }

                sum += dArray[0]; // add first element
                sum += dArray[newUpper]; // add last element

                return sum * stepSize;
        }

        /**
         * Search for the i'th integration limit given the previous limit and
         * the i - 1 density. numericSearch
         * 
         * The step size is reduced tenfold at each change of direction.
         * 
         * @param[in]
         *            the n-1st integration limit
         * @return the n'th integration limit
         */
        private double search(double guess, double[] priorDensity, int trialIndex) {

                // Raw spending increment, not multiplied by getSide() as it is in the caller's
                // check.
                double alphaDiff = this.alpha(this.t[trialIndex]) - this.alpha(this.t[trialIndex - 1]);

                if (alphaDiff < ALPHA_INCREMENT_MINIMUM_TOLERANCE) {
                        return TRUNC_HIGH;
                }

                // Initialize the current search value and previous values
                double pxb = 0;
                // The search starts moving down with step 1. Every reversal cuts the step tenfold
                // and is counted, so after ten reversals the search stops at a step of 1e-10.
                int direction = -1;
                double stepSize = 1;
                int count = 0;

                do {
                        // Mass of the density above guess. The paths that crossed at earlier
                        // looks are not in the density, so the alpha spent there is taken off
                        // with the mass below guess.
                        pxb = 1 - this.alpha(this.t[trialIndex - 1]) - this.trapezoid(priorDensity, MAX_PRECISION, guess);

                        // Too little mass lies above, so the boundary is too high and moves down.
                        if (pxb < alphaDiff) {
                                if (direction == -1)
                                        guess += stepSize * direction;

                                if (direction == 1) {
                                        direction = -1;
                                        stepSize *= 0.1;
                                        guess += stepSize * direction;
                                        count++;
                                }

                        }
                        // Too much mass lies above, so the boundary moves up.
                        if (pxb > alphaDiff) {
                                if (direction == -1) {
                                        direction = 1;
                                        stepSize *= 0.1;
                                        guess += stepSize * direction;
                                        count++;
                                }

                                if (direction == 1)
                                        guess += stepSize * direction;
                        }

                        if (pxb == alphaDiff)
                                return guess;

                        // Only upward escapes are capped: a guess above TRUNC_HIGH returns
                        // TRUNC_HIGH.
                        if (guess > TRUNC_HIGH) {
                                System.out.println("guess > TRUNC_HIGH, returning TRUNC_HIGH");

                                return TRUNC_HIGH;
                        }

                } while (count < 10);

                return guess;
        }

        /**
         * Calculates the array of densities for the n'th sample.
         * 
         * @param precision
         *            , the granularity of the step, short: density
         * @param trialIndex
         *            , int
         * @param priorDensity
         *            , the array to be folded, double[]
         * @return the array of densities, double[]
         */
        private double[] nextDensity(double precision, int trialIndex, double priorDensity[]) {
                // d2Array is overwritten in full for every x, so it can be reused across the outer
                // loop.
                double[] d2Array = new double[priorDensity.length];
                double[] d3Array = new double[priorDensity.length];
                double stepSize = (TRUNC_HIGH - TRUNC_LOW) / precision;

                /*
                 * Values at which the density is calculated.
                 */
                double x = 0;
                double u = 0;

                double f_z_prime = 0;
                double sDincr = 0;

                /*
                 * Go through the NEW sampling distribution.
                 */
                for (int i = 0; i < precision + 1; i++) {
                        // Convolution: f_i(x) is the integral from TRUNC_LOW to
                        // integrationBoundary[trialIndex - 1] of f_{i-1}(u) * phi((x - u) / s) / s
                        // du, with s the increment SD. It costs (precision + 1)^2, about a million
                        // normalDensity calls per look.
                        x = TRUNC_LOW + (stepSize * i);
                        // The same for every x, since it depends only on trialIndex.
                        sDincr = this.standardIncrement(trialIndex);

                        /*
                         * Go through the PREVIOUS (PRIOR) sampling distribution.
                         */
                        for (int j = 0; j < precision + 1; j++) {
                                u = TRUNC_LOW + (stepSize * j);

                                // calculate the density of the ~step~-th sampling
                                // distribution
                                // at point i using density i-1 at point j

                                f_z_prime = this.normalDensity((x - u) / sDincr)
                                                * (1 / sDincr) * priorDensity[j];

                                d2Array[j] = f_z_prime;
                        }

                        /*
                         * Calculate the trapezoid, note the upper bound in the parameter.
                         */
                        d3Array[i] = this.trapezoid(d2Array, precision, this.integrationBoundary[trialIndex - 1]);
                }

                return d3Array;
        }
}
