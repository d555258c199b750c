/*
 * Turns action commands from the meta-analysis panel and its sub-panels into changes on the shared
 * MetaAnalysis and into panel refreshes. Effect measure, model and zero-event changes are written
 * to the model. After each, handleTrialIgnore pushes the current trial array to every sequential
 * boundary and reapplies the zero-event handling. If that handling throws an ArithmeticException,
 * the failure goes to the outer listener as "ZERO EVENT HANDLING NOT AVAILABLE", with the handling
 * name as the event source.
 */
package control;

import data.Boundary;
import data.MetaAnalysis;
import data.MetaAnalysis.EffectModel;
import data.SequentialBoundary;
import data.TrialInterface;
import data.TrialInterface.EffectMeasure;

import exception.UnknownTypeException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import panels.metaanalysis.HandleZeroPanel;
import panels.metaanalysis.MeasureModelPanel;
import panels.metaanalysis.MetaAnalysisPanel;

/**
 * Dieser Controller ist verantwortlich für das MetaAnalysisPanel und seine SubPanels
 */
public class MetaAnalysisControl implements ActionListener{

	private MetaAnalysis mAnalysis;
	private MetaAnalysisPanel mPanel;

	private ActionListener aListener;


	public MetaAnalysisControl(MetaAnalysis mAnalysis, ActionListener aListener, JFrame parent) {
		this.mAnalysis = mAnalysis;
				
		this.aListener = aListener;
		// The panel gets this controller as its listener, so its sub-panels' commands arrive in
		// actionPerformed.
		this.mPanel = new MetaAnalysisPanel(parent, this, this.mAnalysis);
	}

	public MetaAnalysisPanel getMetaAnalysisOverviewPanel() {
		return mPanel;
	}

	public void resetMetaAnalysisName() {
		this.mPanel.resetMetaAnalysisName();
	}

	public void updateConfidenceIntervalsPanel(){
		this.mPanel.updateConfidenceIntervalsPanel();
	}

	public void updateMetaAnalysisSummaryPanel(){
		this.mPanel.updateMetaAnalysisSummaryPanel();
	}


	/**
	 * Update the IncludedTrial Values of all "relevant" objects
	 */
	public void updateIncludedTrials(){
		this.handleTrialIgnore();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		String action = event.getActionCommand();
		
		if(action.startsWith("ConfidenceIntervalsPanel")){
			// Takes the text after the last dot, so "ConfidenceIntervalsPanel.alphaSpendingSet"
			// gives "alphaSpendingSet". The checks that follow ignore case and are separate ifs.
			String subCommand = action.substring(action.lastIndexOf(".") + 1);
			if(subCommand.equalsIgnoreCase("alphaSpendingSet")){
				this.mPanel.updateConfidenceIntervalsPanel();
			}
			if(subCommand.equalsIgnoreCase("conventional")){
				this.mPanel.updateMetaAnalysisSummaryPanel();
			}
			if(subCommand.equalsIgnoreCase("alphaSpending")){
				this.mPanel.updateMetaAnalysisSummaryPanel();
			}
			if(subCommand.equalsIgnoreCase("conventionalIntervals")){
				this.mPanel.updateMetaAnalysisSummaryPanel();
			}
		}
		
		if( action.equalsIgnoreCase( "MeasureModelPanel" + ".Changes" ) ){

			// The event source has to be a MeasureModelPanel, or the cast throws a
			// ClassCastException.
			MeasureModelPanel panel = (MeasureModelPanel)event.getSource();

			//#########################################
			//#
			//#		Handle either the MEASURE
			//#	or the MODEL originated action event
			//#
			//#########################################

			EffectMeasure measure = panel.getEffectMeasure();
			EffectModel model = panel.getModel();

			//set the effect measure and the model
			this.mAnalysis.setMetaAnalysisEffectMeasure(measure);

			// The measure is already set when the trials go to the boundaries and the zero-event
			// handling is reapplied. The model is set only after that.
			this.handleTrialIgnore();

			this.mAnalysis.setMetaAnalysisModel(model);
			//reset the confidence intervals and the summary panel

			this.mPanel.updateConfidenceIntervalsPanel();
		}

		if( action.equalsIgnoreCase( "HandleZeroPanel" + ".Changes" ) ){

			HandleZeroPanel panel = (HandleZeroPanel)event.getSource();

			//get the used values
			try {
				// An ArithmeticException here skips the ignore flag, the weight calculation and
				// the panel refresh, and goes to the catch that notifies the outer listener.
				this.mAnalysis.setZeroEventHandling(panel.getFunction(), panel.getValue());

				this.mAnalysis.setIgnoreZeroEventTrials( panel.getIgnoreZeroEventTrials() );

				//PROPAGATE trial-ignore reset
				this.handleTrialIgnore();

				// Weights are calculated only after the ignore flag and the trial changes have
				// been applied.
				this.mAnalysis.calculateAndSetTrialWeights();
				
				//reset the confidence intervals and the summary panel
				this.mPanel.updateConfidenceIntervalsPanel();


			} catch (ArithmeticException aExc) {
				aListener.actionPerformed(new ActionEvent(this.mAnalysis.getZeroEventHandling(), ActionEvent.ACTION_PERFORMED, "ZERO EVENT HANDLING NOT AVAILABLE"));
			} catch (UnknownTypeException e) {
			}
		}

	}
	
	private void handleTrialIgnore(){
		TrialInterface[] ts = this.mAnalysis.getTrialArray();
		
		// Every boundary that casts to SequentialBoundary gets the current trial array. Any other
		// boundary throws on the cast and is skipped.
		for(Boundary b : this.mAnalysis.getBoundaryList()){
			try{
				SequentialBoundary seqB = (SequentialBoundary)b; //if cast works, then this is also a SequentialBoundary
				seqB.setTrials(ts);
			}
			catch(ClassCastException e){
				//do nothing
			}
		}
	
		try {
			String handle = this.mAnalysis.getZeroEventHandling();
			double value = this.mAnalysis.getZeroEventValue();
			// Sets the handling again with its own name and value, so it is recomputed against the
			// trials as they are now.
			this.mAnalysis.setZeroEventHandling(handle, value);
		}
		catch (ArithmeticException aExc) {
			// The failure is reported only for dichotomous meta-analyses. For other trial types it
			// is dropped without notice.
			if (this.mAnalysis.getTrialType() == MetaAnalysis.TRIAL_TYPE_DICHOTOMOUS) {
				aListener.actionPerformed(new ActionEvent(this.mAnalysis.getZeroEventHandling(), ActionEvent.ACTION_PERFORMED, "ZERO EVENT HANDLING NOT AVAILABLE"));
			}
		} catch (UnknownTypeException e) {
		}
	}


}//end public class MetaAnalysisControl
