/*
 * Adds index-based access, labels and a per-index validity check for beta spending functions that
 * take parameters.
 */
package data.betaSpendingFunctions;

public interface ParameterBetaSpendingFunctionInterface extends BetaSpendingFunctionInterface {

	public double getValue(int index);
	public void setValue(double value, int index);
	public String[] getValueLabels();
	public String getValueLabel(int index);
	public boolean testValue(double value, int index);
}
