/*
 * Routes every action command raised by the boundaries panel, and by the dialogs it opens, to the
 * matching handler. Add handlers open an empty dialog and build a boundary from it through
 * Validator. They store it in the shared MetaAnalysis, tell the outer listener, then refresh the
 * panel's list and selection. Edit handlers validate a fresh copy and copy its fields back onto
 * the selected boundary, so the instance held by the model stays the same. Commands are compared
 * without regard to case, and the handlers are separate if blocks; the early returns stop later
 * blocks from running.
 */
package control;

import data.AlphaSpendingBoundary;
import data.BayesianBoundary;
import data.Boundary;
import data.ConventionalBoundary;
import data.LILBoundary;
import data.MetaAnalysis;
import data.SequentialBoundaryCont;
import data.SequentialBoundaryDich;

import exception.ElementAlreadyExistsException;
import exception.ValidationException;

import io.IOOperationsException;
import io.NewIO;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import misc.BoundaryCalculations;
import misc.Validator;

import panels.boundaries.BayesianBoundaryPanel;
import panels.boundaries.BoundariesPanel;
import panels.boundaries.ContinuousSequentialBoundaryDialog;
import panels.boundaries.ConventionalBoundaryDialog;
import panels.boundaries.DichotomousAlphaSpendingBoundaryDialog;
import panels.boundaries.LILBoundaryDialog;
import panels.template.TemplateDialog;

/**
 * All events, that happen in the boundaries panel are handled with the control class.
 * This includes things, like clicking the add/delete/edit button, or the "add boundary to templates" button,
 * ...
 */
public class BoundariesControl implements ActionListener{
	/**
	 * Built by the constructor with this object as its listener, so the panel's button and
	 * selection events arrive in actionPerformed.
	 */
	private BoundariesPanel boundariesPanel;
	/**
	 * Outer listener that receives forwarded events and the "... ADDED", "... EDITED", "UPDATE
	 * BOUNDARY TABLE" and "BOUNDARIES CALCULATE" notices; each notice uses the affected boundary,
	 * list or this object as its source.
	 */
	private ActionListener aListener;
	/**
	 * Owner window for every dialog opened here and for the template I/O error message.
	 */
	private JFrame parent;
	/**
	 * Shared model: boundaries are added to it, removed from it and read from it, and its trial
	 * arrays decide whether sequential, Bayesian, LIL and triangular adds may start.
	 */
	private MetaAnalysis mAnalysis;

	/**
	 * The panel must exist before the axis panel is updated, because the update is called on the
	 * panel this constructor has just built.
	 */
	public BoundariesControl(MetaAnalysis mAnalysis, ActionListener aListener, JFrame parent){
		this.aListener = aListener;
		this.mAnalysis = mAnalysis;
		this.parent = parent;
		this.boundariesPanel = new BoundariesPanel(mAnalysis, this);

		boundariesPanel.updateInformationAxisPanel();
	}
	
	public BoundariesPanel getBoundariesPanel(){
		return this.boundariesPanel;
	}

	
	/**
	 * Re-applies the current selection so the panel redraws the selected boundary's details; with
	 * nothing selected it does nothing.
	 */
	public void refreshInterimLooks(){
		Boundary bi = boundariesPanel.getSelectedBoundary();
		if(bi != null){
			boundariesPanel.setSelectedBoundary(bi);
		}
	}	
		
