/*
 * Stand-in for the Stat class of the Flanagan numerical library, which Maven Central does not
 * serve. Only the members this program calls; the work is handed on to SSJ.
 */
package flanagan.analysis;

import umontreal.iro.lecuyer.probdist.NormalDist;
import umontreal.iro.lecuyer.util.Num;

public class Stat {

	/**
	 * @return P(X <= x) for X normal with the given mean and standard deviation
	 */
	public static double normalProb(double mean, double sd, double x) {
		return NormalDist.cdf(mean, sd, x);
	}

	/**
	 * @return The Gamma function at x (x > 0)
	 */
	public static double gamma(double x) {
		return Math.exp(Num.lnGamma(x));
	}
}
