/*
 * Saves a meta-analysis with its trials, boundaries and z-curve graph to a line-based text format,
 * loads it back, and keeps a separate file of boundary templates in the same format. Each section
 * sits between "#NAME BEGIN" and "#NAME END" marker lines, and inside a section every line is a
 * key, a tab, then one or more tab-separated values. saveMetaAnalysis writes the header, trials,
 * boundaries and z-curve in that order. loadMetaAnalysis reads them back in one pass, handing each
 * marker to getMetaAnalysis, getTrial, getBoundary or getGraph, and each of these consumes lines
 * up to its own end marker. Static fields carry parse state between these helpers during a load,
 * and loadMetaAnalysis is synchronized so two loads cannot interleave them.
 */
package io;

import data.AlphaSpendingBoundary;
import data.BayesianBoundary;
import data.Boundary;
import data.ContinuousTrial;
import data.ConventionalBoundary;
import data.DichotomousTrial;
import data.LILBoundary;
import data.MetaAnalysis;
import data.SequentialBoundary;
import data.SequentialBoundaryCont;
import data.SequentialBoundaryDich;
import data.TrialInterface;
import data.ZCurveDummyBoundary;
import data.betaSpendingFunctions.An;
import data.betaSpendingFunctions.BetaSpendingFunctionInterface;
import data.betaSpendingFunctions.Obf;
import data.betaSpendingFunctions.ParameterBetaSpendingFunctionInterface;
import data.graphs.NewGraph;

import exception.ElementAlreadyExistsException;
import exception.UnknownTypeException;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import misc.BoundaryCalculations;

import panels.metaanalysis.ConfidenceIntervalsPanel;

/**
 * Every member is static, so the parse state in the fields below is shared by all callers in the
 * process.
 */
public class NewIO {
	public final static String EXTENSION = ".TSA";
	/**
	 * A relative file name, so new File(TEMPLATES) resolves against the process working directory;
	 * every template method reads and rewrites this one file in full.
	 */
	public static String TEMPLATES= "TEMPLATES.TPL";
	
	/**
	 * Filled from the header's zeroEventHandling and zeroEventValue lines and applied only after
	 * the first trial-weight pass in loadMetaAnalysis; a file without these keys keeps whatever
	 * values the field already holds.
	 */
	private static String zeroEventHandling = MetaAnalysis.ZERO_CONSTANT;
	private static double zeroEventValue = 1.0;
	/**
	 * Cleared and set by loadMetaAnalysis. setTrialsInSequentialBoundary reads it.
	 */
	private static MetaAnalysis mAnalysis = null;
	/**
	 * Holds the boundary identifier read from the header until the boundaries exist, because the
	 * header block comes before every boundary block in the file.
	 */
	private static String confidenceIntervalAlphaSpendingBoundaryName = null;
	
	/**
	 * Returns the parsed meta-analysis, or throws IOOperationsException for a missing file, a read
	 * error, a duplicate trial or boundary, or any runtime failure during parsing. The header
	 * block must come before any trial, boundary or z-curve block, because those blocks are added
	 * to the object the header creates.
	 */
	public static synchronized MetaAnalysis loadMetaAnalysis(File file) throws IOOperationsException {
		BufferedReader reader = instantiateReader(file);
		// Cleared so that the null check after the loop detects a file with no header, rather than
		// returning the result of an earlier load.
		mAnalysis = null;
		String line;
		try {
			line = reader.readLine();
			while (line != null) {
				// Each helper is handed the reader just after its BEGIN marker and stops at its
				// own END marker, so the next readLine in this loop resumes after the whole block.
				if (line.equalsIgnoreCase("#METAANALYSIS BEGIN")) {
					mAnalysis = getMetaAnalysis(reader);
				}
				
				if (line.equalsIgnoreCase("#TRIAL BEGIN")) {
					try {
						TrialInterface ti = getTrial(reader);
						// Without an earlier header, mAnalysis is still null here, and the
						// resulting NullPointerException is wrapped by the RuntimeException
						// handler below.
						mAnalysis.addTrial(ti);
					} catch (ElementAlreadyExistsException eaeExc) {
						throw new IOOperationsException("Could not load MetaAnalysis",eaeExc);
					}
				}
				if (line.equalsIgnoreCase("#BOUNDARY BEGIN")) {
					
					try {
						// Passing false makes getBoundary apply the boundary's "trials" line,
						// which needs the trials already added above, so all trial blocks must
						// come before the boundary blocks.
						Boundary b = getBoundary(reader, mAnalysis, false);
						mAnalysis.addBoundary(b);
						
					} catch (ElementAlreadyExistsException eaeExc) {
						throw new IOOperationsException("Could not load Meta Analysis",eaeExc);
					}
				}
				
				if (line.equalsIgnoreCase("#ZCURVE BEGIN")) {
					// getGraph first meets the "#GRAPH BEGIN" line written by graphToStream, which
					// matches no key and is skipped; the outer loop later reads "#ZCURVE END" and
					// ignores it.
					NewGraph zCurveGraph = getGraph(reader, "Discrete Z-Curve");
					// The z-curve graph has no real boundary, so a placeholder one-sided upper
					// boundary with value 0.0 serves as its parent.
					zCurveGraph.setParent(
							new ZCurveDummyBoundary("ZCurveDummyBoundary",0.0,Boundary.BOUNDARY_TYPE_ONE_SIDED_UPPER)
					);
					mAnalysis.setZCurveGraphData(zCurveGraph);
				}
				line = reader.readLine();
			}			
			reader.close();
			
			// The file opened and read without error but had no "#METAANALYSIS BEGIN" line.
			if (mAnalysis == null) {
				throw new IOOperationsException("Meta-analysis object is null",
						new Throwable("Could not parse file, no Meta-analysis information found. The file may be corrupt.")
				);
			}
			
			//retrieve the boundary object by its identifier to adjust the confidence interval
			if (mAnalysis.getConfidenceInterval() == ConfidenceIntervalsPanel.ConfidenceInterval.CI_ALPHASPENDING_ADJUSTED) {
				AlphaSpendingBoundary asb = null;
				try {
					// The lookup and the cast sit in one try block: a missing identifier, or a
					// boundary that is not an AlphaSpendingBoundary (ClassCastException), sends
					// control to the catch block below.
					asb = (AlphaSpendingBoundary) mAnalysis.getBoundary(confidenceIntervalAlphaSpendingBoundaryName);
					mAnalysis.setConfidenceIntervalAlphaSpendingBoundary( asb );
				}
				catch (Exception e) {
					// Instead of failing the load, the confidence interval falls back to CI_950
					// and the error is printed to standard error.
					System.err.println("Could not set setConfidenceIntervalAlphaSpendingBoundary(" + asb + "); changing to CI_950");
					e.printStackTrace(System.err);
					
					mAnalysis.setConfidenceInterval( ConfidenceIntervalsPanel.ConfidenceInterval.CI_950 );
				}
				
				// Cleared so that a later load whose header has no such line does not pick up this
				// identifier.
				confidenceIntervalAlphaSpendingBoundaryName = null;
			}
			
			// Only dichotomous analyses run the zero-event steps below; continuous ones need a
			// single weight pass.
			if (mAnalysis.getTrialType()==MetaAnalysis.TRIAL_TYPE_CONTINUOUS) {
				mAnalysis.calculateAndSetTrialWeights();
				return mAnalysis;
			}
			
			//temporarily use constant zero event handling of 1 while calculating the trial weights
			MetaAnalysis.EffectModel efm = mAnalysis.getMetaAnalysisModel();
			
			// Trial weights are first computed with constant zero-event handling of 1.0; the
			// UnknownTypeException is ignored because ZERO_CONSTANT is passed here directly.
			try {mAnalysis.setZeroEventHandling(MetaAnalysis.ZERO_CONSTANT, 1.0);}
			catch (UnknownTypeException e) {
			}
			
			// The effect model read just before this pass is restored on the next line, so the
			// model stored in the file is the one that remains after the call.
			mAnalysis.calculateAndSetTrialWeights();
			
			//set back initial effect model
			mAnalysis.setMetaAnalysisModel(efm);
			
			//set back zero event handling read from the file
			try {
				// The handling read from the file is applied only now, and the weights are
				// recalculated below with it; an unknown handling name prints the stack trace and
				// the values instead of failing the load.
				mAnalysis.setZeroEventHandling(zeroEventHandling, zeroEventValue);
				
			} catch (UnknownTypeException utExc) {
				utExc.printStackTrace();
				System.out.println("ZeroEventHandling is "+zeroEventHandling+" // " + zeroEventValue);
			}
			
			//recalculate the trial weights after setting zero event handling
			mAnalysis.calculateAndSetTrialWeights();
			
			return mAnalysis;
			
		} catch (IOException ioExc) {
			// Covers read failures, including those raised inside the helpers, which all declare
			// IOException.
			throw new IOOperationsException("Could not load MetaAnalysis",ioExc);
		} catch (RuntimeException rtExc) {
			// a cut-off file or a value that is no number cannot be loaded either
			throw new IOOperationsException("Could not load MetaAnalysis",rtExc);
		} finally {
			// also on a failed load, so the file is not left open
			try { reader.close(); }
			catch (IOException ioExc) { ioExc.printStackTrace(); }
		}
		
		
	}

