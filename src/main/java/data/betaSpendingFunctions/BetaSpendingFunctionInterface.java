/*
 * Common contract for beta spending functions: a numeric identifier, parameter values, a copy, a
 * text summary and a type name.
 */
package data.betaSpendingFunctions;

public interface BetaSpendingFunctionInterface {
	
	public static final int BETA_SPENDING_FUNCTION_AN = 801;
	public static final int BETA_SPENDING_FUNCTION_OBF = 802;
	public int getIdentifier();
	public double[] getValues();
	public BetaSpendingFunctionInterface clone();
	public String getMetaInformation();
	public String getTypeAsString();
}
