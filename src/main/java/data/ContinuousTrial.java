/*
 * Holds one continuous-outcome trial: the size, mean response and standard deviation of its
 * intervention and control arms. From these it derives the statistics a meta-analysis pools. The
 * standard error is the base for the variance, the fixed inverse-variance weight, and the DL, SJ,
 * hybrid and BT weights, which either add a between-trial variance tau or integrate over a density
 * of it. setEffectMeasureType must run before any of these, because they switch on the effect
 * measure and a switch on a null enum throws NullPointerException. The trial weight and its
 * percentage are set from outside and only stored here for reporting.
 */
package data;

import misc.BoundaryCalculations;

public class ContinuousTrial implements TrialInterface{

	private int year;
	private String study;
	private String comment;
		
	private double intervention_group_size;
	private double intervention_mean_response;
	private double intervention_standard_deviation;
	
	private double control_group_size;
	private double control_mean_response;
	private double control_standard_deviation;
	
	private EffectMeasure effect_measure;
	private boolean high_quality;
	/**
	 * Stored as a fraction; getInformationText multiplies it by 100 before adding the percent
	 * sign.
	 */
	private double trialWeightPercentage;
	private double trialWeight;
	private boolean forcefullyIgnore;

	public ContinuousTrial(int year, String study, double igs, double imr, double isd,
			double cgs, double cmr, double csd, boolean high_quality, String comment){
		this.year = year;
		this.study = study;
		this.intervention_group_size = igs;
		this.intervention_mean_response = imr;
		this.intervention_standard_deviation = isd;
		this.control_group_size = cgs;
		this.control_mean_response = cmr;
		this.control_standard_deviation = csd;
		this.comment = comment;
		this.high_quality = high_quality;
	}

	public double getFischersInformation(){
		System.out.println("Continous Trial: Fischers Information not implemented");
		return Double.POSITIVE_INFINITY;
	}
	
	public boolean hasZeroEvents(){
		return false; // never ignore continuous trials
	}
	
	public void setYear(int year){
		this.year = year;
	}
	
	public void setStudy(String study){
		this.study = study;
	}
	
	public void setComment(String comment){
		this.comment = comment;
	}
	
	public void setTrialValues(double igs, double imr, double isd,
			double cgs, double cmr, double csd){
		this.intervention_group_size = igs;
		this.intervention_mean_response = imr;
		this.intervention_standard_deviation = isd;
		this.control_group_size = cgs;
		this.control_mean_response = cmr;
		this.control_standard_deviation = csd;
	}
	
	public void setRiskBias(boolean high_quality){
		this.high_quality = high_quality;
	}
	
	public void setTrialWeightPercentage(double percentage){
		trialWeightPercentage = percentage;
	}
	
	public void setEffectMeasureType(EffectMeasure type){
		// Mean difference is the only accepted measure; any other value throws and leaves the
		// previous measure in place.
		switch(type){
		case MeanDifference: this.effect_measure = type; break;
		default: throw new IllegalArgumentException("Illegal Effect Measure Type for Continuous Data Type: " + type);
		}
	}
	
	public int getYear(){
		return year;
	}
	
	public String getStudy(){
		return study;
	}

	public String getIdentifier(){
		// Unlike toString, puts no space between the year in parentheses and the study name.
		return "(" + year + ")" + study;
	}

	public String getComment(){
		return comment;
	}
	
	public double getInterventionGroupSize(){
		return intervention_group_size;
	}
	
	public double getInterventionMeanResponse(){
		return intervention_mean_response;
	}
	
	public double getInterventionStandardDeviation(){
		return intervention_standard_deviation;
	}
	
	public double getControlGroupSize(){
		return control_group_size;
	}
	
	public double getControlMeanResponse(){
		return control_mean_response;
	}
	
	public double getControlStandardDeviation(){
		return control_standard_deviation;
	}

	public double getTrialsTotal(){
		return intervention_group_size + control_group_size;
	}

	public boolean isLowRiskBias() {
		return high_quality;
	}