	/**
	 * All events, that happen in this panel, come here.
	 */
	public void actionPerformed(ActionEvent event){
		//ignoring a boundary is forwarded as an "ABC" event
		if(event.getActionCommand().equalsIgnoreCase("Boundary Ignore")){
			// Turns an ignore into an "ABC" event that keeps the original source, then returns so
			// no other handler sees the command.
			aListener.actionPerformed(new ActionEvent(event.getSource(),ActionEvent.ACTION_FIRST,"ABC"));
			return;
		}
		
		//just forward the event
		if(event.getActionCommand().equalsIgnoreCase("ABC")){
			aListener.actionPerformed(event);
			return;
		}
		
		//the user wants to add a traditional boundary
		if(event.getActionCommand().equalsIgnoreCase("Conventional add")){
			// The constructor without a boundary gives an empty dialog for a new entry, unlike the
			// edit path, which passes the existing boundary.
			final ConventionalBoundaryDialog addConventional = new ConventionalBoundaryDialog(parent);
			addConventional.getAddButton().addActionListener(
				new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
					try {		
						// validateBoundary reads the dialog's fields and throws
						// ValidationException when they are incomplete; the cast relies on it
						// returning a ConventionalBoundary for this dialog type.
						ConventionalBoundary tra = (ConventionalBoundary) Validator.validateBoundary(addConventional, mAnalysis);
						try{
							mAnalysis.addBoundary(tra);
						}
						catch(ElementAlreadyExistsException eaeExc){
							// Returning here leaves the dialog open and unchanged, so the user can
							// pick another identifier and press Add again.
							JOptionPane.showMessageDialog(boundariesPanel,  "Boundary " + tra.getIdentifier() + " already exists",
									"Cannot add Conventional Boundary", JOptionPane.INFORMATION_MESSAGE);
							return;
						}
						// Runs only after the model has accepted the boundary; the new boundary is
						// the event source.
						aListener.actionPerformed(new ActionEvent(tra, ActionEvent.ACTION_FIRST, "CONVENTIONAL BOUNDARY ADDED"));
						// The list is refreshed before selecting so the new boundary is already in
						// it when setSelectedBoundary looks for it.
						boundariesPanel.updateBoundariesList();
						boundariesPanel.setSelectedBoundary(tra);
						// The dialog is disposed only on success; both failure paths leave it open
						// for correction.
						addConventional.dispose();
					}
					catch (ValidationException validationException) {
						//The user didn't fill in all necessary data, show him a dialog with the remaining errors.
						addConventional.showInfoDialog(validationException.getMessage());
					}
					}
				}
			);
			// Cancel only closes the dialog; nothing has been added to the model at that point.
			addConventional.getCancelButton().addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						addConventional.dispose();
					}
				}
			);
			addConventional.setVisible(true);
		}
		
		
		//the user wants to add an alpha spending boundary
		if(event.getActionCommand().equalsIgnoreCase("Sequential add")){
			// getTrialArray holds only non-ignored trials and getFullTrialArray holds all of them.
			// For example, three trials that are all ignored give lengths 0 and 3, so the "All
			// Trials Ignored" message is shown rather than "No Trials Defined".
			if(mAnalysis.getTrialArray().length == 0){
				if(mAnalysis.getFullTrialArray().length != 0){
					//the user has trials defined, but al are set to ignore. Sequential boundaries need 
					//defined trials, so prohibit this.
					JOptionPane.showMessageDialog(boundariesPanel,
							"Non-ignored trials needed prior to adding Alpha-spending Boundaries",
							"All Trials Ignored", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				else{
					JOptionPane.showMessageDialog(boundariesPanel,
							"Define Trials prior to adding Alpha-spending Boundaries",
							"No Trials Defined", JOptionPane.INFORMATION_MESSAGE);		
				return;
				}
			}
			// The model's trial type picks the dialog; a trial type that is neither dichotomous
			// nor continuous opens no dialog, and only the axis update below runs.
			if(mAnalysis.getTrialType() == MetaAnalysis.TRIAL_TYPE_DICHOTOMOUS){
				final DichotomousAlphaSpendingBoundaryDialog addSeq = new DichotomousAlphaSpendingBoundaryDialog(parent, mAnalysis);
				addSeq.getAddButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
						try {
							SequentialBoundaryDich dich = (SequentialBoundaryDich) Validator.validateBoundary(addSeq, mAnalysis);
							// Gives the new boundary the model's non-ignored trials as returned at
							// the moment Add is pressed, before it is stored.
							dich.setTrials(mAnalysis.getTrialArray());
							try{
								mAnalysis.addBoundary(dich);
							}
							catch(ElementAlreadyExistsException eaeExc){
								// On a duplicate the boundary is not stored and the dialog stays
								// open.
								JOptionPane.showMessageDialog(boundariesPanel, "Boundary " + dich.getIdentifier() + " already exists",
										"Cannot add Alpha-spending Boundary", JOptionPane.INFORMATION_MESSAGE);
								return;
							}
							// Both sequential dialog types send the same "SEQUENTIAL BOUNDARY
							// ADDED" command, with the boundary as the source.
							aListener.actionPerformed(new ActionEvent(dich, ActionEvent.ACTION_FIRST, "SEQUENTIAL BOUNDARY ADDED"));
							boundariesPanel.setSelectedBoundary(dich);
							boundariesPanel.updateBoundariesList();
							addSeq.dispose();
						}
						catch (ValidationException validationException) {
							//The user didn't fill in all necessary data, show him a dialog with the remaining errors.
							addSeq.showInfoDialog(validationException.getMessage());
						}
						}
					}
				);
				addSeq.getCancelButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							addSeq.dispose();
						}
					}
				);
				addSeq.setVisible(true);

			}
			
			// Mirrors the dichotomous branch, but with the continuous dialog and
			// SequentialBoundaryCont.
			if(mAnalysis.getTrialType() == MetaAnalysis.TRIAL_TYPE_CONTINUOUS){
				final ContinuousSequentialBoundaryDialog addCont = new ContinuousSequentialBoundaryDialog(parent, mAnalysis);
				addCont.getAddButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
						try {
							SequentialBoundaryCont cont = (SequentialBoundaryCont) Validator.validateBoundary(addCont, mAnalysis);
							// Attaches the current non-ignored trials, as in the dichotomous
							// branch.
							cont.setTrials(mAnalysis.getTrialArray());
							try{
								mAnalysis.addBoundary(cont);
							}
							catch(ElementAlreadyExistsException eaeExc){
								JOptionPane.showMessageDialog(boundariesPanel, "Boundary " + cont.getIdentifier() + " already exists",
										"Cannot add Sequential Boundary", JOptionPane.INFORMATION_MESSAGE);
								return;
							}
							aListener.actionPerformed(new ActionEvent(cont, ActionEvent.ACTION_FIRST, "SEQUENTIAL BOUNDARY ADDED"));
							boundariesPanel.setSelectedBoundary(cont);
							boundariesPanel.updateBoundariesList();
							addCont.dispose();
						}
						catch (ValidationException validationException) {
							//The user didn't fill in all necessary data, show him a dialog with the remaining errors.
							addCont.showInfoDialog(validationException.getMessage());
						}
						}
					}
				);
				addCont.getCancelButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							addCont.dispose();
						}
					}
				);
				addCont.setVisible(true);
			}
			
			// Runs after whichever sequential branch ran has returned from setVisible, and also
			// when no dialog was opened.
			boundariesPanel.updateInformationAxisPanel();
		}
		
		//the user wants to add a Bayesian boundary
		if(event.getActionCommand().equalsIgnoreCase("Bayesian add")){
			// The same two-level trial check as for alpha-spending boundaries; either empty case
			// shows a message and stops before a dialog is built.
			if(mAnalysis.getTrialArray().length == 0){
				if(mAnalysis.getFullTrialArray().length != 0){
					//the user has trials defined, but al are set to ignore. Bayesian boundaries need 
					//defined trials, so prohibit this.
					JOptionPane.showMessageDialog(boundariesPanel,
							"Non-ignored trials needed prior to adding Bayesian Boundaries",
							"All Trials Ignored", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				else{
					JOptionPane.showMessageDialog(boundariesPanel,
							"Define Trials prior to adding Bayesian Boundaries",
							"No Trials Defined", JOptionPane.INFORMATION_MESSAGE);							
					return;
				}
			}
			// BayesianBoundaryPanel is used as a dialog here: it has Add and Cancel buttons and is
			// validated like the other dialogs.
			final BayesianBoundaryPanel addBay = new BayesianBoundaryPanel(parent, mAnalysis);
			addBay.getAddButton().addActionListener(
				new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
					try {
						BayesianBoundary bay = (BayesianBoundary) Validator.validateBoundary(addBay, mAnalysis);
						// Bayesian boundaries get the non-ignored trials too, before they are
						// stored.
						bay.setTrials(mAnalysis.getTrialArray());
						try{
							mAnalysis.addBoundary(bay);
						}
						catch(ElementAlreadyExistsException eaeExc){
							JOptionPane.showMessageDialog(boundariesPanel, "Boundary " + bay.getIdentifier() + " already exists",
									"Cannot add Bayesian Boundary", JOptionPane.INFORMATION_MESSAGE);
							return;
						}
						// Notifies the outer listener only after the model has accepted the
						// boundary.
						aListener.actionPerformed(new ActionEvent(bay, ActionEvent.ACTION_FIRST, "BAYESIAN BOUNDARY ADDED"));
						boundariesPanel.updateBoundariesList();
						boundariesPanel.setSelectedBoundary(bay);
						addBay.dispose();
					}
					catch (ValidationException validationException) {
						//The user didn't fill in all necessary data, show him a dialog with the remaining errors.
						addBay.showInfoDialog(validationException.getMessage());
					}
					}
				}
			);
			addBay.getCancelButton().addActionListener(
				new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						addBay.dispose();
					}
				}
			);
			addBay.setVisible(true);
		}
		
		//the user wants to add a triangular boundary
		if (event.getActionCommand().equalsIgnoreCase("BoundariesPanel.BoundariesListPanel.Triangular")) {
			// Only the case of no non-ignored trials is handled in this class: it shows a message
			// and returns.
			if(mAnalysis.getTrialArray().length == 0){
				JOptionPane.showMessageDialog(boundariesPanel, "Cannot add Triangular Boundary\n" +
						"without Trials defined", "No Trials Defined", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
			
		//the user wants to add a law of iterated logarithm boundary
		if (event.getActionCommand().equalsIgnoreCase("LIL add")) {
			// Same check order as the other adds: no non-ignored trials but some trials defined
			// means all are ignored, otherwise none exist.
			if(mAnalysis.getTrialArray().length == 0){
				if(mAnalysis.getFullTrialArray().length != 0){
					//the user has trials defined, but al are set to ignore. LIL boundaries need 
					//defined trials, so prohibit this.
					JOptionPane.showMessageDialog(boundariesPanel,
							"Non-ignored trials needed prior to adding Law of Iterated Logarithm Boundaries",
							"All Trials Ignored", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				else{
					JOptionPane.showMessageDialog(boundariesPanel,
							"Define Trials prior to adding Law of Iterated Logarithm Boundaries",
							"No Trials Defined", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
			// Unlike the sequential and Bayesian dialogs, this one is built without the model, and
			// no trials are attached to the boundary before it is stored.
			final LILBoundaryDialog addLIL = new LILBoundaryDialog(parent);
			addLIL.getAddButton().addActionListener(
				new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
					try {		
						// Throws ValidationException on bad input, which keeps the dialog open
						// through the catch below.
						LILBoundary lil = (LILBoundary)Validator.validateBoundary(addLIL, mAnalysis);
						try{
							mAnalysis.addBoundary(lil);
						}
						catch(ElementAlreadyExistsException eaeExc){
							JOptionPane.showMessageDialog(boundariesPanel, "Boundary " + lil.getIdentifier() + " already exists",
									"Cannot add Law of Iterated Logarithm Boundary", JOptionPane.INFORMATION_MESSAGE);
							return;
						}
						aListener.actionPerformed(new ActionEvent(lil, ActionEvent.ACTION_FIRST, "LIL BOUNDARY ADDED"));
						boundariesPanel.updateBoundariesList();
						boundariesPanel.setSelectedBoundary(lil);
						addLIL.dispose();
					}
					catch (ValidationException validationException) {
						//The user didn't fill in all necessary data, show him a dialog with the remaining errors.
						addLIL.showInfoDialog(validationException.getMessage());
					}
					}
				}
			);
			addLIL.getCancelButton().addActionListener(
				new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						addLIL.dispose();
					}
				}
			);
			addLIL.setVisible(true);
		}
		
		
		//the user wants to edit a boundary
		if (event.getActionCommand().equalsIgnoreCase("Boundary Edit")) {
		
			// Editing works on whichever boundary the panel currently has selected.
			Boundary bi = boundariesPanel.getSelectedBoundary();
		
			// With no selection the method returns at once, so the axis update at the end of this
			// block is skipped too.
			if(bi == null)
				 return;		//no boundary selected
		
			//Handle a LIL boundary here
			if(bi instanceof LILBoundary){
				// The edit path never replaces the stored object: a validated copy is built from
				// the dialog, and only its identifier, boundary type, type 1 error and penalty are
				// copied onto this instance.
				final LILBoundary originalBoundary = (LILBoundary)bi;
				final LILBoundaryDialog dialog = new LILBoundaryDialog(originalBoundary, parent);
				dialog.getAddButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
						try {
							//put the values of the boundaryDialog's object into the bi object.
							LILBoundary changedBoundary = (LILBoundary)Validator.validateBoundary(dialog, mAnalysis);
							// No addBoundary call happens on edit, so the duplicate-identifier
							// check of the add path does not run for a renamed boundary.
							originalBoundary.setIdentifier(changedBoundary.getIdentifier());
							originalBoundary.setBoundaryType(changedBoundary.getBoundaryType());
							originalBoundary.setType1error(changedBoundary.getType1error());
							originalBoundary.setPenalty(changedBoundary.getPenalty());
							
							boundariesPanel.updateBoundariesList();
							boundariesPanel.setSelectedBoundary(originalBoundary);
							
							dialog.dispose();
							// The dialog is disposed before the outer listener is notified, the
							// reverse of the add path.
							aListener.actionPerformed(new ActionEvent(originalBoundary, ActionEvent.ACTION_FIRST, "LIL BOUNDARY EDITED"));
						}
						catch (ValidationException validationException) {
							//The user didn't fill in all necessary data, show him a dialog with the remaining errors.
							dialog.showInfoDialog(validationException.getMessage());
						}
						}
					}
				);
				// On cancel
				dialog.getCancelButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							dialog.dispose();
						}
					}
				);
				dialog.setVisible(true);
				// Returning here skips the other instanceof checks and the axis update at the end
				// of the edit block.
				return;
			}
			
			//Handle a traditional boundary here
			if(bi instanceof ConventionalBoundary){
				final ConventionalBoundary tra = (ConventionalBoundary)bi;
				// Passing the existing boundary fills the dialog with its current values.
				final ConventionalBoundaryDialog atd = new ConventionalBoundaryDialog(tra, parent);
				atd.getAddButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
						try {
							// Only identifier, type 1 error and boundary type are taken from the
							// validated copy; other fields of the stored boundary keep their
							// values.
							ConventionalBoundary tra2 = (ConventionalBoundary) Validator.validateBoundary(atd, mAnalysis);
							tra.setIdentifier(tra2.getIdentifier());
							tra.setType1error(tra2.getType1error());
							tra.setBoundaryType(tra2.getBoundaryType());
							
							boundariesPanel.updateBoundariesList();
							// bi and tra are the same object, so this selects the edited boundary.
							boundariesPanel.setSelectedBoundary(bi);
							atd.dispose();
							aListener.actionPerformed(new ActionEvent(tra, ActionEvent.ACTION_FIRST, "TRADITIONAL BOUNDARY EDITED"));
						}
						catch (ValidationException validationException) {
							//The user didn't fill in all necessary data, show him a dialog with the remaining errors.
							atd.showInfoDialog(validationException.getMessage());
						}
						}
					}
				);
				// On cancel
				atd.getCancelButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							atd.dispose();
						}
					}
				);
				atd.setVisible(true);
			}
			
			//handle a dichotomous alpha-spending boundary here
			if(bi instanceof SequentialBoundaryDich){
				final SequentialBoundaryDich originalBoundary = (SequentialBoundaryDich)bi;
				
				// Information size of the boundary before editing, kept to decide after Add
				// whether a further "ABC" event is needed.
				double originalOIS = BoundaryCalculations.getInformationSize(originalBoundary, mAnalysis);
				
				final DichotomousAlphaSpendingBoundaryDialog dialog = new DichotomousAlphaSpendingBoundaryDialog(originalBoundary, parent, mAnalysis);
				dialog.getAddButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
						try {
							// The validated copy only carries the values; every field shown below
							// is copied onto the instance the model already holds.
							SequentialBoundaryDich changedBoundary = (SequentialBoundaryDich)Validator.validateBoundary(dialog, mAnalysis);
							originalBoundary.setIdentifier(changedBoundary.getIdentifier());
							originalBoundary.setBoundaryType(changedBoundary.getBoundaryType());
							originalBoundary.setType1error(changedBoundary.getType1error());
							originalBoundary.setType2error(changedBoundary.getType2Error());
							originalBoundary.setInterventionEffectType(changedBoundary.getInterventionEffectType());
							originalBoundary.setInterventionEffect(changedBoundary.getInterventionEffect());
							originalBoundary.setRelativeRiskReduction(changedBoundary.getRelativeRiskReduction());
							originalBoundary.setControlEffect(changedBoundary.getControlEffect());
							originalBoundary.setInformationAxisScaling(changedBoundary.getInformationAxisScaling());
							originalBoundary.setHeterogeneityCorrection(changedBoundary.getHeterogeneityCorrection());
							originalBoundary.setHeterogeneityCorrectionValue(changedBoundary.getHeterogeneityCorrectionValue());
							originalBoundary.setAlphaSpendingFunction(changedBoundary.getAlphaSpendingFunction());
							// The size type and the manual information size are set together in
							// one call.
							originalBoundary.setInformationSizeType(changedBoundary.getInformationSizeType(), changedBoundary.getManualOIS());
							originalBoundary.setBetaSpendingFunction(changedBoundary.getBetaSpendingFunction());
							
							// Recomputed from the updated boundary; compared with the value taken
							// before the dialog opened.
							double newOIS = BoundaryCalculations.getInformationSize(originalBoundary, mAnalysis);
							
							boundariesPanel.updateBoundariesList();
							boundariesPanel.setSelectedBoundary(originalBoundary);
							
							dialog.dispose();
							// The edit notice is always sent; the "ABC" event below is sent as
							// well only when the size changed.
							aListener.actionPerformed(new ActionEvent(originalBoundary, ActionEvent.ACTION_FIRST, "SEQUENTIAL BOUNDARY EDITED"));
							
							// Exact double comparison. For example, a manual size changed from
							// 1000 to 1200 gives different values, and both events are sent; an
							// edit that only renames the boundary gives equal values and no "ABC".
							if(originalOIS != newOIS){
								aListener.actionPerformed(new ActionEvent(originalBoundary,ActionEvent.ACTION_FIRST,"ABC"));
							}
						}
						catch (ValidationException validationException) {
							//The user didn't fill in all necessary data, show him a dialog with the remaining errors.
							dialog.showInfoDialog(validationException.getMessage());
						}
						}
					}
				);
				// On cancel
				dialog.getCancelButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							dialog.dispose();
						}
					}
				);
				dialog.setVisible(true);
			}
			//handle a continuous alpha-spending boundary here
			if(bi instanceof SequentialBoundaryCont){
				// Continuous counterpart of the dichotomous edit, with mean and variance in place
				// of intervention and control effects.
				final SequentialBoundaryCont originalBoundary = (SequentialBoundaryCont)bi;
				
				// Taken before the dialog is built, so it reflects the stored values.
				double originalOIS = BoundaryCalculations.getInformationSize(originalBoundary, mAnalysis);
				
				final ContinuousSequentialBoundaryDialog dialog = new ContinuousSequentialBoundaryDialog(originalBoundary, parent, mAnalysis);
				dialog.getAddButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
						try {
							SequentialBoundaryCont changedBoundary = (SequentialBoundaryCont)Validator.validateBoundary(dialog, mAnalysis);
							originalBoundary.setIdentifier(changedBoundary.getIdentifier());
							originalBoundary.setBoundaryType(changedBoundary.getBoundaryType());
							originalBoundary.setType1error(changedBoundary.getType1error());
							originalBoundary.setType2error(changedBoundary.getType2Error());
							originalBoundary.setMeanType(changedBoundary.getMeanType());
							originalBoundary.setMean(changedBoundary.getMean());
							originalBoundary.setVarianceType(changedBoundary.getVarianceType());
							originalBoundary.setVariance(changedBoundary.getVariance());
							originalBoundary.setInformationAxisScaling(changedBoundary.getInformationAxisScaling());
							originalBoundary.setHeterogeneityCorrection(changedBoundary.getHeterogeneityCorrection());
							originalBoundary.setHeterogeneityCorrectionValue(changedBoundary.getHeterogeneityCorrectionValue());
							originalBoundary.setAlphaSpendingFunction(changedBoundary.getAlphaSpendingFunction());
							
							// As in the dichotomous branch, the size type and the manual size go
							// in one call.
							originalBoundary.setInformationSizeType(changedBoundary.getInformationSizeType(), changedBoundary.getManualOIS());

							originalBoundary.setBetaSpendingFunction(changedBoundary.getBetaSpendingFunction());
							
							double newOIS = BoundaryCalculations.getInformationSize(originalBoundary, mAnalysis);
							
							boundariesPanel.updateBoundariesList();
							boundariesPanel.setSelectedBoundary(originalBoundary);
							
							dialog.dispose();
							aListener.actionPerformed(new ActionEvent(originalBoundary, ActionEvent.ACTION_FIRST, "SEQUENTIAL BOUNDARY EDITED"));
							
							// Triggers the extra "ABC" event only when the recomputed information
							// size differs from the one taken before editing.
							if(originalOIS != newOIS){
								aListener.actionPerformed(new ActionEvent(originalBoundary,ActionEvent.ACTION_FIRST,"ABC"));
							}
						}
						catch (ValidationException validationException) {
							//The user didn't fill in all necessary data, show him a dialog with the remaining errors.
							dialog.showInfoDialog(validationException.getMessage());
						}
						}
					}
				);
				// On cancel, restore the mean and variance types of the original boundary
				dialog.getCancelButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							// Writes the dialog's originalMeanType and originalVarianceType fields
							// back onto the stored boundary; the other edit branches change
							// nothing on cancel.
							originalBoundary.setMeanType(dialog.originalMeanType);
							originalBoundary.setVarianceType(dialog.originalVarianceType);

							dialog.dispose();
						}
					}
				);
				
				dialog.setVisible(true);
			}
			
			//handle a Bayesian boundary here
			if(bi instanceof BayesianBoundary){
				final BayesianBoundary originalBoundary = (BayesianBoundary)bi;
				
				// Built with the existing boundary so the dialog shows its values.
				final BayesianBoundaryPanel dialog = new BayesianBoundaryPanel(originalBoundary, parent, mAnalysis);
				dialog.getAddButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
						try {
							// All nine fields copied below come from this validated copy; the
							// stored boundary object stays the same.
							BayesianBoundary changedBoundary = (BayesianBoundary) Validator.validateBoundary(dialog, mAnalysis);
							originalBoundary.setIdentifier(changedBoundary.getIdentifier());
							originalBoundary.setBoundaryType(changedBoundary.getBoundaryType());
							originalBoundary.setType1error(changedBoundary.getType1error());
							originalBoundary.setRelevantRelativeRiskReduction(changedBoundary.getRelevantRelativeRiskReduction());
							// The setter name is setPrecison while the getter is getPrecision.
							originalBoundary.setPrecison(changedBoundary.getPrecision());
							originalBoundary.setWithinStudyVarianceType(changedBoundary.getWithinStudyVarianceType());
							originalBoundary.setWithinStudyVariance(changedBoundary.getWithinStudyVariance());
							originalBoundary.setBetweenStudyVarianceType(changedBoundary.getBetweenStudyVarianceType());
							originalBoundary.setBetweenStudyVariance(changedBoundary.getBetweenStudyVariance());
						
							boundariesPanel.updateBoundariesList();
							boundariesPanel.setSelectedBoundary(originalBoundary);
							
							dialog.dispose();
							aListener.actionPerformed(new ActionEvent(originalBoundary, ActionEvent.ACTION_FIRST, "BAYESIAN BOUNDARY EDITED"));
						}
						catch (ValidationException validationException) {
							//The user didn't fill in all necessary data, show him a dialog with the remaining errors.
							dialog.showInfoDialog(validationException.getMessage());
						}
						}
					}
				);
				// On cancel
				dialog.getCancelButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							dialog.dispose();
						}
					}
				);
				dialog.setVisible(true);	
			}
			// Runs after the conventional, sequential or Bayesian branch, whichever matched.
			boundariesPanel.updateInformationAxisPanel();
		}
		
		//the user wants to delete a boundary
		if (event.getActionCommand().equalsIgnoreCase("Boundary Delete")) {
			//First @ all, ask the user if he is SURE he wants to remove the selected boundary.
			Boundary bi = boundariesPanel.getSelectedBoundary();
			// With nothing selected there is nothing to delete, and no event is sent.
			if(bi == null )
				return;
			
			// The identifier is added on a new line so the user sees which boundary would be
			// removed.
			int response = JOptionPane.showConfirmDialog(boundariesPanel, 
					"Are you sure you want to delete these Boundary settings?" + '\n' + bi.getIdentifier(), 
					"Confirm deletion", JOptionPane.YES_NO_OPTION);			

			// On No or on closing the dialog, nothing is removed, but the axis update and the
			// "ABC" event below still run.
			if (response == JOptionPane.YES_OPTION) {
				// Remove, refresh, then notify: the list is refreshed from the model, so the
				// removal must come first.
				mAnalysis.removeBoundary(bi);
				boundariesPanel.updateBoundariesList();
				aListener.actionPerformed(new ActionEvent(bi, ActionEvent.ACTION_FIRST, "UPDATE BOUNDARY TABLE"));
			}
			boundariesPanel.updateInformationAxisPanel();
			// Sent with the selected boundary as the source whether or not it was removed.
			aListener.actionPerformed(new ActionEvent(bi,ActionEvent.ACTION_FIRST,"ABC"));
		}

		//the user selected a boundary
		if(event.getActionCommand().equalsIgnoreCase("BoundariesPanel.BoundariesTablePanel.valueChanged")) {
			// Re-applies the panel's own selection so its detail view follows the row the user
			// just picked.
			boundariesPanel.setSelectedBoundary(boundariesPanel.getSelectedBoundary());
			
		}

		//pass the boundaries on to be calculated
		if(event.getActionCommand().equalsIgnoreCase("Boundaries Calculate")){
			// Only boundaries of the alpha-spending sort are collected; the list itself is the
			// source of the event.
			ArrayList<Boundary> al = mAnalysis.getBoundariesBySort(Boundary.BOUNDARY_SORT_ALPHA_SPENDING);
				aListener.actionPerformed(new ActionEvent(al, ActionEvent.ACTION_FIRST, "BOUNDARIES CALCULATE"));
			}
			
		//the user wants to add the selected boundary to templates
		if(event.getActionCommand().equalsIgnoreCase("BoundariesTemplateAddPanel.add")) {
			Boundary bi = boundariesPanel.getSelectedBoundary();
			// With no selection the command does nothing.
			if (bi != null) {
				try {
					// Stores the boundary as a template; a duplicate and an I/O failure each show
					// their own message, so one failure never shows both.
					NewIO.addBoundaryTemplate(bi);
					JOptionPane.showMessageDialog(boundariesPanel, "Boundary " + bi.getIdentifier() + " added to Templates",
							"Template added", JOptionPane.INFORMATION_MESSAGE);
				} catch (ElementAlreadyExistsException eaeExc) {
					JOptionPane.showMessageDialog(boundariesPanel, "Boundary " + bi.getIdentifier() + " already exists",
							"Cannot add to templates", JOptionPane.INFORMATION_MESSAGE);
				} catch (IOOperationsException iooExc) {
					iooExc.printStackTrace();
					// The I/O error message is owned by the parent frame, unlike the other
					// messages here, which are owned by the panel.
					JOptionPane.showMessageDialog(parent,  iooExc.getMessage());
				}
			}
		}
		
		//open the dialog to select a Template
		if(event.getActionCommand().equalsIgnoreCase("BoundariesTemplateAddPanel.show_dialog")) {
			// The template dialog gets this object as its listener, so events it raises come back
			// into actionPerformed.
			TemplateDialog bTD = new TemplateDialog(parent, this, mAnalysis);
			bTD.setVisible(true);
			//a new boundary might have been added!
			aListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "UPDATE BOUNDARY TABLE"));
			boundariesPanel.updateInformationAxisPanel();
		}
		
		//User has changed the type of timescale.
		//Boundaries on a different information axis get disabled.
		if(event.getActionCommand().startsWith("SelectInformationAxisPanel")){
			// Keeps the text after the first dot. For example, "SelectInformationAxisPanel.Event
			// size" gives "Event size"; a command with no dot has indexOf -1, so the whole command
			// is kept.
			String suffix = event.getActionCommand().substring(event.getActionCommand().indexOf(".") + 1);
			
			// -1 stays when the suffix matches none of the three names; every boundary whose
			// scaling differs from the selected value is then disabled.
			int selectedInformationAxis = -1;
			if(suffix.equalsIgnoreCase("Sample size")){
				selectedInformationAxis = AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_SAMPLE_SIZE;
			}
			if(suffix.equalsIgnoreCase("Event size")){
				selectedInformationAxis = AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_EVENT_SIZE;
			}
			if(suffix.equalsIgnoreCase("Statistical information")){
				selectedInformationAxis = AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_STATISTICAL_INFORMATION;
			}
			
			for(Boundary b0: mAnalysis.getBoundariesBySort(Boundary.BOUNDARY_SORT_ALPHA_SPENDING)){
				// The cast relies on every boundary of the alpha-spending sort being an
				// AlphaSpendingBoundary; any other type would throw ClassCastException.
				AlphaSpendingBoundary sb = (AlphaSpendingBoundary)b0;
				int infAxis = sb.getInformationAxisScaling();
				
				// Sets the flag both ways, so boundaries on the chosen axis are enabled again and
				// all others are disabled.
				sb.setDisabled(infAxis != selectedInformationAxis);
			}
			
			// The list is redrawn once, after all flags are set.
			boundariesPanel.updateBoundariesList();
			return;
		}
	}
}