	/**
	 * This method is private and will only be called by <code>loadMetaAnalysis()</code>, which provides
	 * proper handling of the exceptions.
	 */
	private static MetaAnalysis getMetaAnalysis(BufferedReader reader) throws IOException {
		// Each variable keeps these defaults when its key is absent, for example an effect model
		// of Fixed and a confidence interval of CI_950.
		String name= "";
		String group1 = "Undefined";
		String group2 = "Undefined";
		int outcomeType = 1;
		int trialType = -1;
		MetaAnalysis.EffectModel model = MetaAnalysis.EffectModel.Fixed;
		TrialInterface.EffectMeasure effectMeasure = TrialInterface.EffectMeasure.OddsRatio;
		ConfidenceIntervalsPanel.ConfidenceInterval confidenceInterval = ConfidenceIntervalsPanel.ConfidenceInterval.CI_950;
		boolean ignoreZeroEventsTrials = true;
		String[] tokens;
		String comment = "";
					
		String line = reader.readLine();
		// A file cut off before "#METAANALYSIS END" makes readLine return null, and the
		// equalsIgnoreCase call then throws NullPointerException, which loadMetaAnalysis wraps.
		while ( !(line.equalsIgnoreCase("#METAANALYSIS END") )) {
			// A key with no value splits into one token, so tokens[1] throws
			// ArrayIndexOutOfBoundsException, except for the two keys below that catch it.
			tokens = line.split("\\t");
			String category = tokens[0];
			// Both "identifier", as written by metaAnalysisToStream, and "name" set the analysis
			// name. The graph block nested in this header matches none of these keys and is
			// skipped line by line.
			if (category.equalsIgnoreCase("identifier") || category.equalsIgnoreCase("name")) name = tokens[1];			
			if (category.equalsIgnoreCase("group1") ) group1 = tokens[1];
			if (category.equalsIgnoreCase("group2") ) group2 = tokens[1];
			if (category.equalsIgnoreCase("outcomeType") ) outcomeType = Integer.parseInt(tokens[1]);
			if (category.equalsIgnoreCase("trialType") ) trialType = Integer.parseInt(tokens[1]);
			
			// The file stores the enum's numeric code, not its name; a code that matches no
			// constant leaves the Fixed default in place.
			if (category.equalsIgnoreCase("effectModel") ) {
				int eModel = Integer.parseInt(tokens[1]);
				for (MetaAnalysis.EffectModel m : MetaAnalysis.EffectModel.values()) {
					if (m.getCode() == eModel) {
						model = m;
						break;
					}
				}			
			}
			if (category.equalsIgnoreCase("effectMeasure") ) {
				int eMeasure = Integer.parseInt(tokens[1]);
				for (TrialInterface.EffectMeasure m : TrialInterface.EffectMeasure.values()) {
					if (m.getCode() == eMeasure) {
						effectMeasure = m;
						break;
					}
				}
			}
			// These two lines write the static fields, not locals, because the values are only
			// applied after loadMetaAnalysis has done its first weight pass.
			if (category.equalsIgnoreCase("zeroEventHandling")) zeroEventHandling= tokens[1];
			if (category.equalsIgnoreCase("zeroEventValue")) zeroEventValue= Double.parseDouble(tokens[1]);
			if (category.equalsIgnoreCase("ignoreZeroEventsTrials")) ignoreZeroEventsTrials = Boolean.parseBoolean(tokens[1]);
			if (category.equalsIgnoreCase("confidenceInterval") ) {
				// The file stores the enum constant's name, and valueOf throws
				// IllegalArgumentException for an unknown name, which loadMetaAnalysis wraps.
				confidenceInterval = ConfidenceIntervalsPanel.ConfidenceInterval.valueOf(tokens[1]);
			}
			if (category.equalsIgnoreCase("confidenceIntervalAlphaSpendingBoundary") ) {
				// With no alpha-spending boundary, the saved line is
				// "confidenceIntervalAlphaSpendingBoundary" followed by a tab and nothing else,
				// which splits into a single token, so the name becomes null here.
				try { confidenceIntervalAlphaSpendingBoundaryName = tokens[1]; }
				catch (ArrayIndexOutOfBoundsException aioobExc) { confidenceIntervalAlphaSpendingBoundaryName=null; }
			}
			if (category.equalsIgnoreCase("comment") ) {
				try { comment = tokens[1]; }
				catch (ArrayIndexOutOfBoundsException aioobExc) { comment = ""; }
			}

			
			line = reader.readLine();
		}

		MetaAnalysis ma = new MetaAnalysis(name,group1,group2,outcomeType,trialType,model,effectMeasure,confidenceInterval,null,comment);
		ma.setIgnoreZeroEventTrials(ignoreZeroEventsTrials);
		
            return ma;
	} 
    /**
     * Reads one trial block after "#TRIAL BEGIN". The first line must be the sort line, and its
     * value picks the dichotomous or continuous layout; any other sort throws IOException.
     */
    private static TrialInterface getTrial (BufferedReader reader) throws IOException {
            String[] tokens;
            // The sort line is read here and then passed through the loop once more as its first
            // line, where the key "sort" matches nothing.
            String line= reader.readLine();
            tokens = line.split("\\t");
            String sort = tokens[1];
    		int year = -1;
    		String study = "";
    		
    		boolean isHighQuality = false;
    		boolean isForcefullyIgnored = false;
    		
    		String comment = "";
    		    		
    		// Accepts both spellings, while trialToStream writes only "dichotomous".
    		if (sort.equalsIgnoreCase("dichotome")||sort.equalsIgnoreCase("dichotomous")) {
    			// A count of -1 is left in place when its key is absent and is passed to the
    			// constructor as it stands.
    			double interventionEvent = -1;
    			double interventionTotal = -1;
    			double controlEvent = -1;
    			double controlTotal = -1;
	    		while (!line.equalsIgnoreCase("#TRIAL END")) {
	    			tokens = line.split("\\t");
	    			String category = tokens[0];
	    			
	    			if (category.equalsIgnoreCase("year")) year = Integer.parseInt(tokens[1]);
	    			if (category.equalsIgnoreCase("study")) study = tokens[1];
	    			
	    			if (category.equalsIgnoreCase("interventionEvent")) interventionEvent = Double.parseDouble(tokens[1]); 
	    			if (category.equalsIgnoreCase("interventionTotal")) interventionTotal = Double.parseDouble(tokens[1]);
	    			if (category.equalsIgnoreCase("controlEvent")) controlEvent = Double.parseDouble(tokens[1]); 
	    			if (category.equalsIgnoreCase("controlTotal")) controlTotal = Double.parseDouble(tokens[1]);
	    			
	    			if (category.equalsIgnoreCase("isHighQuality")) isHighQuality = Boolean.parseBoolean(tokens[1]);
	    			if (category.equalsIgnoreCase("isForcefullyIgnored")) isForcefullyIgnored = Boolean.parseBoolean(tokens[1]);
	    			
	    			
	    			if (category.equalsIgnoreCase("comment") ) {
	    				try { 
	    					comment = tokens[1]; 
	    					if (comment.trim().equalsIgnoreCase("<none>")) comment = "";
	    				}
	    				
	    				catch (ArrayIndexOutOfBoundsException aioobExc) { comment = ""; }
				}
	    			
	    			line = reader.readLine();
	    		}

	    		// A forcefully ignored flag is applied after construction through
	    		// setIgnoredByUser, not through the constructor.
	    		DichotomousTrial dt = new DichotomousTrial(year,study,interventionEvent,interventionTotal,controlEvent,controlTotal,isHighQuality, comment);
	    		dt.setIgnoredByUser(isForcefullyIgnored);
	    		
	    		return dt;
    		}
    		else if (sort.equalsIgnoreCase("continuous")) {
    			// Keys such as "interventionMeanReponse" must match the spelling trialToStream
    			// writes, apart from letter case.
    			double interventionGroupSize = -1;
    			double interventionMeanReponse = -1;
    			double interventionStandardDeviation = -1;
    			double controlGroupSize = -1;
    			double controlMeanReponse = -1;
    			double controlStandardDeviation = -1;
    			
    			while (!line.equalsIgnoreCase("#TRIAL END") ) {
    				tokens = line.split("\\t");
    				String category = tokens[0];
    						
    				if (category.equalsIgnoreCase("year")) year = Integer.parseInt(tokens[1]);
	    			if (category.equalsIgnoreCase("study")) study = tokens[1];
	    			
	    			if (category.equalsIgnoreCase("interventionGroupSize")) interventionGroupSize = Double.parseDouble(tokens[1]); 
	    			if (category.equalsIgnoreCase("interventionMeanReponse")) interventionMeanReponse = Double.parseDouble(tokens[1]);
	    			if (category.equalsIgnoreCase("interventionStandardDeviation")) interventionStandardDeviation = Double.parseDouble(tokens[1]); 
	    			if (category.equalsIgnoreCase("controlGroupSize")) controlGroupSize = Double.parseDouble(tokens[1]);
	    			if (category.equalsIgnoreCase("controlMeanReponse")) controlMeanReponse = Double.parseDouble(tokens[1]);
	    			if (category.equalsIgnoreCase("controlStandardDeviation")) controlStandardDeviation = Double.parseDouble(tokens[1]);
	    			
	    			if (category.equalsIgnoreCase("isHighQuality")) isHighQuality = Boolean.parseBoolean(tokens[1]);
	    			if (category.equalsIgnoreCase("isForcefullyIgnored")) isForcefullyIgnored = Boolean.parseBoolean(tokens[1]);

	    			if (category.equalsIgnoreCase("comment") ) {
	    				try { 
	    					comment = tokens[1]; 
	    					if (comment.trim().equalsIgnoreCase("<none>")) comment = "";
	    				}
	    				catch (ArrayIndexOutOfBoundsException aioobExc) { comment = ""; }
	    			}
	    			
	    			line = reader.readLine();
    			}
    			
    			ContinuousTrial ct = new ContinuousTrial(year,study,interventionGroupSize,interventionMeanReponse,interventionStandardDeviation,controlGroupSize,controlMeanReponse,controlStandardDeviation,isHighQuality, comment);
    			ct.setIgnoredByUser(isForcefullyIgnored);
    			return ct;
    			
    			
    		}
    		else {throw new IOException("Unknown Trial Sort encountered: " + line);}
	}
	
	
	/**
	 * Adds one boundary to the templates file, creating the file if it is absent. Identifiers are
	 * compared without regard to case, so an existing "Abc" template blocks adding "ABC" with
	 * ElementAlreadyExistsException. I/O failures after the file is opened are printed and not
	 * rethrown.
	 */
	public static void addBoundaryTemplate(Boundary bi) throws IOOperationsException, ElementAlreadyExistsException {
		BufferedReader reader = instantiateTemplatesReader();
		
		String[] tokens;
		String line1;
		String line2;
		String line3;
		StringBuffer buff = new StringBuffer();
		try {
			line1 = reader.readLine();
			while( line1 != null ) {
				if (line1.equalsIgnoreCase("#BOUNDARY BEGIN")) {
					// This relies on the order boundaryToStream writes: the line after "#BOUNDARY
					// BEGIN" is the sort, and the one after that is the identifier.
					line2 = reader.readLine();
					line3 = reader.readLine();
					
					tokens = line3.split("\\t");
					String bID = tokens[1];
					if (bID.equalsIgnoreCase(bi.getIdentifier())) {
						try { reader.close(); }
						catch(IOException ioE) { ioE.printStackTrace(); }
						throw new ElementAlreadyExistsException("Boundary " + bi.getIdentifier() + " already exists in Templates");
					}
					buff.append(line1);
					buff.append("\n");
					buff.append(line2);
					buff.append("\n");
					buff.append(line3);
					buff.append("\n");
				}
				else {
					buff.append(line1);
					// Empty lines are dropped, but a tab-free "#BOUNDARY END" gets one extra
					// newline, so blocks stay separated by exactly one blank line after the
					// rewrite.
					if (line1.length() != 0 ) buff.append("\n");
					if (line1.equalsIgnoreCase("#BOUNDARY END") ) buff.append("\n");
				}
			
				line1 =  reader.readLine();
			}
			
			reader.close();
			
			// With doOverwrite set to true, the old file is deleted and recreated, and then the
			// whole buffered content is written back before the new block is added.
			BufferedWriter bWriter = instantiateWriter(new File(TEMPLATES),true);			
			
			bWriter.write(buff.toString());
			// isTemplate is true, so no "trials" line is written; this is why a null meta-analysis
			// can be passed.
			boundaryToStream(bWriter, null, new Boundary[] { bi }, true);
			bWriter.flush();
			bWriter.close();
			
			
		}
		catch(IOException ioE) { ioE.printStackTrace(); }
	}
	
