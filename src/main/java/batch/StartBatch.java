/*
 * Runs a batch trial sequential analysis over every .TSA file in a folder tree, writing a
 * semicolon-separated report and PNG graphs into a sibling report folder. showBatchTSADialog must
 * succeed first: it picks the folder, collects the files recursively, sizes the batch and creates
 * the report folder, and performBatch reads those fields. For each file, performBatch loads the
 * meta-analysis, fixes the effect settings and fills eleven general columns. Four sequential
 * boundaries, with estimated or 25% RRR and estimated or 25% D2, then add nine columns each:
 * boundary crossings, required information size, two confidence intervals and an image path from
 * render. A caller-supplied listener is told the running file count, and getCurrentFile exposes
 * the file in progress.
 */
package batch;

import data.AlphaSpendingBoundary;
import data.Boundary;
import data.ConventionalBoundary;
import data.DichotomousTrial;
import data.MetaAnalysis;
import data.SequentialBoundaryDich;
import data.TrialInterface;
import data.betaSpendingFunctions.Obf;
import data.graphs.GraphShape;
import data.graphs.InnerWedgeFakeGraphElement;
import data.graphs.NewGraph;

import exception.NoGraphAvailableException;

import io.NewIO;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import misc.BoundaryCalculations;
import misc.InverseGaussianDistributionFunction;

import panels.graphs.GraphPanel;
import panels.graphs.TSACoordSystem;
import panels.metaanalysis.ConfidenceIntervalsPanel;

/**
 * An instance keeps the chosen folders and the file list between showBatchTSADialog and
 * performBatch, so both calls must go to the same object.
 */
public class StartBatch {

	public static Logger logger = Logger.getLogger(StartBatch.class.getName());

	/**
	 * Folder beside the chosen work folder that receives the CSV report and every rendered PNG.
	 */
	private File reportDir;
	private File currentFile;

	/**
	 * Despite its name, this returns the report folder, not the CSV file inside it.
	 */
	public File getReportFile() {
		return reportDir;
	}

	public File getCurrentFile() {
		return currentFile;
	}

	private File workDir;

	/**
	 * Number of .TSA files found by the last dialog; reset to 0 before the dialog opens, so a
	 * cancelled dialog reports zero.
	 */
	private int fileCount = 0;
	/**
	 * Count of files handed to the listener so far in the current run; it includes files later
	 * skipped for having no trials.
	 */
	private int processedCount = 0;

	public int getFileCount() {
		return fileCount;
	}

	/**
	 * Files gathered from the work folder and its subfolders; their order sets the row order of
	 * the report.
	 */
	private ArrayList<File> tsaFiles;

