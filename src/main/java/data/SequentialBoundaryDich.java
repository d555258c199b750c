/*
 * Holds the settings of a dichotomous-outcome sequential boundary: intervention and control
 * effects, an optional relative risk reduction, and a type code that says how the intervention
 * effect is obtained. calculateEffect can work out the intervention effect again from the pooled
 * effect of the low-bias trials. To do so it takes the other trials out of the shared
 * meta-analysis for a while. getMetaInformation formats the settings as text, and clone copies
 * them into a new instance that shares the same meta-analysis.
 */
package data;

import data.betaSpendingFunctions.BetaSpendingFunctionInterface;

import misc.BoundaryCalculations;

/**
 * This class represents a dichotomous sequential boundary design graph.
 * 
 */
public class SequentialBoundaryDich extends AlphaSpendingBoundary {
        
        public static final int ES = 604;
        
        public static final int IS = 605;
        
        private double interventionEffect;
        
        private double controlEffect;
        
        /**
         * This is a boxed Double so it can hold null, and the constructor and clone pass it
         * through as it is. setRelativeRiskReduction takes a primitive, so once it has been called
         * the value is never null.
         */
        private Double relativeRiskReduction;
        
        /**
         * Compared against EFFECT_TYPE_RRR_USER_DEFINED, EFFECT_TYPE_USER_DEFINED and
         * EFFECT_TYPE_RRR_LOW_BIAS_BASED.
         */
        private int interventionEffectType;
        
        public SequentialBoundaryDich(String identifier, int boundaryType,
                        double type1error, double type2error, int interventionEffectType,
                        double interventionEffect, double controlEffect,
                        Double relativeRiskReduction, int informationAxisScaling,
                        int heterogeneityCorrection,
                        double heterogeneityCorrectionValue, int alphaSpendingFunction,
                        MetaAnalysis mAnalysis) {
                
                super(identifier, boundaryType, type1error, type2error,
                                informationAxisScaling, heterogeneityCorrection,
                                heterogeneityCorrectionValue, alphaSpendingFunction, mAnalysis);
                
                this.interventionEffectType = interventionEffectType;
                this.interventionEffect = interventionEffect;
                this.controlEffect = controlEffect;
                this.relativeRiskReduction = relativeRiskReduction;
        }
        
        public String getMetaInformation() {
                // The effect value in parentheses appears only for the two user-defined types,
                // with a percent sign added.
                String iEffect = this.getInterventionEffectType() == EFFECT_TYPE_RRR_USER_DEFINED
                                || this.getInterventionEffectType() == EFFECT_TYPE_USER_DEFINED ? "("
                                + getInterventionEffect() + "%)"
                                : "";
                
                // Power is 100 minus the type 2 error, so 10 prints Power: 90%. Type 1 error,
                // power and a user-defined heterogeneity value are all printed with a percent
                // sign.
                String info = "Name: " + this.getIdentifier() + " ("
                                + this.getBoundarySortAsString() + ")\n" + "Type: "
                                + boundaryFieldToString(this.getBoundaryType()) + "\n"
                                + "Type 1 Error: " + this.getType1error() + "%\n"
                                + "Alpha Spending: "
                                + boundaryFieldToString(this.getAlphaSpendingFunction()) + "\n"
                                + "Information Axis: "
                                + boundaryFieldToString(this.getInformationAxisScaling()) + "\n"
                                + "IS Type: "
                                + boundaryFieldToString(this.getInformationSizeType()) + "\n"
                                + "Power: " + (100 - this.getType2Error()) + "%\n"
                                + "Effect Type Intervention: "
                                + boundaryFieldToString(this.interventionEffectType) + " "
                                + iEffect + "\n" + 
                                "Heterogeneity Correction: "
                                + boundaryFieldToString(this.getHeterogeneityCorrection())
                                + (this.getHeterogeneityCorrection() == HETEROGENEITY_CORRECTION_USER_DEFINED ? " ("
                                                + this.getHeterogeneityCorrectionValue() + "%)"
                                                : "");
                
                BetaSpendingFunctionInterface b = this.getBetaSpendingFunction();
                if (b != null)
                        info += "\n" + b.getMetaInformation();
                
                return info;
        }
        
