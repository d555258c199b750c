/*
 * Holds one two-arm trial with a binary outcome, stored as event counts and totals per arm, and
 * computes its effect estimate, standard error, variance and weights for the measure chosen by
 * setEffectMeasureType. calcTotal recomputes the non-event and summed cells whenever the counts
 * change. A continuity correction, split into per-arm deltas, applies only when some cell is zero
 * and a zero-event handling has been set. The public getters and most formulas add these deltas,
 * while the Raw getters return the counts as entered. A trial is ignored through the user flag, or
 * when it has no events or no non-events at all.
 */
package data;

import misc.BoundaryCalculations;

public class DichotomousTrial implements TrialInterface {

	private int year;
	private String study;
	private double intervention_event;
	private double intervention_no_event;
	private double intervention_total;
	private double control_event;
	private double control_no_event;
	private double control_total;
	private double event_total;
	private double no_event_total;
	private double total_total;
	/**
	 * Null until setEffectMeasureType is called, and the switches on it need it set first.
	 */
	private EffectMeasure effect_measure_type;
	private int groupID;
	private double trialWeightPercentage;
	private double trialWeight;
	private boolean lowRiskBias;
	/**
	 * Set to true by the constructor. Unless turned off, trials with no events or no non-events
	 * across both arms are therefore ignored for the ratio measures.
	 */
	private boolean ignoreZeroEventTrial;
	private boolean ignoredByUser;
	private String comment;
	/**
	 * deltaValue is the total correction to share between the arms. The two per-arm values are the
	 * shares added to each event and non-event cell, so each arm total grows by twice its share.
	 */
	private double deltaValue;
	private double deltaValueIntervention;
	private double deltaValueControl;
	private double nonZeroPooledEffect;
	/**
	 * Stays null until setZeroEventHandling is called, and while it is null no correction is
	 * applied.
	 */
	private String handling;

	
	/**
	 * Leaves the deltas at zero and the handling unset, so no correction applies until
	 * setZeroEventHandling is called. The non-event and summed cells are derived here from the
	 * given counts.
	 */
	public DichotomousTrial(int year, String study, double ie, double it ,double ce, double ct, boolean lowRiskBias, String comment){
		ignoreZeroEventTrial=true;
		this.year=year;
		this.study=study;
		intervention_event=ie;
		intervention_total=it;
		control_event=ce;
		control_total=ct;
		this.lowRiskBias=lowRiskBias;
		this.comment=comment;
		this.groupID=DEFAULT_GROUP_ID;
		calcTotal();
	}
	
	/**
	 * Must run after every change to the raw counts, because the formulas read these derived
	 * fields directly. Example: 3 events of 20 and 5 of 25 give 17 and 20 non-events, 8 events, 37
	 * non-events and 45 in total.
	 */
	private void calcTotal(){
		intervention_no_event=intervention_total-intervention_event;
		control_no_event=control_total-control_event;
		event_total=intervention_event+control_event;
		no_event_total=intervention_no_event+control_no_event;
		total_total=intervention_total+control_total;
	}
	
	
	public void setYear(int year) {
		this.year = year;
	}

	
	public void setStudy(String study) {
		this.study = study;
	}

	
	public void setComment(String comment) {
		this.comment = comment;
	}

	
	public void setTrialWeightPercentage(double percentage) {
		this.trialWeightPercentage=percentage;

	}
	
	
	public void setTrialWeight(double trialWeight) {
		this.trialWeight=trialWeight;
	}
	
	
	public void setRiskBias(boolean isLowRiskBias) {
		lowRiskBias=isLowRiskBias;
	}

	
	/**
	 * Accepts only the four dichotomous measures. Any other EffectMeasure constant is rejected and
	 * leaves the current type unchanged.
	 */
	public void setEffectMeasureType(EffectMeasure type) throws IllegalArgumentException{
		switch(type){
		case RelativeRisk:
		case RiskDifference:
		case OddsRatio:
		case PetoOddsRatio:
			this.effect_measure_type=type;
			break;
		default:
			throw new IllegalArgumentException("Illegal Effect Measure Type for Dichotomous Data Type: "+type);
		}
	}
	

	
	/**
	 * The derived cells are recomputed before the deltas, because calculateDelta tests the
	 * non-event cells and reuses the handling already set.
	 */
	public void setTrialValues(double ie, double it , double ce, double ct){
		intervention_event=ie;
		intervention_total=it;
		control_event=ce;
		control_total=ct;
		calcTotal();
		calculateDelta();
	}

