/*
 * Turns raw text and selections read from the program's Swing dialogs and panels into domain
 * objects, or rejects them. Each static method reads all the fields it checks and appends one line
 * per problem to a buffer rather than stopping at the first. Only when no problem was found does
 * it build a MetaAnalysis, a trial or a boundary; otherwise it throws a ValidationException
 * carrying all the collected lines, so the user sees every error at once. The boundary method
 * picks its checks from the runtime type of the dialog it is given, and its sequential case
 * relaxes some checks when its forEstimatedOIS flag is set. No state is kept between calls.
 */
package misc;

import data.AlphaSpendingBoundary;
import data.BayesianBoundary;
import data.Boundary;
import data.ContinuousTrial;
import data.ConventionalBoundary;
import data.DichotomousTrial;
import data.LILBoundary;
import data.MetaAnalysis;
import data.SequentialBoundaryCont;
import data.SequentialBoundaryDich;
import data.TrialInterface;
import data.betaSpendingFunctions.BetaSpendingFunctionInterface;
import data.betaSpendingFunctions.ParameterBetaSpendingFunctionInterface;

import exception.ValidationException;

import javax.swing.JDialog;

import panels.boundaries.BayesianBoundaryPanel;
import panels.boundaries.ContinuousSequentialBoundaryDialog;
import panels.boundaries.ConventionalBoundaryDialog;
import panels.boundaries.DichotomousAlphaSpendingBoundaryDialog;
import panels.boundaries.LILBoundaryDialog;
import panels.boundaries.SequentialBoundaryDialogInterface;
import panels.metaanalysis.ConfidenceIntervalsPanel;
import panels.metaanalysis.NewMetaAnalysisDialog;
import panels.trials.ContinuousPanel;
import panels.trials.DichotomousPanel;

/**
 * Validation class for the user input.
 *
 * @see exception.ValidationException
 */
public class Validator
{
    /**
     * All methods are static and keep no fields, so an instance carries no state.
     */
    public Validator()
    {
    }

    /**
     * Validates a new meta-analysis entry defined in a {@link  NewMetaAnalysisDialog}.
     * @param analysisDialog In a successful validation, constructs the MetaAnalysis object from this panel.
     * @return returns a <code>MetaAnalysis</code> object generated from this dialog if no exception is thrown
     * @exception ValidationException Exception is thrown with a message if parameters are not valid.
     * @see ValidationException
     * @see MetaAnalysis
     * @see NewMetaAnalysisDialog
     */
    public static MetaAnalysis validateMetaAnalysis(NewMetaAnalysisDialog analysisDialog)
        throws ValidationException
    {
        // Set to false by any failed check. The StringBuffer collects one newline-terminated
        // message per problem, and its whole text becomes the exception message.
        boolean correct = true;
        String mAnalysisName;
        StringBuffer buff = new StringBuffer();

        String metaAnalysisComment = analysisDialog.getMetaAnalysisComment();

        // The name is not trimmed, so a name of only spaces passes this check. Only the exact
        // empty string is rejected.
        if((mAnalysisName = analysisDialog.getMetaAnalysisName()).equalsIgnoreCase("")){
            correct = false;
            buff.append("Identifier is mandatory\n");
        }

        String mAnalysisGroup1;
        // An empty group 1 is reported here, but the sameness test below still runs against it.
        // That test cannot match a non-empty group 2, so an empty group 1 produces just one
        // message.
        if((mAnalysisGroup1 = analysisDialog.getMetaAnalysisGroup1()).length() == 0){
            correct = false;
            buff.append("Group label 1 is mandatory\n");
        }

        String mAnalysisGroup2;
        if((mAnalysisGroup2 = analysisDialog.getMetaAnalysisGroup2()).length() == 0){
            correct = false;
            buff.append("Group label 2 is mandatory\n");
        }else{
            // The comparison ignores case, so labels such as "Drug" and "drug" count as the same
            // and are rejected. The test is skipped when group 2 is empty, because that case has
            // already been reported.
            if(mAnalysisGroup1.equalsIgnoreCase(mAnalysisGroup2)){
                correct = false;
                buff.append("Group labels cannot be the same\n");
            }
        }

        // Passed through to the MetaAnalysis unchecked.
        int outcomeType = analysisDialog.getOutcomeType();
        // 1 = dichotomous trials, 2 = continuous trials
        int trialsType = MetaAnalysis.TRIAL_TYPE_DICHOTOMOUS;
        // Any data type other than "CONTINUOUS" (in any letter case) falls back to dichotomous
        // trials with the odds ratio as effect measure. Only the continuous case switches both the
        // trial type and the measure, to mean difference.
        TrialInterface.EffectMeasure effectMeasure = TrialInterface.EffectMeasure.OddsRatio;
        if(analysisDialog.getDataType().equalsIgnoreCase("CONTINUOUS")){
            trialsType = MetaAnalysis.TRIAL_TYPE_CONTINUOUS;
            effectMeasure = TrialInterface.EffectMeasure.MeanDifference;
        }

        // Every check has run before this point, so the exception lists all problems found, not
        // just the first one.
        if(!correct){
            throw new ValidationException(buff.toString());
        }
        // A new meta-analysis always starts with the fixed effect model and the CI_950 interval.
        // Only the name, labels, outcome type, trial type, effect measure and comment come from
        // the dialog.
        return new MetaAnalysis(mAnalysisName,
                                mAnalysisGroup1,
                                mAnalysisGroup2,
                                outcomeType,
                                trialsType,
                                MetaAnalysis.EffectModel.Fixed,
                                effectMeasure,
                                ConfidenceIntervalsPanel.ConfidenceInterval.CI_950,
                                null,
                                metaAnalysisComment
                                );
    }


