/*
 * Holds one meta-analysis: its trials, its boundaries and the settings (effect model, effect
 * measure, zero-event handling, confidence interval) that decide how trials are weighted and
 * pooled. Trials are kept sorted by year and study name. Most calculations read only the
 * non-ignored trials from getTrialArrayList, while settings are pushed to the trials. Changing the
 * model through setMetaAnalysisModel recomputes the non-ignored trials' weights, estimating tau
 * first for non-fixed models, and then their weight shares, which getPooledEffect,
 * getPooledStandardError and the Z-score read, so weights must be current before pooling. Several
 * calculations switch the model for a while, to Fixed for Cochran's Q or to RandomDL for diversity
 * and BT standard errors, and switch it back, which recomputes weights each time.
 */
package data;

import control.GraphsControl;

import data.TrialInterface.EffectMeasure;
import data.graphs.GraphShape;
import data.graphs.NewGraph;

import exception.ElementAlreadyExistsException;
import exception.UnknownTypeException;

import flanagan.analysis.Stat;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import panels.metaanalysis.ConfidenceIntervalsPanel.ConfidenceInterval;

import umontreal.iro.lecuyer.probdist.ChiSquareDist;

public class MetaAnalysis{

	/**
	 * All trials, ignored ones included, in year-then-study order; sortTrials replaces the list
	 * object rather than reordering it in place.
	 */
	private ArrayList<TrialInterface> trialList;
	private ArrayList<Boundary> boundaryList;
	private String metaAnalysisName, metaAnalysisGroup1, metaAnalysisGroup2, subgroupIdentifier;
	private int trialType, outcomeType;
	private EffectModel metaAnalysisModel;
	private EffectMeasure metaAnalysisEffectMeasure;
	private String metaAnalysisComment;
	private String zeroEventHandling;
	private double zeroEventValue;
	
	/**
	 * Between-trial variance last stored by calculateTau; NaN until weights have been computed
	 * under a non-fixed model, and read by getTau, the Q moments and the BT density code.
	 */
	private double currentTau = Double.NaN;
	/**
	 * Copied to each DichotomousTrial when it is added and again by setIgnoreZeroEventTrials; the
	 * main constructor sets it to true.
	 */
	private boolean ignoreZeroEventsTrials;
	private ConfidenceInterval confidenceInterval;
	private AlphaSpendingBoundary confidenceIntervalAlphaSpendingBoundary;
	private NewGraph zCurveGraphData;
	private double boundaryConfidenceIntervalsValue;
	
	public static final int TRIAL_TYPE_DICHOTOMOUS = 1;
	public static final int TRIAL_TYPE_CONTINUOUS = 2;
	/**
	 * getPrinterInformation prints any outcome type other than 1 as positive.
	 */
	public static final int OUTCOME_TYPE_NEGATIVE = 1;
	public static final int OUTCOME_TYPE_POSITIVE = -1;
	
	public static final String 	ZERO_IGNORE 		= "Ignore",
							   	ZERO_CONSTANT 	= "Constant",
							   	ZERO_RECIPROCAL 	= "Reciprocal",
							   	ZERO_EMPIRICAL 	= "Empirical";
	public final int DENSITY_PRECISION = 1000; //Used for matrices and algorithms needing approximation due to functions not having closed-forms.
	
	/** 
	 * Instantiates a new instance of the MetaAnalysis class (convenience-method) 
	 * Assumptions made: (1) Fixed-effect model is used, (2) Peto odds ratio is used, 
	 * (3) CI_950 confidence intervals are used, (4) Constant Zero-event handling is used (delta = 1), 
	 * and (5) zero-event trials are ignored.
	 * @param name The overall name of the meta-analysis
	 * @param metaAnalysisGroup1 The name of the first group (control group) represents a dichotomous outcome.
	 * @param metaAnalysisGroup2 The name of the second group (intervention group) represents a dichotomous outcome.
	 * @param trialType Whether the trials are dichotomous or continuous
	 */
	public MetaAnalysis( String name, String metaAnalysisGroup1, String metaAnalysisGroup2, int trialType ){
		
		// Delegates with no alpha-spending boundary and an empty comment.
		this(name, metaAnalysisGroup1, metaAnalysisGroup2, TRIAL_TYPE_DICHOTOMOUS,
			trialType, EffectModel.Fixed, EffectMeasure.PetoOddsRatio, ConfidenceInterval.CI_950 , null, "");
			
	}
		
	/** Instantiates a new instance of the MetaAnalysis class.
	 * @param name The overall group name of the meta-analysis 
	 * @param metaAnalysisGroup1 The name of the first group (usually control) represents a dichotomous outcome.
	 * @param metaAnalysisGroup2 The name of the second group (usually intervention) represents a dichotomous outcome.
	 * @param outcomeType Whether the outcome is negative or positive
	 * @param trialType Whether the trials are dichotomous or continuous
	 * @param effectModel The desired effect model to be used from hereon
	 * @param effectMeasure The desired effect measurement to be used from hereon
	 * @param confidenceInterval The confidence interval to use
	 * @param confidenceAlphaSpendingBoundary The alpha-spending boundary for adjusted confidence intervals, or null
	 * @param comment Additional descriptional comments for file uploading and storage purposes.
	 */
	public MetaAnalysis( String name, String metaAnalysisGroup1, String metaAnalysisGroup2, 
			int outcomeType, int trialType, EffectModel effectModel, EffectMeasure effectMeasure, 
				 ConfidenceInterval confidenceInterval, AlphaSpendingBoundary confidenceAlphaSpendingBoundary, String comment ){
		
		
		this.metaAnalysisName = name;
		this.metaAnalysisGroup1 = metaAnalysisGroup1;
		this.metaAnalysisGroup2 = metaAnalysisGroup2;
		this.outcomeType = outcomeType;
		this.trialType = trialType;
		this.metaAnalysisModel = effectModel;
		this.metaAnalysisEffectMeasure = effectMeasure;
		this.confidenceInterval = confidenceInterval;
		this.confidenceIntervalAlphaSpendingBoundary = confidenceAlphaSpendingBoundary;
		this.metaAnalysisComment = comment;
		subgroupIdentifier = "";
		
		// The lists must exist before setZeroEventHandling runs below, since it reads the trial
		// array; with no trials yet, the call only stores the method and value.
		this.trialList = new ArrayList<TrialInterface>();
		this.boundaryList = new ArrayList<Boundary>();
		
		// ZERO_CONSTANT with 1.0 passes both validation checks; for a continuous analysis the call
		// returns at once and zeroEventHandling stays null.
		try {	
			setZeroEventHandling( ZERO_CONSTANT, 1.0 );
		} catch( UnknownTypeException ute ) { }
		
		ignoreZeroEventsTrials = true;
		
		Color c = GraphsControl.DEFAULT_LAN_DE_METS_COLOR;
				
		// The local graph shadows the field and reaches it only through setZCurveGraphData.
		NewGraph zCurveGraphData = new NewGraph( "Discrete Z-Curve", c, NewGraph.LINE_TYPE_DEFAULT,
				NewGraph.LINE_WIDTH_DEFAULT, GraphShape.SHAPE_SQUARE_FILL, 5, 
				new ZCurveDummyBoundary( "ZCurveDummyBoundary", 0D, Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER ) );
		setZCurveGraphData(zCurveGraphData);
		
		
	}
	
	/**
	 * Accepted names for setZeroEventHandling; ZERO_IGNORE is not among them, so passing it there
	 * throws UnknownTypeException.
	 */
	public static String[] getAvailableZeroEventHandlingMethods(){
		
		return new String[]{ 
			ZERO_CONSTANT,
			ZERO_RECIPROCAL,
			ZERO_EMPIRICAL
		};
		
	}
	
	/**
	 * setZeroEventHandling matches with Double.compareTo, so only these exact doubles pass: 0.5 is
	 * accepted, 0.50001 is not.
	 */
	public static Double[] getAvailableZeroEventHandlingValues(){
		
		return new Double[] { 1.0, 0.5, 0.01, 0.001 };
		
	}
		
	public void setSubgroupIdentifier( String subgroupIdentifier ){
		
		this.subgroupIdentifier = subgroupIdentifier;
		
	}
	
	public String getSubgroupIdentifier(){
		
		return subgroupIdentifier;
		
	}
		
	/**
	 * Resets the graph of each boundary, ignored ones included.
	 */
	public void resetBoundaryGraphs(){
		
		for( Boundary bi : getBoundaryList() ){
			
			bi.resetGraph();
			
		}
		
	}
	
	public NewGraph getZCurveGraphData(){
		
		return zCurveGraphData;
		
	}
	
	public void setZCurveGraphData( NewGraph zCurveGraphData ){
		
		this.zCurveGraphData = zCurveGraphData;
		
	}
	
	public ConfidenceInterval getConfidenceInterval(){
		
		return confidenceInterval;
		
	}
	
	public void setConfidenceInterval( ConfidenceInterval ci ){
		
		confidenceInterval = ci;
		// Any interval other than the alpha-spending adjusted one drops the stored boundary, so
		// its getter returns null afterwards.
		if( ci != ConfidenceInterval.CI_ALPHASPENDING_ADJUSTED ){
			
			setConfidenceIntervalAlphaSpendingBoundary(null);
			
		}
		
	}
	
	public void setConfidenceIntervalAlphaSpendingBoundary( AlphaSpendingBoundary as ){
		
		confidenceIntervalAlphaSpendingBoundary = as;		
		
	}
	
	public AlphaSpendingBoundary getConfidenceIntervalAlphaSpendingBoundary(){
		
		return confidenceIntervalAlphaSpendingBoundary;
		
	}
	