	public StartBatch() {
		try {
			// The logging configuration is read from the working directory. On failure the trace
			// is printed and default logging is kept. The file is closed once read.
			FileInputStream in = new FileInputStream("logger.properties");
			try { LogManager.getLogManager().readConfiguration(in); }
			finally { in.close(); }
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns false when the dialog is cancelled, and in that case workDir and tsaFiles keep the
	 * values of any earlier selection.
	 */
	public boolean showBatchTSADialog() {
		fileCount = 0;

		// Overriding accept hides plain files in the chooser so only folders are listed, in step
		// with DIRECTORIES_ONLY below.
		JFileChooser jfc = new JFileChooser() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean accept(File f) {
				return f.isDirectory();
			}

		};

		jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		jfc.setDialogTitle("Select folder containing .TSA files");
		jfc.setApproveButtonText("Choose selected folder");

		if (jfc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			return false;

		workDir = jfc.getSelectedFile();
		tsaFiles = getTSAFiles(workDir);
		fileCount = tsaFiles.size();

		// For a work folder /data/tsa the report goes to /data/Batch TSA report [tsa]; mkdir does
		// nothing when that folder already exists.
		reportDir = new File(workDir.getParent(), "Batch TSA report [" + workDir.getName() + "]");
		reportDir.mkdir();

		return true;
	}

	/**
	 * Requires a prior successful showBatchTSADialog, since tsaFiles, workDir and reportDir are
	 * read here. Each trial is cast to DichotomousTrial, so every loaded trial must be of that
	 * type.
	 */
	public void performBatch(ActionListener al) throws Exception {

		String[] headers = new String[] { "TSA file path", "Control event proportion", "Control even proportion low risk bias",
				"Control even proportion high risk bias", "Intervention event proportion",
				"Intervention even proportion low risk bias", "Intervention even proportion high risk bias", "I square", "D square",
				"Actual IS", "Outcome type negative", "RRR = estimated, D2 = estimated: Estimated RRR",
				"RRR = estimated, D2 = estimated: Sequential boundary crossed benefit",
				"RRR = estimated, D2 = estimated: Sequential boundary crossed harm",
				"RRR = estimated, D2 = estimated: Futility boundary crossed benefit",
				"RRR = estimated, D2 = estimated: Futility boundary crossed harm", "RRR = estimated, D2 = estimated: RIS",
				"RRR = estimated, D2 = estimated: CI - Conventional 95%",
				"RRR = estimated, D2 = estimated: CI - Alpha spending adjusted 95%", "RRR = estimated, D2 = estimated: Graph path",
				"RRR = estimated, D2 = 25%: Estimated RRR", "RRR = estimated, D2 = 25%: Sequential boundary crossed benefit",
				"RRR = estimated, D2 = 25%: Sequential boundary crossed harm", "RRR = estimated, D2 = 25%: Futility boundary crossed benefit",
				"RRR = estimated, D2 = 25%: Futility boundary crossed harm", "RRR = estimated, D2 = 25%: RIS",
				"RRR = estimated, D2 = 25%: CI - Conventional 95%", "RRR = estimated, D2 = 25%: CI - Alpha spending adjusted 95%",
				"RRR = estimated, D2 = 25%: Graph path", "RRR = 25%, D2 = estimated: Estimated RRR",
				"RRR = 25%, D2 = estimated: Sequential boundary crossed benefit",
				"RRR = 25%, D2 = estimated: Sequential boundary crossed harm", "RRR = 25%, D2 = estimated: Futility boundary crossed benefit",
				"RRR = 25%, D2 = estimated: Futility boundary crossed harm", "RRR = 25%, D2 = estimated: RIS",
				"RRR = 25%, D2 = estimated: CI - Conventional 95%", "RRR = 25%, D2 = estimated: CI - Alpha spending adjusted 95%",
				"RRR = 25%, D2 = estimated: Graph path", "RRR = 25%, D2 = 25%: Estimated RRR",
				"RRR = 25%, D2 = 25%: Sequential boundary crossed benefit", "RRR = 25%, D2 = 25%: Sequential boundary crossed harm",
				"RRR = 25%, D2 = 25%: Futility boundary crossed benefit", "RRR = 25%, D2 = 25%: Futility boundary crossed harm",
				"RRR = 25%, D2 = 25%: RIS", "RRR = 25%, D2 = 25%: CI - Conventional 95%",
				"RRR = 25%, D2 = 25%: CI - Alpha spending adjusted 95%", "RRR = 25%, D2 = 25%: Graph path" };

		// One slot per file plus the header row; skipped files leave trailing slots null because
		// currentDataRow is not advanced for them.
		String[][] data = new String[tsaFiles.size() + 1][];
		data[0] = headers;

		int currentDataRow = 1;
		// each run counts its files from one
		processedCount = 0;
		for (File f : tsaFiles) {
			currentFile = f; //update current file
			// The listener receives the running count as its command string.
			al.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(++processedCount))); //update processed numbers
			int index = 0;

			// Holds 47 cells: the path, ten general values, then nine for each of the four
			// boundaries, in header order.
			String[] dataRow = new String[headers.length]; // column length

			MetaAnalysis mAnalysis = NewIO.loadMetaAnalysis(f);
			// The effect measure, model and zero-event handling are set before
			// calculateAndSetTrialWeights so the weights are computed under these settings.
			mAnalysis.setMetaAnalysisEffectMeasure(TrialInterface.EffectMeasure.RelativeRisk);
			mAnalysis.setMetaAnalysisModel(MetaAnalysis.EffectModel.RandomDL);
			mAnalysis.setZeroEventHandling(MetaAnalysis.ZERO_EMPIRICAL, 0.01);
			mAnalysis.calculateAndSetTrialWeights();

			dataRow[index++] = f.getAbsolutePath();

			// 1. Control total
			// 2. Control events
			// 3. Intervention total
			// 4. Intervention events

			// 1. Control low risk total
			// 2. Control low risk events
			// 3. Intervention low risk total
			// 4. Intervention low risk events

			// 1. Control high risk total
			// 2. Control high risk events
			// 3. Intervention high risk total
			// 4. Intervention high risk events

			if (mAnalysis.getTrialCount() == 0) {
				logger.log(Level.INFO, "Meta analysis '" + mAnalysis.getMetaAnalysisName() + "' is skipped as no trials are defined ["
						+ f.getAbsolutePath() + "]");
				continue;
			}

			double controlEventSum = 0.0;
			double controlSum = 0.0;
			double interventionEventSum = 0.0;
			double interventionSum = 0.0;

			double hr_controlEventSum = 0.0;
			double hr_controlSum = 0.0;
			double lr_controlEventSum = 0.0;
			double lr_controlSum = 0.0;

			double hr_interventionEventSum = 0.0;
			double hr_interventionSum = 0.0;
			double lr_interventionEventSum = 0.0;
			double lr_interventionSum = 0.0;

			// Totals over all trials feed the overall event proportions; the two loops below
			// repeat this for the trials returned by getTrialsByBias(true) and
			// getTrialsByBias(false), named low and high risk of bias here.
			for (TrialInterface ti : mAnalysis.getTrialArrayList()) {
				DichotomousTrial dt = (DichotomousTrial) ti;

				controlEventSum += dt.getControl_event();
				controlSum += dt.getControl_total();
				interventionEventSum += dt.getIntervention_event();
				interventionSum += dt.getIntervention_total();
			}

			for (TrialInterface ti : mAnalysis.getTrialsByBias(true)) {
				DichotomousTrial dt = (DichotomousTrial) ti;

				lr_controlEventSum += dt.getControl_event();
				lr_controlSum += dt.getControl_total();
				lr_interventionEventSum += dt.getIntervention_event();
				lr_interventionSum += dt.getIntervention_total();
			}

			for (TrialInterface ti : mAnalysis.getTrialsByBias(false)) {
				DichotomousTrial dt = (DichotomousTrial) ti;

				hr_controlEventSum += dt.getControl_event();
				hr_controlSum += dt.getControl_total();
				hr_interventionEventSum += dt.getIntervention_event();
				hr_interventionSum += dt.getIntervention_total();
			}

			// Proportions are kept in percent until output. For example, 37 control events in 150
			// patients give 24.666..., rounded to 24.67 and written as 0.2467.
			double controlEventProportion = 0.0;
			double controlEventProportion_lowRiskBais = 0;
			double controlEventProportion_highRiskBias = 0;
			double interventionEventProportion = 0.0;
			double interventionEventProportion_lowRiskBais = 0;
			double interventionEventProportion_highRiskBais = 0;

			// With double operands, a group with zero patients gives NaN or infinity rather than
			// an exception.
			try {
				controlEventProportion = controlEventSum / controlSum * 100.0;
			} catch (ArithmeticException ae) {
			}

			try {
				controlEventProportion_lowRiskBais = (lr_controlEventSum / lr_controlSum * 100.0);
			} catch (ArithmeticException ae) {
			}

			try {
				controlEventProportion_highRiskBias = (hr_controlEventSum / hr_controlSum * 100.0);
			} catch (ArithmeticException ae) {
			}

			try {
				interventionEventProportion = interventionEventSum / interventionSum * 100.0;
			} catch (ArithmeticException ae) {
			}

			try {
				interventionEventProportion_lowRiskBais = (lr_interventionEventSum / lr_interventionSum * 100.0);
			} catch (ArithmeticException ae) {
			}

			try {
				interventionEventProportion_highRiskBais = (hr_interventionEventSum / hr_interventionSum * 100.0);
			} catch (ArithmeticException ae) {
			}

			double iSquare = BoundaryCalculations.decimalPrecision(mAnalysis.getInconsistency(), 2);
			double dSquare = mAnalysis.getDiversity();

			int actualInformationSize = mAnalysis.getMetaAnalysisPatientCount();

			controlEventProportion = BoundaryCalculations.decimalPrecision(controlEventProportion, 2);
			// If rounding throws NumberFormatException, the unrounded value is kept and written as
			// is.
			try {
				controlEventProportion_lowRiskBais = BoundaryCalculations.decimalPrecision(controlEventProportion_lowRiskBais, 2);
			} catch (NumberFormatException nfe) {
			}
			try {
				controlEventProportion_highRiskBias = BoundaryCalculations.decimalPrecision(controlEventProportion_highRiskBias, 2);
			} catch (NumberFormatException nfe) {
			}

			interventionEventProportion = BoundaryCalculations.decimalPrecision(interventionEventProportion, 2);
			try {
				interventionEventProportion_lowRiskBais = BoundaryCalculations.decimalPrecision(interventionEventProportion_lowRiskBais, 2);
			} catch (NumberFormatException nfe) {
			}
			try {
				interventionEventProportion_highRiskBais = BoundaryCalculations.decimalPrecision(interventionEventProportion_highRiskBais, 2);
			} catch (NumberFormatException nfe) {
			}

			dataRow[index++] = "" + controlEventProportion / 100;
			dataRow[index++] = "" + controlEventProportion_lowRiskBais / 100;
			dataRow[index++] = "" + controlEventProportion_highRiskBias / 100;
			dataRow[index++] = "" + interventionEventProportion / 100;
			dataRow[index++] = "" + interventionEventProportion_lowRiskBais / 100;
			dataRow[index++] = "" + interventionEventProportion_highRiskBais / 100;
			dataRow[index++] = "" + iSquare;
			dataRow[index++] = "" + BoundaryCalculations.decimalPrecision(dSquare, 2);
			dataRow[index++] = "" + actualInformationSize;
			dataRow[index++] = "" + (mAnalysis.getOutcomeType() == MetaAnalysis.OUTCOME_TYPE_NEGATIVE);

			// The estimated RRR is one minus the pooled relative risk; a pooled effect of 0.8
			// gives 0.2.
			double rrrEstimate = 1.0 - mAnalysis.getPooledEffect();
			// Expected intervention proportion in percent for each RRR choice. With a control
			// proportion of 20.0, a 25% reduction gives 20 * 75 / 100 = 15.0, and an estimated RRR
			// of 0.2 gives 20 * (100 - 20) / 100 = 16.0.
			double interventionEffect_rrr25pct = BoundaryCalculations.decimalPrecision(controlEventProportion * 75 / 100, 2);
			double interventionEffect_rrrEstimate = (BoundaryCalculations.decimalPrecision(controlEventProportion * (100 - rrrEstimate * 100.0) / 100.0, 2));

			// Alpha = 5 Beta = 20
			SequentialBoundaryDich asb1 = new SequentialBoundaryDich("RRR = estimated, D2 = estimated", Boundary.BOUNDARY_TYPE_TWO_SIDED, 5.0,
					20.0, AlphaSpendingBoundary.EFFECT_TYPE_RRR_USER_DEFINED, interventionEffect_rrrEstimate, controlEventProportion,
					rrrEstimate, AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_SAMPLE_SIZE, AlphaSpendingBoundary.HETEROGENEITY_CORRECTION_VARIANCE_BASED, dSquare,
					AlphaSpendingBoundary.ALPHA_SPENDING_FUNCTION_O_BRIEN_FLEMING, mAnalysis);
			asb1.setBetaSpendingFunction(new Obf());
			SequentialBoundaryDich asb2 = new SequentialBoundaryDich("RRR = estimated, D2 = 25%", Boundary.BOUNDARY_TYPE_TWO_SIDED, 5.0, 20.0,
					AlphaSpendingBoundary.EFFECT_TYPE_RRR_USER_DEFINED, interventionEffect_rrrEstimate, controlEventProportion,
					rrrEstimate, AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_SAMPLE_SIZE, AlphaSpendingBoundary.HETEROGENEITY_CORRECTION_USER_DEFINED, 0.25,
					AlphaSpendingBoundary.ALPHA_SPENDING_FUNCTION_O_BRIEN_FLEMING, mAnalysis);
			asb2.setBetaSpendingFunction(new Obf());
			SequentialBoundaryDich asb3 = new SequentialBoundaryDich("RRR = 25%, D2 = estimated", Boundary.BOUNDARY_TYPE_TWO_SIDED, 5.0, 20.0,
					AlphaSpendingBoundary.EFFECT_TYPE_RRR_USER_DEFINED, interventionEffect_rrr25pct, controlEventProportion,
					null, AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_SAMPLE_SIZE, AlphaSpendingBoundary.HETEROGENEITY_CORRECTION_USER_DEFINED, dSquare, AlphaSpendingBoundary.ALPHA_SPENDING_FUNCTION_O_BRIEN_FLEMING,
					mAnalysis);
			asb3.setBetaSpendingFunction(new Obf());
			SequentialBoundaryDich asb4 = new SequentialBoundaryDich("RRR = 25%, D2 = 25%", Boundary.BOUNDARY_TYPE_TWO_SIDED, 5.0, 20.0,
					AlphaSpendingBoundary.EFFECT_TYPE_RRR_USER_DEFINED, interventionEffect_rrr25pct, controlEventProportion,
					null, AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_SAMPLE_SIZE, AlphaSpendingBoundary.HETEROGENEITY_CORRECTION_USER_DEFINED, 0.25, AlphaSpendingBoundary.ALPHA_SPENDING_FUNCTION_O_BRIEN_FLEMING,
					mAnalysis);
			asb4.setBetaSpendingFunction(new Obf());

			// The list order must match the header groups, because each boundary appends its nine
			// cells to the row in turn.
			ArrayList<SequentialBoundaryDich> alphaSpendingBoundaries = new ArrayList<SequentialBoundaryDich>();
			alphaSpendingBoundaries.add(asb1);
			alphaSpendingBoundaries.add(asb2);
			alphaSpendingBoundaries.add(asb3);
			alphaSpendingBoundaries.add(asb4);

			for (SequentialBoundaryDich sequentialBoundaryDich : alphaSpendingBoundaries) {
				// The trials are placed on the boundary before its information size and fractions
				// are computed, and tArray is then read index by index alongside getTrials().
				sequentialBoundaryDich.setTrials(mAnalysis.getTrialArray());
				double informationSize = BoundaryCalculations.getInformationSize(sequentialBoundaryDich, mAnalysis);
				double[] tArray = BoundaryCalculations.getTArray(sequentialBoundaryDich, mAnalysis);

				// ----
				int sumPatientCount = 0; // top axis

				// Sums the sizes of trials whose information fraction is still below 1.0; this
				// count becomes the x-axis pin.
				int trialIndex = 0;
				for (TrialInterface trial : sequentialBoundaryDich.getTrials()) {
					if (tArray[trialIndex] < 1.0 && trial != null)
						sumPatientCount += trial.getTrialSize();
					trialIndex++;
				}
				// ----

				GraphPanel graphPanel = new GraphPanel(null, mAnalysis, null, 0, 1, -8, +8, null,
						new int[] {}, null, new int[] { 8, 7, 6, 5, 4, 3, 2, 1, -1, -2, -3, -4, -5, -6, -7, -8 }, TSACoordSystem.X_AXIS_STANDARD_DIVISION);
				TSACoordSystem coordSystem = graphPanel
						.getCoordSystem(GraphPanel.CoordSystemIdentifier.ADJUSTED_BOUNDARIES_SKETCH);
				coordSystem.setGroupLabels(mAnalysis.getMetaAnalysisGroup1(), mAnalysis.getMetaAnalysisGroup2(), mAnalysis.getOutcomeType());
				// Leaves 10% room past the larger of the required size and the last fraction's
				// position. For a size of 1000, a last fraction of 0.5 gives 1100, while 1.3 gives
				// 1430.
				int maxOISpos = (int) (informationSize * 1.1 * Math.max(tArray[tArray.length - 1], 1.0));

				coordSystem.setXAxis(0, maxOISpos);
				int[] xPins = new int[] { sumPatientCount };
				coordSystem.setXPins(xPins, null);

				// Set z-curve graph
				BoundaryCalculations.setDiscreteZCurve(mAnalysis, tArray, informationSize);
				NewGraph zCurveGraph = mAnalysis.getZCurveGraphData();

				// Set conventional boundary
				ConventionalBoundary cb = new ConventionalBoundary("5%", Boundary.BOUNDARY_TYPE_TWO_SIDED, 5.0);
				BoundaryCalculations.setBoundaryGraphData(cb, null, null, tArray, null, informationSize);

				coordSystem.addGraph(zCurveGraph);
				coordSystem.addGraph(cb.getGraph());

				NewGraph oisGraph = BoundaryCalculations.getOISGraphLine(sequentialBoundaryDich, mAnalysis);

				// The RRR cell is N/A when the boundary reports none, and otherwise it is rounded
				// to two decimals.
				dataRow[index++] = (sequentialBoundaryDich.getRelativeRiskReduction() == null) ? "N/A" : ""
						+ BoundaryCalculations.decimalPrecision(sequentialBoundaryDich.getRelativeRiskReduction(), 2);
				// When the first fraction is already past the required size, only the z-curve, the
				// conventional boundary and the OIS line are drawn, and the other eight cells are
				// N/A. The continue moves on to the next boundary, so the row stays aligned.
				if (tArray[0] > 1) {
					logger.log(Level.INFO, "" + sequentialBoundaryDich.getIdentifier()
							+ " is not renderable, first information fraction exceeds 100% of RIS");
					coordSystem.addGraph(oisGraph);
					String imgPath = render(coordSystem, reportDir, workDir, f, sequentialBoundaryDich);
					dataRow[index++] = "N/A"; // seq benefit
					dataRow[index++] = "N/A"; // seq harm
					dataRow[index++] = "N/A"; // futility benefit
					dataRow[index++] = "N/A"; // futility harm
					dataRow[index++] = "N/A"; // RIS
					dataRow[index++] = "N/A"; // CI 95%
					dataRow[index++] = "N/A"; // CI adj, 95%
					dataRow[index++] = imgPath;
					continue;
				}

				// Trials with too small an information increment are reported and left out of the
				// boundary calculation.
				TrialInterface[] lowIFuseTrials = BoundaryCalculations.doLowInformationUseIgnore(tArray, sequentialBoundaryDich);
				if (lowIFuseTrials.length != 0) {
					StringBuffer sb = new StringBuffer();
					sb.append(sequentialBoundaryDich.getIdentifier() + ": skipping following trials due to too little information use (<"
							+ (BoundaryCalculations.IFIncrementThreshold * 100) + "%)\n");
					for (TrialInterface t : lowIFuseTrials) {
						sb.append("\t" + t.getIdentifier() + "\n");
					}

					logger.log(Level.INFO, sb.toString());

					// If every trial was left out, the graph is exported without the OIS line, and
					// the eight remaining cells are N/A.
					if (lowIFuseTrials.length == sequentialBoundaryDich.getAllTrials().size()) {

						logger.log(Level.INFO, sequentialBoundaryDich.getIdentifier()
								+ " is not renderable, all trials were ignored");
						String imgPath = render(coordSystem, reportDir, workDir, f, sequentialBoundaryDich);
						dataRow[index++] = "N/A"; // seq benefit
						dataRow[index++] = "N/A"; // seq harm
						dataRow[index++] = "N/A"; // futility benefit
						dataRow[index++] = "N/A"; // futility harm
						dataRow[index++] = "N/A"; // RIS
						dataRow[index++] = "N/A"; // CI 95%
						dataRow[index++] = "N/A"; // CI adj, 95%
						dataRow[index++] = imgPath;
						continue;
					}
				}

				// A NoGraphAvailableException from the boundary calculation only removes the inner
				// wedge; the futility columns then show N/A while the sequential columns are still
				// filled.
				boolean innerWedgeRenderable = true;
				try {
					BoundaryCalculations.setBoundaryGraphData(sequentialBoundaryDich, mAnalysis, tArray, tArray, oisGraph, informationSize);
				} catch (NoGraphAvailableException ngaExc) {
					logger.log(Level.INFO, ngaExc.getMessage());
					innerWedgeRenderable = false;
				}

				// The OIS line is attached as a dependent of the upper boundary graph. The lower
				// boundary and the inner wedges are found through named referrals on it.
				NewGraph sequentialGraphUpper = sequentialBoundaryDich.getGraph();
				sequentialGraphUpper.addDependentGraph(oisGraph);
				NewGraph sequentialGraphLower = sequentialGraphUpper.getGraphByReferral("Graph Lower");

				coordSystem.addGraph(sequentialGraphUpper);

				GraphShape[] gsArraySeqUpper = sequentialGraphUpper.getGraphShapes();
				GraphShape sequentialLastShapeUpper = gsArraySeqUpper[gsArraySeqUpper.length - 1];

				GraphShape[] gsArraySeqLower = sequentialGraphLower.getGraphShapes();
				GraphShape sequentialLastShapeLower = gsArraySeqLower[gsArraySeqLower.length - 1];

				// The trial behind the boundary's last point is matched by reference against the
				// z-curve shapes, searching from the end, so the crossing test compares both
				// curves at the same trial.
				TrialInterface sequentialUpperLastShapeTrial = (TrialInterface) sequentialLastShapeUpper.getRepresentative();
				GraphShape[] gsArrayZCurve = zCurveGraph.getGraphShapes();

				GraphShape zCurveCorrespondingShape = null;
				for (int i = gsArrayZCurve.length; i >= 0; i--) {
					zCurveCorrespondingShape = gsArrayZCurve[i - 1];
					if (zCurveCorrespondingShape.getRepresentative() == sequentialUpperLastShapeTrial) {
						break;
					}
				}

				if (zCurveCorrespondingShape == null) {
					System.err.println("null !!");
					System.exit(0);
				}

				// Benefit is crossed when the z value lies above the upper boundary's last point,
				// and harm when it lies below the lower boundary's last point.
				boolean xBenefitSeq = (zCurveCorrespondingShape.getYCoord() > sequentialLastShapeUpper.getYCoord());
				boolean xHarmSeq = (zCurveCorrespondingShape.getYCoord() < sequentialLastShapeLower.getYCoord());
				boolean xBenefitInnerWedge = false;
				boolean xHarmInnerWedge = false;

				if (innerWedgeRenderable) {
					// The lower inner wedge is reached through the upper wedge, not through the
					// sequential graph.
					NewGraph innerWedgeUpper = sequentialGraphUpper.getGraphByReferral("Inner Wedge");
					NewGraph innerWedgeLower = innerWedgeUpper.getGraphByReferral("Inner Wedge");

					GraphShape[] gsArrayInnerWedgeUpper = innerWedgeUpper.getGraphShapes();
					GraphShape innerWedgeLastShapeUpper = gsArrayInnerWedgeUpper[gsArrayInnerWedgeUpper.length - 1];

					GraphShape[] gsArrayInnerWedgeLower = innerWedgeLower.getGraphShapes();
					GraphShape innerWedgeLastShapeLower = gsArrayInnerWedgeLower[gsArrayInnerWedgeLower.length - 1];

					// If the last wedge point belongs to an InnerWedgeFakeGraphElement, both
					// wedges fall back to their second-to-last point.
					if (innerWedgeLastShapeUpper.getRepresentative() instanceof InnerWedgeFakeGraphElement) {
						innerWedgeLastShapeUpper = gsArrayInnerWedgeUpper[gsArrayInnerWedgeUpper.length - 2];
						innerWedgeLastShapeLower = gsArrayInnerWedgeLower[gsArrayInnerWedgeLower.length - 2];
					}

					// Futility for benefit means the z value lies between 0 and the upper wedge,
					// and futility for harm means it lies between the lower wedge and 0.
					xBenefitInnerWedge = (zCurveCorrespondingShape.getYCoord() < innerWedgeLastShapeUpper.getYCoord() && zCurveCorrespondingShape
							.getYCoord() >= 0.0);
					xHarmInnerWedge = (zCurveCorrespondingShape.getYCoord() > innerWedgeLastShapeLower.getYCoord() && zCurveCorrespondingShape
							.getYCoord() <= 0.0);
				}

				// Rendering happens after all graphs are added, so the image shows the boundary
				// and its wedges.
				String imgPath = render(coordSystem, reportDir, workDir, f, sequentialBoundaryDich);

				// CI 95%
				// CI adj, 95%
				Double[][] ciVals = new Double[2][2];
				for (int i = 0; i < 2; i++) {

					// Row 0 uses the normal quantile for the conventional 95% interval. Row 1 uses
					// the height of the last upper boundary point, so a higher boundary gives a
					// wider adjusted interval.
					double z = 0;
					if (i == 0)
						z = -InverseGaussianDistributionFunction.calculate(ConfidenceIntervalsPanel.ConfidenceInterval.CI_950.getValue() / 2.0);

					if (i == 1) {
						GraphShape[] shapes = sequentialGraphUpper.getGraphShapes();
						z = Math.abs(shapes[shapes.length - 1].getYCoord());
					}

					double pe = mAnalysis.getPooledEffect();
					double pse = mAnalysis.getPooledStandardError();
					// The interval is built on the log scale and exponentiated. For a pooled RR of
					// 0.8, a standard error of 0.1 and z of 1.96, this gives about 0.66 to 0.97.
					double confidenceIntervalPELow = Math.exp(Math.log(pe) - (z * pse));
					double confidenceIntervalPEHi = Math.exp(Math.log(pe) + (z * pse));
					try {
						confidenceIntervalPELow = BoundaryCalculations.decimalPrecision(confidenceIntervalPELow, 2);
						confidenceIntervalPEHi = BoundaryCalculations.decimalPrecision(confidenceIntervalPEHi, 2);

						ciVals[i][0] = confidenceIntervalPELow;
						ciVals[i][1] = confidenceIntervalPEHi;
					} catch (NumberFormatException nfExc) {
						ciVals[i][0] = null;
						ciVals[i][1] = null;
					}
				}

				dataRow[index++] = Boolean.toString(xBenefitSeq); // seq benefit
				dataRow[index++] = Boolean.toString(xHarmSeq); // seq harm
				dataRow[index++] = (innerWedgeRenderable) ? Boolean.toString(xBenefitInnerWedge) : "N/A"; // futility benefit
				dataRow[index++] = (innerWedgeRenderable) ? Boolean.toString(xHarmInnerWedge) : "N/A"; // futility harm
				// The required information size is truncated to an integer for the RIS column.
				dataRow[index++] = "" + (int) informationSize; // RIS
				dataRow[index++] = (ciVals[0][0] == null) ? "N/A" : "" + ciVals[0][0] + " to " + ciVals[0][1]; // CI 95%
				dataRow[index++] = (ciVals[1][0] == null) ? "N/A" : "" + ciVals[1][0] + " to " + ciVals[1][1]; // CI adj, 95%
				dataRow[index++] = imgPath; // Graph path

			} // for each sequential boundary dich

			data[currentDataRow++] = dataRow;
		}

		// Any earlier report of the same name in the folder is overwritten.
		File reportDest = new File(reportDir, "Batch TSA report.csv");

		BufferedWriter writer = new BufferedWriter(new FileWriter(reportDest));

		for (String[] row : data) {
			// rows of skipped meta analyses are left empty
			if (row == null)
				continue;
			StringBuffer sb = new StringBuffer();
			for (String cell : row) {
				sb.append(cell);
				sb.append(";");
			}

			// Cells are joined with semicolons and the trailing separator is dropped, so 47 cells
			// give 46 separators. Null cells print as the text "null".
			String line = sb.substring(0, sb.length() - 1);
			writer.write(line);
			writer.newLine();
		}

		writer.close();
	}