	/**
	 * Rewrites the templates file without the block whose identifier matches bi's, ignoring case.
	 * When nothing matches, the file is rewritten with its blank lines made uniform, the same way
	 * addBoundaryTemplate does it. Unlike the other template methods, this one throws
	 * IOOperationsException when the file does not exist.
	 */
	public static void deleteBoundaryTemplate(Boundary bi) throws IOOperationsException {
		BufferedReader reader = instantiateReader(new File(TEMPLATES));
		
		String[] tokens;
		String line1;
		String line2;
		String line3;
		StringBuffer buff = new StringBuffer();
		try {
			line1 = reader.readLine();
			while( line1 != null ) {
				if (line1.equalsIgnoreCase("#BOUNDARY BEGIN")) {
					line2 = reader.readLine();
					line3 = reader.readLine();
					tokens = line3.split("\\t");
					String bID = tokens[1];
					if (bID.equalsIgnoreCase(bi.getIdentifier())) { //skip the boundary to be deleted
						// Skips the rest of the matching block up to its end marker, so the outer
						// readLine continues after it. A block cut off before its end marker would
						// make readLine return null here.
						while(! line3.equalsIgnoreCase("#BOUNDARY END")) {
							line3 = reader.readLine();
						}
					}
					else {
						buff.append(line1);
						buff.append("\n");
						buff.append(line2);
						buff.append("\n");
						buff.append(line3);
						buff.append("\n");
					}
				}
				else {
					buff.append(line1);
					if (line1.length() != 0 ) buff.append("\n");
					if (line1.equalsIgnoreCase("#BOUNDARY END") ) buff.append("\n");
				}
			
				line1 =  reader.readLine();
			}
			
			reader.close();
			
			BufferedWriter writer = instantiateWriter(new File(TEMPLATES),true);
			
			writer.write(buff.toString());
			writer.flush();
			writer.close();
		}
		catch(IOException ioE) { ioE.printStackTrace(); }
		// Prints the remaining template content to standard output after the rewrite.
		System.out.println(buff);
	}
	
