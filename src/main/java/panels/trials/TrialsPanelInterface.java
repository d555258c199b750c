/*
 * Input-form contract that TrialsPanel drives for both trial types: read fields, reset, set mode,
 * load trial.
 */
package panels.trials;

import data.TrialInterface;

public interface TrialsPanelInterface {
	public static final int MODE_ADD = 100;
	public static final int MODE_EDIT = 200;

	public String getYear();
	public String getStudy();
	public boolean isLowBiasRisk();
	public void reset();
	public void setMode(int mode);
	public void setValues(TrialInterface t);
}