	/**
	 * Rejects an identifier that matches any existing trial, ignored ones included, without regard
	 * to case, so 'Smith2001' and 'SMITH2001' collide. The new trial then takes this analysis's
	 * effect measure and, if dichotomous, its ignore-zero-event flag before sorting and the
	 * boundary push. Weights are not recomputed here; addTrials does that once after its whole
	 * batch.
	 */
	public void addTrial( TrialInterface tEntity ) throws ElementAlreadyExistsException{
			
		TrialInterface[] ts = getFullTrialArray();
		String newTrialID = tEntity.getIdentifier(), currentTrialID;
		for( TrialInterface t : ts ){
			
			currentTrialID = t.getIdentifier();
			if( currentTrialID.compareToIgnoreCase( newTrialID ) == 0 ){
			
				throw new ElementAlreadyExistsException( tEntity.getIdentifier() );
				
			}
			
		}
			
		trialList.add(tEntity);
		tEntity.setEffectMeasureType( metaAnalysisEffectMeasure );
		
		if( tEntity instanceof DichotomousTrial ){
		
			((DichotomousTrial) tEntity).setIgnoreZeroEventTrial( ignoreZeroEventsTrials );
			
		}
		
		// Sorting comes before the boundary push so sequential boundaries receive the trials in
		// year order.
		sortTrials();
		setBoundaryTrialList();
		
	}
	
	/**
	 * A duplicate part-way through leaves the earlier trials of the array added and skips the
	 * weight update.
	 */
	public void addTrials( TrialInterface[] trials ) throws ElementAlreadyExistsException{
		
		for( int i = 0 ; i < trials.length ; i++ )
			addTrial(trials[i]);
		calculateAndSetTrialWeights();
		setBoundaryTrialList();
		
	}
	
	/**
	 * Insertion sort into a new list: each trial is inserted at the count of already placed trials
	 * that order before it, by year and then by study name ignoring case. With placed trials (2001
	 * 'B', 2003 'A'), a new 2001 'C' counts only 2001 'B' and goes to index 1. A trial equal in
	 * year and name lands before its match. Ignored trials are sorted too.
	 */
	public void sortTrials(){
		
		TrialInterface[] ts = getFullTrialArray();
		// An empty list is left as it is.
		if( ts.length == 0 ) return;
		ArrayList<TrialInterface> tempList = new ArrayList<TrialInterface>();
		TrialInterface trial0 = ts[0];
		tempList.add(trial0);
		TrialInterface ti, newTi;
		
		for( int i = 1 ; i < ts.length ; i++ ){
			
			ti = ts[i];
			ListIterator<TrialInterface> newList = tempList.listIterator();
			int index = 0;
			
			while( newList.hasNext() ){
				
				newTi = newList.next();
				if( ti.getYear() > newTi.getYear() ){
					
					index++;
					
				} else if( ti.getYear() == newTi.getYear() && 
						ti.getStudy().compareToIgnoreCase( newTi.getStudy() ) 
							  > 0 ) {
					
					index++;
					
				}
				
			}
			
			tempList.add( index, ti );
			
		}
		
		trialList = tempList;
		
	}
	
	/**
	 * Wraps the one trial so it gets the same boundary cleanup and weight update as a batch.
	 */
	public void deleteTrial( TrialInterface tEntity ) throws NoSuchElementException{
		
		TrialInterface[] ti = { tEntity };
		deleteTrials( ti );		
		
	}
	
	/**
	 * Sequential boundaries are handed the trials through removeIgnoredTrials first; other
	 * boundary types fail the cast and are skipped. ArrayList.remove passes over a trial that is
	 * not in the list without error. Weights and shares are then recomputed and the remaining
	 * non-ignored trials are pushed to the sequential boundaries.
	 */
	public void deleteTrials( TrialInterface[] trials ) 
					throws NoSuchElementException{
		
		SequentialBoundary seqB;
		for( Boundary bi : getBoundaryList() ){
			
			try{					
				
				seqB = (SequentialBoundary) bi;
				seqB.removeIgnoredTrials(trials);
						
			} catch( ClassCastException cce ) {
				
			}
			
		}

		for( int i = 0 ; i < trials.length ; i++ )
			trialList.remove(trials[i]);
		calculateAndSetTrialWeights();
		setBoundaryTrialList();
		
	}
	
	/**
	 * Only SequentialBoundary instances take the array; the cast failure for other boundaries is
	 * caught and ignored. The array holds the non-ignored trials in sorted order.
	 */
	private void setBoundaryTrialList(){
		
		TrialInterface[] trials = getTrialArray();
		SequentialBoundary seqB;
		for( Boundary bi : getBoundaryList() ){
			
			try{
				
				seqB = (SequentialBoundary) bi;
				seqB.setTrials(trials);				
				
			} catch( ClassCastException cce ){
				
			}
			
		}
		
	}
	
	/**
	 * Validates the method name without regard to case and the delta by exact value, stores both,
	 * then pushes them to the trials, each cast to DichotomousTrial. The fields are already
	 * updated when the empirical check below throws ArithmeticException.
	 */
	public void setZeroEventHandling( String handling, double deltaValue ) 
		throws ArithmeticException, UnknownTypeException{
		
		// Continuous analyses keep their zero-event settings
		// untouched.
		if( getTrialType() == TRIAL_TYPE_CONTINUOUS ) return;
		
		//Check if zero-event handling is valid
		boolean isFound = false;		
		for( String s : getAvailableZeroEventHandlingMethods() ){
			
			if( s.equalsIgnoreCase(handling) ){
				
				isFound = true;
				break;
			}
			
		}
		if(!isFound) throw new UnknownTypeException("Unknown Zero event handling method: " + handling);
		
		//Check if zero-event handling value is valid
		isFound = false;
		for( Double d : getAvailableZeroEventHandlingValues() ){
			
			if( d.compareTo(deltaValue) == 0 ){
				
				isFound = true;
				break;
				
			}
			
		}
		if(!isFound) throw new UnknownTypeException("Unknown Zero event handling value: " + deltaValue);
		zeroEventHandling = handling;
		zeroEventValue = deltaValue;
		
		//Make a list of trials to use
		TrialInterface[] ts;
		// Risk difference sends the settings to all trials, ignored ones too; other measures reach
		// only the non-ignored ones.
		if( getMetaAnalysisEffectMeasure() == EffectMeasure.RiskDifference ){
			
			ts = getFullTrialArray();
			
		} else {
			
			ts = getTrialArray();
			
		}
		
		//Empirical zero-event handling
		double nzpe = 0;
		// Empirical handling pools the trials without zero events under the current weights and
		// hands that value to each trial; an exact 0 is taken to mean there was no such trial.
		if( zeroEventHandling.equalsIgnoreCase(ZERO_EMPIRICAL) ){
			
			nzpe = getNonZeroPooledEffect();
			if( nzpe == 0 ) throw new ArithmeticException( 
					"No non-zero trials found. Empirical estimation is not available" );
			
		}
		
		for( TrialInterface t : ts ){
			
			((DichotomousTrial) t).setZeroEventHandling( zeroEventHandling, zeroEventValue, nzpe );
			
		}
		
	}
	
	/**
	 * Sets the flag on every trial, ignored ones included; trials that are not DichotomousTrial
	 * fail the cast and are skipped. Weights are not recomputed here.
	 */
	public void setIgnoreZeroEventTrials( boolean ignoreZeroEventTrials ){
		
		ignoreZeroEventsTrials = ignoreZeroEventTrials;
		
		for( TrialInterface t : getFullTrialArray() ){
			
			try{
				((DichotomousTrial) t).setIgnoreZeroEventTrial(ignoreZeroEventTrials);
			} catch( ClassCastException cce ) { }
			
		}
		
	}
	
	public String getZeroEventHandling(){
		
		return zeroEventHandling;
		
	}
	
	public double getZeroEventValue(){
		
		return zeroEventValue;
		
	}
	
	public boolean getIgnoreZeroEventsTrials(){
		
		return ignoreZeroEventsTrials;
		
	}
	
	/**
	 * Each existing identifier is compared with the new one without regard to case before the
	 * boundary is appended.
	 */
	public void addBoundary( Boundary bNew ) throws ElementAlreadyExistsException{
		
		for( Boundary b : getBoundaryList() ){
			
			String addBoundaryID 	= bNew.getIdentifier();
			String currentBoundaryID = b.getIdentifier();
			if( addBoundaryID.equalsIgnoreCase(currentBoundaryID) )
				throw new ElementAlreadyExistsException( bNew.getIdentifier() );
			
		}
		
		getBoundaryList().add(bNew);
		
	}
	
	/**
	 * Returns the first boundary whose identifier matches without regard to case; no match throws
	 * NoSuchElementException.
	 */
	public Boundary getBoundary( String identifier ) throws NoSuchElementException {
		
		for( Boundary b : getBoundaryList() ){
			
			if( b.getIdentifier().equalsIgnoreCase(identifier) )
				return b;
			
		}
		throw new NoSuchElementException(identifier);
		
	}
	
	/**
	 * Filters this analysis's boundaries, ignored ones included, by exact sort value; the overload
	 * below filters a list given by the caller instead.
	 */
	public ArrayList<Boundary> getBoundariesBySort( int sort ){
		
		ArrayList<Boundary> al = new ArrayList<Boundary>();
		for( Boundary b : getBoundaryList() ){
			
			if( b.getBoundarySort() == sort )
				al.add(b);
			
		}
		
		return al;
		
	}
	
	public ArrayList<Boundary> getBoundariesBySort( 
			ArrayList<Boundary> boundaryList, int sort ){
		
		ArrayList<Boundary> al = new ArrayList<Boundary>();
		for( Boundary b : boundaryList ){
			
			if( b.getBoundarySort() == sort ) al.add(b);
			
		}
		
		return al;
		
	}
	
	/**
	 * Returns the field itself, so adding or removing through it changes this analysis;
	 * addBoundary and removeBoundary work that way.
	 */
	public ArrayList<Boundary> getBoundaryList(){
		
		return boundaryList;
		
	}
	
	/**
	 * Gets the list of boundaries that are not ignored.
	 * @return Array list of non-ignored boundaries.
	 */
	public ArrayList<Boundary> getNotIgnoredBoundaryList(){
		
		ArrayList<Boundary> list = new ArrayList<Boundary>();
		for( Boundary b : getBoundaryList() ){
			
			if( !b.isIgnored() )
				list.add(b);
			
		}
		return list;
		
	}
	