	/**
	 * Opens the templates file for reading and creates it empty when opening fails with
	 * FileNotFoundException, so a first run can add or load templates without an existing file.
	 */
	private static BufferedReader instantiateTemplatesReader() throws IOOperationsException {
		BufferedReader reader = null;
		try {
			reader = instantiateReader(new File(TEMPLATES));
		} catch (IOOperationsException iooExc) {//create file if it does not exist
			// instantiateReader wraps the original exception as the cause, which is how "file
			// missing" is told apart from other open failures.
			if (iooExc.getCause() instanceof FileNotFoundException) {
				File f = null;
				try {
					f = new File(TEMPLATES);
					f.createNewFile();
					reader = instantiateReader(f);
				}
				catch (Exception e) {
					throw new IOOperationsException("Could not create file '" + f.getAbsoluteFile() + "'", e);
				}
			}
		}
		return reader;
	}

	/**
	 * Reads every boundary block from the templates file; the passed meta-analysis goes to the
	 * boundary constructors and shadows the static field. A block that fails with IOException is
	 * printed and skipped, and the loop then resumes scanning at the next line the reader has not
	 * yet consumed.
	 */
	public static Boundary[] loadTemplates(MetaAnalysis mAnalysis) throws IOOperationsException {
		BufferedReader reader = instantiateTemplatesReader();
		
		String line;
		ArrayList<Boundary> templateList = new ArrayList<Boundary>();
		try {
			line = reader.readLine();
			while (line != null) {
	
				if (line.equalsIgnoreCase("#BOUNDARY BEGIN")) {
					try {
						// A template block has no "trials" line: boundaryToStream omits that line
						// when isTemplate is true.
						Boundary template = getBoundary(reader, mAnalysis, true);
						templateList.add(template);
					}
					catch (IOException ioE) {ioE.printStackTrace(); }
				}	
					
				line = reader.readLine();
			}
			reader.close();
		}
		catch (IOException ioE) { ioE.printStackTrace(); }
		
		// Returns an empty array when the file has no boundary blocks or was just created.
		Boundary[] bi = new Boundary[templateList.size()];
		templateList.toArray(bi);
		return bi;
	}
	
	/**
	 * Reads the static mAnalysis, so it works only during loadMetaAnalysis, after the header and
	 * all trials are loaded. Each trial of the analysis is given to the boundary, and every trial
	 * that is not in boundaryTrials is marked as ignored.
	 */
	private static void setTrialsInSequentialBoundary(SequentialBoundary seqB, ArrayList<TrialInterface> boundaryTrials) {
		TrialInterface[] trials = mAnalysis.getFullTrialArray();
		seqB.setTrials(trials);
		
		
		for (TrialInterface ti : trials) {
			// For example, with trials A, B and C and a saved line listing A and C, the boundary
			// gets all three trials and B goes into its ignored set.
			if (!boundaryTrials.contains(ti)) {
				seqB.addIgnoredTrial(ti);
			}
		}		
		
		
	}
	
