package weltato.io;

import data.ContinuousTrial;
import data.DichotomousTrial;
import data.TrialInterface;

import exception.TrialFormatException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import weltato.data.Comparison;
import weltato.data.Group.DataType;
import weltato.data.Outcome;
import weltato.data.Subgroup;

/**
 * Implementation of an importer for CSV-files<br>
 * The class first reads and stores headers, then reads the imported data as an ArrayList of String arrays.
 * Then <code>getComparisons</code> populates and returns an ArrayList of Comparison objects. 
 */
public class LoaderImpl
{
	/** Array containing the required headers in their expected order */
	private String[] requiredHeadersArray = { "Comparison Number", "Outcome Number", "Subgroup Number", "Name", "Data Type", "Group Label 1", "Group Label 2", "Year of study", "Events 1", "Total 1", "Events 2", "Total 2", "Mean 1", "SD 1", "Mean 2", "SD 2" };
	/** Raw data read from file */
	private ArrayList<String[]> data;
	/** The delimiter used in the imported file */
	private String delimiter;
	/** All trials among the comparisons */
	private HashSet<TrialInterface> trials;
	/** Hashtable storing the headers read from the file. The header is the key, position (0-based) in the CSV-file the value */
	private Hashtable<String, Integer> headers;


	/** The default delimiter used */
	public static String DEFAULT_DELIMITER = ",";


	/**
	 * Creates a loader for the "csv" delimited file specified
	 * 
	 * @param fileName the file specified
	 * @throws Exception unable to read from file
	 */
	public LoaderImpl( String fileName ) throws Exception
	{
		this( new File( fileName ), DEFAULT_DELIMITER );
	}


	/**
	 * Creates a loader for the given delimeter and "delimited" file specified
	 * 
	 * @param fileName the file specified
	 * @param delimiter the delimiter used
	 * @throws Exception unable to read from file
	 */
	public LoaderImpl( String fileName, String delimiter ) throws Exception
	{
		this( new File( fileName ), delimiter );
	}

	/**
	 * Creates a loader for the given delimiter and file specified
	 * 
	 * @param file the file specified
	 * @param delimiter the delimiter used - a comma for the
	 *            &quot;CSV&quot; files this loader is designed for
	 * @throws Exception unable to read from file
	 */
	public LoaderImpl( File file, String delimiter ) throws Exception
	{
		// String.split treats the delimiter as a regular expression, so characters such as | or .
		// must be escaped.
		this.delimiter = delimiter;

		ArrayList<String> requiredHeaders = new ArrayList<String>();
		// Arrays.asList is fixed-size and would throw on remove, so the names are copied into a
		// list that getHeaders can shrink.
		requiredHeaders.addAll( Arrays.asList( requiredHeadersArray ) );

		trials = new HashSet<TrialInterface>();
		
		BufferedReader reader = new BufferedReader( new InputStreamReader( new FileInputStream( file ), "UTF8" ) );
		try
		{
			// Order matters: getHeaders consumes the first line, and getDataFromFile reads every
			// line after it.
			headers = getHeaders( reader, requiredHeaders );
			data = getDataFromFile( reader, headers, delimiter );
		}
		finally
		{
			reader.close();
		}
	}


	/**
	 * Returns the data contained in the imported file
	 * 
	 * @return Returns the data contained in the imported file
	 */
	public ArrayList<String[]> getData()
	{
		return data;
	}


	/**
	 * Returns the headers in the imported file
	 * 
	 * @return Returns the headers in the imported file
	 */
	public Hashtable<String, Integer> getHeaders()
	{
		return headers;
	}


