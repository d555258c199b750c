/*
 * Carries out the trials panel's commands: add, two-step edit, delete, per-trial ignore changes
 * and bulk ignore. Each path that changes data validates panel input through Validator, updates
 * the shared MetaAnalysis, reapplies zero-event handling, recalculates trial weights and refreshes
 * the trials table. It then notifies the outer listener with a specific command ("TRIAL ADDED",
 * "TRIAL EDITED", "TRIAL DELETED" or "TRIAL IGNORE UPDATED"), usually followed by "ABC". Editing
 * depends on call order. "TrialsPanel.Edit_BEGIN" stores the selected trial, and
 * "TrialsPanel.Edit_END" writes the validated input into that same object and then clears it. A
 * ValidationException anywhere shows a dialog and leaves the model unchanged.
 */
package control;

import data.ContinuousTrial;
import data.DichotomousTrial;
import data.MetaAnalysis;
import data.TrialInterface;

import exception.ElementAlreadyExistsException;
import exception.UnknownTypeException;
import exception.ValidationException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import misc.Validator;

import panels.trials.TrialsPanel;
import panels.trials.TrialsPanelInterface;

public class TrialsControl implements ActionListener{
	
	private TrialsPanel trialsPanel;
	
	private ActionListener aListener;
	private MetaAnalysis mAnalysis;

	/**
	 * Set by Edit_BEGIN and changed in place by Edit_END. It is null outside an edit, but stays
	 * set after a failed validation so the user can correct the input and try again.
	 */
	private TrialInterface trialBeingEdited;

	public TrialsControl(MetaAnalysis mAnalysis, ActionListener aListener) {
		this.mAnalysis = mAnalysis;
		this.aListener = aListener;
		this.trialsPanel = new TrialsPanel(this, mAnalysis);
	}
	