	/**
	 * toArray with an empty typed array allocates one of the right size.
	 */
	public Boundary[] getBoundaryArray(){
		
		Boundary[] bArray = new Boundary[0];
		return getBoundaryList().toArray( bArray );		
		
	}
	
	public void removeBoundary( Boundary bi ){
					
		getBoundaryList().remove(bi);		
		
	}
	
	public String getMetaAnalysisComment(){
		
		return metaAnalysisComment;
		
	}

	public String getMetaAnalysisName() {
		
		return metaAnalysisName;
		
	}
	
	public String getMetaAnalysisGroup1() {
		
		return metaAnalysisGroup1;
		
	}
	
	public String getMetaAnalysisGroup2() {
		
		return metaAnalysisGroup2;
		
	}
	
	public int getOutcomeType() {
		
		return outcomeType;
		
	}
	
	public int getTrialType(){
		
		return trialType;
		
	}
	
	public EffectModel getMetaAnalysisModel() {
		
		return metaAnalysisModel;
		
	}
	
	public EffectMeasure getMetaAnalysisEffectMeasure() {
		
		return metaAnalysisEffectMeasure;
		
	}
	
	/**
	 * Counts non-ignored trials only, building a filtered list to do so; k in the tau and Q
	 * formulas comes from here.
	 */
	public int getTrialCount(){
		
		return getTrialArrayList().size();
		
	}
	
	/**
	 * Gets the total amount of non-ignored patients
	 * @param isLowBias Only return patient counts from low (or high) risk of bias trials
	 * @return int patient count
	 */
	public int getMetaAnalysisPatientCount( boolean isLowBias ){
		
		int numPatients = 0;
		// Only non-ignored trials whose low-risk flag equals isLowBias are summed, so false gives
		// the high-risk total.
		for( TrialInterface t : getTrialsByBias(isLowBias) ){
					
			numPatients += t.getTrialSize();
			
		}
		return numPatients;
		
	}
	
	/**
	 * Gets the total amount of non-ignored patients
	 * @return int patient count
	 */
	public int getMetaAnalysisPatientCount(){
			
		//TODO trailing digits are truncated evertime a decimal patient size trial
		//     is added (MeanDifferenceTrial) when returning int.
		//     How can this be bypassed?
		//     Probably have to return double/float and let rounding to int or callee function.
		
		int numPatients = 0;
		for( ListIterator<TrialInterface> li = getTrials() ; li.hasNext() ; ){
			
			TrialInterface ti = li.next();
			double s= ti.getTrialSize();
			System.out.println( ti +  ": getTrialSize() = " + s );
			numPatients += s;
			
		}
		System.out.println( "numPatients = " + numPatients );
		return numPatients;
		
	}
	
	/**
	 * Iterates a freshly filtered list, so removing through this iterator does not touch
	 * trialList.
	 */
	public ListIterator<TrialInterface> getTrials(){
		
		return getTrialArrayList().listIterator();
		
	}
	
	/**
	 * Gets the trials excluding any explicitly ignored trials
	 * @return List of trials ignored neither by events nor by the user
	 */
	public ArrayList<TrialInterface> getTrialArrayList(){
		
		ArrayList<TrialInterface> trialsNotIgnored = new ArrayList<TrialInterface>();
		TrialInterface ti;
		for( ListIterator<TrialInterface> li = trialList.listIterator(0) ; li.hasNext() ; ){
			
			ti = li.next();
			
			// A trial is left out when ignored by its events or by the user; the result keeps
			// trialList's sorted order.
			if( !ti.isIgnoredByEvents() && !ti.isIgnoredByUser() )
				trialsNotIgnored.add( ti );
			
		}
		
		return trialsNotIgnored;
		
	}
	
	public TrialInterface[] getTrialArray(){
		
		TrialInterface[] tArray = new TrialInterface[ getTrialArrayList().size() ];
		getTrialArrayList().toArray( tArray );
		return tArray;
		
	}
	
	/**
	 * Gets all trials regardless if its excluded or not.
	 * @return Array of all trials
	 */
	public TrialInterface[] getFullTrialArray(){
	
		TrialInterface[] tArray = new TrialInterface[ trialList.size() ];
		trialList.toArray( tArray );
		return tArray;
		
	}
	
	/**
	 * Gets a trial from identifier.
	 * @param identifier Trial identifier of element
	 * @return The trial element or null if it was not found.
	 */
	public TrialInterface getTrialByIdentifier( String identifier ){
		
		// Ignored trials are searched too, and the match ignores case.
		for( TrialInterface trial : getFullTrialArray() ){
			
			if( trial.getIdentifier().equalsIgnoreCase(identifier) ){
				
				return trial;
				
			}
			
		}
			
		return null;
		
	}
	
	/**
	 * Gets trial selected trials from low or high risk of bias
	 * @param isLowBias Whether to get low or high risk of bias trials.
	 * @return Array of matching trials.
	 */
	public TrialInterface[] getTrialsByBias( boolean isLowBias ){
		
		ArrayList<TrialInterface> biasedTrials = new ArrayList<TrialInterface>();
		TrialInterface t;
		for( ListIterator<TrialInterface> li = getTrials() ; li.hasNext() ; ){
			
			t = li.next();
			// Ignored trials are never returned; passing false selects the high-risk trials that
			// the hybrid models use.
			if( t.isLowRiskBias() == isLowBias )
				biasedTrials.add(t);
			
		}
		
		TrialInterface[] result = new TrialInterface[ biasedTrials.size() ];
		biasedTrials.toArray(result);
		return result;
		
	}
	
	/**
	 * NaN makes the full method estimate tau afresh.
	 */
	public void calculateAndSetTrialWeights(){
		
		calculateAndSetTrialWeights( Double.NaN );
		
	}
		
	/**
	 * tau0 only decides whether calculateTau runs: NaN re-estimates, any other value keeps the
	 * stored currentTau, which is what is then read. calculateTau calls back in with a non-NaN
	 * value, so the inner call does not estimate again. Each branch past the empty check ends in
	 * setTrialWeightPercentage, so shares follow the new weights.
	 */
	public void calculateAndSetTrialWeights( double tau0 ){
		
		ListIterator<TrialInterface> li = getTrials();
		// With no non-ignored trials, weights and shares are left as they were.
		if(!li.hasNext()) return;
		
		// A single trial takes its fixed weight under the fixed model and 1/se² (its weight at tau
		// 0) under every other, and tau is not computed.
		if( getTrialCount() == 1 ){
			
			TrialInterface t = li.next();
			t.setTrialWeight( metaAnalysisModel == EffectModel.Fixed ? t.getFixedWeight() : t.getRandomWeightDL( 0 ) );
						
			setTrialWeightPercentage();
			return;
		}
		
		// Fixed weights need no tau, so tau is neither computed nor changed.
		if( metaAnalysisModel == EffectModel.Fixed ) {
		
			while( li.hasNext() ){
				
				TrialInterface t = li.next();										
				double fixedWeight = t.getFixedWeight();
				t.setTrialWeight( fixedWeight );
				
			}
			
			setTrialWeightPercentage();
			return;
			
		}
	
		if( Double.isNaN(tau0) ) calculateTau();
		double tau = getTau();
		
		switch( metaAnalysisModel ){
		
			// DL and SJ differ only in which weight method the trials apply to the same stored
			// tau.
			case RandomDL : {
			
				while( li.hasNext() ){
					
					TrialInterface t = li.next();
					double weight = t.getRandomWeightDL( tau );
					t.setTrialWeight( weight );
					
				}
			
			} break;
			
			case RandomSJ :{
			
				while( li.hasNext() ){

					TrialInterface t = li.next();
					double weight = t.getRandomWeightSJ( tau );
					t.setTrialWeight( weight );
					
				}
				
			} break;
			
			case RandomBT : {
				
				/*
				 * A gamma density for tau is fitted from the mean and variance of
				 * Cochran's Q. Its density is sampled in DENSITY_PRECISION points below
				 * zero (down to -(k - 1) / c) and above zero (up to where it falls under
				 * the threshold). The lower part is integrated, and the upper part is
				 * handed to each trial to compute its weight.
				 */
				
				double S1 = getPooledFixedWeightByFactor(1);
				double S2 = getPooledFixedWeightByFactor(2);
				
				// Shape r = E[Q]²/Var[Q] and rate lambda = E[Q]/Var[Q] match a gamma distribution
				// to the moments of Q; E[Q] = 4 and Var[Q] = 8 give r = 2 and lambda = 0.5. c = S1
				// − S2/S1 is the factor that turns tau into Q in the expectation.
				double r 				= Math.pow(getExpectationOfQ(), 2) / getVarianceOfQ();
				double lambda			= getExpectationOfQ() / getVarianceOfQ();
				double c				= S1 - ( S2 / S1 );
				
				// The returned array holds DENSITY_PRECISION lower samples followed by as many
				// upper ones, split apart here.
				double [] dA = densityArray( 0.000001, r, lambda, c );
				double [] dLow = new double[DENSITY_PRECISION];
				double [] dHi = new double[DENSITY_PRECISION];
				System.arraycopy(dA, 0, dLow, 0, DENSITY_PRECISION);
				System.arraycopy(dA, DENSITY_PRECISION, dHi, 0, DENSITY_PRECISION);					
				// Endpoint samples can be infinite or NaN where the density has a pole; each is
				// replaced from its neighbour so the integral and the trial weights stay finite.
				// An infinite first sample becomes twice the next one, and a NaN first lower
				// sample (the self-inequality test) becomes half of it.
				if( dHi[0] == Double.POSITIVE_INFINITY ) dHi[0] = 2 * dHi[1];
				if( dLow[0] != dLow[0] ) dLow[0] = 0.5 * dLow[1];
				if( dLow[0] == Double.POSITIVE_INFINITY ) dLow[0] = 2 * dLow[1];		
							
				int k 					= getTrialCount();
				// The lower grid starts at −(k − 1)/c, where c·tau + k − 1 reaches 0, and f0 is
				// the density mass on that grid, below tau = 0.
				double limit 			= -(( k - 1 ) / c);
				double stepSizeLower 	= Math.abs( limit / DENSITY_PRECISION );					
				double f0 = integrateDensity( dLow, stepSizeLower );
				
				double gammaR			= gamma(r);
				double tauVal = 0;				
				double max = tau;
				double threshold = 0.000001; //Experiment with higher values here!
				// Repeats the search in densityArray with the same start, step and threshold, so
				// max ends where the upper grid ends and max/DENSITY_PRECISION equals that grid's
				// step. A tau of 0 gives tau/100 = 0, which would not advance, so 0.01 is used.
				double stepSizeThreshold = (tau / 100 == 0) ? 0.01 : (tau / 100);
				do{
					
					tauVal = tauDensity( max, lambda, gammaR, r, c, k );												
					max += stepSizeThreshold;
					
				} while( tauVal > threshold );					
							
				while( li.hasNext() ){
					
					TrialInterface t = li.next();
					// Each trial receives its own copy of the upper samples.
					double q = t.getRandomWeightBT( f0, dHi.clone(), max/DENSITY_PRECISION );
					t.setTrialWeight( q );
					
				}
									
			} break;
			
			// Combined uses the same hybrid DL weights.
			case HybridDL :
			case Combined : {
			
				while( li.hasNext() ){
					
					TrialInterface t = li.next();
					t.setTrialWeight( t.getHybridWeightDL( tau ) );
					
				}		
		
			} break;
			
			// Same gamma fit as RandomBT, but the tau coefficient c and the Q moments use the
			// high-risk trials' fixed-weight sums H1, H2 and H3 against S1 over all non-ignored
			// trials.
			case HybridBT :{
				
				TrialInterface[] ts = getTrialsByBias(false);				
				
				double S1 = getPooledFixedWeightByFactor(1);
				double H1 = getFixedPooledWeightByFactor(1, ts);
				double H2 = getFixedPooledWeightByFactor(2, ts);
				
				double r 				= Math.pow(getExpectationOfQHybrid(), 2) / getVarianceOfQHybrid();
				double lambda			= getExpectationOfQHybrid() / getVarianceOfQHybrid();
				double c				= H1 - ( H2 / S1 );
				
				double [] dA = densityArray( 0.000001, r, lambda, c );
				double [] dLow = new double[DENSITY_PRECISION];
				double [] dHi = new double[DENSITY_PRECISION];
				System.arraycopy(dA, 0, dLow, 0, DENSITY_PRECISION);
				System.arraycopy(dA, DENSITY_PRECISION, dHi, 0, DENSITY_PRECISION);					
				if( dHi[0] == Double.POSITIVE_INFINITY ) dHi[0] = 2 * dHi[1];
				// Here a NaN or an infinite first lower sample both become twice the next sample.
				if( dLow[0] == Double.POSITIVE_INFINITY || dLow[0] != dLow[0] )
					dLow[0] = 2 * dLow[1];		
				
				int k = getTrialCount();
				double limit = -( ( k - 1 ) / c);
				double stepSize = Math.abs( limit / DENSITY_PRECISION );
				double f0 = integrateDensity( dLow, stepSize );
				
				double gammaR = gamma(r);
				double tauVal = 0;				
				double max = tau;
				double threshold = 0.000001; //Experiment with higher values here!
				double stepSizeThresHold = (tau / 100 == 0) ? 0.01 : (tau / 100);
				do{
					
					tauVal = tauDensity( max, lambda, gammaR, r, c, k );												
					max += stepSizeThresHold;
					
				} while( tauVal > threshold );					
				
				while( li.hasNext() ){
					
					TrialInterface t = li.next();
					double q = t.getHybridWeightBT( f0, dHi.clone(), max / DENSITY_PRECISION );
					t.setTrialWeight(q);
					
				}
				
			} break;
			
			default : { 
				
				System.err.println( "Unknown effect model: " + metaAnalysisModel );
				
			}
			
		}
		
		setTrialWeightPercentage();
		
	}
	