	public EffectMeasure getEffectMeasureType(){
		return effect_measure;
	}

	public double getTrialSize(){
		return getTrialsTotal();
	}
	
	public double getEffectMeasure(){
		switch(effect_measure){
		case MeanDifference: return getMeanDifference();
		default: System.err.println("error in getEffectMeasure() in ContinuousTrial");
		}
		return Double.POSITIVE_INFINITY;
	}
	
	private double getMeanDifference(){
		return intervention_mean_response -
			control_mean_response;
	}

	private double getStandardisedMeanDifference(){
		// Pooled standard deviation of both arms, weighting each variance by its group size minus
		// one; the difference is then scaled by the factor 1 - 3/(4N - 9). Example: sizes 10 and
		// 10, SDs 2 and 2, and means 5 and 3 give s = 2, a raw value of 1 and a factor of 1 -
		// 3/71, about 0.958.
		double s = Math.sqrt((((intervention_group_size-1.0) * Math.pow(intervention_standard_deviation, 2))+(control_group_size-1.0) * 
				Math.pow(control_standard_deviation, 2))/(intervention_group_size+control_group_size-2.0));
		return (intervention_mean_response - control_mean_response)/s *
		(1.0-(3.0/(4.0*(intervention_group_size + control_group_size)-9.0)));
	}
	
	// precision (inverse variance)
	public double getFixedWeight(){
			// Example: a standard error of 2 gives a weight of 1/4 = 0.25; a zero standard error
			// gives positive infinity.
			return 1.0/(Math.pow(getStandardError(), 2));
	}
	
	public double getTrialWeightPercentage(){
		return trialWeightPercentage;
	}	
	
	public double getVariance(){
		return Math.pow(getStandardError(), 2);
	}
	
	public int getTrialType(){
		return MetaAnalysis.TRIAL_TYPE_CONTINUOUS; // continuous data
	}

	public String getTrialTypeAsString(){
		return "Continuous";
	}	

	public void setTrialWeight(double weight){
		trialWeight = weight;
	}
	
	public double getTrialWeight(){
		return trialWeight;
	}

	public double getHybridWeightDL(double tau){
		// Trials flagged high_quality take the fixed weight 1/SE² and ignore tau; all others take
		// the DL random weight 1/(SE² + tau).
		if(high_quality){
			return 1 / Math.pow(getStandardError(), 2);
		}
		else{
			return getRandomWeightDL(tau);
		}
	}

	public double getHybridWeightBT(double f0, double[] densityArray, double stepSize){
		double sigma = Math.pow(getStandardError(), 2);
		
		// weight the density in place
		double t = 0.0;
		// Scales the caller's array in place by 1/(sigma + t) at grid point t = j*stepSize. The
		// caller must therefore pass a fresh copy for each trial, or the next call will see values
		// that are already weighted.
		for(int j = 0; j < densityArray.length; j++){
			t = ((double) j) * stepSize;
			densityArray[j] = densityArray[j] *
			(1.0 /(sigma + t));
		}

        double dA = densityArray[0];
        double dB;

        // trapezoid integration
        double sum = 0;
        // Each step adds stepSize*min + 0.5*stepSize*(max - min), which equals stepSize*(a + b)/2,
        // the trapezoid area between neighbouring points.
        for(int j = 1; j < densityArray.length; j++){
                dB = densityArray[j];
                double min = Math.min(dA, dB);
                double diff = Math.max(dA, dB) - min;
                dA = densityArray[j];
                sum = sum + stepSize * (min) + 0.5 * diff * stepSize;
        }

        // first rectangle (rectangle method)
        sum = sum + densityArray[0] * stepSize;
        
        // Example: sigma 1, stepSize 0.5 and density {2, 2, 2} weight to {2, 1.333, 1}. The
        // trapezoids give 0.833 + 0.583, and the extra first rectangle adds 1, so the result is f0
        // + 2.417.
        return f0 * (1.0/sigma) + sum;
	}

