package data;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * This class serves as a storage for a sequential boundary design graph along with its
 * modifiers (by means of the class inheritance).
 * 
 */
public abstract class SequentialBoundary extends Boundary {

        /**
         * getTrials returns trials in the order of this list.
         */
        private ArrayList<TrialInterface> trialList;
        /**
         * May hold trials no longer in trialList; getTrials and getTrialCount skip those.
         */
        private HashSet<TrialInterface> ignoredTrials;
        private MetaAnalysis mAnalysis;

        protected SequentialBoundary(String identifier, int boundaryType, double type1error, MetaAnalysis mAnalysis) {
                super(identifier, boundaryType, type1error);
                this.mAnalysis = mAnalysis;

                this.trialList = new ArrayList<TrialInterface>();
                this.ignoredTrials = new HashSet<TrialInterface>();
        }

        /**
         * This returns the parent object containing this artifact.
         * 
         * @return MetaAnalysis
         */
        protected MetaAnalysis getMetaAnalysis() {
                return this.mAnalysis;
        }

        /**
         * Returns a HashSet with all currently ignored trials
         * @return HashSet<TrialInterface>
         */
        public HashSet<TrialInterface> getIgnoredTrials() {
                // Returns the live set, so changes made through it apply to this boundary.
                return ignoredTrials;
        }

        /**
         * Returns an ArrayList with all currently used and unused trials
         * @return ArrayList<TrialInterface>
         */
        public ArrayList<TrialInterface> getAllTrials() {
                // Returns the live list, as getIgnoredTrials does.
                return trialList;
        }

        /**
         * Returns the trials present in the meta-analysis; ignored trials are
         * replaced by null.
         * @return ArrayList<TrialInterface>
         */
        public ArrayList<TrialInterface> getTrials() {
                ArrayList<TrialInterface> al = new ArrayList<TrialInterface>();
                ArrayList<TrialInterface> al2 = this.mAnalysis.getTrialArrayList();

                // Trials no longer in the meta-analysis are dropped. contains compares with
                // equals.
                for (TrialInterface t : trialList) {
                        if (al2.contains(t))
                                al.add(t);
                }

                for (TrialInterface t : ignoredTrials) {
                        int idx = al.indexOf(t);
                        if (idx < 0)
                                continue;
                        // Null keeps the slot, so indices stay aligned with the included list and
                        // callers must skip nulls. indexOf finds only the first match.
                        al.set(idx, null);
                }
                return al;

        }

        /**
         * Returns the number of included trials.
         * @return The number of included trials, int
         */
        public int getTrialCount() {
                int count = 0;
                // The trials getTrials keeps: in the meta-analysis and not ignored.
                for (TrialInterface t : getTrials()) {
                        if (t != null)
                                count++;
                }
                return count;
        }

        /**
         * Removes all trials from the ignored trials list.
         */
        public void clearIgnoredTrials() {
                this.ignoredTrials.clear();
        }

        /**
         * Adds a trial to the ignored trials list.
         * @param t the ignored trial
         */
        public void addIgnoredTrial(TrialInterface t) {
                this.ignoredTrials.add(t);
        }

        /**
         * Removes a trial from the ignored trials list.
         * @param t the un-ignored trial
         */
        public void removeIgnoredTrial(TrialInterface t) {
                this.ignoredTrials.remove(t);
        }

        /**
         * Removes trials from the input from the ignored trials list.
         * @param ts trials that are no longer ignored
         */
        public void removeIgnoredTrials(TrialInterface ts[]) {
                for (TrialInterface t : ts)
                        this.ignoredTrials.remove(t);
        }

        /**
         * Replaces the old trial list with the trial list in (the parameter) 'ts'.
         * @param ts old trial list gets replaced by this list.
         */
        public void setTrials(TrialInterface[] ts) {
                // The ignored set is left unchanged.
                this.trialList.clear();

                for (TrialInterface t : ts)
                        this.trialList.add(t);
        }

}