	/**
	 * Read the data contained in the Importer's file
	 * 
	 * @param reader the BufferedReader used
	 * @param headers the Hastable containing the headers
	 * @param delimiter the String used to delimit fields in the file
	 * @return Returns the data contained in the Importer's file
	 */
	private ArrayList<String[]> getDataFromFile( BufferedReader reader, Hashtable<String, Integer> headers, String delimiter ) throws Exception
	{
		try
		{
			ArrayList<String[]> data = new ArrayList<String[]>( headers.size() );

			String dataLine = reader.readLine();
			int headerLength = headers.size();
			// if true the array needs to be checked for quoted (should be merged) elements again
			boolean recheck = false;

			while( dataLine != null )
			{
				recheck = false;
				// A limit of -1 keeps trailing empty fields, so a line ending in empty columns
				// still counts every column.
				String[] elements = dataLine.split( delimiter, -1 );

				if( elements.length < headerLength )
					throw new FileFormatException( "Too few elements in data line: " + dataLine );

				// Surplus elements are taken as delimiters inside quoted fields. With three
				// headers, 1,"a,b",x splits into four pieces and is merged back to 1 | a,b | x.
				// Quotes are stripped only on such lines, so a line with exactly the header count
				// keeps its quote marks.
				if( elements.length > headerLength )
				{
					int index = 0;
					int endIndex = 0;

					// scanning stops when an index runs past the end of the array
					try
					{
						// Neither loop tests for an end: scanning stops only when the caught
						// ArrayIndexOutOfBoundsException is thrown. Merges already made are kept,
						// and an opening quote with no closing one only loses its quote mark.
						do
						{
							// if this part of String item contains start quote sign
							if( elements[index].contains( "\"" ) )
							{
								// remove the start quote sign; the end quote is sought from this same piece,
								// so a field quoted whole, as "a", ends here
								elements[index] = elements[index].replaceFirst( "\"", "" );

								endIndex = index;

								do
								{
									// if this part of String item contains end quote sign
									if( elements[endIndex].contains( "\"" ) )
									{
										// remove quote sign
										elements[endIndex] = elements[endIndex].replace( "\"", "" );

										// merge the quoted string into one
										StringBuffer sb = new StringBuffer();

										// Pieces are rejoined with the delimiter they were split on.
										for( int i = index; i < endIndex; i++ )
											sb.append( elements[i] + delimiter );

										sb.append( elements[endIndex] );

										// create a new elements array of a reduced size which will replace the old
										// elements array
										ArrayList<String> al = new ArrayList<String>();

										for( int n = 0; n < index; n++ )
											al.add( elements[n] );

										al.add( sb.toString() );

										for( int n = endIndex + 1; n < elements.length; n++ )
											al.add( elements[n] );

										elements = al.toArray( new String[0] );
										recheck = true;
										break;
									}
									endIndex++;
								} while( true );
							}
							else
							{
								recheck = false;
							}
							// The merged field now sits at index, so the next pass starts at the
							// element after the quoted group.
							index++;

							if( recheck )
								endIndex = index;
						} while( true );
					}
					catch( ArrayIndexOutOfBoundsException e )
					{}
				}

				data.add( elements );
				dataLine = reader.readLine();
			}
			return data;
		}
		catch( Exception e )
		{
			throw e;
		}
	}