	public void setIgnoreZeroEventTrial(boolean ignoreZeroEventTrial) {
		this.ignoreZeroEventTrial=ignoreZeroEventTrial;
		
	}
	
	/**
	 * Each cell gets its arm's delta, so each arm total gets twice it. Example: 0 events of 10
	 * with an intervention delta of 0.5 gives 0.5 events, 10.5 non-events and a total of 11.
	 */
	public double getIntervention_event() {
		return intervention_event+deltaValueIntervention;
	}

	
	public double getIntervention_no_event() {
		return intervention_no_event+deltaValueIntervention;
	}

	
	public double getIntervention_total() {
		return intervention_total+2.*deltaValueIntervention;
	}

	
	public double getControl_event() {
		return control_event+deltaValueControl;
	}

	
	public double getControl_no_event() {
		return control_no_event+deltaValueControl;
	}

	
	public double getControl_total() {
		return control_total+2.*deltaValueControl;
	}
	
	
	public double getEvent_total() {
		return event_total+deltaValueControl+deltaValueIntervention;
	}

	
	public double getTotal_total() {
		return total_total+2.*deltaValueIntervention+2.*deltaValueControl;
	}
	
	/**
	 * Uncorrected counts as entered, used for the trial size and the zero-event test.
	 */
	public double getRawIntervention_event() {
		return intervention_event;
	}

	public double getRawIntervention_total() {
		return intervention_total;
	}

	public double getRawControl_event() {
		return control_event;
	}

	public double getRawControl_total() {
		return control_total;
	}
	
	public double getTrialSize(){
		return this.getRawControl_total()+this.getRawIntervention_total();
	}
	
	public int getYear() {
		return this.year;
	}

	
	public String getStudy() {
		return this.study;
	}
	
	/**
	 * The format is the year in parentheses followed directly by the study name, with no space
	 * between them.
	 */
	public String getIdentifier(){
		StringBuilder builder=new StringBuilder();
		builder.append("(");
		builder.append(this.year);
		builder.append(")");
		builder.append(this.study);
		return builder.toString();
	}

	
	public String getComment() {
		return comment;
	}
	
	
	public double getTrialWeight(){
		return this.trialWeight;
	}
	
	public double getTrialWeightPercentage() {
		return this.trialWeightPercentage;
	}
	
	public int getGroupID(){
		return groupID;
	}

	
	public boolean isLowRiskBias() {
		return lowRiskBias;
	}
	
	public EffectMeasure getEffectMeasureType(){
		return this.effect_measure_type;
	}

	
	/**
	 * Looks only at the two raw event cells. calculateDelta checks all four cells, so a trial
	 * where every participant had the event is not reported here.
	 */
	public boolean hasZeroEvents() {
		if(this.getRawIntervention_event()==0 || this.getRawControl_event()==0){
			return true;
		}
		return false;
	}

	
	/**
	 * The correction is recomputed at once, so later getters see it. nonZeroPooledEffect is read
	 * only by the empirical handling.
	 */
	public void setZeroEventHandling(String handling, double deltaValue, double nonZeroPooledEffect) {
		this.handling=handling;
		this.deltaValue=deltaValue;
		this.nonZeroPooledEffect=nonZeroPooledEffect;
		this.calculateDelta();
	
		
	}
	
	// Continuity correction is only applied when a cell of the 2x2 table is zero
	private void calculateDelta(){
		// Resetting first means a trial whose counts no longer contain a zero loses any earlier
		// correction.
		deltaValueIntervention=0;
		deltaValueControl=0;
		if(intervention_event!=0 && control_event!=0 && intervention_no_event!=0 && control_no_event!=0){
			return;
		}
		calculateDeltaByHandling();
	}
	
