package weltato.data;

import data.TrialInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The trial list is created once and never replaced, so every reference obtained from getTrials
 * stays tied to this holder.
 */
public abstract class TrialPlaceholder {

	private ArrayList<TrialInterface> trials;

	/**
	 * Default constructor.
	 */
	public TrialPlaceholder() {
		this.trials = new ArrayList<TrialInterface>();
	}
	// END constructor

	/**
	 * Adds a trial.
	 * 
	 * @param trial
	 */
	public void addTrial(TrialInterface trial) {
		trials.add(trial);
	}

	/**
	 * Adds a list of trials.
	 * 
	 * @param trialList
	 */
	public void addTrials(List<TrialInterface> trialList) {
		// No duplicate check; adding the same list twice stores each trial twice.
		trials.addAll(trialList);
	}

	/**
	 * Returns the trials.
	 * 
	 * @return ArrayList&lt;TrialInterface&gt;
	 */
	public ArrayList<TrialInterface> getTrials() {
		// Returns the live list; changes made by callers change this holder.
		return trials;
	}

	/**
	 * Checks whether any trials are held.
	 * 
	 * @return Boolean
	 */
	public boolean hasTrials() {
		if (trials.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clears the list of trials.
	 *
	 */
	public void clearTrials() {
		// Empties the same list object, so any list previously returned by getTrials also becomes
		// empty.
		trials.clear();

	}

}