	/**
	 * Read the headers contained in the Importer's file
	 * 
	 * @param reader the BufferedReader used
	 * @param requiredHeaders the headers that must be present in the file
	 * @return Returns the headers and their column numbers
	 */
	private Hashtable<String, Integer> getHeaders( BufferedReader reader, ArrayList<String> requiredHeaders ) throws FileFormatException, IOException
	{
		// UTF8 files returns a first line begionning with extra characters. This solves problem with reading from UTF8-BOM files.
		final String UTF8_BOM = "\uFEFF"; 
		
		Hashtable<String, Integer> headers = new Hashtable<String, Integer>();

		// An empty file gives a null line here.
		String headerLine = reader.readLine();
		if( headerLine == null )
			throw new FileFormatException( "The file is empty" );
		headerLine = headerLine.replace( UTF8_BOM, "" );
		
		// Example: A,"B, C",D becomes A,B; C,D, so the quoted header stays one column named B; C.
		int idx1 = headerLine.indexOf( "\"" );

		// remove all delimiter signs within quotes
		while( idx1 >= 0 )
		{
			String first = headerLine.substring( 0, idx1 );
			int idx2 = headerLine.indexOf( "\"", idx1 + 1 );
			String middle = headerLine.substring( idx1 + 1, idx2 );
			String end = headerLine.substring( idx2 + 1, headerLine.length() );
			headerLine = first + middle.replaceAll( ",", ";" ) + end;
			idx1 = headerLine.indexOf( "\"" );
		}

		// Unlike the data lines, this split drops trailing empty headers. A header line ending in
		// delimiters therefore yields fewer columns than its data lines, which then go through the
		// quote merge scan.
		String[] headerLineArray = headerLine.split( delimiter );

		for( int idx = 0; idx < headerLineArray.length; idx++ )
		{
			// Names are trimmed before matching. A duplicated header keeps the column of its last
			// occurrence, and headers not in the required list are kept but unused here.
			String header = headerLineArray[idx].trim();
			requiredHeaders.remove( header );
			headers.put( header, idx );
		}

		// All missing headers are reported together, one per line.
		if( requiredHeaders.size() != 0 )
		{
			StringBuffer buf = new StringBuffer();
			for( String header : requiredHeaders )
				buf.append( header + "\n" );
			throw new FileFormatException( "The following headers were not found:\n\n" + buf.toString() );
		}

		return headers;
	}