	/**
	 * When called from calculateDelta the deltas are zero, so the totals read through the getters
	 * are the raw ones. Each handling splits deltaValue so the two shares sum to it. Example with
	 * deltaValue 1: the constant handling gives 0.5 to each arm, and the reciprocal handling with
	 * totals 100 and 50 gives a ratio of 2, so 2/3 goes to intervention and 1/3 to control. A
	 * handling matching none of the three leaves both deltas at zero.
	 */
	private void calculateDeltaByHandling(){
		if (handling==null) return;
		
		if(handling.equalsIgnoreCase(MetaAnalysis.ZERO_CONSTANT)){
			deltaValueControl=deltaValueIntervention=deltaValue/2;
		}
		
		if(handling.equalsIgnoreCase(MetaAnalysis.ZERO_RECIPROCAL)){
			double ratio=this.getIntervention_total()/this.getControl_total();
			deltaValueIntervention=(ratio*deltaValue)/(1+ratio);
			deltaValueControl=(deltaValue)/(1+ratio);
		}
		
		if(handling.equalsIgnoreCase(MetaAnalysis.ZERO_EMPIRICAL)){
			// Here the ratio is control over intervention, and the shares are weighted by
			// nonZeroPooledEffect. With equal arm totals and a pooled effect of 1, each arm gets
			// half of deltaValue.
			double ratio=this.getControl_total()/this.getIntervention_total();
			deltaValueIntervention=(nonZeroPooledEffect*deltaValue)/(ratio+nonZeroPooledEffect);
			deltaValueControl=(ratio*deltaValue)/(ratio+nonZeroPooledEffect);
		}
	}

	
	/**
	 * The ratio measures use corrected cells, while the risk difference uses raw proportions. Peto
	 * returns exp((O - E) / V), with O the corrected intervention events. Example: O 10, E 8 and V
	 * 4 give exp(0.5).
	 */
	public double getEffectMeasure(){
		switch(effect_measure_type){
				case RelativeRisk:
					return ((intervention_event+deltaValueIntervention)/(intervention_total+2*deltaValueIntervention))/((control_event+deltaValueControl)/(control_total+2*deltaValueControl));
				case RiskDifference:
					return (intervention_event/intervention_total)-(control_event/control_total);
				case PetoOddsRatio:
					return Math.exp((((intervention_event)+(deltaValueIntervention))-(getPetoExpectation()))/(getPetoVariance()));
				case OddsRatio:
				default:
					// The odds ratio is (a·d)/(c·b), where a and b are the intervention events and
					// non-events and c and d are the control ones, each plus its arm's delta.
					// Example: 10/90 against 5/95 gives 950/450, about 2.11.
					return ((((intervention_event)+(deltaValueIntervention))*((control_no_event)+(deltaValueControl)))/(((control_event)+(deltaValueControl))*((intervention_no_event)+(deltaValueIntervention))));
		}
	}
	
	public double getEffectMeasureIntervention(){
		return (intervention_event)/(intervention_total);
	}
	
	public double getEffectMeasureControl(){
		return (control_event)/(control_total);
	}
	
	public double getHybridWeightBT(double f0,double[] densityArray, double stepSize){
		// Low-bias trials get 1/se², as in getHybridWeightDL.
		if(isLowRiskBias()){
			return 1/Math.pow(getStandardError(), 2);
		}
		return getRandomWeightBT(f0,densityArray,stepSize);
	}
	
	@Override
	public double getRandomWeightBT(double f0, double[] densityArray,double stepSize) {
		double sigma=Math.pow(this.getStandardError(), 2);
		double t = 0;
		for(int i=0;i<densityArray.length;i++){
			t=i*stepSize;
			densityArray[i]*=(1/(sigma+t));
		}
		double dA=densityArray[0];
		double sum=0;
		// Each step adds stepSize times the mean of two neighbouring scaled densities, because min
		// plus half the gap is their average.
		for(int i=1;i<densityArray.length;i++){
			double dB=densityArray[i];
			double min=Math.min(dA, dB);
			double diff=Math.max(dA, dB)-min;
			dA=densityArray[i];
			sum+=stepSize*min+0.5*diff*stepSize; //trapezium rule
		}
		// The result adds f0/se² to the integral sum, plus one further step of the first scaled
		// density.
		return f0*(1/sigma)+(sum+densityArray[0]*stepSize);
	}
	
	/**
	 * Example: se 0.5 and tau 0.25 give 1/(0.25 + 0.25) = 2. A tau of 0 reduces this to the
	 * inverse-variance weight.
	 */
	public double getRandomWeightDL( double tau) {
		double se = getStandardError();
		return 1 / (Math.pow(se, 2) + tau);
	}