	/**
	 * Recurses into every subfolder. The file name is upper-cased before it is compared with
	 * NewIO.EXTENSION.
	 */
	private ArrayList<File> getTSAFiles(File folder) {
		ArrayList<File> tsaFiles = new ArrayList<File>();
		for (File f : folder.listFiles()) {

			if (f.isFile() && f.getName().toUpperCase().endsWith(NewIO.EXTENSION)) {
				tsaFiles.add(f);
			}

			if (f.isDirectory()) {
				tsaFiles.addAll(getTSAFiles(f));
			}
		}

		return tsaFiles;
	}

	/**
	 * Paints the coordinate system into an 800 by 600 RGB image, sized to the image before
	 * painting.
	 */
	private String render(TSACoordSystem coordSystem, File reportDir, File workDir, File currentFile, AlphaSpendingBoundary boundary) {

		BufferedImage buffImg = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		coordSystem.setSize(800, 600);

		Graphics2D g2d = buffImg.createGraphics();
		coordSystem.paint(g2d);

		try {
			// The work folder prefix is removed to mirror the subfolder layout. For example,
			// /data/tsa/sub/a.TSA with work folder /data/tsa gives /sub/a and then the file "sub/a
			// [RRR = 25%, D2 = 25%].png" in the report folder.
			String suffix = (currentFile.getAbsolutePath()).replaceFirst(Pattern.quote(workDir.getAbsolutePath()), "");
			suffix = suffix.replaceAll("(?i).tsa$", ""); // case insensitive (ie. .tsa, .TSA, .Tsa...)

			File dest = new File(reportDir, suffix + " [" + boundary.getIdentifier() + "].png");
			dest.mkdirs();
			ImageIO.write(buffImg, "PNG", dest);

			return dest.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// On an IOException this text is returned instead of a path and ends up in the Graph path
		// column.
		return "File error";
	}
}