	/**
	 * Populate the Comparisons of the Importer's data
	 * 
	 * @param data the ArrayList containing the entire file data
	 * @param headers the HashTable containing the headers and their column numbers in the data
	 */
	public ArrayList<Comparison> getComparisons( ArrayList<String[]> data, Hashtable<String, Integer> headers ) throws Exception, TrialFormatException
	{
		// Trial values are read from this loader's own data field, so the data argument is
		// expected to be getData().
		ArrayList<Comparison> comparisons = new ArrayList<Comparison>();

		Comparison currentComparison = null;
		Outcome currentOutcome = null;
		Subgroup currentSubgroup = null;

		int currentComparisonNumber = -1;
		int currentOutcomeNumber = -1;
		int currentSubgroupNumber = -1;

		// Rows whose comparison number differs from the current one and whose outcome number is
		// not 0 match no branch and are skipped.
		for( int row = 0; row < data.size(); row++ )
		{
			// Columns are looked up by header name, so the file may order them freely. The indices
			// into requiredHeadersArray must follow its order (0 Comparison Number, 3 Name, 4 Data
			// Type, 7 Year of study). A non-integer numbering field throws NumberFormatException
			// out of this method.
			int dataComparisonNumber = Integer.parseInt( getDataField( data, headers.get( requiredHeadersArray[0] ), row ) );
			int dataOutcomeNumber = Integer.parseInt( getDataField( data, headers.get( requiredHeadersArray[1] ), row ) );
			int dataSubgroupNumber = Integer.parseInt( getDataField( data, headers.get( requiredHeadersArray[2] ), row ) );

			// new Comparison
			if( dataOutcomeNumber == 0 )
			{
				// Outcome number 0 marks a comparison row, whatever its comparison number; its
				// Name is the comparison name.
				currentComparison = new Comparison( dataComparisonNumber, getDataField( data, headers.get( requiredHeadersArray[3] ), row ) );
				comparisons.add( currentComparison );

				currentComparisonNumber = dataComparisonNumber;
				currentOutcomeNumber = dataOutcomeNumber;
				currentSubgroupNumber = dataSubgroupNumber;

				currentOutcome = null;
			}
			// new Outcome
			else if( dataComparisonNumber == currentComparisonNumber && dataOutcomeNumber != currentOutcomeNumber )
			{
				// Any Data Type other than CON, compared case-insensitively, is taken as DIC.
				DataType dataType = getDataField( data, headers.get( requiredHeadersArray[4] ), row ).equalsIgnoreCase( DataType.CON.name() ) ? DataType.CON : DataType.DIC;
				currentOutcome = new Outcome( dataOutcomeNumber, getDataField( data, headers.get( requiredHeadersArray[3] ), row ), dataType, getDataField( data, headers.get( requiredHeadersArray[5] ), row ), getDataField( data, headers.get( requiredHeadersArray[6] ), row ) );
				currentComparison.addOutcome( currentOutcome );

				currentOutcomeNumber = dataOutcomeNumber;
				currentSubgroupNumber = dataSubgroupNumber;

				currentSubgroup = null;
			}
			// new Trial (no new Subgroup)
			else if( dataComparisonNumber == currentComparisonNumber && dataOutcomeNumber == currentOutcomeNumber && dataSubgroupNumber == 0 )
			{
				// Subgroup number 0 is tested before the subgroup checks, so it always means a
				// trial placed directly in the outcome, even after subgroups. Example rows
				// (comparison, outcome, subgroup): (1,0,0) comparison, (1,1,0) outcome, (1,1,0)
				// trial, (1,1,2) subgroup, (1,1,2) trial in that subgroup.
				TrialInterface t = getTrial( row, currentOutcome.getDataType(), headers );
				currentOutcome.addTrial( t );
				// The trials set is filled only here and in the subgroup branch, so getTrials is
				// empty until getComparisons has run.
				trials.add( t );
			}
			// new Subgroup
			else if( dataComparisonNumber == currentComparisonNumber && dataOutcomeNumber == currentOutcomeNumber && dataSubgroupNumber != currentSubgroupNumber )
			{
				// The first row with a new subgroup number is the subgroup heading; later rows
				// repeating that number are its trials.
				DataType dataType = getDataField( data, headers.get( requiredHeadersArray[4] ), row ).equalsIgnoreCase( DataType.CON.name() ) ? DataType.CON : DataType.DIC;
				currentSubgroup = new Subgroup( dataSubgroupNumber, getDataField( data, headers.get( requiredHeadersArray[3] ), row ), dataType, getDataField( data, headers.get( requiredHeadersArray[5] ), row ), getDataField( data, headers.get( requiredHeadersArray[6] ), row ) );
				currentOutcome.addSubgroup( currentSubgroup );
				currentSubgroupNumber = dataSubgroupNumber;
			}
			// in Subgroup
			else if( dataComparisonNumber == currentComparisonNumber && dataOutcomeNumber == currentOutcomeNumber && dataSubgroupNumber == currentSubgroupNumber )
			{
				TrialInterface t = getTrial( row, currentSubgroup.getDataType(), headers );
				currentSubgroup.addTrial( t );
				trials.add( t );
			}
		}

		return comparisons;
	}


	/**
	 * Only CON and DIC build a trial; any other type prints to stderr and yields null.
	 */
	private TrialInterface getTrial( int row, DataType dataType, Hashtable<String, Integer> headers ) throws TrialFormatException
	{
		switch( dataType )
		{
		case CON:
			return getContinuousTrial( row, headers );
		case DIC:
			return getDichotomousTrial( row, headers );
		default:
			System.err.println( "Unknown DataType in getTrial(row = " + row + "): " + dataType.name() );
			return null;
		}
	}


