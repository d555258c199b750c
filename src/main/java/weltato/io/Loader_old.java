package weltato.io;

import data.DichotomousTrial;
import data.TrialInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import weltato.data.Comparison;
import weltato.data.Group.DataType;
import weltato.data.Outcome;
import weltato.data.Subgroup;

/**
 * reads the file into simple internal objects which are quick to get, using a lookup table for headers etc
 */
public class Loader_old {

	// headers we need to find
	private String[] requiredHeaders = {"Comparison Number", "Outcome Number", "Subgroup Number", "Name", "Events 1", "Total 1", "Events 2", "Total 2"};
	private ArrayList<String> unmatchedHeaders; // a list of headers, used to remove those found in file header
	private Hashtable<String, Integer> headers; // Column headers and their order
	private ArrayList<String[]> data;			// data in file
	private String delimiter = ",";				// currently just commas
	private ArrayList<Comparison> comparisons;  // the forest data as Java objects
	private HashSet<TrialInterface> trials;	 	// all of the trials in the data

	public Loader_old(String fileName) throws Exception{
		this (new File(fileName));
	}
	
	/**
	 * Reads and converts the whole file during construction. FileFormatException and unparsable
	 * comparison, outcome or subgroup numbers propagate out of here.
	 */
	public Loader_old(File file) throws Exception{
		
		unmatchedHeaders = new ArrayList<String>();
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size. removeAll in
		// getHeaders would throw UnsupportedOperationException on it, and requiredHeaders itself must stay
		// intact for the column lookups.
		unmatchedHeaders.addAll(Arrays.asList(requiredHeaders)); // copy
		trials = new HashSet<TrialInterface>();
		
		// read raw data from file
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			// Must run before getDataFromFile. It consumes the first line, and data rows are checked
			// against the header count.
			headers = getHeaders(reader);
			data = getDataFromFile(reader,delimiter); // all of the data in the file
		} finally {
			reader.close();
		}