    /**
     * Validates a new trial entry defined in a {@link  panels.trials.TrialsPanelInterface}.
     * @param trial In a successful validation, constructs the <code>Trial</code> object from this class.
     * @return returns a <code>Trial</code> object generated from this dialog if no exception is thrown
     * @exception ValidationException Exception is thrown with a message if parameters are not valid.
     * @see ValidationException
     * @see TrialInterface
     */
    public static TrialInterface validateTrial(panels.trials.TrialsPanelInterface trial)
        throws ValidationException
    {
        // The year defaults to 0 and the study to an empty string when parsing fails. They are
        // only used if no message was collected, so these defaults never reach a trial.
        int year = 0;
        String study = new String();
        StringBuffer buff = new StringBuffer();
        try {
            // The study is checked before the year is parsed, so an empty study and a bad year
            // both get reported. A parse failure skips nothing after it inside this block.
            study = trial.getStudy().trim();
            if(study.length() == 0){
                buff.append("Study is mandatory\n");
            }
            // The year text is trimmed first, so " 2004 " parses to 2004. Text with a fraction or
            // letters, such as "2004a", lands in the catch below.
            year = Integer.parseInt(trial.getYear().trim());
        }
        catch(NumberFormatException e) {
            buff.append("Year has to be an integer\n");
        }
        // Any panel that is not a DichotomousPanel is treated as a ContinuousPanel in the else
        // branch.
        if(trial instanceof DichotomousPanel){
            DichotomousPanel dichotomousPanel = (DichotomousPanel)trial;
			double interventionEvent = 0;
			double interventionTotal = 0;
			double controlEvent = 0;
			double controlTotal = 0;
			try {

				// The four values are parsed in order. If one fails, the catch skips every later
				// parse and all the range checks, so only the single "must be numbers" message is
				// added.
				interventionEvent = Double.parseDouble(dichotomousPanel.getInterventionEvent());
		        interventionTotal = Double.parseDouble(dichotomousPanel.getInterventionTotal());
	            controlEvent = Double.parseDouble(dichotomousPanel.getControlEvent());
		        controlTotal = Double.parseDouble(dichotomousPanel.getControlTotal());

				if(interventionEvent < 0){
		            buff.append("Intervention Event cannot be negative\n");
		        }
				if(interventionTotal < 0){
		            buff.append("Intervention Total cannot be negative\n");
		        }
				// The comparison runs only when both values are non-negative, so a negative value
				// yields only its own message. For example, event 12 with total 10 gives
				// "outnumbered", while event 5 with total -3 gives only the negative-total
				// message. Values with fractions are accepted on this side.
				if(interventionEvent >= 0 && interventionTotal >= 0){
                    if(interventionEvent > interventionTotal){
                        buff.append("Intervention Total outnumbered by Intervention Event\n");
                    }
                }
                
				if(controlEvent < 0){
		            buff.append("Control Event cannot be negative\n");
		        }
				if(controlTotal < 0){
		            buff.append("Control Total cannot be negative\n");
		        }
				// Same guard as for the intervention arm: events may equal the total (e.g. 10 of
				// 10) but not exceed it.
				if(controlEvent >= 0 && controlTotal >= 0){
                    if(controlEvent > controlTotal){
                        buff.append("Control Total outnumbered by Control Event\n");
                    }
                }

			}
			catch(NumberFormatException e) {
			    buff.append("Intervention and Control values must be numbers\n");
			}

			// The buffer also holds any study or year message from above, so those block the trial
			// too. The message is trimmed on the way out to drop the last newline.
			if(buff.length() == 0){
		        return new DichotomousTrial(year, study, interventionEvent, interventionTotal,
		                                     controlEvent, controlTotal, dichotomousPanel.isLowBiasRisk(), dichotomousPanel.getComment()
		                                     );
		        }else{
		            throw new ValidationException(buff.toString().trim());
		        }

        }else{
            ContinuousPanel continuousPanel = (ContinuousPanel)trial;
			double interventionGroupSize = 0;
			double interventionMeanResponse = 0;
			double interventionStandardDeviation = 0;
			double controlGroupSize = 0;
			double controlMeanResponse = 0;
			double controlStandardDeviation = 0;
			try {
				// Mean responses are only parsed, never range-checked, so negative or zero means
				// are accepted.
				interventionGroupSize = Double.parseDouble(continuousPanel.getInterventionGroupSize());
				interventionMeanResponse = Double.parseDouble(continuousPanel.getInterventionMeanResponse());
				interventionStandardDeviation = Double.parseDouble(continuousPanel.getInterventionStandardDeviation());
				controlGroupSize = Double.parseDouble(continuousPanel.getControlGroupSize());
				controlMeanResponse = Double.parseDouble(continuousPanel.getControlMeanResponse());
				controlStandardDeviation = Double.parseDouble(continuousPanel.getControlStandardDeviation());

				// Group size needs two separate checks. 1.5 fails both the minimum and the integer
				// test and so adds two messages; 2.5 fails only the integer test, where the cast
				// to int truncates it to 2 and the comparison differs.
				if(interventionGroupSize < 2) {
		            buff.append("Intervention Group Size must be 2 or above\n");
		        }
		        if(interventionGroupSize != (int)(interventionGroupSize)){
		            buff.append("Intervention Group Size must be an integer\n");
		        }
		        // Standard deviations must be strictly positive, so 0 is rejected.
		        if(interventionStandardDeviation <= 0){
		            buff.append("Intervention Standard Deviation must be above zero\n");
		        }
		        if(controlGroupSize < 2) {
		            buff.append("Control Group Size must be 2 or above\n");
		        }
		        if(controlGroupSize != (int)(controlGroupSize)){
		            buff.append("Control Group Size must be an integer\n");
		        }
		        if(controlStandardDeviation <= 0){
		            buff.append("Control Standard Deviation must be above zero\n");
		        }
		    }
		    catch(NumberFormatException e) {
		        buff.append("Intervention and Control values must be numbers\n");
		    }
			// The sizes are stored as doubles even though they must hold whole numbers.
			if(buff.length() == 0){
		        return new ContinuousTrial(year, study,
		                interventionGroupSize,
		                interventionMeanResponse,
		                interventionStandardDeviation,
		                controlGroupSize,
		                controlMeanResponse,
		                controlStandardDeviation,
		                continuousPanel.isLowBiasRisk(),
						continuousPanel.getComment());
		    }else{
		        throw new ValidationException(buff.toString().trim());
		    }
		}
    }