	/**
	 * Despite the name, the shares are fractions summing to 1 over the non-ignored trials: weights
	 * 2 and 6 give 0.25 and 0.75. All-zero weights give NaN shares.
	 */
	public void setTrialWeightPercentage(){
		
		double pooledWeight = getPooledWeight();
		
		for( TrialInterface t : getTrialArrayList() )
			t.setTrialWeightPercentage( t.getTrialWeight() / pooledWeight );
		
	}
	
	/**
	 * Sums each trial's variance 1/w under the current model; it is not the variance of the pooled
	 * estimate.
	 */
	public double getPooledTrialVariance(){
		
		double pooledVariance = 0;
		for( TrialInterface t : getTrialArrayList() )
			pooledVariance += 1 / t.getTrialWeight();
		
		return pooledVariance;
		
	}
	
	/**
	 * Gives N/4 · SE², with N the non-ignored patient count and SE = 1/√(sum of fixed weights)
	 * whatever the model: N = 400 and fixed weights summing to 25 give SE = 0.2 and 100 · 0.04 =
	 * 4.
	 */
	public double getPooledOISVariance(){
		
		double sqrtPatientCount = Math.sqrt(getMetaAnalysisPatientCount()) / 2;
		double SE = continuousFixedPooledStandardError();
		
		return Math.pow(sqrtPatientCount * SE, 2);
		
	}
	
	
	
	public double getLowBiasPooledOISVariance(){
		
		// Equals N/4 * SE², as getPooledOISVariance.
		double sqrtPatientCount = Math.sqrt( getMetaAnalysisPatientCount(true) ) / 2;
		// This SE comes from the low-risk trials' fixed weights and is NaN for any measure but
		// MeanDifference.
		double SE = getPooledStandardError(true);
		return Math.pow(sqrtPatientCount * SE, 2);
		
	}
	
	/**
	 * Fixed and the three random models have a Z-score; hybrid and combined models print a message
	 * and get NaN. Ratio measures are tested on the log scale: a pooled odds ratio of 0.8 with SE
	 * 0.1 gives ln 0.8 / 0.1 ≈ −2.23.
	 */
	public double getZScore(){
		
		switch( getMetaAnalysisModel() ){
		
			case Fixed : {
								
				return getFixedZScore();
				
			}
			
			case RandomDL:
			case RandomSJ:
			case RandomBT : {
				
				return getRandomZScore();
				
			}
			
			default:
				System.err.println("getZScore() called, but EffectModel is unknown: " + 
					getMetaAnalysisModel() );
			return Double.NaN;
			
		}
		
	}
	
	private double getFixedZScore(){
		
		switch( trialType ){
		
			case TRIAL_TYPE_DICHOTOMOUS : return getFixedBinaryZScore();
			// Continuous trials divide the pooled mean difference by its SE directly.
			default 					: return getPooledEffect() / getPooledStandardError();
			
		}
				
	}
	
	private double getFixedBinaryZScore(){
		
		switch( metaAnalysisEffectMeasure ){
		
			case RelativeRisk:
			case OddsRatio:
			case PetoOddsRatio	:
				return Math.log( getPooledEffect() ) / getPooledStandardError();
				
			default : 
				return getPooledEffect() / getPooledStandardError();
			
		}
		
	}
	
	private double getRandomZScore(){
		
		switch( trialType ){
		
			case TRIAL_TYPE_DICHOTOMOUS : return getRandomDichotomousZScore();
			default 					: return getRandomContinuousZScore();
			
		}
		
	}
	
	private double getRandomDichotomousZScore(){
		
		switch( metaAnalysisEffectMeasure ){
		
			case RelativeRisk:
			case OddsRatio:
			case PetoOddsRatio :
				return Math.log( getPooledEffect() )  / getPooledStandardError();
			
			default : 
				return getPooledEffect() / getPooledStandardError();
						
		}
		
	}
	
	private double getRandomContinuousZScore(){
		
		return getPooledEffect() / getPooledStandardError();
		
	}
	
	/**
	 * Returns the stored estimate without computing it; it is current only after weights were
	 * computed under a non-fixed model.
	 */
	public double getTau(){
				
		return currentTau;
		
	}
	