	/**
	 * Reads one boundary block after "#BOUNDARY BEGIN" and builds the matching
	 * ConventionalBoundary, LILBoundary, BayesianBoundary or sequential boundary. Every block must
	 * contain a graph block, because the graph's setParent is called without a null check. When
	 * isTemplate is true, the trial selection is not applied.
	 */
	private static Boundary getBoundary(BufferedReader reader, MetaAnalysis mAnalysis, boolean isTemplate) throws IOException {
		String identifier = "";	
		int boundaryType = -1;
		double type1error = -1;
		NewGraph graph = null; 
			
		String []tokens;
		// The first line is the sort, taken from its second token; the sort "sequential dichotome"
		// holds a space and no tab, so it stays in one token.
		String line = reader.readLine();
		tokens = line.split("\\t");
		String bType=tokens[1];		
		
		
		
		// Both "traditional" and "conventional" are accepted, and boundaryToStream writes
		// "conventional".
		if (bType.equalsIgnoreCase("traditional") || bType.equalsIgnoreCase("conventional")) {
			// The loop starts on the sort line itself, which matches no key.
			while (!line.equalsIgnoreCase("#BOUNDARY END")) {
				tokens = line.split("\\t");
				String category = tokens[0];			
				if (category.equalsIgnoreCase("identifier")) identifier = tokens[1];			
				if (category.equalsIgnoreCase("type")) boundaryType = Integer.parseInt(tokens[1]);
				if (category.equalsIgnoreCase("value") || category.equalsIgnoreCase("type1error")) type1error = Double.parseDouble(tokens[1]);

				// The graph gets the identifier parsed so far, which works because
				// boundaryToStream writes the identifier line before the graph block.
				if (category.equalsIgnoreCase("#GRAPH BEGIN")) graph = getGraph(reader,identifier);

				line = reader.readLine();
			}
		
			ConventionalBoundary tra = new ConventionalBoundary(identifier,boundaryType,type1error);
			
			graph.setParent(tra);
			tra.setGraph(graph);
			return tra; 
		}
		
		 else {
			ArrayList<TrialInterface> includedTrials = new ArrayList<TrialInterface>();
			// LIL boundaries have no trial selection, so includedTrials stays unused on this path.
			if (bType.equalsIgnoreCase("LIL")) {
				String bIdent = "";
				int bType1 = -1;
					
				double t1 = -1.0;
				double p = -1.0;
			
				NewGraph g = null; 
				while (!line.equalsIgnoreCase("#BOUNDARY END")) {
			
					tokens = line.split("\\t");
					String category = tokens[0];
			
			
			
					if (category.equalsIgnoreCase("identifier")) bIdent = tokens[1];
					if (category.equalsIgnoreCase("type")) bType1 = Integer.parseInt(tokens[1]);
			
					if (category.equalsIgnoreCase("type1error")) t1 = Double.parseDouble(tokens[1]);
					if (category.equalsIgnoreCase("penalty")) p = Double.parseDouble(tokens[1]);
					if (category.equalsIgnoreCase("#GRAPH BEGIN")) g = getGraph(reader,bIdent);
					line = reader.readLine();
				}
						
				LILBoundary lil = new LILBoundary(bIdent, bType1, t1, p);
				
				// A LIL block without a graph block leaves g null, and this call throws
				// NullPointerException.
				g.setParent(lil);
				lil.setGraph(g);
		
				return lil;
			}
			//Bayesian Boundary
			else if (bType.equalsIgnoreCase("Bayesian")) {
				// The -1 values stand for keys missing from the block and are passed to the
				// constructor as they are.
				String bIdent = "";
				int type = -1;
				double t1 = -1.0;
				double rrrr = -1.0;
				int precision = -1;
				double wsv = -1.0;
				int wsvType = -1;
				double bsv = -1.0;
				int bsvType = -1;
				NewGraph g = null;
				
				while (!line.equalsIgnoreCase("#BOUNDARY END")) {

					tokens = line.split("\\t");
					String category = tokens[0];


					if (category.equalsIgnoreCase("identifier")) bIdent = tokens[1];
					if (category.equalsIgnoreCase("type")) type = Integer.parseInt(tokens[1]);

					if (category.equalsIgnoreCase("type1error")) t1 = Double.parseDouble(tokens[1]);

					if (category.equalsIgnoreCase("rrrr")) rrrr = Double.parseDouble(tokens[1]);

					if (category.equalsIgnoreCase("precision")) precision = Integer.parseInt(tokens[1]);

					if (category.equalsIgnoreCase("wsvType")) wsvType = Integer.parseInt(tokens[1]);
					if (category.equalsIgnoreCase("wsv")) wsv = Double.parseDouble(tokens[1]);
					if (category.equalsIgnoreCase("bsvType")) bsvType = Integer.parseInt(tokens[1]);
					if (category.equalsIgnoreCase("bsv")) bsv = Double.parseDouble(tokens[1]);

					if (category.equalsIgnoreCase("trials")) {
						for (int j=1; j<tokens.length;j++) {
							// Each identifier is resolved against the meta-analysis passed in; for
							// templates, boundaryToStream writes no "trials" line, so this branch
							// does not run.
							includedTrials.add(mAnalysis.getTrialByIdentifier(tokens[j]));
						}
					}

					if (category.equalsIgnoreCase("#GRAPH BEGIN")) g = getGraph(reader,bIdent);
					line = reader.readLine();
				}
				
				BayesianBoundary bay = new BayesianBoundary(bIdent,type,t1,rrrr,precision,wsvType,wsv,bsvType,bsv,mAnalysis );
				g.setParent(bay);
				
				bay.setGraph(g);
				
				// BayesianBoundary is passed where a SequentialBoundary is expected, so the trial
				// selection read above is applied to it just as for alpha-spending boundaries.
				if (!isTemplate) {
					setTrialsInSequentialBoundary(bay,includedTrials);
				}			
				
				return bay;
				
				
			}
			//Sequential Boundary
			else if (bType.startsWith("sequential")) {
				
				// A sort starting with "sequential" and ending with "continuous" builds
				// SequentialBoundaryCont; every other sequential sort, including "sequential
				// dichotome", builds SequentialBoundaryDich.
				String bIdent = "";
				int type = -1;
				double t1 = -1;
				
				int alphaSpendingFunction = -1;
				int timeAxisScaling = -1;
				
				int oisType = -1;
				double manualOIS = 0.0;
				
				double power = -1;
				int heterogeneityCorrection = -1;
				double heterogeneityCorrectionValue = 0.0;
				
				NewGraph g = null;

				int interventionEffectType = -1;
				// Stays null when the block has no relativeRiskReduction line, while the other
				// effect values default to -1.
				Double relativeRiskReduction = null;
				double interventionEffect = -1;
				double controlEffect = -1;
				
				int meanType = -1;
				double mean = -1;
	    		int varianceType = -1;
	    		double variance = -1;
	    		
				BetaSpendingFunctionInterface betaSpendingFunction = null;
				double[] betaSpendingFunctionValues = null;
				
				
				// The sort line is read past here, unlike the other branches, so the loop starts
				// on the identifier line.
				line = reader.readLine(); //skip the sort line
				while (!line.equalsIgnoreCase("#BOUNDARY END")) {
				
					tokens = line.split("\\t");
					String category = tokens[0];	
				
				
					if (category.equalsIgnoreCase("identifier")) bIdent = tokens[1];
					if (category.equalsIgnoreCase("type")) type = Integer.parseInt(tokens[1]);
					
					
					//Information Size (OIS/AIS)
					if (category.equalsIgnoreCase("oisType")) oisType = Integer.parseInt(tokens[1]);
					if (category.equalsIgnoreCase("manualOIS")) manualOIS = Double.parseDouble(tokens[1]);		
				
					if (category.equalsIgnoreCase("type1error")) t1 = Double.parseDouble(tokens[1]);
					if (category.equalsIgnoreCase("type2error")) power = Double.parseDouble(tokens[1]);
					
					if (category.equalsIgnoreCase("interventionEffectType")) interventionEffectType = Integer.parseInt(tokens[1]);
					if (category.equalsIgnoreCase("interventionEffect")) interventionEffect = Double.parseDouble(tokens[1]);
					if (category.equalsIgnoreCase("controlEffect")) controlEffect = Double.parseDouble(tokens[1]);
					if (category.equalsIgnoreCase("relativeRiskReduction")) {
						relativeRiskReductionError: {
							// Set to 0.0 before parsing, so a value that fails to parse, such as
							// the text "null" written for a null Double, leaves 0.0 when the
							// labeled block is exited.
							relativeRiskReduction = 0.0;
							try {
								relativeRiskReduction = Double.parseDouble(tokens[1]);
							}
							catch (java.lang.NumberFormatException nfE) {
								break relativeRiskReductionError; //unparsable value, keep 0.0
							}
						}
					}	
					
					//continuous values
					if (category.equalsIgnoreCase("meanType")) meanType = Integer.parseInt(tokens[1]);
					if (category.equalsIgnoreCase("mean")) mean = Double.parseDouble(tokens[1]);
					if (category.equalsIgnoreCase("varianceType")) varianceType = Integer.parseInt(tokens[1]);
					if (category.equalsIgnoreCase("variance")) variance = Double.parseDouble(tokens[1]);
					
					if (category.equalsIgnoreCase("timeAxisScaling")) timeAxisScaling = Integer.parseInt(tokens[1]);
					
					if (category.equalsIgnoreCase("heterogeneityCorrection")) heterogeneityCorrection = Integer.parseInt(tokens[1]);
					if (category.equalsIgnoreCase("heterogeneityCorrectionValue")) heterogeneityCorrectionValue = Double.parseDouble(tokens[1]);
					
					if (category.equalsIgnoreCase("alphaSpendingFunction")) alphaSpendingFunction = Integer.parseInt(tokens[1]);
					
					if (category.equalsIgnoreCase("version")) {
					}
					// The trial list is collected during parsing and applied only after the
					// boundary is built, further below.
					if (category.equalsIgnoreCase("trials")) {
						for (int j=1; j<tokens.length;j++) {
							includedTrials.add(mAnalysis.getTrialByIdentifier(tokens[j]));
						}
					}
					
					//Beta Spending Function
					if (category.equalsIgnoreCase("betaSpendingFunction")) {
						// The file stores a numeric code; a code matching neither case leaves the
						// beta spending function null, so none is set on the boundary.
						switch( Integer.parseInt(tokens[1]) ) {
							case BetaSpendingFunctionInterface.BETA_SPENDING_FUNCTION_AN:
								betaSpendingFunction = new An();
								break;
							case BetaSpendingFunctionInterface.BETA_SPENDING_FUNCTION_OBF:
								betaSpendingFunction = new Obf();
								break;
						}
					}
					if (category.equalsIgnoreCase("betaSpendingFunctionValue")) {
						// All tokens after the key are values, so a line holding two tab-separated
						// values, 0.5 and 1.2, gives the array {0.5, 1.2}.
						betaSpendingFunctionValues = new double[ tokens.length-1 ];
						for (int j=1; j<tokens.length; j++) {
							betaSpendingFunctionValues[ j-1 ] = Double.parseDouble(tokens[j]);
						}
					}
					
					
					if (category.equalsIgnoreCase("#GRAPH BEGIN")) g = getGraph(reader,bIdent);
					
					line = reader.readLine();
				
				}
				
				//fall back to defaults for unknown time axis scaling and heterogeneity correction values
				if (AlphaSpendingBoundary.boundaryFieldToString(timeAxisScaling).equals(AlphaSpendingBoundary.UNKNOWN)) timeAxisScaling=AlphaSpendingBoundary.INFORMATION_AXIS_SCALING_SAMPLE_SIZE;
				
				// Values that boundaryFieldToString reports as UNKNOWN are replaced, sample-size
				// axis scaling for the time axis and variance-based correction for heterogeneity,
				// before the constructor sees them.
				if (AlphaSpendingBoundary.boundaryFieldToString(heterogeneityCorrection).equals(AlphaSpendingBoundary.UNKNOWN)) heterogeneityCorrection=AlphaSpendingBoundary.HETEROGENEITY_CORRECTION_VARIANCE_BASED;
				
				AlphaSpendingBoundary seqInt;
				// Both constructors get the passed meta-analysis, while the trial selection below
				// is taken from the static field instead.
				if (bType.endsWith("continuous") ) {
					seqInt = new SequentialBoundaryCont(bIdent, type, t1, power, meanType, mean, varianceType, variance, timeAxisScaling, heterogeneityCorrection, heterogeneityCorrectionValue, alphaSpendingFunction, mAnalysis);
				}
				else {
					seqInt = new SequentialBoundaryDich(bIdent, type, t1, power, interventionEffectType, interventionEffect, controlEffect, relativeRiskReduction, timeAxisScaling, heterogeneityCorrection,  heterogeneityCorrectionValue, alphaSpendingFunction, mAnalysis);
				}
				// The information size type and the manual value are set after construction
				// instead of through the constructors.
				seqInt.setInformationSizeType(oisType, manualOIS);
				g.setParent(seqInt);
				
				seqInt.setGraph(g);
				
				// The function and its values are applied after the whole block is read, so the
				// order of the two lines in the file does not matter.
				if (betaSpendingFunction != null) {
					if (betaSpendingFunction instanceof ParameterBetaSpendingFunctionInterface) {
						// A parameter-based function with no value line, or with an empty one,
						// fails the whole boundary with IOException.
						if (betaSpendingFunctionValues == null || betaSpendingFunctionValues.length == 0) {
							throw new IOException(
									"A parameter based beta spending function encountered (" 
									+ betaSpendingFunction.getTypeAsString() + "), but no parameters found i file."
							);
						}
							//import factors in their associated order
							for (int i=0; i<betaSpendingFunctionValues.length; i++) {
								((ParameterBetaSpendingFunctionInterface) betaSpendingFunction).setValue(betaSpendingFunctionValues[i], i);
							}
					}
					//transfer BetaSpendingFunction to AlphaSpendingBoundary instance
					seqInt.setBetaSpendingFunction(betaSpendingFunction);
				}
			
				// Templates skip this step because no trials are loaded while they are read, and
				// the static meta-analysis may not be set.
				if (!isTemplate) {
					setTrialsInSequentialBoundary(seqInt,includedTrials);
				}
			
				return seqInt;
			}		
			else {
				// The message holds the last line read, which for an unknown sort is still the
				// sort line itself.
				throw new IOException("Unknown Boundary Sort encountered: " + line);
			}
		}
	}

