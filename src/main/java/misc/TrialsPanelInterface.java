/*
 * Exposes a trial panel's year, study name, low-bias-risk flag and two mode constants.
 */
package misc;

public interface TrialsPanelInterface {
	public static final int MODE_ADD = 100; 
	public static final int MODE_EDIT = 200;
	public String getYear();
	public String getStudy();
	public boolean isLowBiasRisk();
}