	/**
	 * Same formula as getRandomWeightDL, so any difference comes only from the tau passed in.
	 */
	public double getRandomWeightSJ(double tau) {
		double se = getStandardError();
		return 1 / (Math.pow(se, 2) + tau);
	}

	
	public double getHybridWeightDL(double tau){
		// Low-bias trials keep their inverse-variance weight and ignore tau.
		if(lowRiskBias){
			return 1/Math.pow(getStandardError(), 2);
		}
		return getRandomWeightDL(tau);
	}

	/**
	 * Each measure uses its own formula with the arm deltas. Relative risk uses control events
	 * times the intervention total over the grand total, odds ratio uses intervention non-events
	 * times control events over the grand total, and Peto uses the Peto variance.
	 */
	public double getFixedWeight() {
		switch(effect_measure_type){
			case RelativeRisk:
				return ((control_event+deltaValueControl)*(intervention_total+2*deltaValueIntervention))/(total_total+(2*deltaValueControl+2*deltaValueIntervention));
			case RiskDifference:
				// Raw totals are used unless the two arms together have no events or no
				// non-events, in which case the corrected totals are used.
				if(control_no_event+intervention_no_event != 0 && control_event+intervention_event !=0 ){
					return (intervention_total*control_total)/(total_total);
				}else{
					return ((intervention_total+2*deltaValueIntervention)*(control_total+2*deltaValueControl))/(total_total+2*deltaValueIntervention+2*deltaValueControl);
				}
			case PetoOddsRatio:
				return getPetoVariance();
			case OddsRatio:
			default:
				return ((intervention_no_event+deltaValueIntervention)*(control_event+deltaValueControl))/(total_total+(2*deltaValueControl+2*deltaValueIntervention));
		}
	}

	
	/**
	 * The effect measure must be set first. Relative risk and odds ratio take the square root of
	 * summed reciprocal corrected cells, and Peto takes 1/sqrt(V).
	 */
	public double getStandardError() {
		double se;
		switch(effect_measure_type){
			case RelativeRisk:
			se= Math.sqrt((1/(intervention_event+deltaValueIntervention)+1/(control_event+deltaValueControl)-1/(intervention_total+2*deltaValueIntervention)-1/(control_total+2*deltaValueControl)));
			break;
			case RiskDifference:
				// Raw counts unless they give no variance, as when no arm has both outcomes.
				if (intervention_event*intervention_no_event+control_event*control_no_event != 0){
					se= Math.sqrt((intervention_event*intervention_no_event)/(Math.pow(intervention_total, 3))+(control_event*control_no_event)/(Math.pow(control_total, 3)));
				}else{
					se= Math.sqrt(((intervention_event+deltaValueIntervention)*(intervention_no_event+deltaValueIntervention))/(Math.pow(intervention_total+2*deltaValueIntervention,3)) +((control_event+deltaValueControl)*(control_no_event+deltaValueControl)/(Math.pow(control_total+2*deltaValueControl,3)))  );
				}
			break;
			case PetoOddsRatio:
				se= 1/Math.sqrt(getPetoVariance());
			break;
			case OddsRatio:
			default:
			se= Math.sqrt(1/(intervention_event+deltaValueIntervention)+1/(intervention_no_event+deltaValueIntervention)+1/(control_event+deltaValueControl)+1/(control_no_event+deltaValueControl));
			break;
		}
		// Retry with the correction forced regardless of zero cells, then calculateDelta restores
		// the normal deltas. Keep this order. Without a handling there is no correction to force.
		if(se==0F && handling!=null){
			this.calculateDeltaByHandling();
			se=getStandardError();
			this.calculateDelta();
		}
		return se;
	}
	