	/**
	 * Calculates and stores tau for the current random-effects model.
	 */
	private void calculateTau(){
		
		if( getMetaAnalysisModel() == EffectModel.Fixed ){
			
			System.out.println( "Calculate Delta called with Fixed effect model, setting tau to NaN" );
			currentTau = Double.NaN;
			return;
			
		}
		
		// wi and wi2 are S1 and S2 recomputed from the standard errors of the non-ignored trials;
		// num is k − 1, the degrees of freedom of Q.
		double num = getTrialCount() - 1D, wi = 0, wi2 = 0;
		ListIterator<TrialInterface> li = getTrials();
		double tauValue = 0;
		while( li.hasNext() ){
			
			TrialInterface t = li.next();
			double se = t.getStandardError();
			wi  += 1 / Math.pow( se, 2 );
			wi2 += Math.pow( ( 1 / Math.pow( se, 2 ) ), 2 );
			
		}
		
		switch( metaAnalysisModel ){
		
			case 	RandomDL 	:
			case 	RandomBT 	:
			case	Combined 	: {										//Method-of-moments estimate
				
				// Moment estimate tau = max((Q − (k − 1)) / (S1 − S2/S1), 0). Inverse variances
				// 10, 20 and 30 give S1 = 60, S2 = 1400 and a divisor of 60 − 23.33 = 36.67; with
				// Q = 6 that is 4/36.67 ≈ 0.109. A zero divisor, as with a single trial, gives tau
				// 0.
				if( ( wi - ( wi2 / wi ) ) == 0 ) {
					
					tauValue = 0D;
					
				} else {
					
					// getHeterogeneity(false) leaves the model Fixed with fixed weights; the
					// restore then recomputes the original model's weights from the new tau,
					// passing it so this method is not entered again, and returns at once.
					EffectModel originalEffectModel = getMetaAnalysisModel();
					double het = getHeterogeneity( false );
					double top = ( het - num );
					
					tauValue = Math.max( top / ( wi - (wi2 / wi) ), 0 );
					currentTau = tauValue;
					setMetaAnalysisModel( originalEffectModel, currentTau );						
					return;
									
				}
							
			} break;
			
			case 	RandomSJ 	: {										//Sidik-Jonkman estimation
				
				// Sidik-Jonkman in three passes. First, the plain mean and the variance (divisor
				// k) of the effects, on the log scale for ratio measures, give a starting tau
				// never below 0.1: log effects 0.1 and 0.3 have variance 0.01, which is raised to
				// 0.1.
				double temp = 0;
					
				for( TrialInterface tr :  getTrialArray() ){
					
					if( getMetaAnalysisEffectMeasure() == EffectMeasure.RiskDifference ||
						getMetaAnalysisEffectMeasure() == EffectMeasure.MeanDifference ){
						
						temp += tr.getEffectMeasure();
						
					} else {
						
						temp += Math.log( tr.getEffectMeasure() );
						
					}
					
					
				}
				double avg = temp / getTrialCount();
				double temp2 = 0;
				for( TrialInterface tr : getTrialArray() ){
										
					if( getMetaAnalysisEffectMeasure() == EffectMeasure.RiskDifference ||
						getMetaAnalysisEffectMeasure() == EffectMeasure.MeanDifference ){
						
						temp2 += Math.pow( tr.getEffectMeasure() - avg, 2 );
						
					} else {
						
						temp2 += Math.pow( ( Math.log( tr.getEffectMeasure() ) - avg ), 2 );
						
					}

				}
				
				temp2 /= getTrialCount();
				double tauTemp = Math.max( temp2, 0.1 );
				
				//Weighted mean effect using the initial tau estimate
				double temp3 = 0, sumWeight0 = 0;
				for( TrialInterface tr : getTrialArray() ){
					
					double weight
						= 1 / ( Math.pow( tr.getStandardError(), 2 ) + tauTemp );
					sumWeight0 += weight;
					
					if( getMetaAnalysisEffectMeasure() == EffectMeasure.RiskDifference ||
						getMetaAnalysisEffectMeasure() == EffectMeasure.MeanDifference ){
												
						temp3 += ( weight * tr.getEffectMeasure() );
						
					} else{
						
						temp3 += ( weight * Math.log( tr.getEffectMeasure() ) );
						
					}
					
				}
				
				// The final estimate weighs each squared deviation from this weighted mean and
				// divides the sum by k − 1; the caller then computes the SJ weights from the
				// stored result.
				double avg0 = temp3 / sumWeight0;				
				double temp4 = 0;
				for( TrialInterface tr : getTrialArray() ){
					
					// Equals tau0/(se² + tau0): with se² = 0.1 and tau0 = 0.1 it is 0.5.
					double tempV
						= ( 1 / ( ( Math.pow( tr.getStandardError(), 2 ) + tauTemp ) / tauTemp ) );

					if( getMetaAnalysisEffectMeasure() == EffectMeasure.RiskDifference ||
						getMetaAnalysisEffectMeasure() == EffectMeasure.MeanDifference ){
												
						temp4 += tempV * Math.pow( ( tr.getEffectMeasure() - avg0 ), 2 );
						
					} else{
						
						temp4 += tempV * Math.pow( ( Math.log( tr.getEffectMeasure() ) - avg0 ), 2 );
						
					}
					
					
				}
				
				tauValue = temp4 / ( getTrialCount() - 1 );
				
			} break;
			
			// Hybrid models take S1 and S2 (wiH, wi2H) from the high-risk trials, with wi2H
			// divided by S1 over all trials, while Q and k − 1 still cover every non-ignored
			// trial. With no high-risk trials tau is stored as 0 and the caller computes the
			// weights.
			case	HybridDL:
			case	HybridBT :{						//Moment estimate over the high risk of bias trials
			
				double wiH = 0;
				double wi2H = 0;
				TrialInterface[] lowQtrials = getTrialsByBias(false);
				if( lowQtrials.length == 0 ){
					currentTau = 0;
					return;
				}
				
				for( int i = 0 ; i < lowQtrials.length ; i ++ ){
						
						TrialInterface t = lowQtrials[i];
						double sd = t.getStandardError();
						wiH += 1 / Math.pow( sd, 2 );
						wi2H += Math.pow( ( 1 / Math.pow( sd, 2 ) ), 2 );
						
				}
				
				// A zero divisor falls through to store tau 0 at the end.
				if( ( wiH - ( wi2H / wi ) ) == 0 ) {
						
						tauValue = 0D;
								
				} else {
					
					EffectModel originalEffectModel = getMetaAnalysisModel();
					// As above, Q is taken with the model left Fixed, and the restore passes the
					// new tau, so calculateTau is not entered again.
					double het = getHeterogeneity( false );
					double top = ( het - num );
					tauValue = Math.max( top / ( wiH - ( wi2H / wi) ), 0 );
					currentTau = tauValue;
					setMetaAnalysisModel( originalEffectModel, currentTau );
					return;
									
				} 
				
			} break;
				
			default : {
				
				System.err.println( "getTau(): Fall-through" );
				tauValue = Double.NaN;
				
			}
			
		}		
		// Reached by SJ and by the zero-divisor cases; the branches that computed a moment
		// estimate have already returned.
		currentTau = tauValue;
				
	}
	
	/**
	 * E[Q] = (k − 1) + (S1 − S2/S1)·tau with the stored tau, so tau must be current: k = 3, S1 =
	 * 60, S2 = 1400 and tau = 0.109 give 2 + 36.67 · 0.109 ≈ 6.
	 */
	public double getExpectationOfQ(){
			
		double S1 = getPooledFixedWeightByFactor(1);
		double S2 = getPooledFixedWeightByFactor(2);
		
		return getTrialCount() - 1 + ( S1 - ( S2 / S1 ) ) * getTau();
		
	}
	
	/**
	 * Same, but the tau coefficient comes from the high-risk trials' H1 and H2 against S1 over all
	 * trials.
	 */
	public double getExpectationOfQHybrid(){
		
		TrialInterface[] tLowQ = getTrialsByBias(false);
		
		double S1 = getPooledFixedWeightByFactor(1);
		double H1 = getFixedPooledWeightByFactor( 1, tLowQ );
		double H2 = getFixedPooledWeightByFactor( 2, tLowQ );
		
		return getTrialCount() - 1 + ( H1 - ( H2 / S1 ) ) * getTau();
		
	}
	
	/**
	 * Var[Q] = 2(k − 1) + 4(S1 − S2/S1)·tau + 2(S2 − 2S3/S1 + S2²/S1²)·tau², S_n being the sum of
	 * fixed weights to the n-th power; at tau = 0 it reduces to 2(k − 1), the chi-square variance.
	 */
	public double getVarianceOfQ(){
		
		double S1 = getPooledFixedWeightByFactor(1);
		double S2 = getPooledFixedWeightByFactor(2);
		double S3 = getPooledFixedWeightByFactor(3);
		
		return (2 * ( getTrialCount() - 1 ) ) + 4 * ( ( S1 - ( S2 / S1 ) ) * getTau() ) + 
				2 * ( ( S2 - ( 2 * S3 / S1 ) ) + ( Math.pow( S2, 2 ) / Math.pow( S1, 2 ) ) ) *
						Math.pow( getTau(), 2 );
		
	}
	
	/**
	 * Hybrid form: H1 to H3 sum over the high-risk trials, S1 over all non-ignored trials.
	 */
	public double getVarianceOfQHybrid(){
		
		TrialInterface[] tLowQ = getTrialsByBias(false);
		
		double S1 = getPooledFixedWeightByFactor(1);
		double H1 = getFixedPooledWeightByFactor( 1, tLowQ );
		double H2 = getFixedPooledWeightByFactor( 2, tLowQ );
		double H3 = getFixedPooledWeightByFactor( 3, tLowQ );
		
		return (2 * ( getTrialCount() - 1 ) ) + 4 * ( ( H1 - ( H2 / S1 ) ) * getTau() ) + 
				2 * ( ( H2 - ( 2 * H3 / S1 ) ) + ( Math.pow( H2, 2 ) / Math.pow( S1, 2 ) ) ) *
						Math.pow( getTau(), 2 );
		
	}
	
	/**
	 * Gamma function from the Flanagan Stat class.
	 */
	private double gamma( double r ){
				
		return Stat.gamma(r);
		
	}
	
	/**
	 * Samples tauDensity on two grids of DENSITY_PRECISION points each. The lower grid starts at
	 * −(k − 1)/c with steps of |(k − 1)/c|/DENSITY_PRECISION; the upper runs from 0 in steps of
	 * max/DENSITY_PRECISION. max is found by stepping up from the stored tau and ends one step
	 * past the first point whose density is at or below the threshold. Lower samples come first in
	 * the result.
	 */
	private double[] densityArray( double threshold, double r, double lambda, double c ){
		
		double gammaR = gamma(r);
		int k = getTrialCount();
		double tauVal = 0;				
		double stepSize = (getTau() / 100 == 0) ? 0.01 : (getTau() / 100);
		double max = getTau();
		
		do{
			
			tauVal = tauDensity( max, lambda, gammaR, r, c, k );												
			max += stepSize;
			
		} while( tauVal > threshold );

		double[] densityArrayLower = new double[DENSITY_PRECISION];
		double limit = -( ( k - 1 ) / c);
		double stepSizeLower = Math.abs( limit / DENSITY_PRECISION );

		for( int i = 0 ; i < densityArrayLower.length ; i++ ){
			
			densityArrayLower[i] = tauDensity( limit + (i * stepSizeLower), lambda, gammaR, r, c, k );
			
		}
		
		double[] densityArrayUpper = new double[DENSITY_PRECISION];
		double stepSizeUpper = max / DENSITY_PRECISION;
		
		for( int i = 0 ; i < densityArrayUpper.length ; i++ ){
			
			densityArrayUpper[i] = tauDensity( (i * stepSizeUpper), lambda, gammaR, r, c, k );
			
		}
		
		double[] densityArray = new double[densityArrayLower.length + densityArrayUpper.length];
		System.arraycopy( densityArrayLower, 0, densityArray, 0, densityArrayLower.length );
		System.arraycopy( densityArrayUpper, 0, densityArray, densityArrayLower.length, densityArrayUpper.length );
		
		return densityArray;
		
	}
	