		// read data into Java objects
		comparisons = doFill(data);
	}
	
	/**
	 * get the finished result
	 * @return the Java object implementation of the forest data
	 */
	public ArrayList<Comparison> getComparisons (){
		return comparisons;
	}
	
	/*
	 * gets the data as fields in a string array: this is all of the data in the file
	 */
	private ArrayList<String[]> getDataFromFile(BufferedReader reader, String delimiter) throws Exception{
		ArrayList<String[]> data = new ArrayList<String[]>(headers.size());
		String dataLine = reader.readLine();
		int headerLength = headers.size();
		boolean recheck = false;

		String[] elements;
		while (dataLine != null){

			recheck = false;
			// The -1 limit keeps trailing empty fields, so "1,0,0,,," yields 6 elements rather
			// than 3 and is not rejected as too short.
			elements = dataLine.split(delimiter,-1);
			// check too few fields
			if (elements.length < headerLength) throw new FileFormatException("Too few elements in data line: "+dataLine);
			
			// if more fields than headers, check - probably some commas in names
			if (elements.length > headerLength){				
				// loop through all the elements
				int index = 0, endIndex = 0;
				// Rejoins a name that was split on its own commas. For example, 1,0,0,"Smith,
				// 1990",... splits into "Smith and  1990", which are merged back into Smith, 1990
				// with the quotes stripped. The scan ends only when an index runs past the array
				// and the caught ArrayIndexOutOfBoundsException stops it. An unmatched quote ends
				// it the same way and leaves that row unmerged.
				try {
				while(true){
					if (elements[index].contains("\"")){
						// the end quote is sought from this same piece, so "Smith" ends here
						elements[index] = elements[index].replaceFirst("\"", "");
						endIndex = index;

						// find the matching quote
						while (true){
							if (elements[endIndex].contains("\"")){
								elements[endIndex] = elements[endIndex].replace("\"", "");

								// some field containing a name
								StringBuffer sb = new StringBuffer();
								// Puts back the commas that split removed between the joined
								// pieces.
								for (int i = index; i < endIndex ; i++) sb.append(elements[i])
									.append(",") ;
								sb.append(elements[endIndex]);

								ArrayList<String> al = new ArrayList<String>();
								for (int n = 0 ; n < index; n++) al.add(elements[n]);								
								al.add(sb.toString());
								for (int n = endIndex+1 ; n < elements.length; n++) al.add(elements[n]); 
								elements = al.toArray(new String[0]);
								recheck = true;
								break;
							}
							else endIndex++;
						}
					}
					else recheck = false;
					
					index++;
					if (recheck) endIndex = index;
					
				}	
					
				}catch(ArrayIndexOutOfBoundsException aioobe){ // terminate			
				}
			}	
			// Rows whose field count equalled the header count are stored as split, with any quote
			// marks still in place.
			data.add(elements);
			dataLine = reader.readLine();
		}		
		
		return data;
	}

	/*
	 * get the header row with an index for each column
	 */
	private Hashtable<String, Integer> getHeaders(BufferedReader reader) throws FileFormatException, IOException{

		// Header names must match requiredHeaders exactly, with no trimming or case folding. A repeated name
		// keeps the later column's index and lowers headers.size(), the count data rows are
		// checked against.
		Hashtable<String, Integer> headers = new Hashtable<String, Integer>();
		String headerLine = reader.readLine();
		if (headerLine == null) throw new FileFormatException("The file is empty");
		String[] headerLineArray = headerLine.split(delimiter);

		// get headers and positions
		for (int idx = 0 ; idx < headerLineArray.length; idx++){
			headers.put(headerLineArray[idx], idx);
		}	
		
		// if all the elements we need are present, these will all be removed from the list
		unmatchedHeaders.removeAll(headers.keySet());
		// Lists every missing header at once rather than stopping at the first.
		if (unmatchedHeaders.size() != 0){
			StringBuffer buf = new StringBuffer();
			for (String header : unmatchedHeaders) buf.append(header+"\n");
			throw new FileFormatException("The following headers were not found:\n\n"+buf.toString());
		}
		return headers;
	}

	/*
	 * loops through the data array to create the objects, a trial at a time
	 */
	private ArrayList<Comparison> doFill(ArrayList<String[]> data){

		// Rows must come grouped. A row with outcome number 0 opens a comparison and gives its
		// name, and later rows with the same comparison number fill it. Rows that match none of
		// the branches below are skipped silently, for example a different comparison number with
		// a non-zero outcome.
		ArrayList<Comparison> comparisons = new ArrayList<Comparison>();
		Comparison currentComparison = null;
		Outcome	currentOutcome = null;
		Subgroup currentSubgroup = null;
		int currentComparisonNumber = -1, currentOutcomeNumber = -1, currentSubgroupNumber = -1;

		for (int row = 0 ; row < data.size(); row++){

			// headers.get cannot return null here, since getHeaders required every name in requiredHeaders.
			// These parses are not caught, so a non-numeric number column aborts the whole load.
			int dataComparisonNumber = Integer.parseInt(getDataField (data, headers.get(requiredHeaders[0]).intValue(), row));
			int dataOutcomeNumber = Integer.parseInt(getDataField (data, headers.get(requiredHeaders[1]).intValue(), row));
			int dataSubgroupNumber = Integer.parseInt(getDataField (data, headers.get(requiredHeaders[2]).intValue(), row));

			// new comparison
			if (dataOutcomeNumber == 0){
				// Create comparison object
				currentComparison = new Comparison (dataComparisonNumber, getDataField (data, headers.get(requiredHeaders[3]).intValue(), row));
				comparisons.add(currentComparison);

				// set current values for next line (to be ready for a change)
				currentComparisonNumber = dataComparisonNumber;
				currentOutcomeNumber = dataOutcomeNumber;
				currentSubgroupNumber = dataSubgroupNumber;
				currentOutcome = null;
				continue;
			}

			// new outcome
			if ( dataComparisonNumber == currentComparisonNumber &&
					dataOutcomeNumber != currentOutcomeNumber
					){

				// new outcome - add to comparison; every trial this loader reads is dichotomous, and
				// the file gives no group labels
				currentOutcome = new Outcome(dataOutcomeNumber, getDataField (data, headers.get(requiredHeaders[3]).intValue(), row), DataType.DIC, null, null);
				currentComparison.addOutcome(currentOutcome);
								
				// set current values for next line (to be ready for a change)
				currentOutcomeNumber = dataOutcomeNumber;
				currentSubgroupNumber = dataSubgroupNumber;
				currentSubgroup = null;
				continue;
		}

			// Trial added directly to outcome ie no subgroups
			if ( dataComparisonNumber == currentComparisonNumber &&
					dataOutcomeNumber == currentOutcomeNumber &&
					dataSubgroupNumber == 0 // no subgroups
					)
			{
				// add trial row to previous outcome
				try {
					// A trial row that fails to parse is reported and skipped, and the rest of the
					// file still loads.
					currentOutcome.addTrial(getDichotomousTrial(row));
				} catch (NumberFormatException nfExc){
					System.err.println("cannot parse year into a number: "+nfExc.getMessage());
				}
				continue;
			}

			// new subgroup
			if ( dataComparisonNumber == currentComparisonNumber &&
					dataOutcomeNumber == currentOutcomeNumber && 
					dataSubgroupNumber != currentSubgroupNumber 
					)
			{
				// attach the new subgroup object to the outcome
				currentSubgroup = new Subgroup(dataSubgroupNumber, getDataField (data, headers.get(requiredHeaders[3]).intValue(), row), DataType.DIC, null, null);
				currentOutcome.addSubgroup(currentSubgroup);

				// set current values for next line (to be ready for a change)
				currentSubgroupNumber = dataSubgroupNumber;
				continue;
			}

			// Trial belongs to previous subgroup
			if ( dataComparisonNumber == currentComparisonNumber &&
					dataOutcomeNumber == currentOutcomeNumber && 
					dataSubgroupNumber == currentSubgroupNumber){
				// add trial row to previous subgroup
				try {
					currentSubgroup.addTrial(getDichotomousTrial(row));
				} catch (NumberFormatException nfExc){
					System.err.println("cannot parse year into a number: "+nfExc.getMessage());
				}

				continue;
			}	
		}
		return comparisons;
	}

	/**
	 * load a trial at a time, adding it to the global trial store
	 * @param row the row to take data from
	 * @return the trial built from the row
	 * @throws NumberFormatException - most likely when the year cannot be parsed to an integer
	 */
	private TrialInterface getDichotomousTrial(int row) throws NumberFormatException{
				
		// split trial name and year in case the year has a letter suffix eg a
		String trialIdentifier = getDataField (data, headers.get(requiredHeaders[3]).intValue(), row);
		// The year is the last space-separated word. For "Smith 1990a", separatorIndex is 6,
		// yearAsString "1990", yearSuffix "a", and the identifier becomes "Smith A". Digits and
		// other characters are separated wherever they sit, so "19a90" also gives 1990. The name
		// needs a space: without one, substring(0,-1) throws StringIndexOutOfBoundsException,
		// which the callers do not catch.
		int separatorIndex = trialIdentifier.lastIndexOf(" ")+1;
		String yearString = trialIdentifier.substring(separatorIndex);
		
		char[] asChars = yearString.toCharArray();
		String yearSuffix = "";
		String yearAsString = "";
		
		for (char c : asChars){
			if (!Character.isDigit(c)) yearSuffix += c; 
			else yearAsString += c;
		}
		// put the trial back together, with any suffix letters uppercased in place of the year
		trialIdentifier = trialIdentifier.substring(0,separatorIndex-1) +  // the name upto the space before the year
			(yearSuffix.length() > 0 ?  " "+yearSuffix.toUpperCase() : "");
			
		double events1 = Double.parseDouble(getDataField (data, headers.get(requiredHeaders[4]).intValue(), row));
		double total1 = Double.parseDouble(getDataField (data, headers.get(requiredHeaders[5]).intValue(), row));
		double events2 = Double.parseDouble(getDataField (data, headers.get(requiredHeaders[6]).intValue(), row));
		double total2 = Double.parseDouble(getDataField (data, headers.get(requiredHeaders[7]).intValue(), row));
		// A last word with no digits leaves yearAsString empty, and parseInt then throws the
		// NumberFormatException the callers report.
		DichotomousTrial dich = new DichotomousTrial(Integer.parseInt(yearAsString), trialIdentifier, events1, total1, events2, total2, false, "");
		// Every parsed trial is collected here for getTrials before it is handed to an outcome or
		// subgroup.
		trials.add(dich);
	
		return dich;	
	}

	public TrialInterface[] getTrials(){
		
		// Order follows the HashSet, not the file.
		return trials.toArray(new TrialInterface[0]);
	}
	
	private String getDataField (ArrayList<String[]> data, int column, int row){

		return data.get(row)[column];
	}
}
