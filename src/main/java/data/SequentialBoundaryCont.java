/*
 * Holds the settings of a continuous-outcome sequential boundary: a mean and a variance, each
 * paired with a type code that says whether the value is kept as entered or taken from the
 * meta-analysis. calculateEffect replaces the mean and variance with pooled meta-analysis figures
 * when their type codes ask for it. getMetaInformation turns these settings and those kept by the
 * superclass into a multi-line text. clone builds a new instance from the same values.
 */
package data;

import data.betaSpendingFunctions.BetaSpendingFunctionInterface;

import misc.BoundaryCalculations;

/***
 * This class represents a continuous sequential graph type
 *
 */
public class SequentialBoundaryCont extends AlphaSpendingBoundary {

        /**
         * The stored mean. calculateEffect replaces it only when meanType is
         * EFFECT_TYPE_LOW_BIAS_BASED or EFFECT_TYPE_EMPIRICAL.
         */
        private double mean;
        private double variance;
        /**
         * These type codes are compared against the EFFECT_TYPE_* constants; any value not matched
         * in calculateEffect keeps the stored mean or variance as it is.
         */
        private int meanType;
        private int varianceType;

        /**
         * Passes the shared settings to AlphaSpendingBoundary and keeps the four mean and variance
         * values here. The information size type and the beta spending function are not set by
         * this constructor; clone sets them afterwards.
         */
        public SequentialBoundaryCont(String identifier, int boundaryType,
                        double type1error, double type2error, int meanType, double mean,
                        int varianceType, double variance, int informationAxisScaling,
                        int heterogeneityCorrection, double heterogeneityCorrectionValue,
                        int alphaSpendingFunction, MetaAnalysis mAnalysis) {

                super(identifier, boundaryType, type1error, type2error,
                                informationAxisScaling, heterogeneityCorrection,
                                heterogeneityCorrectionValue, alphaSpendingFunction, mAnalysis);

                this.meanType = meanType;
                this.mean = mean;
                this.varianceType = varianceType;
                this.variance = variance;
        }

        /**
         * This returns a String containing all relevant information of a
         * SequentialBoundaryCont wrapped in a familiar format in English.
         * @return The meta-dependent information the SequentialBoundaryCont holds,
         * String.
         * @see data.AlphaSpendingBoundary For a superclass of this object.
         */
        public String getMetaInformation() {
                // The value in parentheses appears only for user-defined types, with a percent
                // sign added to the raw number, so a mean of 2.5 reads (2.5%).
                String iEffect = this.getMeanType() == EFFECT_TYPE_USER_DEFINED ? "("
                                + getMean() + "%)"
                                : "";
                String cEffect = this.getVarianceType() == EFFECT_TYPE_USER_DEFINED ? "("
                                + getVariance() + "%)"
                                : "";

                // Power is printed as 100 minus the type 2 error, so the type 2 error is read as a
                // percentage: 10 prints Power: 90. The heterogeneity value is appended only for
                // the user-defined correction.
                String info = "Name: " + this.getIdentifier() + " ("
                                + this.getBoundarySortAsString() + ")\n" + "Type: "
                                + boundaryFieldToString(this.getBoundaryType()) + "\n"
                                + "Type 1 Error: " + this.getType1error() + "\n"
                                + "Alpha Spending: "
                                + boundaryFieldToString(this.getAlphaSpendingFunction()) + "\n"
                                + "Information Axis: "
                                + boundaryFieldToString(this.getInformationAxisScaling()) + "\n"
                                + "IS Type: "
                                + boundaryFieldToString(this.getInformationSizeType()) + "\n"
                                + "Power: " + (100 - this.getType2Error()) + "\n"
                                + "Effect Type Mean: "
                                + boundaryFieldToString(this.meanType) + " " + iEffect + "\n"
                                + "Effect Type Variance: "
                                + boundaryFieldToString(this.varianceType) + " " + cEffect + "\n"
                                + "Heterogeneity Correction: "
                                + boundaryFieldToString(this.getHeterogeneityCorrection())
                                + (this.getHeterogeneityCorrection() == HETEROGENEITY_CORRECTION_USER_DEFINED ? " ("
                                                + this.getHeterogeneityCorrectionValue() + ")"
                                                : "");

                // The beta spending text is added on its own line, and only when a function is
                // set.
                BetaSpendingFunctionInterface b = this.getBetaSpendingFunction();
                if (b != null)
                        info += "\n" + b.getMetaInformation();

                return info;
        }