	/**
	 * Trapezoid rule written as rectangle plus triangle: each interval adds min·h +
	 * ½·|difference|·h, which equals (a + b)/2 · h. A rectangle of the first sample's height is
	 * then added once more. Samples 1 and 3 with h = 0.5 give 1.0 for the interval and 1.5 in
	 * total. The array must hold at least one sample.
	 */
	private double integrateDensity( double[] dArray, double stepSize ){
		
		double dA = dArray[0], dB;
		double min, diff, sum = 0.0;
		
		for( int i = 1 ; i < dArray.length ; i++ ){
			
			dB = dArray[i];								
			min = Math.min(dA, dB);
			diff = Math.max( dA, dB ) - min;
			dA = dArray[i];
			sum += ( stepSize * min ) + ( 0.5 * diff * stepSize );								
		}
		
		return sum + ( dArray[0] * stepSize );
		
	}
	
	/**
	 * Gamma density with shape r and rate lambda evaluated at Q = c·t + (k − 1), times c for the
	 * change of variable to t: c·lambda^r/Γ(r) · Q^(r − 1) · e^(−lambda·Q). Γ(r) is passed in so
	 * it is computed once per grid.
	 */
	private double tauDensity( double t, double lambda, double gammaR, double r, double c, int k ){
		
		return c * Math.pow(lambda, r) / gammaR * Math.pow(((c * t) + (k - 1)), (r - 1))
				* Math.exp( -lambda * ((c * t) + (k - 1)) );								
		
	}
	
	/**
	 * Sums current-model weights over the non-ignored trials.
	 */
	public double getPooledWeight(){
		
		double summaWeight = 0.0;
		for( TrialInterface t : getTrialArrayList() )
			summaWeight += t.getTrialWeight();
		
		return summaWeight;
		
	}
	
	/**
	 * Sums fixed weights raised to factor over the non-ignored trials; factors 1, 2 and 3 give the
	 * S1, S2 and S3 of the Q moments, and weights 10 and 20 give S2 = 500.
	 */
	public double getPooledFixedWeightByFactor( int factor ){
		
		double summaWeight = 0.0;
		for( ListIterator<TrialInterface> li = getTrials() ; li.hasNext() ; )
			summaWeight += Math.pow( li.next().getFixedWeight(), factor );
		
		return summaWeight;
		
	}	
	
	/**
	 * Same over an array the caller picks, such as the high-risk trials for H1 to H3.
	 */
	public double getFixedPooledWeightByFactor( int factor, TrialInterface[] specificTrials ){
		
		double summaWeight = 0.0;
		for( int i = 0 ; i < specificTrials.length ; i++ )
			summaWeight += Math.pow( specificTrials[i].getFixedWeight(), factor );
		
		return summaWeight;
		
	}
	
	/**
	 * Gets the diversity of the meta-analysis: one minus the ratio of the summed
	 * random-effects (DL) weights to the summed fixed weights, not below 0. Higher values mean that
	 * {@link MetaAnalysis#getTau()} is large compared to the variances of the studies.
	 * @return Returns 0 if trial count is less than 2
	 */
	public double getDiversity(){
		
		if( getTrialCount() < 2 ) return 0D;
		
		double wRSum = 0, wFSum = 0;
		// Under Fixed the model is switched to RandomDL so the trial weights are DL weights, then
		// restored, which recomputes the fixed weights and boundary effects; under any other model
		// its own current weights are used. Weights summing to 40 against inverse variances
		// summing to 60 give 1 − 0.667 = 0.333.
		EffectModel effectModel = getMetaAnalysisModel();
		if( effectModel == EffectModel.Fixed )
			setMetaAnalysisModel( EffectModel.RandomDL );
		
		for( ListIterator<TrialInterface> li0 = getTrials() ; li0.hasNext() ; ){
			
			TrialInterface t = li0.next();
			wRSum += t.getTrialWeight();
			double standardError = t.getStandardError();
			wFSum += 1. / Math.pow( standardError, 2 );
			
		}
		
		setMetaAnalysisModel(effectModel);
		return Math.max( 1 - ( wRSum / wFSum ), 0 );
		
	}
	
	/**
	 * Gets the inconsistency 'I^2' of the meta-analysis
	 * @return Returns 0 if trial count is less than 2
	 */
	public double getInconsistency(){
		
		double numT = getTrialCount();
		if( numT < 2 ) return 0D;
		double heterogeneity = getHeterogeneity();
		
		// I² = (Q − (k − 1))/Q, floored at 0: Q = 6 with 3 trials gives 4/6 ≈ 0.67. Q = 0 divides
		// a negative number by 0, and the floor turns that negative infinity into 0.
		return Math.max( ( ( heterogeneity - ( numT - 1 ) ) / heterogeneity ), 0 );
		
	}	
		
	/**
	 * Gets the heterogeneity Q of the meta-analysis
	 * @return Cochran's Q
	 */
	public double getHeterogeneity(){
		
		return getHeterogeneity( true );
		
	}
	
	/**
	 * Gets the p-value of the heterogeneity Q of the meta-analysis
	 * @return One minus the chi-square CDF of Q with trial count - 1 degrees of freedom
	 */
	public double getHeterogeneityPValue(){
		
		double het = getHeterogeneity();
		int size = getTrialCount() - 1;
		// Upper tail of a chi-square with k − 1 degrees of freedom at Q; Q = 6 with 3 trials gives
		// about 0.05.
		return 1 - ChiSquareDist.cdf( size, 4, het );
		
	}
	
	/**
	 * Gets the heterogeneity Q of the meta-analysis
	 * @param doResetEffectModel Whether to restore the original effect model afterwards
	 * @return Cochran's Q
	 */
	private double getHeterogeneity( boolean doResetEffectModel ){
		
		// Switching to Fixed through the one-argument setter recomputes fixed weights and boundary
		// effects, so the pooled effect read in the loop is the fixed-effect one. Q = Σ (1/se²)(y
		// − pooled)², on the log scale for ratio measures: additive effects 0.5 and 0.8 with
		// inverse variances 10 and 20 pool to 0.7, so Q = 10·0.04 + 20·0.01 = 0.6. With
		// doResetEffectModel false the model stays Fixed and the caller must restore it.
		double genericWeight = 0D, q = 0D;
		
		EffectModel originalEffectModel = getMetaAnalysisModel();
		setMetaAnalysisModel( EffectModel.Fixed );
		
		double se,logPooledEffect;
		for( TrialInterface t : getTrialArrayList() ){
			
			se = t.getStandardError();
			genericWeight = 1 / Math.pow( se, 2 );
			
			
			switch( metaAnalysisEffectMeasure ){
			
				case RiskDifference:
				case MeanDifference : {
				
					double pooledEffect = getPooledEffect();
					q += 
						genericWeight *
						Math.pow( t.getEffectMeasure() - pooledEffect, 2 );
					
				} break;
				
				default : {
					
					logPooledEffect = Math.log( getPooledEffect() );
					q += genericWeight * Math.pow( 
						Math.log( t.getEffectMeasure() ) - logPooledEffect, 2 );
					
				} break;
				
			}
			
		}		
		
		if( doResetEffectModel ){
		
			// Restoring with the stored tau recomputes the original model's weights without
			// estimating tau again.
			setMetaAnalysisModel( originalEffectModel, getTau() );
			
		}		
				
		return q;
		
	}

	/**
	 * Gets the pooled effect of the trials without zero events. Used for Empirical
	 * zero-event handling. Ratio measures under a non-fixed model are pooled on the
	 * logarithmic scale.
	 * @return The non-zero pooled effect measure.
	 */
	public double getNonZeroPooledEffect(){
		
		// Current-model weights are renormalised over the trials without zero events. With no such
		// trial the additive branch returns 0, which setZeroEventHandling treats as failure, while
		// the log branch returns exp(0) = 1.
		double summaEffect = 0D, summaNonZeroWeight = 0D;
		for( TrialInterface t : getTrialArrayList() )
			summaNonZeroWeight += t.hasZeroEvents() ? 0D : t.getTrialWeight();
		
		if( metaAnalysisEffectMeasure == EffectMeasure.RiskDifference || 
			metaAnalysisEffectMeasure == EffectMeasure.MeanDifference ||
			metaAnalysisModel == EffectModel.Fixed ){
			
			
			for( TrialInterface t : getTrialArrayList() ){
				
				if( !t.hasZeroEvents() ){
				
					double nonZeroTrialWeightPercentage = t.getTrialWeight() / summaNonZeroWeight;
					summaEffect += nonZeroTrialWeightPercentage * t.getEffectMeasure();
					
				}
				
			}
			
			return summaEffect;
			
		} else {
			
			for( TrialInterface t : getTrialArrayList() ){
				
				if( !t.hasZeroEvents() ){
					
					double nonZeroTrialWeightPercentage = t.getTrialWeight() / summaNonZeroWeight;
					summaEffect += nonZeroTrialWeightPercentage * Math.log( t.getEffectMeasure() );
					
				}
				
			}
			
			return Math.exp(summaEffect);
			
		}
		
	}
	
	/**
	 * This and the three sums below cast every non-ignored trial to DichotomousTrial, so they
	 * apply to dichotomous analyses only.
	 */
	public double getInterventionSuccesses(){
		
		double summaIntSuc = 0D;		
		for( TrialInterface t : getTrialArrayList() )
			summaIntSuc += ((DichotomousTrial) t).getIntervention_event();
		
		return summaIntSuc;
		
	}
	
	public double getInterventionSum(){
		
		double summaIntSum = 0D;
		for( TrialInterface t : getTrialArrayList() )
			summaIntSum += ((DichotomousTrial) t).getIntervention_total();
		
		return summaIntSum;
		
	}
	