    /**
     * Validates a new {@link Boundary} entry defined in a boundary dialog.
     * @param bDialog In a successful validation, constructs the <code>Boundary</code> object from this dialog.
     * @return returns a <code>Boundary</code> object generated from this dialog if no exception is thrown
     * @exception ValidationException Exception is thrown with a message if parameters are not valid.
     * @see ValidationException
     * @see AlphaSpendingBoundary
     * @see SequentialBoundaryDialogInterface
     */
    public static Boundary validateBoundary(JDialog bDialog, MetaAnalysis mAnalysis)
        throws ValidationException
    {
        // Delegates to the three-argument form with forEstimatedOIS false, so every check applies.
        return validateBoundary(bDialog, mAnalysis, false);
    }

    /**
     * Dispatches on the dialog's runtime type: sequential (alpha spending), conventional, LIL or
     * Bayesian. Each branch builds its own boundary. A dialog of any other type reaches the final
     * throw.
     */
    public static Boundary validateBoundary(JDialog bDialog, MetaAnalysis mAnalysis, boolean forEstimatedOIS)
        throws ValidationException
    {
        if(bDialog instanceof SequentialBoundaryDialogInterface){
            SequentialBoundaryDialogInterface seqInterface = (SequentialBoundaryDialogInterface)bDialog;
            AlphaSpendingBoundary sq;
            boolean correct = true;
            StringBuffer buff = new StringBuffer();
            String id = null;
            // -1 marks "nothing selected" for the selection getters below; a value still at -1
            // after its getter means the selection is missing.
            int bt = -1;
            double t1e = 0;
            int iax = -1;
            int asf = AlphaSpendingBoundary.ALPHA_SPENDING_FUNCTION_O_BRIEN_FLEMING;
            BetaSpendingFunctionInterface bas = null;
            int isType = -1;
            // Default information size, handed to setInformationSizeType when the type is not user
            // defined and so no value is parsed.
            double isVal = 2;
            double pow = 0, ie = 0, ce = 0, rrr = 0, mean = 0, vari = 0, hecVal = 0;
            int iet = -1, met = -1, vat = -1, hec = -1;

            if((id = seqInterface.getIdentifier().trim()).equals("")){
                buff.append("Identifier field: Mandatory entry\n");
                correct = false;
            }

            if((bt = seqInterface.getBoundaryType()) == -1){
                buff.append("Boundary Type: Mandatory selection\n");
                correct = false;
            }
            // With forEstimatedOIS set, any identifier and boundary-type errors found so far are
            // discarded, so those two fields may be left empty. Checks after this point still add
            // to the buffer.
            if(forEstimatedOIS){
                buff.setLength(0);
                correct = true;
            }

            try {

                t1e = Double.parseDouble(seqInterface.getType1error().trim());
                if(t1e <= 0 || t1e >= 100){
                    buff.append("Type 1 Error: Has to be >0 and <100\n");
                    correct = false;
                }
            }
            catch(NumberFormatException nfe) {
                buff.append("Type 1 Error: Only numbers allowed\n");
                correct = false;
            }

            // The getter is called even when forEstimatedOIS is true, because the assignment comes
            // before the &&. Only the error is suppressed, so asf always holds the dialog's value.
            if((asf = seqInterface.getAlphaSpendingFunction()) == -1 && !forEstimatedOIS){
                    buff.append("Alpha Spending Function: Unknown Alpha Spending Function\n");
                correct = false;
            }

            if((iax = seqInterface.getInformationAxis()) == -1 && !forEstimatedOIS){
                buff.append("Information Axis: Mandatory selection\n");
                correct = false;
            }

            // This check is not relaxed by forEstimatedOIS.
            if((isType = seqInterface.getInformationSizeType()) == -1){
                buff.append("Required Information Size Type: Mandatory selection\n");
                correct = false;
            }

            // As with asf, bas is assigned whatever forEstimatedOIS is. Later steps that test bas
            // != null therefore still see the dialog's function; only the parameter checks in this
            // block are skipped.
            if((bas = seqInterface.getBetaSpendingFunction()) != null && !forEstimatedOIS){
                String name;
                double basValue = 0;
                String prefix = "", suffix = "";
                // Only functions that take parameters have per-value inputs to check; other beta
                // spending functions need nothing more here.
                if(bas instanceof ParameterBetaSpendingFunctionInterface){
                    ParameterBetaSpendingFunctionInterface pBas = (ParameterBetaSpendingFunctionInterface)bas;
                    String[] values = seqInterface.getBetaSpendingFunctionValues();
                    name = "";
                    // One text value per parameter index. Each is parsed, tested with testValue
                    // and, if accepted, written into the function with setValue right away. A
                    // valid value is therefore stored even when another field later makes the
                    // whole validation fail.
                    for(int i=0; i<values.length; i++){
                        try{
                            name = pBas.getValueLabel(i);
							// A label wrapped in HTML has its closing tag cut off and re-added
							// after the message text, so the error stays inside the markup. A
							// colon is inserted when the label lacks one, e.g. label "Gamma" with
							// text "x" gives "Gamma: Only numbers allowed".
							if(name.toLowerCase().endsWith("</html>")){
								suffix = "</html>";
								name = name.substring(0, name.length() - suffix.length());
							}

							if(!name.endsWith(":")){
								prefix = ":";
							}

                            basValue = Double.parseDouble(values[i]);
                        }catch(NumberFormatException nfExc){
                            buff.append(name + prefix + " Only numbers allowed" + suffix + "\n");
                            correct = false;
                            // Skips testValue for an unparsable value, so each bad field gives one
                            // message, not two.
                            continue;
                        }
                        if(pBas.testValue(basValue, i) == false){
                            buff.append(name + prefix + " Value not allowed" + suffix + "\n");
                            correct = false;
                        }else{
                            pBas.setValue(basValue, i);
                        }

                    }
                }
            }


            // Power is validated only when the information size type is 603 or a beta spending
            // function is selected, the effect inputs only for type 603. Otherwise they keep their
            // initial values (0 or -1) and are passed to the constructor unchecked.
            if(isType == AlphaSpendingBoundary.INFORMATION_SIZE_ESTIMATE || bas != null){

                try {

                    // Power is a percentage strictly between 0 and 100. At construction it becomes
                    // 100 - pow, so 90 is passed on as 10.
                    pow = Double.parseDouble(seqInterface.getPower().trim());
                    if(pow <= 0 || pow >= 100){
                        buff.append("Power: Has to be >0 and <100\n");
                        correct = false;
                    }
                }
                catch(NumberFormatException nfe) {
                    buff.append("Power: Only numbers allowed\n");
                    correct = false;
                }

                // The dichotomous inputs (effect type, both arm incidences, relative risk
                // reduction) are read only from a DichotomousAlphaSpendingBoundaryDialog. Any
                // other sequential dialog takes the continuous branch below.
                if(isType == AlphaSpendingBoundary.INFORMATION_SIZE_ESTIMATE && seqInterface instanceof DichotomousAlphaSpendingBoundaryDialog){
                    DichotomousAlphaSpendingBoundaryDialog dSeq = (DichotomousAlphaSpendingBoundaryDialog)seqInterface;

                    if((iet = dSeq.getInterventionEffectType()) == -1){
                        buff.append("Intervention Group Effect Type: Mandatory selection\n");
                        correct = false;
                    }

                    try {

                        ie = Double.parseDouble(dSeq.getIncidenceInterventionArm().trim());
                        if(ie <= 0 || ie >= 100){
                            buff.append("Incidence in Intervention arm: Has to be >0 and <100\n");
                            correct = false;
                        }
                    }
                    catch(NumberFormatException nfe) {
                        // When the effect type is based on low-bias trials, the incidence field is
                        // filled from those trials. A parse failure there means none were defined,
                        // so the message says so instead of blaming the user's typing.
                        if(iet == AlphaSpendingBoundary.EFFECT_TYPE_LOW_BIAS_BASED){
                            buff.append("Incidence in Intervention arm: No Low Bias trials defined\n");
                        }else{
                            buff.append("Incidence in Intervention arm: Only numbers allowed\n");
                        }
                        correct = false;
                    }

                    try {

                        ce = Double.parseDouble(dSeq.getIncidenceControlArm().trim());
                        if(ce <= 0 || ce >= 100){
                            buff.append("Incidence in Control arm: Has to be >0 and <100\n");
                            correct = false;
                        }
                    }
                    catch(NumberFormatException nfe) {
                        buff.append("Incidence in Control arm: Only numbers allowed\n");
                        correct = false;
                    }

                    try {

                        rrr = Double.parseDouble(dSeq.getRelativeRiskReduction().trim());
                        // Values of 100 and above are rejected; zero and negative reductions are
                        // accepted.
                        if(rrr >= 100){
                            buff.append("Relative Risk Reduction: Has to be <100\n");
                            correct = false;
                        }
                    }
                    catch(NumberFormatException nfe) {
                        buff.append("Relative Risk Reduction: Only numbers allowed\n");
                        correct = false;
                    }
                }else if(isType == AlphaSpendingBoundary.INFORMATION_SIZE_ESTIMATE){
                    // Every sequential dialog that is not dichotomous is treated here as a
                    // ContinuousSequentialBoundaryDialog.
                    ContinuousSequentialBoundaryDialog cSeq = (ContinuousSequentialBoundaryDialog)seqInterface;

                    if((met = cSeq.getMeanType()) == -1){
                        buff.append("Mean Type: Mandatory selection\n");
                        correct = false;
                    }

                    if((vat = cSeq.getVarianceType()) == -1){
                        buff.append("Variance Effect Type: Mandatory selection\n");
                        correct = false;
                    }

                    try {

                        // The mean is only parsed; any sign or size is accepted.
                        mean = Double.parseDouble(cSeq.getMean().trim());
                    }
                    catch(NumberFormatException nfe) {
                        // As with the incidence, an unparsable mean under a low-bias-based type
                        // means no low-bias trials were defined.
                        if(met == AlphaSpendingBoundary.EFFECT_TYPE_LOW_BIAS_BASED){
                            buff.append("Mean: No Low Bias trials defined\n");
                        }else{
                            buff.append("Mean: Only numbers allowed\n");
                        }
                        correct = false;
                    }

                    try {

                        // Variance must be strictly positive, so 0 is rejected.
                        vari = Double.parseDouble(cSeq.getVariance().trim());
                        if(vari <= 0){
                            buff.append("Variance: Has to be >0\n");
                            correct = false;
                        }
                    }
                    catch(NumberFormatException nfe) {
                        if(vat == AlphaSpendingBoundary.EFFECT_TYPE_LOW_BIAS_BASED){
                            buff.append("Variance: No Low Bias trials defined\n");
                        }else{
                            buff.append("Variance: Only numbers allowed\n");
                        }
                        correct = false;
                    }
                }


                // The heterogeneity correction is needed only for an estimated information size on
                // an axis other than statistical-information scaling. In all other cases hec stays
                // -1 and hecVal 0.
                if(iax != AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_STATISTICAL_INFORMATION && isType == AlphaSpendingBoundary.INFORMATION_SIZE_ESTIMATE){
                    if((hec = seqInterface.getHeterogeneityCorrection()) == -1){
                        buff.append("Heterogeneity Correction: Mandatory selection\n");
                        correct = false;
                    }

                    try {
                        // Unlike the other fields, this text is parsed without trimming.
                        hecVal = Double.parseDouble(seqInterface.getHeterogeneityCorrectionValue());
                        // The value is a percentage in [0, 100). It is divided by 100 at
                        // construction, so 25 becomes 0.25.
                        if(hecVal >= 100){
                            buff.append("Heterogeneity Correction value: Has to be < 100\n");
                            correct = false;
                        }
                        if(hecVal < 0){
                            buff.append("Heterogeneity Correction value: Has to be >= 0\n");
                            correct = false;
                        }
                    }catch(NumberFormatException nfExc){
                        buff.append("Heterogeneity Correction value: Only numbers allowed\n");
                        correct = false;
                    }
                }
            }

            // A user-defined information size must exceed 1: "1" is rejected and "1.5" accepted.
            // For other types isVal keeps its default of 2.
            if(seqInterface.getInformationSizeType() == AlphaSpendingBoundary.INFORMATION_SIZE_USER_DEFINED){
                try {
                    isVal = Double.parseDouble(seqInterface.getInformationSize().trim());
                    if(isVal <= 1){
                        buff.append("Information Size: Has to be > 1\n");
                        correct = false;
                    }
                }
                catch(NumberFormatException nfe) {
                    buff.append("Information Size: Only numbers allowed\n");
                    correct = false;
                }
            }

            // On success the boundary class follows the dialog type, and the inputs of the other
            // trial type are left out. The type 1 error is passed as the percentage entered.
            if(correct){
                if(seqInterface instanceof DichotomousAlphaSpendingBoundaryDialog){
                    sq = new SequentialBoundaryDich(id, bt, t1e, 100 - pow, iet, ie, ce, rrr, iax, hec, hecVal/100, asf, mAnalysis);
                }else{
                    sq = new SequentialBoundaryCont(id, bt, t1e, 100 - pow, met, mean, vat, vari, iax, hec, hecVal/100, asf, mAnalysis);
                }
                // Set after construction, so the chosen information size type and value always
                // replace whatever the constructor did. isVal is 2 unless a user-defined size was
                // parsed.
                sq.setInformationSizeType(seqInterface.getInformationSizeType(), isVal);
                if(bas != null){
                    // Attached only when one was selected; with forEstimatedOIS it is attached
                    // without its parameters having been checked or set above.
                    sq.setBetaSpendingFunction(bas);
                }

                return  sq;

            }else{
                throw new ValidationException(buff.toString());
            }
        }else if(bDialog instanceof ConventionalBoundaryDialog){
            ConventionalBoundaryDialog traDialog = (ConventionalBoundaryDialog)bDialog;
            double type1Error = 0;
            String id = null;
            int boundaryType = 0;
            StringBuffer message = new StringBuffer();
            boolean correct = true;
            if((id = traDialog.getIdentifier().trim()).equals("")){
                message.append("Identifier is mandatory\n");
                correct = false;
            }

            try {

                type1Error = Double.parseDouble(traDialog.getType1error().trim());
                if(type1Error <= 0 || type1Error >= 100){
                    message.append("Type 1 Error: Has to be >0 and <100\n");
                    correct = false;
                }
            }
            catch(NumberFormatException nfe) {
                message.append("Type 1 Error: Only numbers allowed\n");
                correct = false;
            }
            // The type must be one of the three one-sided lower, one-sided upper or two-sided
            // constants. The value is read again from the dialog when the boundary is built.
            boundaryType = traDialog.getBoundaryType();
            if(boundaryType != Boundary.BOUNDARY_TYPE_ONE_SIDED_LOWER &&
                       boundaryType != Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER &&
                       boundaryType != Boundary.BOUNDARY_TYPE_TWO_SIDED){
                // This message has no trailing newline; it is the last check, so no later line
                // runs into it.
                message.append("Boundary Type: Mandatory selection");
                correct = false;
            }

            if(correct){
                // A conventional boundary needs only identifier, boundary type and type 1 error.
                return new ConventionalBoundary(id, traDialog.getBoundaryType(), type1Error);
            }else{
                throw new ValidationException(message.toString());
            }
        }else if(bDialog instanceof LILBoundaryDialog){
            LILBoundaryDialog lilDialog = (LILBoundaryDialog)bDialog;
            double type1Error = 0;
            double penalty = 0;
            String id = null;
            int boundaryType = 0;
            StringBuffer buff = new StringBuffer();
            boolean correct = true;
            if((id = lilDialog.getIdentifier().trim()).equals("")){
                buff.append("Identifier is mandatory\n");
                correct = false;
            }

            // The boundary type is checked twice here, first for "nothing selected" and then for
            // membership in the three allowed types.
            if((boundaryType = lilDialog.getBoundaryType()) == -1){
                buff.append("Boundary Type: Mandatory selection\n");
                correct = false;
            }

            try {

                type1Error = Double.parseDouble(lilDialog.getType1error().trim());
                if(type1Error <= 0 || type1Error >= 100){
                    buff.append("Type 1 Error: Has to be >0 and <100\n");
                    correct = false;
                }
            }
            catch(NumberFormatException nfe) {
                buff.append("Type 1 Error: Only numbers allowed\n");
                correct = false;
            }
            boundaryType = lilDialog.getBoundaryType();
            if(boundaryType != Boundary.BOUNDARY_TYPE_ONE_SIDED_LOWER &&
                       boundaryType != Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER &&
                       boundaryType != Boundary.BOUNDARY_TYPE_TWO_SIDED){
                buff.append("Boundary Type: Mandatory selection\n");
                correct = false;
            }

            try{
                penalty = Double.parseDouble(lilDialog.getPenalty().trim());
                // The penalty must be at least 1: 1 is accepted and 0.5 rejected.
                if(penalty < 1){
                    buff.append("Penalty: Has to be >=1\n");
                    correct = false;
                }
            }catch(NumberFormatException nfe){
                buff.append("Penalty: Only numbers allowed\n");
                correct = false;
            }

            if(correct){
                return new LILBoundary(id, lilDialog.getBoundaryType(), type1Error, penalty);
            }else{
                throw new ValidationException(buff.toString());
            }

        }else if(bDialog instanceof BayesianBoundaryPanel){
            BayesianBoundaryPanel bayDialog = (BayesianBoundaryPanel)bDialog;
            boolean correct = true;
            StringBuffer buff = new StringBuffer();
            String id = null;
            int bt = -1;
            double t1e = 0;
            double rrrr = -1;
            int pre = -1;
            double wsv = 0;
            double bsv = 0;
            int bsvT = -1;

            if((id = bayDialog.getIdentifier().trim()).equals("")){
                buff.append("Identifier field: Mandatory entry\n");
                correct = false;
            }

            if((bt = bayDialog.getBoundaryType()) == -1){
                buff.append("Boundary Type: Mandatory selection\n");
                correct = false;
            }

            try {

                t1e = Double.parseDouble(bayDialog.getType1error().trim());
                if(t1e <= 0 || t1e >= 100){
                    buff.append("Type 1 Error: Has to be >0 and <100\n");
                    correct = false;
                }
            }
            catch(NumberFormatException nfe) {
                buff.append("Type 1 Error: Only numbers allowed\n");
                correct = false;
            }

            try {
                // Unlike the sequential relative risk reduction, which allows zero and negatives,
                // this value must be positive.
                rrrr = Double.parseDouble(bayDialog.getRelevantRelativeRiskReduction().trim());
                // Accepts values above 0 up to 100 inclusive.
                if(rrrr <= 0 || rrrr > 100){
                    buff.append("RRRR: Has to be >0 and <=100\n");
                    correct = false;
                }
            }
            catch(NumberFormatException nfe) {
                buff.append("RRRR: Only numbers allowed\n");
                correct = false;
            }

            try {
                // Precision is parsed as an int, so "2.5" fails the parse and is reported as "Only
                // numbers allowed" rather than as out of range.
                pre = Integer.parseInt(bayDialog.getPrecision().trim());
                if(pre <= 0){
                    buff.append("Precision: Has to be >0\n");
                    correct = false;
                }
            }
            catch(NumberFormatException nfe) {
                buff.append("Precision: Only numbers allowed\n");
                correct = false;
            }

            int wsvT = bayDialog.getWithinStudyVarianceType();

            // Only the user-defined and averaged variance types are accepted. Anything else,
            // including no selection, is reported as missing.
            if(wsvT != BayesianBoundary.VARIANCE_TYPE_USER_DEFINED && wsvT != BayesianBoundary.VARIANCE_TYPE_AVERAGED){
                buff.append("Within-study Variance Type: Mandatory selection\n");
                correct = false;
            }

            try {
                // The variance value is parsed and must be positive whichever variance type is
                // chosen.
                wsv = Double.parseDouble(bayDialog.getWithinStudyVariance().trim());
                if(wsv <= 0){
                    buff.append("Within-study Variance: Has to be >0\n");
                    correct = false;
                }
            }
            catch(NumberFormatException nfe) {
                buff.append("Within-study Variance: Only numbers allowed\n");
                correct = false;
            }

            bsvT = bayDialog.getBetweenStudyVarianceType();

            // Same two-value rule as for the within-study variance type.
            if(bsvT != BayesianBoundary.VARIANCE_TYPE_USER_DEFINED && bsvT != BayesianBoundary.VARIANCE_TYPE_AVERAGED){
                buff.append("Between-study Variance Type: Mandatory selection\n");
                correct = false;
            }

            try {
                bsv = Double.parseDouble(bayDialog.getBetweenStudyVariance().trim());
                if(bsv <= 0){
                    buff.append("Between-study Variance: Has to be >0\n");
                    correct = false;
                }
            }

            catch(NumberFormatException nfe) {
                buff.append("\nBetween-study Variance: Only numbers allowed\n");
                correct = false;
            }

            if(correct){
                // The Bayesian boundary also receives the meta-analysis. The trial data it needs
                // comes from there, not from the dialog.
                return  new BayesianBoundary(id, bt, t1e, rrrr, pre, wsvT, wsv, bsvT, bsv, mAnalysis);

            }else{
                throw new ValidationException(buff.toString());
            }
        }

        // Reached only when the dialog is none of the four handled boundary dialog types.
        throw new ValidationException("Undefined Boundary Type encountered!");
    }

}