	/**
	 * All field errors are gathered and thrown as one TrialFormatException, so the message lists
	 * every bad value in the row. Rows count data lines from 0, so row 0 is the file's second
	 * line.
	 */
	private TrialInterface getDichotomousTrial( int row, Hashtable<String, Integer> headers ) throws TrialFormatException
	{
		String trialIdentifier = null;
		int year = 0;
		double events1 = 0, total1 = 0;
		double events2 = 0, total2 = 0;
		boolean hasName = true;

		StringBuffer sb = new StringBuffer();

		trialIdentifier = getDataField( data, headers.get( requiredHeadersArray[3] ), row );
		if( trialIdentifier == null || trialIdentifier.trim().length() == 0 )
		{
			sb.append( "Trial at row " + row + " has no name" + "\n" );
			hasName = false;
		}
		try
		{
			// Integer.parseInt rejects surrounding spaces while Double.parseDouble trims them, so
			// ' 1999' fails here but ' 12' parses as a count.
			year = Integer.parseInt( getDataField( data, headers.get( requiredHeadersArray[7] ), row ) );
		}
		catch( NumberFormatException nfe )
		{
			sb.append( hasName ? trialIdentifier : "Trial at row " + row );
			sb.append( ": 'Year of study' could not be parsed to an integer. Value found: '" + getDataField( data, headers.get( requiredHeadersArray[7] ), row ) + "'" + "\n" );
		}
		try
		{
			events1 = Double.parseDouble( getDataField( data, headers.get( requiredHeadersArray[8] ), row ) );
		}
		catch( NumberFormatException nfe )
		{
			sb.append( hasName ? trialIdentifier : "Trial at row " + row );
			sb.append( ": 'Events 1' could not be parsed to a double value. Value found: '" + getDataField( data, headers.get( requiredHeadersArray[8] ), row ) + "'" + "\n" );
		}
		try
		{
			total1 = Double.parseDouble( getDataField( data, headers.get( requiredHeadersArray[9] ), row ) );
		}
		catch( NumberFormatException nfe )
		{
			sb.append( hasName ? trialIdentifier : "Trial at row " + row );
			sb.append( ": 'Total 1' could not be parsed to a double value. Value found: '" + getDataField( data, headers.get( requiredHeadersArray[9] ), row ) + "'" + "\n" );
		}
		try
		{
			events2 = Double.parseDouble( getDataField( data, headers.get( requiredHeadersArray[10] ), row ) );
		}
		catch( NumberFormatException nfe )
		{
			sb.append( hasName ? trialIdentifier : "Trial at row " + row );
			sb.append( ": 'Events 2' could not be parsed to a double value. Value found: '" + getDataField( data, headers.get( requiredHeadersArray[10] ), row ) + "'" + "\n" );
		}
		try
		{
			total2 = Double.parseDouble( getDataField( data, headers.get( requiredHeadersArray[11] ), row ) );
		}
		catch( NumberFormatException nfe )
		{
			sb.append( hasName ? trialIdentifier : "Trial at row " + row );
			sb.append( ": 'Total 2' could not be parsed to a double value. Value found: '" + getDataField( data, headers.get( requiredHeadersArray[11] ), row ) + "'" + "\n" );
		}

		if( sb.length() > 0 )
			throw new TrialFormatException( sb.toString() );

		// Argument order: year, name, events 1, total 1, events 2, total 2.
		return new DichotomousTrial( year, trialIdentifier, events1, total1, events2, total2, false, "" );
	}


