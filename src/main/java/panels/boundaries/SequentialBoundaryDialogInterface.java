/*
 * Methods a sequential boundary dialog exposes so a controller can read user input. Numeric
 * entries come back as raw strings for the caller to parse, and choices as int codes. It also
 * returns the beta spending function with its values, and shows validation messages through
 * showInfoDialog.
 */
package panels.boundaries;

import data.betaSpendingFunctions.BetaSpendingFunctionInterface;

public interface SequentialBoundaryDialogInterface {

	public abstract String getIdentifier();
	
	public abstract int getBoundaryType();
	
	public abstract String getType1error();
	
	public abstract int getAlphaSpendingFunction();

	public abstract int getInformationAxis();

	public abstract String getPower();

	public abstract int getInformationSizeType();

	public abstract int getHeterogeneityCorrection();
	
	public abstract String getHeterogeneityCorrectionValue();
	
	public abstract String getInformationSize();
	
	public abstract void showInfoDialog(String message);
	
	public abstract BetaSpendingFunctionInterface getBetaSpendingFunction();
		
	public abstract String[] getBetaSpendingFunctionValues();
	
	

}
