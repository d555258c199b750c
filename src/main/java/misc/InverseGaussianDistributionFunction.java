package misc;

import umontreal.iro.lecuyer.probdist.NormalDist;

/**
 * Inverse of the standard normal distribution function.
 */
public class InverseGaussianDistributionFunction {

	/**
	 * @param p A probability in (0, 1)
	 * @return The z for which P(Z <= z) = p, Z standard normal. calculate(0.025) is -1.95996...
	 */
	public static double calculate(double p) {
		return NormalDist.inverseF01(p);
	}
}