	/**
	 * Only SequentialBoundaryDich instances are handed on; any other boundary returns false.
	 */
	private static boolean checkVersion(SequentialBoundary seqInt, int version) {
		if (seqInt instanceof SequentialBoundaryDich) return checkVersionSeqDich( (SequentialBoundaryDich) seqInt, version);
		return false;
	}

	/**
	 * Returns false for version 2 and for any higher version, printing an error to standard error
	 * for the higher ones, and returns true for versions below 2.
	 */
	private static boolean checkVersionSeqDich(SequentialBoundaryDich seqB, int version) {
  		if (version == 2) return false;
  		if (version > 2) {
  			System.err.println(
  					"checkVersionSeqDich: Error! verion > CURRENT_SEQUENTIAL_BOUNDARY_DICH_VERSION  ("
  					+ version + " > " + 2 + ")"
  			);
  			return false;
  		}

  		while (version < 2) {
  			if (version == 2) {
  				int ieType = seqB.getInterventionEffectType();
  				if (ieType == AlphaSpendingBoundary.EFFECT_TYPE_RRR_LOW_BIAS_BASED || ieType == AlphaSpendingBoundary.EFFECT_TYPE_RRR_USER_DEFINED) {
  					double ieVal = (seqB.getControlEffect() * (100.0-seqB.getInterventionEffect()) )/100.0;
  					seqB.setInterventionEffect(BoundaryCalculations.decimalPrecision(ieVal, 2));
  				}
  			}

  			version++;
  		}
  		
  		return true;
	}
	
	
	
	/**
	 * Reads lines up to "#GRAPH END" and builds a graph with the caller's identifier; the saved
	 * "id" line matches no key and is ignored. Missing keys keep the defaults of black, width 1.0,
	 * icon size 0, NewGraph.FONT_DEFAULT and hidden.
	 */
	private static NewGraph getGraph (BufferedReader reader, String identifier)  throws IOException {
		Color color= Color.BLACK;
		String graphLineType = "";
		float graphLineWidth = 1.0f;
		String graphIconType = "";
		int graphIconSize = 0;
		Font graphFont = NewGraph.FONT_DEFAULT; //default
		boolean doShow = false;
		String line = reader.readLine();
		// This loop also stops at the end marker when it enters on the "#GRAPH BEGIN" line, as it
		// does for the z-curve, since that line matches no key.
		while (!(line.equalsIgnoreCase("#GRAPH END") )) {
			String[] tokens = line.split("\\t");
			String category = tokens[0];
			// The color needs three integer tokens after the key, red, green and blue, in the
			// order graphToStream writes them.
			if (category.equalsIgnoreCase("color") ) {
				int r = Integer.parseInt(tokens[1]);
				int g = Integer.parseInt(tokens[2]);
				int b = Integer.parseInt(tokens[3]);
				color = new Color(r,g,b);
			}
			if (category.equalsIgnoreCase("graphLineType")) graphLineType=tokens[1];
			if (category.equalsIgnoreCase("graphLineWidth")) graphLineWidth=Float.parseFloat(tokens[1]);
			if (category.equalsIgnoreCase("graphIconType")) graphIconType=tokens[1];
			if (category.equalsIgnoreCase("graphIconSize")) graphIconSize=Integer.parseInt(tokens[1]);
			// Font.decode reads the name-style-size form, for example "Dialog-bold-12" as Dialog,
			// bold, 12 points.
			if (category.equalsIgnoreCase("graphFont")) graphFont = Font.decode( tokens[1] ); //has been stored as name-style-size
			if (category.equalsIgnoreCase("doShow")) {
				doShow = Boolean.parseBoolean(tokens[1]);
			}
			line = reader.readLine();
		}
		// The parent is passed as null here and set by the caller once the owning boundary exists.
		NewGraph g = new NewGraph(identifier,color,graphLineType,graphLineWidth,graphIconType,graphIconSize,null);
		
		g.setGraphFont(graphFont);
		g.setShow( doShow, true );
		return g;		
	}
	
	/**
	 * Wraps any opening failure, including FileNotFoundException, as the cause of an
	 * IOOperationsException, which instantiateTemplatesReader inspects.
	 */
	private static BufferedReader instantiateReader(File file) throws IOOperationsException {
		BufferedReader buffReader=null;
		try {
			buffReader = new BufferedReader(new FileReader(file));
		} catch (IOException ioExc) {
			System.err.println(ioExc);
			throw new IOOperationsException("Could not instantiate Reader",ioExc);
		}
		return buffReader;
	
	}
	

	/**
	 * With doOverwrite set to true, an existing file is deleted and recreated; with it set to
	 * false, an existing file makes this throw instead of opening it.
	 */
	private static BufferedWriter instantiateWriter(File file,boolean doOverwrite) throws IOOperationsException {
		BufferedWriter buffWriter=null;
		try {
			if (file.exists() && doOverwrite) {
				file.delete();
				file.createNewFile();
			}
			if (file.exists() && !doOverwrite) {
				throw new IOOperationsException("Could not instantiate Writer, " + file.getAbsolutePath() + " already exists", null);	 
			}
			// The FileWriter opens in non-append mode, so writing starts at the beginning of the
			// file.
			buffWriter = new BufferedWriter(new FileWriter(file,false));
		} catch (IOException ioExc) {
			throw new IOOperationsException("Could not instantiate Writer",ioExc);
		}
		return buffWriter;
	
	}
	

	/**
	 * Writes the sections in the order loadMetaAnalysis needs: the header first, then the trials,
	 * then the boundaries, whose trial lists refer to trial identifiers, and finally the z-curve.
	 * The writer is closed in the finally block even when writing fails.
	 */
	public static void saveMetaAnalysis(File file, MetaAnalysis mAnalysis,boolean doOverwrite) throws IOOperationsException {
		BufferedWriter writer = instantiateWriter(file,doOverwrite);
		
			try {
				metaAnalysisToStream(writer, mAnalysis);
				trialToStream(writer, mAnalysis.getFullTrialArray());
				boundaryToStream(writer, mAnalysis, mAnalysis.getBoundaryArray(), false);
				zCurveToStream(writer, mAnalysis.getZCurveGraphData());
				writer.flush();
				writer.close();
			} catch (IOException ioExc) {
				throw new IOOperationsException("Could not save MetaAnalysis",ioExc);
			} finally {
				// also on a failed save, so the file is not left open
				try { writer.close(); }
				catch (IOException ioExc) { ioExc.printStackTrace(); }
			}
		
		
	}