	public double getControlSuccesses(){
		
		double summaConSuc = 0D;
		for( TrialInterface t : getTrialArrayList() )
			summaConSuc += ((DichotomousTrial) t).getControl_event();
		
		return summaConSuc;
		
	}
	
	public double getControlSum(){
		
		double summaConSum = 0D;
		for( TrialInterface t : getTrialArrayList() )
			summaConSum += ((DichotomousTrial) t).getControl_total();
		
		return summaConSum;
		
	}

	/**
	 * Pools the non-ignored trials with the weights and shares already set, so
	 * calculateAndSetTrialWeights must have run since the last change.
	 */
	public double getPooledEffect(){
		
		double summaEffect = 0D;
		
		// Testing it first keeps the null handling of continuous
		// analyses from being read.
		if( getTrialType() == TRIAL_TYPE_DICHOTOMOUS && getZeroEventHandling().equalsIgnoreCase(ZERO_EMPIRICAL) ){
			
			boolean zeroEventTrialsOnly = true;
			for( TrialInterface t : getTrialArrayList() )
				zeroEventTrialsOnly &= t.hasZeroEvents();
			
			// A set made only of zero-event trials pools to 1 under empirical handling; an empty
			// list takes this path as well, since the flag starts true.
			if( zeroEventTrialsOnly ) return 1D; 
			
		}
		
		// Peto odds ratios are pooled as exp(Σ w·ln OR / Σ w) under every model.
		if( metaAnalysisEffectMeasure == EffectMeasure.PetoOddsRatio ){
			
			double summaWeight = 0D;
			double summaWeightOR = 0D;
			for( TrialInterface t : getTrialArrayList() ){
				
				summaWeightOR += t.getTrialWeight() * Math.log( t.getEffectMeasure() );
				summaWeight += t.getTrialWeight();
				
			}
			
			return Math.exp( summaWeightOR  / summaWeight );
	
		} else if( metaAnalysisEffectMeasure == EffectMeasure.RiskDifference || 
				   metaAnalysisEffectMeasure == EffectMeasure.MeanDifference ||
				   metaAnalysisModel == EffectModel.Fixed ){
				
			
			for( TrialInterface t : getTrialArrayList() )
				summaEffect += t.getTrialWeightPercentage() * t.getEffectMeasure();
			
			return summaEffect;
			
		} else {
			
			// Other ratio measures under non-fixed models take a share-weighted mean of logs:
			// shares 0.25 and 0.75 on ratios 0.5 and 0.8 give exp(−0.173 − 0.167) ≈ 0.71.
			for( TrialInterface t : getTrialArrayList() ){
				
				t.getTrialWeightPercentage();
				t.getEffectMeasure();
				summaEffect += t.getTrialWeightPercentage() * Math.log( t.getEffectMeasure() );
				
			}
				
			return Math.exp(summaEffect);
			
		}
		
	}
	
	public double getLowBiasPooledEffect(){
		
		double summaEffect = 0D, lowBiasShare = 0D;
		// The weight shares are over all trials, so each is divided by the low-bias trials' sum.
		for( TrialInterface t : getTrialArrayList() )
			if( t.isLowRiskBias() ) lowBiasShare += t.getTrialWeightPercentage();
		
		// Low-risk shares of 0.2 and 0.3 give lowBiasShare 0.5 and rescaled shares 0.4 and 0.6.
		// With no low-risk trial nothing is added, so the log branch returns 1.
		if( metaAnalysisEffectMeasure == EffectMeasure.RiskDifference || 
			metaAnalysisEffectMeasure == EffectMeasure.MeanDifference ||
			metaAnalysisModel == EffectModel.Fixed ){		
			
			for( TrialInterface t : getTrialArrayList() ){
				
				if( t.isLowRiskBias() ){
					
					summaEffect += t.getTrialWeightPercentage() / lowBiasShare * t.getEffectMeasure();
					System.out.println( t.getTrialWeightPercentage() * t.getEffectMeasure() + " for "
							+ t.toString() );
					
				}
				
			}
			
			return summaEffect;			
			
		} else {
				
			for( TrialInterface t : getTrialArrayList() ){
				
				if( t.isLowRiskBias() )
					summaEffect += t.getTrialWeightPercentage() / lowBiasShare * Math.log( t.getEffectMeasure() );
				
			}
			
			return Math.exp(summaEffect);
			
		}
		
	}
	
	/**
	 * Weighted difference of mean responses, intervention minus control, over low-risk trials with
	 * current weights: means 5 vs 3 at weight 1 and 6 vs 5 at weight 3 give (23 − 18)/4 = 1.25.
	 * Every non-ignored trial is cast to ContinuousTrial before the bias test, and no low-risk
	 * trial gives 0/0 = NaN.
	 */
	public double getLowBiasDelta(){
		
		double sumMeanIntHq = 0;
		double sumMeanConHq = 0;
		double weightSum = 0;
		for( TrialInterface t : getTrialArrayList() ){
			
			ContinuousTrial ct = (ContinuousTrial) t;
			if( ct.isLowRiskBias() ){
			
				sumMeanIntHq += ( ct.getInterventionMeanResponse() *
										ct.getTrialWeight() );
				sumMeanConHq += ( ct.getControlMeanResponse() *
										ct.getTrialWeight() );
				weightSum += ct.getTrialWeight();
				
			}
			
		}
		
		return ( sumMeanIntHq - sumMeanConHq ) / weightSum;
		
	}
	
	/**
	 * Same weighted difference over all non-ignored trials.
	 */
	public double getEmpiricalDelta(){
		
		double sumMeanInt = 0;
		double sumMeanCon = 0;
		double weightSum = 0;
		for( TrialInterface t : getTrialArrayList() ){
			
			ContinuousTrial ct = (ContinuousTrial) t;
			sumMeanInt += ( ct.getInterventionMeanResponse() *
								ct.getTrialWeight() );
			sumMeanCon += ( ct.getControlMeanResponse() *
								ct.getTrialWeight() );
			weightSum += ct.getTrialWeight();
			
		}
		
		return ( sumMeanInt - sumMeanCon ) / weightSum;
		
	}
	
	/**
	 * Fixed-weight mean of the intervention-arm effect over low-risk trials; only those are cast
	 * to DichotomousTrial, and none gives NaN.
	 */
	public double getHighQualityPooledInterventionEffect(){
		
		System.out.println( "getHighQualityPooledInterventionEffect()" );
		
		double summaWeight = 0D, summaEffect = 0D;
		for( TrialInterface t : getTrialArrayList() ){
		
			if( t.isLowRiskBias() ){
			
				DichotomousTrial dt = (DichotomousTrial) t;
				summaEffect += dt.getEffectMeasureIntervention() * dt.getFixedWeight();
				summaWeight += dt.getFixedWeight();
				
			}
			
		}
		
		return summaEffect / summaWeight;
		
	}
	
	/**
	 * Control-arm counterpart of the method above.
	 */
	public double getLowBiasPooledControlEffect(){
				
		double summaWeight = 0D, summaEffect = 0D;
		for( TrialInterface t : getTrialArrayList() ){
		
			if( t.isLowRiskBias() ){
			
				DichotomousTrial dt = (DichotomousTrial) t;				
				double emc = dt.getEffectMeasureControl();
				double fw = dt.getFixedWeight();
				
				summaEffect += emc * fw;
				summaWeight += fw;
				
			}
			
		}
		
		return summaEffect / summaWeight;
		
	}
	
	/**
	 * Only MeanDifference is handled, from the fixed weights of trials matching lowBias; other
	 * measures print a message and return NaN.
	 */
	public double getPooledStandardError( boolean lowBias ){	
		
		switch( metaAnalysisEffectMeasure ){
		
			case MeanDifference:
				return continuousPooledStandardError(lowBias);
		
			default:
				System.err.println("getPooledStandardError(boolean lowBias): case fall through!");
			return Double.NaN;
			
		}
		
	}
	
	/**
	 * Gets the standard error
	 * @return double
	 */
	public double getPooledStandardError(){
		
		// BT weights are read, the model is switched to RandomDL to read DL weights, then switched
		// back; each switch recomputes tau and the weights and updates the alpha-spending
		// boundaries. SE = √(Σ w_BT²/w_DL) / Σ w_BT: BT weights 2 and 2 with DL weights 4 and 4
		// give √2/4 ≈ 0.354. The arrays line up by index because both come from the same sorted
		// list.
		if( metaAnalysisModel == EffectModel.RandomBT ){			
				
			TrialInterface[] btTrials = getTrialArray();
			double[] btWeights = new double[ btTrials.length ];
			double pooledBtWeight = 0D;
			
			for( int i = 0 ; i < btWeights.length ; i ++ ){
				
				btWeights[i] = btTrials[i].getTrialWeight();
				pooledBtWeight += btWeights[i];
				
			}
			
			setMetaAnalysisModel( EffectModel.RandomDL );
			
			btTrials = getTrialArray();
			double[] randomWeights = new double[ btTrials.length ];
			for( int i = 0 ; i < randomWeights.length ; i ++ ){
			
				randomWeights[i] = btTrials[i].getTrialWeight();
				
			}
			setMetaAnalysisModel( EffectModel.RandomBT );
			
			double val = 1 / Math.pow( pooledBtWeight, 2);			
			double val2 = 0;
			
			for( int i = 0 ; i < getTrialCount() ; i ++ ){
				
				double val0 = Math.pow( btWeights[i], 2 );
				double val1 = 1 / randomWeights[ i ];
				val2 += val0 * val1;
				
			}
			
			return Math.sqrt( val * val2 );
			
		} else if( trialType == TRIAL_TYPE_DICHOTOMOUS && metaAnalysisModel != EffectModel.Fixed ) {
			
			return Math.sqrt( 1D / getPooledWeight() );
			
		}
		
		// Reached by fixed dichotomous analyses and by continuous ones under any model but
		// RandomBT; risk difference and any measure not listed take the default.
		switch( metaAnalysisEffectMeasure ){
		
			case RelativeRisk		: return relativeRiskPooledStandardError();
			case OddsRatio			: return oddsRatioPooledStandardError();
			case MeanDifference		: return continuousPooledStandardError();
			case PetoOddsRatio		: return petoOddsRatioPooledStandardError();
			default 				: return riskDifferencePooledStandardError();
			
		}
		
	}
	