	public TrialsPanel getTrialsPanel(){
		return this.trialsPanel;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		//###################
		//###		ADD
		//###################

		if(event.getActionCommand().equalsIgnoreCase("TrialsPanel.Add")){

			//the panel that fired the action
			TrialsPanelInterface tpi = (TrialsPanelInterface)event.getSource();

			try{
				// Builds a new trial object from the panel's fields, or throws a
				// ValidationException that the outer catch shows as a dialog.
				TrialInterface trial = Validator.validateTrial(tpi);


				//###	validated and created
				try {
					this.mAnalysis.addTrial(trial);
				} catch (ElementAlreadyExistsException eaeExc) {
					JOptionPane.showMessageDialog(this.trialsPanel, 
							"Trial " + trial.getIdentifier() + " already exists", 
							"Cannot add Trial", 
							JOptionPane.ERROR_MESSAGE);
					// Returning here leaves the input panel as it was and skips any recalculation
					// or notification.
					return;
				}

				this.trialsPanel.resetTrialInputPanel();
				
				try {
					// Applies the current zero-event handling to the trial set that now includes
					// the new trial. The finally block still recalculates weights, refreshes the
					// table and notifies the listener if this throws.
					this.mAnalysis.setZeroEventHandling(this.mAnalysis.getZeroEventHandling(), this.mAnalysis.getZeroEventValue());
				} catch (ArithmeticException aExc) {
					aListener.actionPerformed(new ActionEvent(this.mAnalysis.getZeroEventHandling(), ActionEvent.ACTION_PERFORMED, "ZERO EVENT HANDLING NOT AVAILABLE"));
				} catch (UnknownTypeException e) {
				} finally{
					this.mAnalysis.calculateAndSetTrialWeights();
	
					this.trialsPanel.updateTrialsTable();
					// The listener gets "TRIAL ADDED" first and then "ABC", both with the new
					// trial as the source.
					this.aListener.actionPerformed(new ActionEvent(trial, ActionEvent.ACTION_PERFORMED, "TRIAL ADDED"));
					this.aListener.actionPerformed(new ActionEvent(trial, ActionEvent.ACTION_PERFORMED, "ABC"));
				}
				
			}catch(ValidationException validationException){
				//show error to user
				this.trialsPanel.showInfoDialog(validationException.getMessage(), "Validation Failed");
			}

		}
		
		//###################
		//###		IGNORED BY USER CHANGE
		//###################
		
		if(event.getActionCommand().equalsIgnoreCase("TrialsPanel.IgnoredByUserChange")){
			//no data to change, only invoke re-calculation

			aListener.actionPerformed(new ActionEvent(event.getSource(), ActionEvent.ACTION_PERFORMED, "TRIAL IGNORE UPDATED"));
			
			// The outer listener has already received "TRIAL IGNORE UPDATED" before the weights
			// are recalculated here. Only the later "ABC" event comes after the new weights.
			this.mAnalysis.calculateAndSetTrialWeights();
			
			this.trialsPanel.updateTrialsTable();
			this.aListener.actionPerformed(new ActionEvent(event.getSource(), ActionEvent.ACTION_PERFORMED, "ABC"));

		}
		
		//######################
		//###		EDIT_BEGIN
		//######################

		if(event.getActionCommand().equalsIgnoreCase("TrialsPanel.Edit_BEGIN")){
			//there was a selected trial
			this.trialBeingEdited = this.trialsPanel.getSelectedTrial();
			//safety precaution in case nothing is selected
			if(this.trialBeingEdited == null)return;

			//put the panel into edit mode
			this.trialsPanel.setMode(TrialsPanel.MODE_EDIT);
			// Fills the input fields with the selected trial's current values for editing.
			this.trialsPanel.setTrialsPanelData(trialBeingEdited); //setTrialToEdit
		}

		//######################
		//###		EDIT_END
		//######################

		if(event.getActionCommand().equalsIgnoreCase("TrialsPanel.Edit_END")){
			//the panel that fired the action
			TrialsPanelInterface tpi = (TrialsPanelInterface)event.getSource();
			try{
				//first validate the changes that the edit produced
				TrialInterface tNew = Validator.validateTrial(tpi);
				//Matching the trialBeingEdited now with the changed trial
				TrialInterface[] trials = this.mAnalysis.getFullTrialArray();

				// Rejects the edit when another trial already has the new identifier, ignoring
				// case. Keeping the trial's own identifier passes: changing "Smith" to "smith"
				// equals the edited trial's identifier, so nothing is thrown.
				for(int i = 0; i < trials.length; i++){
					if( (trials[i].getIdentifier().equalsIgnoreCase(tNew.getIdentifier()))
							&&
							(!tNew.getIdentifier().equalsIgnoreCase(this.trialBeingEdited.getIdentifier())) ){
						throw new ValidationException("Trial " + tNew.getIdentifier() + " already exists");
					}					
				}

				// Study, year and comment are always copied. They do not count toward
				// valueChanged, so changing only these triggers no recalculation.
				this.trialBeingEdited.setStudy(tNew.getStudy());
				this.trialBeingEdited.setYear(tNew.getYear());
				this.trialBeingEdited.setComment(tNew.getComment());

				//only trigger update if there was some change of the data values themselves
				boolean valueChanged = false;

				if(this.trialBeingEdited instanceof DichotomousTrial){

					DichotomousTrial dicTNew = (DichotomousTrial)tNew;
					DichotomousTrial dt = (DichotomousTrial)this.trialBeingEdited;

					// Each raw count is compared with !=. The XOR on the next line is true only
					// when exactly one of the two trials is marked low risk of bias.
					boolean ieChange = dicTNew.getRawIntervention_event() != dt.getRawIntervention_event();
					boolean itChange = dicTNew.getRawIntervention_total() != dt.getRawIntervention_total();
					boolean ceChange = dicTNew.getRawControl_event() != dt.getRawControl_event();
					boolean ctChange = dicTNew.getRawControl_total() != dt.getRawControl_total();
					boolean hqChange = dicTNew.isLowRiskBias() ^ dt.isLowRiskBias(); // one is hq, other not: true

					valueChanged = (ieChange || itChange || ceChange || ctChange || hqChange);

					if(valueChanged){
						dt.setTrialValues(dicTNew.getRawIntervention_event(), dicTNew.getRawIntervention_total(), dicTNew.getRawControl_event(), dicTNew.getRawControl_total());
						dt.setRiskBias(dicTNew.isLowRiskBias());
					}

				}


				if(this.trialBeingEdited instanceof ContinuousTrial){

					ContinuousTrial conTNew = (ContinuousTrial)tNew;
					ContinuousTrial ct = (ContinuousTrial)this.trialBeingEdited;

					// Any field that differs, or a change in the bias flag, marks the continuous
					// trial as changed, and all six values are then written together.
					boolean igsChange = conTNew.getInterventionGroupSize() != ct.getInterventionGroupSize();
					boolean imrChange = conTNew.getInterventionMeanResponse() != ct.getInterventionMeanResponse();
					boolean isdChange = conTNew.getInterventionStandardDeviation() != ct.getInterventionStandardDeviation();
					boolean cgsChange = conTNew.getControlGroupSize() != ct.getControlGroupSize();
					boolean cmrChange = conTNew.getControlMeanResponse() != ct.getControlMeanResponse();
					boolean csdChange = conTNew.getControlStandardDeviation() != ct.getControlStandardDeviation();
					boolean hqChange = conTNew.isLowRiskBias() ^ ct.isLowRiskBias(); // one is hq, other not: true

					valueChanged = (igsChange || imrChange || isdChange || cgsChange || cgsChange || cmrChange || csdChange || hqChange);

					if(valueChanged){
						ct.setTrialValues(conTNew.getInterventionGroupSize(), conTNew.getInterventionMeanResponse(), conTNew.getInterventionStandardDeviation(), conTNew.getControlGroupSize(), conTNew.getControlMeanResponse(), conTNew.getControlStandardDeviation());
						ct.setRiskBias(conTNew.isLowRiskBias());
					}

				}

				// Trials are re-sorted after every successful edit, whether or not any values
				// changed.
				this.mAnalysis.sortTrials();

				this.trialsPanel.setMode(TrialsPanel.MODE_ADD);

				this.trialsPanel.resetTrialInputPanel();

				//only recalc update if there was some change of the data values themselves
				if(valueChanged){
					
					
					// If the weight calculation throws, the zero-event handling is not reapplied.
					// Either failure is reported as "ZERO EVENT HANDLING NOT AVAILABLE", and the
					// weights are calculated again afterwards.
					try{
						this.mAnalysis.calculateAndSetTrialWeights();
						this.mAnalysis.setZeroEventHandling(this.mAnalysis.getZeroEventHandling(), this.mAnalysis.getZeroEventValue());
					}
					catch (Exception e) {//Arithmetic Exception or UnknownType Exception...
						aListener.actionPerformed(new ActionEvent(this.mAnalysis.getZeroEventHandling(), ActionEvent.ACTION_PERFORMED, "ZERO EVENT HANDLING NOT AVAILABLE"));
					}
					
					//recalculate the trial weights
					this.mAnalysis.calculateAndSetTrialWeights();
					
					this.aListener.actionPerformed(new ActionEvent(this.trialBeingEdited, ActionEvent.ACTION_PERFORMED, "TRIAL EDITED"));

					// "ABC" goes out only for a trial that is not ignored.
					if(!this.trialBeingEdited.isIgnored()){
						this.aListener.actionPerformed(new ActionEvent(this.trialBeingEdited, ActionEvent.ACTION_PERFORMED, "ABC"));
					}

				}
				this.trialsPanel.updateTrialsTable();
				// Cleared only on success, which ends the edit.
				this.trialBeingEdited = null;

			}catch(ValidationException validationException){
				//show error to user
				this.trialsPanel.showInfoDialog(validationException.getMessage(), "Validation Failed");
				return;
			}
		}

		//######################
		//###		DELETE
		//######################

		if(event.getActionCommand().equalsIgnoreCase("TrialsPanel.Delete")){
			//there was a selected trial
			TrialInterface ti = this.trialsPanel.getSelectedTrial();
			//safety precaution in case nothing is selected
			if(ti == null)return;

			// Nothing is changed unless the user confirms with Yes.
			int answer = JOptionPane.showConfirmDialog(this.trialsPanel, 
					"Delete Trial: \"" + ti.getIdentifier() + "\"\nfrom meta-analysis?", 
					"Please Confirm Deletion", 
					JOptionPane.YES_NO_OPTION);

			if(answer == JOptionPane.YES_OPTION){
				this.mAnalysis.deleteTrial(ti);
				this.trialsPanel.resetTrialInputPanel();

				this.trialsPanel.setMode(TrialsPanel.MODE_ADD);

				try{
					// Reapplies zero-event handling to the trials that remain. The finally block
					// refreshes the table and notifies the listener even if this fails.
					this.mAnalysis.setZeroEventHandling(this.mAnalysis.getZeroEventHandling(), this.mAnalysis.getZeroEventValue());
				}
				catch (Exception e) {//Arithmetic Exception or UnknownType Exception...
					aListener.actionPerformed(new ActionEvent(this.mAnalysis.getZeroEventHandling(), ActionEvent.ACTION_PERFORMED, "ZERO EVENT HANDLING NOT AVAILABLE"));
				}finally{
					this.trialsPanel.updateTrialsTable();
					this.aListener.actionPerformed(new ActionEvent(ti, ActionEvent.ACTION_PERFORMED, "TRIAL DELETED"));
					if(!ti.isIgnored()){//only if the deleted trial had not already been ignored
						this.aListener.actionPerformed(new ActionEvent(ti, ActionEvent.ACTION_PERFORMED, "ABC"));
					}
				}
			}
		}
		
		if(event.getActionCommand().startsWith("IgnoreTrialsPanel")){
			
			// Acts on every trial in the full array.
			TrialInterface[] ts = this.mAnalysis.getFullTrialArray();
			
			// The sub-command is the text after the last dot, for example "All", "None" or
			// "LowBias".
			String command = event.getActionCommand().substring(event.getActionCommand().lastIndexOf(".") + 1);
			
			// Commands that do not end in "Bias" are treated as All or None. "All" marks every
			// trial ignored, and any other text clears the ignore flag on every trial.
			if(!command.endsWith("Bias")){
			
				//All / None
				
				boolean all = command.equalsIgnoreCase("All"); //determine if All or None
				
				for(TrialInterface t : ts){
					t.setIgnoredByUser(all);
				}
				
			}
			else{
				
				// "LowBias" ignores every low-risk trial, and any other "...Bias" command ignores
				// every trial that is not low risk. Trials that do not match keep their flag, so
				// this branch never clears one.
				boolean lowBias = command.equalsIgnoreCase("LowBias");
				
				for(TrialInterface t : ts){
					if(t.isLowRiskBias() == lowBias){
						t.setIgnoredByUser(true);
					}
				}
				
			}
			
			// Sends this controller an "IgnoredByUserChange" command so the usual recalculation
			// and notifications run. The new event's source is the original event, not the panel.
			this.actionPerformed(new ActionEvent(event, ActionEvent.ACTION_PERFORMED, "TrialsPanel" + ".IgnoredByUserChange")); //refresh!
			
		}

	}
}