	/**
	 * The z-curve graph has its own block after the boundaries; loadMetaAnalysis reads this block
	 * and not the copy written inside the header.
	 */
	private static void zCurveToStream(BufferedWriter writer, NewGraph zCurveGraphData) throws IOException {
		writer.write("#ZCURVE BEGIN\n");
		graphToStream (writer, zCurveGraphData);
		writer.write("#ZCURVE END\n");
		
	}

	/**
	 * Writes the header block, one key and tab-separated value per line. A name, group or comment
	 * round-trips only when it holds no tab or line break, because the reader keeps only the
	 * second tab-separated token of each line.
	 */
	private static void metaAnalysisToStream(BufferedWriter writer, MetaAnalysis mAnalysis) throws IOException {
		String identifier = mAnalysis.getMetaAnalysisName();
		int outcomeType = mAnalysis.getOutcomeType();
		int trialType = mAnalysis.getTrialType();
		MetaAnalysis.EffectModel effectModel = mAnalysis.getMetaAnalysisModel();
		TrialInterface.EffectMeasure effectMeasure = mAnalysis.getMetaAnalysisEffectMeasure();
		
		String zeroEventHandling = mAnalysis.getZeroEventHandling();
                double zeroEventValue = mAnalysis.getZeroEventValue();
                boolean ignoreZeroEventsTrials = mAnalysis.getIgnoreZeroEventsTrials();
                String ci = mAnalysis.getConfidenceInterval().name();
                String group1 = mAnalysis.getMetaAnalysisGroup1();
                String group2 = mAnalysis.getMetaAnalysisGroup2();
                
                
                String ciAsb = "";
                
                // A NullPointerException here, when no alpha-spending boundary is set, leaves the
                // identifier empty, so the line is written with nothing after the tab.
                try {
                	 ciAsb = mAnalysis.getConfidenceIntervalAlphaSpendingBoundary().getIdentifier();
                }           
                catch (java.lang.NullPointerException npE) {}        
                
                String comment = mAnalysis.getMetaAnalysisComment();

		
		writer.write("#METAANALYSIS BEGIN\n");
		writer.write("identifier\t"+identifier+"\n");
		writer.write("outcomeType\t"+outcomeType+"\n");
		writer.write("trialType\t"+trialType+"\n");
		writer.write("effectModel\t"+effectModel.getCode()+"\n");
		writer.write("effectMeasure\t"+effectMeasure.getCode()+"\n");
		writer.write("zeroEventHandling\t"+zeroEventHandling+"\n");
		writer.write("zeroEventValue\t"+zeroEventValue+"\n");
		writer.write("ignoreZeroEventsTrials\t"+ignoreZeroEventsTrials+"\n");
		writer.write("confidenceInterval\t"+ci+"\n");
		writer.write("confidenceIntervalAlphaSpendingBoundary\t"+ciAsb+"\n");
		writer.write("group1\t"+group1+"\n");
		writer.write("group2\t"+group2+"\n");
		writer.write("comment\t"+comment+"\n");
		// This graph copy inside the header is skipped by getMetaAnalysis, because none of its
		// keys match a header key.
		graphToStream(writer,mAnalysis.getZCurveGraphData());		
		writer.write("#METAANALYSIS END\n\n");
	}
	