        public int getMeanType() {
                return meanType;
        }

        public void setMeanType(int meanType) {
                this.meanType = meanType;
        }

        public double getMean() {
                return mean;
        }

        public void setMean(double mean) {
                this.mean = mean;
        }

        public int getVarianceType() {
                return varianceType;
        }

        public void setVarianceType(int varianceType) {
                this.varianceType = varianceType;
        }

        public double getVariance() {
                return variance;
        }

        public void setVariance(double variance) {
                this.variance = variance;
        }

        /**
         * This label follows the identifier in parentheses on the first line of
         * getMetaInformation.
         */
        public String getBoundarySortAsString() {
                return "Sequential Continuous";
        }

        @Override
        public void calculateEffect(MetaAnalysis mAnalysis) {
                // Both values start from what is stored, so an unmatched type, such as expert
                // opinion, leaves them unchanged. The two switches are independent, so the mean
                // and the variance may come from different sources.
                double tempVariance = this.getVariance();
                double tempMean = this.getMean();

                switch (this.getVarianceType()) {
                case EFFECT_TYPE_LOW_BIAS_BASED:
                // Pooled figures go through decimalPrecision with 2 before they are stored, the
                // same as the mean below.
                tempVariance = BoundaryCalculations.decimalPrecision(
                                mAnalysis.getLowBiasPooledOISVariance(), 2);
                break;
                case EFFECT_TYPE_EMPIRICAL:
                tempVariance = BoundaryCalculations.decimalPrecision(mAnalysis
                                .getPooledOISVariance(), 2);
                break;
                default:
                // ExpertOpinion
                }

                switch (this.getMeanType()) {
                case EFFECT_TYPE_LOW_BIAS_BASED:
                tempMean = BoundaryCalculations.decimalPrecision(mAnalysis.getLowBiasDelta(), 2);
                break;
                case EFFECT_TYPE_EMPIRICAL:
                tempMean = BoundaryCalculations.decimalPrecision(mAnalysis.getEmpiricalDelta(), 2);
                break;
                default:
                // ExpertOpinion
                }

                // Both values are written back even when neither switch changed them.
                this.setVariance(tempVariance);
                this.setMean(tempMean);
        }

        public SequentialBoundaryCont clone() {
                // The copy shares this boundary's MetaAnalysis. The constructor values, the
                // information size type with a user-defined size and the beta spending function are
                // carried over.
                SequentialBoundaryCont clone = new SequentialBoundaryCont(this
                                .getIdentifier(), this.getBoundaryType(),
                                this.getType1error(), this.getType2Error(),
                                this.getMeanType(), this.getMean(),
                                this.getVarianceType(), this.getVariance(),
                                this.getInformationAxisScaling(), this
                                                .getHeterogeneityCorrection(), this
                                                .getHeterogeneityCorrectionValue(), this
                                                .getAlphaSpendingFunction(), this.getMetaAnalysis());
                // This is set after construction because the constructor takes no information size
                // type. The manual OIS is passed with it so a user-defined size is carried over.
                clone.setInformationSizeType(this.getInformationSizeType(), this.getManualOIS());

                // The copy gets a clone of the beta spending function, not the same object, and
                // only when hasInnerWedge reports one.
                if (this.hasInnerWedge())
                        clone.setBetaSpendingFunction(this.getBetaSpendingFunction()
                                        .clone());

                return clone;
        }

}