	/**
	 * Errors are gathered as in getDichotomousTrial; Total 1 and Total 2 are the same columns
	 * dichotomous rows use.
	 */
	private TrialInterface getContinuousTrial( int row, Hashtable<String, Integer> headers ) throws TrialFormatException
	{
		String trialIdentifier = null;
		int year = 0;
		double mean1 = 0, sd1 = 0, total1 = 0;
		double mean2 = 0, sd2 = 0, total2 = 0;

		boolean hasName = true;

		StringBuffer sb = new StringBuffer();

		trialIdentifier = getDataField( data, headers.get( requiredHeadersArray[3] ), row );
		if( trialIdentifier == null || trialIdentifier.trim().length() == 0 )
		{
			sb.append( "Trial at row " + row + " has no name" + "\n" );
			hasName = false;
		}
		try
		{
			year = Integer.parseInt( getDataField( data, headers.get( requiredHeadersArray[7] ), row ) );
		}
		catch( NumberFormatException nfe )
		{
			sb.append( hasName ? trialIdentifier : "Trial at row " + row );
			sb.append( ": 'Year of study' could not be parsed to an integer. Value found: '" + getDataField( data, headers.get( requiredHeadersArray[7] ), row ) + "'" + "\n" );
		}
		try
		{
			mean1 = Double.parseDouble( getDataField( data, headers.get( requiredHeadersArray[12] ), row ) );
		}
		catch( NumberFormatException nfe )
		{
			sb.append( hasName ? trialIdentifier : "Trial at row " + row );
			sb.append( ": 'Mean 1' could not be parsed to a double value. Value found: '" + getDataField( data, headers.get( requiredHeadersArray[12] ), row ) + "'" + "\n" );
		}
		try
		{
			sd1 = Double.parseDouble( getDataField( data, headers.get( requiredHeadersArray[13] ), row ) );
		}
		catch( NumberFormatException nfe )
		{
			sb.append( hasName ? trialIdentifier : "Trial at row " + row );
			sb.append( ": 'SD 1' could not be parsed to a double value. Value found: '" + getDataField( data, headers.get( requiredHeadersArray[13] ), row ) + "'" + "\n" );
		}
		try
		{
			total1 = Double.parseDouble( getDataField( data, headers.get( requiredHeadersArray[9] ), row ) );
		}
		catch( NumberFormatException nfe )
		{
			sb.append( hasName ? trialIdentifier : "Trial at row " + row );
			sb.append( ": 'Total 1' could not be parsed to a double value. Value found: '" + getDataField( data, headers.get( requiredHeadersArray[9] ), row ) + "'" + "\n" );
		}
		try
		{
			mean2 = Double.parseDouble( getDataField( data, headers.get( requiredHeadersArray[14] ), row ) );
		}
		catch( NumberFormatException nfe )
		{
			sb.append( hasName ? trialIdentifier : "Trial at row " + row );
			sb.append( ": 'Mean 2' could not be parsed to a double value. Value found: '" + getDataField( data, headers.get( requiredHeadersArray[14] ), row ) + "'" + "\n" );
		}
		try
		{
			sd2 = Double.parseDouble( getDataField( data, headers.get( requiredHeadersArray[15] ), row ) );
		}
		catch( NumberFormatException nfe )
		{
			sb.append( hasName ? trialIdentifier : "Trial at row " + row );
			sb.append( ": 'SD 2' could not be parsed to a double value. Value found: '" + getDataField( data, headers.get( requiredHeadersArray[15] ), row ) + "'" + "\n" );
		}
		try
		{
			total2 = Double.parseDouble( getDataField( data, headers.get( requiredHeadersArray[11] ), row ) );
		}
		catch( NumberFormatException nfe )
		{
			sb.append( hasName ? trialIdentifier : "Trial at row " + row );
			sb.append( ": 'Total 2' could not be parsed to an integer. Value found: '" + getDataField( data, headers.get( requiredHeadersArray[11] ), row ) + "'" + "\n" );
		}

		if( sb.length() > 0 )
			throw new TrialFormatException( sb.toString() );

		// Unlike the dichotomous constructor, each group's total comes before its mean and SD.
		return new ContinuousTrial( year, trialIdentifier, total1, mean1, sd1, total2, mean2, sd2, false, "" );
	}


	/**
	 * A new array is returned on each call. Its order follows the HashSet and is unspecified, and
	 * trials that are equal by equals and hashCode appear once.
	 */
	public TrialInterface[] getTrials()
	{
		return trials.toArray( new TrialInterface[0] );
	}


	/**
	 * Returns the field located in the given column and row
	 * 
	 * @param data the data to read from
	 * @param column the column number
	 * @param row the row number
	 * @return Returns the field located in the given column number and row number
	 */
	private String getDataField( ArrayList<String[]> data, int column, int row )
	{
		// The column comes from the headers table as an Integer, and a name missing from it would
		// fail on unboxing with NullPointerException. Required headers are always present, since
		// the constructor checks them.
		return data.get( row )[column];
	}
}