	/**
	 * PetoOddsRatio has no case here and falls through to the odds-ratio formula. The risk
	 * difference always uses raw counts, with no corrected fallback as in getStandardError.
	 */
	public double getVariance(){
		
		double variance;
		switch(effect_measure_type){
			case RelativeRisk:
				variance= 1/(intervention_event+deltaValueIntervention)+(1/(control_event+deltaValueControl))-(1/(intervention_total+2*deltaValueIntervention))-1/(control_total+2*deltaValueControl);
			break;
			case RiskDifference:
				variance= (intervention_event*intervention_no_event)/Math.pow(intervention_total,3)+(control_event*control_no_event)/Math.pow(control_total,3);
			break;
			case OddsRatio:
			default:
				variance= (1/(intervention_event+deltaValueIntervention))+(1/(intervention_no_event+deltaValueIntervention))+(1/(control_event+deltaValueControl))+(1/(control_no_event+deltaValueControl));
			break;
		}
		return  variance;
	}
	
	/**
	 * Expected intervention events under no effect: the corrected intervention total times the
	 * corrected event total, over the corrected grand total. Example: totals of 50 and 50 with 20
	 * events give 50·20/100 = 10.
	 */
	public double getPetoExpectation(){
		return ((intervention_total+2*deltaValueIntervention)*(    ((event_total)	+(deltaValueIntervention+deltaValueControl))   )   )  /  (    (total_total)+(2*deltaValueControl+2*deltaValueIntervention)   );
	}
	
	/**
	 * Computes n1·n2·S·F / (N²·(N − 1)) on corrected totals. Example: n1 = n2 = 50, S = 20 and F =
	 * 80 give 4,000,000/990,000, about 4.04.
	 */
	public double getPetoVariance(){
		
		return (((intervention_total+2*deltaValueIntervention)*(control_total+2*deltaValueControl))*((((event_total)+(deltaValueControl+deltaValueIntervention))*((no_event_total)+(deltaValueControl+deltaValueIntervention)))))/(((((total_total)+(2*deltaValueControl+2*deltaValueIntervention))*((total_total)+(2*deltaValueControl+2*deltaValueIntervention)))*((total_total)+(2*deltaValueControl+2*deltaValueIntervention)-1)));
	}
	
	@Override
	public double getFischersInformation(){
		double nE=this.getIntervention_total();
		double nC=this.getControl_total();
		double S=this.getIntervention_event()+this.getControl_event();
		double F=(nE+nC)-S;
		double n=Math.pow((nE+nC),3);
		return (nE*nC*S*F)/n;
	}

	/**
	 * Ignored trials get only the name and a reason, and the event reason wins when both apply.
	 * The variance printed is the reciprocal of the stored weight, not getVariance.
	 */
	public String getInformationText(){
		StringBuffer str=new StringBuffer();
		str.append("Name : "+this.getIdentifier());
		str.append("\n");
		if(this.isIgnoredByEvents()){
			str.append("   Trial ignored due to lack of events");
			str.append("\n");
			return str.toString();
		}
		if(this.isIgnoredByUser()){
			str.append("   Trial ignored by user");
			str.append("\n");
			return str.toString();
		}
		str.append("Effect measure    : "+this.getEffectMeasure());
		str.append("\n");
		str.append("Standard Error\t  : "+this.getStandardError());
		str.append("\n");
		str.append("Weight            : "+this.getTrialWeight());
		str.append("\n");
		str.append("Variance          : "+(1/this.getTrialWeight()));
		str.append("\n");
		// The percentage is stored as a fraction, so it is multiplied by 100 for display.
		str.append("Weight percentage : "+BoundaryCalculations.decimalPrecision(this.getTrialWeightPercentage()*100, 2) +"% ("+this.getTrialWeightPercentage()+")");
		str.append("\n");
		str.append("\n");
		return str.toString();
	}

	
	public boolean isIgnored() {
		if(this.isIgnoredByEvents()||this.isIgnoredByUser()){
			return true;
		}
		return false;
	}

	@Override
	public boolean isIgnoredByEvents() {
		switch(this.getEffectMeasureType()){
		case RelativeRisk:
		case OddsRatio:
		case PetoOddsRatio:
			if(control_no_event+intervention_no_event == 0 || control_event+intervention_event ==0 ){	
				return ignoreZeroEventTrial; //by default ignore the trials
			}
		default:
			return false;
		}
	}

	@Override
	public void setIgnoredByUser(boolean ignoredByUser) {
		this.ignoredByUser=ignoredByUser;
		
	}

	@Override
	public boolean isIgnoredByUser() {
		return ignoredByUser;
	}
	
	public String toString(){
		return this.getIdentifier();
	}

}