	private double continuousPooledStandardError( boolean lowBias ){
		
		double weightSum = 0;
		for( TrialInterface t : getTrialsByBias(lowBias) )
			weightSum += t.getFixedWeight();
		
		return 1 / Math.sqrt(weightSum);		
		
	}
	
	private double continuousFixedPooledStandardError(){
		
		double weightSum = 0;
		for( TrialInterface t : getTrialArrayList() )
			weightSum += t.getFixedWeight();
		
		return 1 / Math.sqrt(weightSum);		
		
	}
	
	/**
	 * Fixed uses the fixed weights; any other model uses the current weights.
	 */
	private double continuousPooledStandardError(){
		
		switch( metaAnalysisModel ){
		
			case Fixed 			: return continuousFixedPooledStandardError();
			default 			: return 1 / Math.sqrt( getPooledWeight() );		
			
		}
		
	}
		
	/**
	 * SE of the pooled log risk ratio as √(P/(R·S)), summing per trial P = (n1·n2·m − a·c·N)/N², R
	 * = a·n2/N and S = c·n1/N, where a and c are intervention and control events, n1 and n2 the
	 * arm totals, m the event total and N the trial total.
	 */
	private double relativeRiskPooledStandardError(){
		
		double p = 0, r = 0, s = 0;
		for( TrialInterface t : getTrialArrayList() ){
			
			DichotomousTrial dt = (DichotomousTrial) t;
			
			p += (dt.getIntervention_total() * dt.getControl_total() * dt.getEvent_total() -
				  dt.getIntervention_event() * dt.getControl_event() * dt.getTotal_total())
				  / Math.pow( dt.getTotal_total(), 2 );
		    r += dt.getIntervention_event() * dt.getControl_total() / dt.getTotal_total();
		    s += dt.getControl_event() * dt.getIntervention_total() / dt.getTotal_total();
		    
		}
		
		return Math.sqrt( p / ( r * s ) );
		
	}
	
	/**
	 * 1/√ of the fixed-weight sum: weights 16 and 9 give 0.2.
	 */
	private double petoOddsRatioPooledStandardError(){
		
		double w = 0;
		for( TrialInterface t : getTrialArrayList() )
			w += t.getFixedWeight();
		
		return 1 / Math.sqrt(w);
		
	}
	
	/**
	 * SE of the pooled log odds ratio: with a, b, c, d the intervention events, intervention
	 * non-events, control events and control non-events, R = Σ a·d/N and S = Σ b·c/N, and the P/Q
	 * terms weight a·d/N² and b·c/N² by (a + d) or (b + c); the result is √((PR/R² + (PS +
	 * QR)/(R·S) + QS/S²)/2).
	 */
	private double oddsRatioPooledStandardError(){
		
		double r = 0, s = 0, pr = 0, ps = 0, qr = 0, qs = 0;
		for( ListIterator<TrialInterface> li = getTrials() ; li.hasNext() ; ){
			
			DichotomousTrial dt = ((DichotomousTrial) li.next());
			
			r += dt.getIntervention_event() * dt.getControl_no_event() / dt.getTotal_total();
			s += dt.getIntervention_no_event() * dt.getControl_event() / dt.getTotal_total();
			
			pr += ( dt.getIntervention_event() + dt.getControl_no_event() ) * 
						dt.getIntervention_event() * dt.getControl_no_event() /
						Math.pow( dt.getTotal_total(), 2 );
			ps += ( dt.getIntervention_event() + dt.getControl_no_event() ) * 
						dt.getIntervention_no_event() * dt.getControl_event() /
						Math.pow( dt.getTotal_total(), 2 );
			qr += ( dt.getIntervention_no_event() + dt.getControl_event() ) *
						dt.getIntervention_event() * dt.getControl_no_event() /
						Math.pow( dt.getTotal_total(), 2 );
			qs += ( dt.getIntervention_no_event() + dt.getControl_event() ) *
						dt.getIntervention_no_event() * dt.getControl_event() /
						Math.pow( dt.getTotal_total(), 2 );
			
		}
		
		return Math.sqrt( (pr/Math.pow(r, 2) + ( ps + qr ) / ( r * s ) + qs / Math.pow(s, 2) ) / 2 );
		
	}
	
	/**
	 * SE of the pooled risk difference as √P/Q, with P = Σ (a·b·n2³ + c·d·n1³)/(n1·n2·N²) and Q =
	 * Σ n1·n2/N, letters as for the odds ratio.
	 */
	private double riskDifferencePooledStandardError(){
		
		double p = 0, q = 0;
		for( ListIterator<TrialInterface> li = getTrials() ; li.hasNext() ; ){
			
			DichotomousTrial dt = ((DichotomousTrial) li.next());
			
			p += ( ( dt.getIntervention_event() * dt.getIntervention_no_event() *
					  Math.pow( dt.getControl_total(), 3 ) ) +
					( dt.getControl_event() * dt.getControl_no_event() *
					  Math.pow( dt.getIntervention_total(), 3 ) ) ) /
					( dt.getIntervention_total() * dt.getControl_total() *
					  Math.pow( dt.getTotal_total(), 2 ) );
			q += ( dt.getIntervention_total() * dt.getControl_total() / dt.getTotal_total() );
			
		}
		
		return Math.sqrt( p / Math.pow( q, 2 ) );
		
	}
	
	public void setMetaAnalysisName( String name ){
		
		metaAnalysisName = name;
		
	}
	
	public void setMetaAnalysisGroup1( String group1 ){
		
		metaAnalysisGroup1 = group1;
		
	}

	public void setMetaAnalysisGroup2( String group2 ){
		
		metaAnalysisGroup2 = group2;
		
	}
	
	public void setOutcomeType( int outcomeType ){
		
		this.outcomeType = outcomeType;
		
	}
	
	public void setMetaAnalysisComment( String comment ){
		
		metaAnalysisComment = comment;
		
	}
	
	/**
	 * Recomputes the weights with a fresh tau estimate, then has each alpha-spending boundary
	 * recompute its effect from this analysis. getHeterogeneity, getDiversity and
	 * getPooledStandardError also use it for their temporary switches.
	 */
	public void setMetaAnalysisModel( EffectModel model ){
		
		metaAnalysisModel = model;		
		calculateAndSetTrialWeights();
		
		for( Boundary bi : getBoundaryList() )
			if( bi instanceof AlphaSpendingBoundary )
				((AlphaSpendingBoundary) bi).calculateEffect(this);
		
	}
	
	/**
	 * Stores the model and recomputes weights but skips the boundary update; any non-NaN tau keeps
	 * the stored tau rather than re-estimating it, which lets calculateTau and getHeterogeneity
	 * restore a model without recursion. The value passed is not itself stored.
	 */
	public void setMetaAnalysisModel( EffectModel model, double tau ){
		
		metaAnalysisModel = model;		
		calculateAndSetTrialWeights(tau);		
		
	}
	
	/**
	 * Pushes the measure to every trial, ignored ones included; weights and shares are not
	 * recomputed here.
	 */
	public void setMetaAnalysisEffectMeasure( EffectMeasure effectMeasure ){
		
		metaAnalysisEffectMeasure = effectMeasure;
		for( TrialInterface t : getFullTrialArray() )
			t.setEffectMeasureType( metaAnalysisEffectMeasure );
		
	}
	
	public void setBoundaryConfidenceIntervalsValue( double boundaryConfidenceIntervalsValue ){
		
		this.boundaryConfidenceIntervalsValue = boundaryConfidenceIntervalsValue;
		
	}
	
	public double getBoundaryConfidenceIntervalsValue(){
		
		return boundaryConfidenceIntervalsValue;
		
	}
	
	public String getPrinterInformation(){
		
		StringBuffer buff = new StringBuffer();
		
		buff.append( "Identifier\t\t\t\t : " + getMetaAnalysisName() + "\n" );
		buff.append( "Group 1 Label\t\t\t : " + getMetaAnalysisGroup1() + "\n" );
		buff.append( "Group 2 Label\t\t\t : " + getMetaAnalysisGroup2() + "\n" );
		buff.append( "Outcome Type\t\t\t : " + 
			(getOutcomeType() == OUTCOME_TYPE_NEGATIVE ? "Negative" : "Postive") + "\n" );
		buff.append( "Comment\t\t\t\t : " + getMetaAnalysisComment() + "\n" );
		
		buff.append( "Effect Measure          : " + getMetaAnalysisEffectMeasure() + "\n" );
		buff.append( "Effect Model            : " + getMetaAnalysisModel() + "\n" );
		buff.append( "Zero Event handling     : " + getZeroEventHandling() + " (shared value: " + getZeroEventValue() + ")\n" );
		// Prints 'not included' when the ignore flag is set.
		buff.append( "Zero-event Trials are " + (getIgnoreZeroEventsTrials() ? "not " : "") + "included\n" );
		
		return buff.toString();
		
	}
	
	@Override
	public String toString(){
		
		return getMetaAnalysisName();
		
	}
	
	/**
	 * Each model carries a numeric code and the display name that toString returns; the codes do
	 * not follow declaration order.
	 */
	public enum EffectModel {
		
		Fixed(10, "Fixed Effect Model" ), 
		RandomDL(11, "Random-effects (DL)"), RandomSJ(16, "Random-effects (SJ)"), RandomBT(12, "Random-effects (BT)"),
		Combined(13, "Combined Effects Model"),  
		HybridDL(14, "Hybrid Effects Model (DL)"), HybridBT(15, "Hybrid Effects Model (BT)");
		
		private int code;
		private String name;
		
		EffectModel( int code, String name ){
			
			this.code = code;
			this.name = name;
			
		}
		
		public int getCode(){
			
			return code;
			
		}
		
		@Override
		public String toString(){
			
			return name;
			
		}
		
	}
	
}