	public double getRandomWeightDL(double tau){
		// Example: SE 2 and tau 1 give 1/(4 + 1) = 0.2; with tau 0 this equals the fixed weight.
		return 1.0 / (Math.pow(getStandardError(), 2) + tau);
	}


	public double getRandomWeightSJ(double tau){
		// Uses the DL formula 1/(SE² + tau) unchanged, with the tau it is given.
		return getRandomWeightDL(tau);
	}
	
	public double getRandomWeightBT(double f0, double[] densityArray, double stepSize){
		// Same computation as getHybridWeightBT, including the in-place change to densityArray.
		double sigma = Math.pow(getStandardError(), 2);
		
		// weight the density in place
		double t = 0.0;
		for(int j = 0; j < densityArray.length; j++){
			t = ((double) j) * stepSize;
			densityArray[j] = densityArray[j] *
			(1.0 /(sigma + t));
		}

        double dA = densityArray[0];
        double dB;

        // trapezoid integration
        double sum = 0;
        for(int j = 1; j < densityArray.length; j++){
                dB = densityArray[j];
                double min = Math.min(dA, dB);
                double diff = Math.max(dA, dB) - min;
                dA = densityArray[j];
                sum = sum + stepSize * (min) + 0.5 * diff * stepSize;
        }

        // first rectangle (rectangle method)
        sum = sum + densityArray[0] * stepSize;
        
        return f0 * (1.0/sigma) + sum;
	}
	
	public double getStandardError(){
		switch(effect_measure){
		case MeanDifference:
			
			// Example: SDs of 10 and 10 in arms of 50 and 50 give 2 + 2 = 4 and a standard error
			// of 2.
			double a = Math.pow(intervention_standard_deviation, 2)/intervention_group_size;
			double b = Math.pow(control_standard_deviation, 2)/control_group_size;
			
			return Math.sqrt(a + b);		
		default:
			// Uses the standardised mean difference g: sqrt(N/(n1*n2) + g²/(2(N - 3.94))), where N
			// is the total size.
			return Math.sqrt((intervention_group_size+control_group_size)/
			(intervention_group_size*control_group_size) + (Math.pow(getStandardisedMeanDifference(), 2)/
					(2*(intervention_group_size+control_group_size-3.94))));
		}
	}
	
	public double getEffectMeasureIntervention(){
		return intervention_mean_response;
	}
	
	public double getEffectMeasureControl(){
		return control_mean_response;
	}
	
	public String getInformationText(){
		StringBuffer str = new StringBuffer();
		str.append("Name : " + this.getIdentifier());
		str.append("\n");
		// The ignore checks come first and return only the name line plus a reason, so ignored
		// trials show no statistics. isIgnoredByEvents is always false here, so only the user flag
		// can cut the text short.
		if(isIgnoredByEvents()){
			str.append("   Trial Ignored due to lack of events");
			str.append("\n");
			return str.toString();
		}
		
		if(isIgnoredByUser()){
			str.append("   Trial forcefully ignored by user");
			str.append("\n");
			return str.toString();
		}
		
		
		str.append("Effect Measure    : " + this.getEffectMeasure());
		str.append("\n");
		str.append("Weight            : " + this.getTrialWeight());
		str.append("\n");
		str.append("Variance          : " + this.getVariance());
		str.append("\n");
		str.append("Weight Percentage : " + BoundaryCalculations.decimalPrecision(this.getTrialWeightPercentage() * 100, 2) +
				"% (" + this.getTrialWeightPercentage() + ")");
		str.append("\n");
		str.append("\n");
		return str.toString();
	}

	public boolean isIgnoredByEvents() {
		return false;
	}

	public void setIgnoredByUser(boolean forceIgnore) {
		forcefullyIgnore = forceIgnore;		
	}

	public boolean isIgnored(){
		// Since events never cause an ignore here, the result equals isIgnoredByUser.
		if(isIgnoredByEvents() || isIgnoredByUser()){
			return true;
		}
		return false;
	}

	public boolean isIgnoredByUser(){
		return forcefullyIgnore;
	}

	public String toString(){
		return "(" + year + ") " + study;
	}
}
