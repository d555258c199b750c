package data;

import data.graphs.GraphIdentifier;

/**
 * This interface specifies methods that a trial (in this case, a clinical trial)
 * should have for use in TSA.
 *
 */
public interface TrialInterface extends GraphIdentifier{
        public static final int DEFAULT_GROUP_ID = 100;
        
        /**
         * Codes are not consecutive (there is no 5), so store or compare getCode(), not ordinal().
         * toString gives the display name, which differs from name(), so valueOf needs
         * "RelativeRisk" rather than "Relative Risk".
         */
        public static enum EffectMeasure {
                RelativeRisk(1, "Relative Risk"), 
                RiskDifference(2, "Risk Difference"), 
                OddsRatio(3, "Odds Ratio"), 
                MeanDifference(4, "Mean Difference"),
                /**
                 * Its code is 6, not the next number in sequence.
                 */
                PetoOddsRatio(6, "Peto Odds Ratio");

                private int code;
                private String name;

                private EffectMeasure(int code, String name) {
                        this.code = code;
                        this.name = name;
                }

                /**
                 * Fixed code that does not depend on declaration order.
                 */
                public int getCode() {
                        return this.code;
                }

                /**
                 * Returns the display name, not the constant name.
                 */
                @Override
                public String toString() {
                        return name;
                }
        };

        /**
         * Sets the YEAR of publication for the trial.
         * @param year Year of publication
         */
        public void setYear(int year);
        /**
         * Sets the name of the study (usually in 'author et al 19xx or 20xx' format)
         * @param study comma-seperated list in the format: 'author et al 19xx or 20xx'
         */
        public void setStudy(String study);
        /**
         * Sets the user/medwriting added comment
         * @param comment a comment, str
         */
        public void setComment(String comment);
        
        /**
         * Returns an identifier used in the tables
         * @return The manually specified table identifier
         */
        public String getIdentifier();

        /**
         * Returns the year of publication for the trial
         * @return Year of publication
         */
        public int getYear();
        
        /**
         * Returns the name of the study (usually in 'author et al 19xx or 20xx' format)
         * @return comma-seperated list in the format: 'author et al 19xx or 20xx'
         */
        public String getStudy();
        /**
         * Returns the user/medwriting added comment
         * @return a comment, str
         */
        public String getComment();

        /**
         * Indicates whether the trial has zero events in either arm.
         * @return true iff the trial has a zero incidence in either arms
         */
        public boolean hasZeroEvents();

        /**
         * Sets the effect measure (intervention effect) used for the meta-analysis
         * @param type The type of the trial effect measure used for meta-analysis,
         * EffectMeasure
         */
        public void setEffectMeasureType(EffectMeasure type);
        
        /**
         * Returns the effect measure (intervention effect) used for the meta-analysis
         * @return The type of the trial effect measure used for meta-analysis,
         * EffectMeasure
         */
        public EffectMeasure getEffectMeasureType();

        /**
         * Returns the total amount of patients in the trial
         * @return The total amount of patients, double
         */
        public double getTrialSize();

        /**
         * Returns information about the trial size, to be displayed graphically
         * @return str
         */
        public String getInformationText();

        /**
         * Sets the weight of the trial
         * @param weight double
         * @see TrialInterface#getTrialWeight()
         */
        public void setTrialWeight(double weight);
        
        /**
         * Sets the weight (in percentage) 
         * @param weightPercentage  double
         */
        public void setTrialWeightPercentage(double weightPercentage);

        /**
         * Returns the weight of the trial
         * @return double
         */
        public double getTrialWeight();

        /**
         * Returns the weight of the trial in percentage.
         * @return double
         */
        public double getTrialWeightPercentage();

        /**
         * Summed per trial in LanDeMetsCalculus.calculateT under the default information axis.
         * Each running total divided by the information size gives one fraction.
         */
        public double getFischersInformation();

        public double getFixedWeight();

        /**
         * Returns the hybridWeight
         * @param tau
         * @return 
         */
        public double getHybridWeightDL(double tau);
        
        public double getHybridWeightBT(double tau, double[] variances, double total);

        /**
         * Returns the random weight, calculated as DerSimonian-Laird
         * @param tau
         * @return 
         */
        public double getRandomWeightDL(double tau);
        
        public double getRandomWeightSJ(double tau);

        /**
         * BT approach, double tau2, double[] variances, double total
         * @param tau
         * @param varianceComponent
         * @param variancevalue
         * @return 
         */
        public double getRandomWeightBT(double tau, double[] varianceComponent,
                        double variancevalue);

        /**
         * Returns true if the trial has a low risk of bias
         * @return
         */
        public boolean isLowRiskBias();
        
        public void setRiskBias(boolean risk);

        /**
         * Returns the variance
         * @return The variance, double
         */
        public double getVariance();

        /**
         * Returns the effect measure,
         * @return double
         */
        public double getEffectMeasure();

        /**
         * Returns the standard error
         * @return The standard error, double
         */
        public double getStandardError();
        
        public double getEffectMeasureIntervention();

        public double getEffectMeasureControl();

        /**
         * Indicates whether this trial is ignored
         * @return true iff the trial is ignored
         * @see TrialInterface#isIgnoredByEvents()
         * @see TrialInterface#isIgnoredByUser()
         */
        public boolean isIgnored();
        
        /**
         * Indicates whether this trial is ignored due to the number of zero event trials
         * @return true iff ignored
         * @see TrialInterface#isIgnored()
         */
        public boolean isIgnoredByEvents();


        /**
         * Indicates whether this trial is ignored by the user
         * @return true iff ignored
         * @see TrialInterface#setIgnoredByUser(boolean)
         * @see TrialInterface#isIgnored()
         */
        public boolean isIgnoredByUser();
        
        /**
         * Set whether this trial is ignored by the user
         * @param ignored
         */
        public void setIgnoredByUser(boolean ignored);
        
}