        public void calculateEffect(MetaAnalysis mAnalysis) {
                // Starts from the stored value, so any type other than the low-bias one leaves the
                // intervention effect unchanged.
                double tempInterventionEffect = this.getInterventionEffect();
                
                // effect from the low risk of bias trials only
                if (this.getInterventionEffectType() == EFFECT_TYPE_RRR_LOW_BIAS_BASED) {
                        // The trials returned by getTrialsByBias(false) are deleted from the
                        // shared meta-analysis so the pooled effect below is computed without
                        // them. They have to be put back afterwards, because other code reads the
                        // same meta-analysis.
                        TrialInterface[] highBias = mAnalysis.getTrialsByBias(false);
                        mAnalysis.deleteTrials(highBias);
                        // Turns the pooled effect into a percentage reduction: a pooled effect of
                        // 0.8 gives 100 - 80 = 20.
                        double hq_rrrVal = 100 - (mAnalysis.getLowBiasPooledEffect() * 100);
                        try {
                                // Puts the removed trials back. Any exception from addTrials is
                                // caught here and not passed to the caller.
                                mAnalysis.addTrials(highBias);
                        }
                        catch (Exception e) {
                        }
                        // Applies the reduction to the control effect and keeps two decimals. A
                        // control effect of 20 with hq_rrrVal 20 gives 20 * 80 / 100 = 16.
                        tempInterventionEffect = BoundaryCalculations.decimalPrecision(this
                                        .getControlEffect()
                                        * (100 - hq_rrrVal) / 100, 2);
                }
                
                this.setInterventionEffect(tempInterventionEffect);
        }
        
        public int getInterventionEffectType() {
                return interventionEffectType;
        }
        
        public void setInterventionEffectType(int interventionEffectType) {
                this.interventionEffectType = interventionEffectType;
        }
        
        public double getInterventionEffect() {
                return interventionEffect;
        }
        
        public void setInterventionEffect(double interventionEffect) {
                this.interventionEffect = interventionEffect;
        }
        
        public double getControlEffect() {
                return controlEffect;
        }
        
        public void setControlEffect(double controlEffect) {
                this.controlEffect = controlEffect;
        }
        
        public SequentialBoundaryDich clone() {
                // The copy shares the MetaAnalysis and keeps relativeRiskReduction as it is, null
                // included, and it keeps the information size type and a user-defined size.
                SequentialBoundaryDich clone = new SequentialBoundaryDich(this
                                .getIdentifier(), this.getBoundaryType(),
                                this.getType1error(), this.getType2Error(),
                                this.getInterventionEffectType(),
                                this.getInterventionEffect(),
                                this.getControlEffect(),
                                this.getRelativeRiskReduction(),
                                this.getInformationAxisScaling(), this
                                                .getHeterogeneityCorrection(), this
                                                .getHeterogeneityCorrectionValue(), this
                                                .getAlphaSpendingFunction(), this.getMetaAnalysis());
                // This is set after construction because the constructor takes no information size
                // type. The manual OIS goes with it.
                clone.setInformationSizeType(this.getInformationSizeType(), this.getManualOIS());
                
                // The copy gets a clone of the beta spending function, not the same object, and
                // only when hasInnerWedge reports one.
                if (this.hasInnerWedge())
                        clone.setBetaSpendingFunction(this.getBetaSpendingFunction()
                                        .clone());
                
                return clone;
        }
        
        public void setRelativeRiskReduction(double relativeRiskReduction) {
                this.relativeRiskReduction = relativeRiskReduction;
        }
        
        public Double getRelativeRiskReduction() {
                return relativeRiskReduction;
        }
        
}