	/**
	 * Writes one block per trial; a trial that is neither a DichotomousTrial nor a ContinuousTrial
	 * is skipped without output.
	 */
	private static void trialToStream(BufferedWriter writer, TrialInterface trials[]) throws IOException {
		for (int i=0; i<trials.length; i++) {
			TrialInterface t = trials[i];
			if (t instanceof DichotomousTrial) {
				DichotomousTrial dt = (DichotomousTrial) t;
				int year = dt.getYear();
				String study=dt.getStudy();
				double interventionEvent = dt.getRawIntervention_event();
				double interventionTotal = dt.getRawIntervention_total();
				double controlEvent = dt.getRawControl_event();
				double controlTotal = dt.getRawControl_total();
				// The flag is written under the key "isHighQuality", which getTrial hands back to
				// the constructor in the same position.
				boolean isHighQuality = dt.isLowRiskBias();
				boolean isForcefullyIgnored= dt.isIgnoredByUser();
				String comment = dt.getComment();
				writer.write("#TRIAL BEGIN\n");
				// Writes the raw counts and the sort "dichotomous", which getTrial accepts
				// together with "dichotome".
				writer.write("sort\tdichotomous\n");
				writer.write("year\t" +  year +"\n");
				writer.write("study\t" + study + "\n");
				writer.write("interventionEvent\t" + interventionEvent +"\n");
				writer.write("interventionTotal\t" + interventionTotal +"\n");
				writer.write("controlEvent\t" + controlEvent +"\n");
				writer.write("controlTotal\t" + controlTotal +"\n");
				writer.write("isHighQuality\t" + isHighQuality+"\n");
				writer.write("isForcefullyIgnored\t"+isForcefullyIgnored+"\n");
				writer.write("comment\t"+comment+"\n");
				writer.write("#TRIAL END\n\n");
				
			}
			if (t instanceof ContinuousTrial) {
				ContinuousTrial ct = (ContinuousTrial) t;
				int year = ct.getYear();
				String study=ct.getStudy();
    			double interventionGroupSize = ct.getInterventionGroupSize();
    			double interventionMeanReponse = ct.getInterventionMeanResponse();
    			double interventionStandardDeviation = ct.getInterventionStandardDeviation();
    			double controlGroupSize = ct.getControlGroupSize();
    			double controlMeanReponse = ct.getControlMeanResponse();
    			double controlStandardDeviation = ct.getControlStandardDeviation();
				boolean isHighQuality = ct.isLowRiskBias();
				boolean isForcefullyIgnored = ct.isIgnoredByUser();
				String comment = ct.getComment();
				
				writer.write("#TRIAL BEGIN\n");
				writer.write("sort\tcontinuous\n");
				writer.write("year\t" +  year +"\n");
				writer.write("study\t" + study + "\n");
				writer.write("interventionGroupSize\t" + interventionGroupSize +"\n");
				writer.write("interventionMeanReponse\t" + interventionMeanReponse +"\n");
				writer.write("interventionStandardDeviation\t" + interventionStandardDeviation +"\n");
				writer.write("controlGroupSize\t" + controlGroupSize +"\n");
				writer.write("controlMeanReponse\t" + controlMeanReponse +"\n");
				writer.write("controlStandardDeviation\t" + controlStandardDeviation +"\n");
				writer.write("isHighQuality\t" + isHighQuality+"\n");
				writer.write("isForcefullyIgnored\t"+isForcefullyIgnored+"\n");
				writer.write("comment\t"+comment+"\n");
				writer.write("#TRIAL END\n\n");
				
			}
		}
		
	}
	private static void boundaryToStream(BufferedWriter writer, MetaAnalysis mAnalysis, Boundary[] boundaries, boolean isTemplate ) throws IOException {
		for (int i=0; i<boundaries.length;i++) {
			Boundary b = boundaries[i];
			String identifier = b.getIdentifier();
			int type = b.getBoundaryType();
			NewGraph graph = b.getGraph();
			double type1error = b.getType1error();
			// The sort checks run in order, and a later match overwrites an earlier one; a
			// boundary that is an AlphaSpendingBoundary always ends up as "sequential" with a
			// suffix.
			String sort = "conventional";
			if (b instanceof LILBoundary) {
				sort = "LIL";
			}
			if (b instanceof BayesianBoundary) sort = "bayesian";
			
			if (b instanceof AlphaSpendingBoundary) {
				sort = "sequential";
				
				// The leading space makes the sort read "sequential dichotome" or "sequential
				// continuous", and getBoundary checks these with startsWith and endsWith.
				String seqType = " dichotome";
				if (b instanceof SequentialBoundaryCont) seqType = " continuous";
				sort = sort + seqType;
			}
			
			writer.write("#BOUNDARY BEGIN\n");
			writer.write("sort\t" + sort + "\n");
			writer.write("identifier\t" + identifier + "\n");
			writer.write("type\t" + type + "\n");
			writer.write("type1error\t" + type1error + "\n");
			if (b instanceof LILBoundary) {
				LILBoundary lil = (LILBoundary) b;
				double penalty = lil.getPenalty();
				writer.write("penalty\t" + penalty + "\n");
			}
			if (b instanceof BayesianBoundary) {
				BayesianBoundary bay = (BayesianBoundary) b;
				double rrrr = bay.getRelevantRelativeRiskReduction();
				int precision = bay.getPrecision();
				int wsvType = bay.getWithinStudyVarianceType();
				double wsv = bay.getWithinStudyVariance();
				int bsvType = bay.getBetweenStudyVarianceType();
				double bsv = bay.getBetweenStudyVariance();
				
				writer.write("rrrr\t" + rrrr + "\n");
				writer.write("precision\t" + precision +"\n");
				writer.write("wsvType\t" + wsvType + "\n");
				writer.write("wsv\t" + wsv +"\n");
				writer.write("bsvType\t" + bsvType + "\n");
				writer.write("bsv\t" + bsv +"\n");
			}
			
			if (b instanceof AlphaSpendingBoundary) {
				AlphaSpendingBoundary sb = (AlphaSpendingBoundary) b;
				
				//OIS/AIS variables
				int oisType = sb.getInformationSizeType();
				double manualOIS = sb.getManualOIS();
				
				double power = sb.getType2Error();
				int timeAxisScaling = sb.getInformationAxisScaling();
				
                double heterogeneityCorrectionValue = sb.getHeterogeneityCorrectionValue();
                int heterogeneityCorrection = sb.getHeterogeneityCorrection();
				
				int alphaSpendingFunction = sb.getAlphaSpendingFunction();
					
				
				writer.write("oisType\t" + oisType + "\n");
				writer.write("manualOIS\t" + manualOIS + "\n");
	
				writer.write("type2error\t" + power +"\n");
				
				if (b instanceof SequentialBoundaryDich) {
					SequentialBoundaryDich sbd = (SequentialBoundaryDich) sb;
					int interventionEffectType = sbd.getInterventionEffectType();
					double interventionEffect = sbd.getInterventionEffect();
					double controlEffect = sbd.getControlEffect();
					Double relativeRiskReduction = sbd.getRelativeRiskReduction();
					
					
					writer.write("interventionEffectType\t" + interventionEffectType +"\n");					
					writer.write("interventionEffect\t" + interventionEffect +"\n");
					writer.write("controlEffect\t" + controlEffect +"\n");
					// A null Double is written as the text "null", which getBoundary reads back as
					// 0.0.
					writer.write("relativeRiskReduction\t" + relativeRiskReduction +"\n");
				}
				if (b instanceof SequentialBoundaryCont) {
					SequentialBoundaryCont sbc = (SequentialBoundaryCont) sb;
					int meanType = sbc.getMeanType();
		    		double mean = sbc.getMean();
		    		int varianceType = sbc.getVarianceType();
		    		double variance = sbc.getVariance();
					
					writer.write("meanType\t" + meanType +"\n");					
					writer.write("mean\t" + mean +"\n");
					writer.write("varianceType\t" + varianceType +"\n");
					writer.write("variance\t" + variance +"\n");					
				}
	
				writer.write("timeAxisScaling\t" + timeAxisScaling + "\n");
				writer.write("heterogeneityCorrection\t" + heterogeneityCorrection +"\n");
				writer.write("heterogeneityCorrectionValue\t" + heterogeneityCorrectionValue +"\n");
							
				writer.write("alphaSpendingFunction\t" + alphaSpendingFunction +"\n");
				
				// The function is written by its numeric identifier, which the switch in
				// getBoundary turns back into An or Obf.
				BetaSpendingFunctionInterface bsfi = sb.getBetaSpendingFunction();
				if (bsfi != null) {
					writer.write("betaSpendingFunction\t" + bsfi.getIdentifier() + "\n");
					
					String betaSpendingFunctionValue = "";
					if (bsfi instanceof ParameterBetaSpendingFunctionInterface) {
						ParameterBetaSpendingFunctionInterface pbsfi = (ParameterBetaSpendingFunctionInterface) bsfi;
						// The values are separated by tabs with none after the last, so two
						// values, 0.5 and 1.2, give the line "betaSpendingFunctionValue", 0.5 and
						// 1.2, each preceded by a single tab.
						for (int valueIndex = 0; valueIndex < bsfi.getValues().length; valueIndex++) {
							betaSpendingFunctionValue += pbsfi.getValue(valueIndex) 
									+ ( ( (valueIndex + 1) < bsfi.getValues().length) ? "\t" : "");
						}
						writer.write("betaSpendingFunctionValue\t" + betaSpendingFunctionValue + "\n");
					}
				}
				
			}
			//signal which trials have been chosen for calculation (sequential and Bayesian boundaries)
			if (b instanceof SequentialBoundary && !isTemplate) {
				// Lists the trials that are not ignored, in the order of the full trial array, as
				// the "trials" line that setTrialsInSequentialBoundary reads back.
				SequentialBoundary sequentialBoundary = (SequentialBoundary) b;
				String trialID = "";
				ArrayList<TrialInterface> al = new ArrayList<TrialInterface>();
				HashSet<TrialInterface> ignoredTrials = sequentialBoundary.getIgnoredTrials();				
				TrialInterface[] full = mAnalysis.getFullTrialArray();

				// Ignored trials are stored as null placeholders and then skipped in the next
				// loop, so only the identifiers of included trials are written.
				for (int fullIndex = 0; fullIndex < full.length; fullIndex++) {
					if (!ignoredTrials.contains(full[fullIndex]) ) {
						al.add(full[fullIndex]);
					}
					else {
						al.add(null);
					}
				}				
				for (TrialInterface t : al) {
					if (t != null) {
						trialID += t.getIdentifier() + "\t";
					}
				}
				
				
				//delete last tabulator; with all trials unticked the line stays empty
				if (trialID.length() != 0) trialID = trialID.substring( 0, trialID.lastIndexOf("\t") );
				// With trials A, B and C and B ignored, this writes "trials" followed by A and C,
				// each after a tab.
				writer.write("trials\t" + trialID + "\n");
			}
			
		
			// The graph block comes last in the block, after the identifier line, so getBoundary
			// already knows the identifier when it reads the graph.
			graphToStream(writer, graph);
			writer.write("#BOUNDARY END\n\n");
		}
	}

	/**
	 * Writes a graph block in the format getGraph reads. The "id" line is written, but getGraph
	 * ignores it and takes the identifier from its caller.
	 */
	private static void graphToStream(BufferedWriter writer, NewGraph graph) throws IOException {
		String id = graph.getIdentifier();
		Color color= graph.getColor();
		String graphIconType = graph.getGraphShapeType();
		float graphLineWidth =graph.getGraphLineWidth();
		int graphIconSize= graph.getGraphShapeSize();
		String graphLineType = graph.getGraphLineType();
		Font graphFont = graph.getGraphFont();
		int graphFontSize = graphFont.getSize();
		boolean doShow = graph.doShow();
		
		writer.write("#GRAPH BEGIN\n");
		writer.write("id\t" + id+"\n");
		// The color is written as three tab-separated integers: red, green and blue.
		writer.write("color\t"+ color.getRed()+"\t"+ color.getGreen()+"\t"+color.getBlue()+"\n");
		writer.write("graphLineType\t"+graphLineType+"\n");
		writer.write("graphLineWidth\t"+graphLineWidth+"\n");
		writer.write("graphIconType\t"+graphIconType+"\n");
		writer.write("graphIconSize\t" +graphIconSize+"\n");
		// The style word is one Font.decode understands; for example a 12-point bold italic Dialog
		// font is written as "Dialog-bolditalic-12".
		String graphFontStyle = graphFont.isBold() ? (graphFont.isItalic() ? "bolditalic" : "bold") : (graphFont.isItalic() ? "italic" : "plain");
		writer.write("graphFont\t" +graphFont.getName()+"-"+graphFontStyle+"-"+graphFontSize+"\n");
		writer.write("doShow\t" + doShow + "\n");
		writer.write("#GRAPH END\n");
	}

}
