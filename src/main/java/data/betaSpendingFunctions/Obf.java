/*
 * Beta spending function with no parameters: it reports its fixed identifier, an empty value
 * array, and its name as both summary and type text.
 */
package data.betaSpendingFunctions;

public class Obf implements BetaSpendingFunctionInterface {
	public static String name = "O'Brien Fleming";
	@Override
	public int getIdentifier() {
		return BetaSpendingFunctionInterface.BETA_SPENDING_FUNCTION_OBF;
	}
	
	public String toString(){
		return name;
	}

	@Override
	public double[] getValues() {
		return new double[0];
	}

	@Override
	public String getMetaInformation() {
		return toString();
	}

	@Override
	public BetaSpendingFunctionInterface clone() {
		return new Obf();
	}
	
	public String getTypeAsString(){
		return "O'Brien Fleming";
	}
}
