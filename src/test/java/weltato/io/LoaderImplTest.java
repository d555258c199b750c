/*
 * Feeds small CSV texts through LoaderImpl in the order WeltaTo uses it: construct with a file and
 * the default delimiter, then pass getData() and getHeaders() to getComparisons. The tests cover
 * how columns are found by header name, how quotes are stripped and how bad rows are reported.
 * They also cover how the comparison, outcome and subgroup number columns nest rows into
 * comparisons, outcomes, subgroups and trials. The last loader is kept in a field so a test can
 * ask it for its trials afterwards.
 */
package weltato.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import data.ContinuousTrial;
import data.DichotomousTrial;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weltato.data.Comparison;
import weltato.data.Group.DataType;
import weltato.data.Outcome;

/** The rules by which the converter reads a review's CSV export, used as WeltaTo uses them. */
public class LoaderImplTest {

	/**
	 * The tests build variants of this header with replace, to move, quote or drop columns.
	 */
	private static final String HEADER = "Comparison Number,Outcome Number,Subgroup Number,Name,Data Type,Group Label 1,"
			+ "Group Label 2,Year of study,Events 1,Total 1,Events 2,Total 2,Mean 1,SD 1,Mean 2,SD 2";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LoaderImpl loader;

	/**
	 * Writes the lines as UTF-8 to a fresh temporary file, so each call reads its own input.
	 */
	private ArrayList<Comparison> load(String... lines) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		loader = new LoaderImpl(f, LoaderImpl.DEFAULT_DELIMITER);
		return loader.getComparisons(loader.getData(), loader.getHeaders());
	}

	/**
	 * Returns the message of the exception thrown by load, and fails the test if loading succeeds;
	 * the return of null is never reached because fail throws.
	 */
	private String failure(String... lines) {
		try {
			load(lines);
		} catch (Exception e) {
			return e.getMessage();
		}
		fail("loaded");
		return null;
	}

	@Test
	public void headersAreFoundByNameAfterByteOrderMarkAndMissingOnesAreListedTogether() throws Exception {
		// The byte order mark and an extra Notes column before Name do not matter, because columns
		// are looked up by name. Smith's Total 2 is still read as 11.
		ArrayList<Comparison> c = load("\uFEFF" + HEADER.replace("Name,", "Notes,Name,"),
				"1,0,0,x,Comparison,,,,,,,,,,,,",
				"1,1,0,x,Deaths,DIC,A,B,,,,,,,,,",
				"1,1,0,x,Smith,DIC,,,1999,1,10,2,11,,,,");
		Outcome deaths = c.get(0).getOutcomes().get(0);
		assertEquals("Deaths", deaths.getIdentifier());
		// A trial's identifier is its year in parentheses followed by its name.
		assertEquals("(1999)Smith", deaths.getTrials().get(0).getIdentifier());
		// Total 2 becomes the raw control total, so group 2 is the control group.
		assertEquals(11.0, ((DichotomousTrial) deaths.getTrials().get(0)).getRawControl_total(), 0);

		String message = failure(HEADER.replace(",SD 1", "").replace(",Mean 2", ""));
		// Every missing header is listed in one message, in header order, each on its own line.
		assertEquals("The following headers were not found:\n\nSD 1\nMean 2\n", message);
	}

	@Test
	public void quotedHeadersAndFieldsLoseTheirQuotesAndKeepTheirColumns() throws Exception {
		ArrayList<Comparison> c = load(HEADER.replace("Comparison Number", "\"Comparison Number\""),
				"1,0,0,Comparison,,,,,,,,,,,,",
				// a field quoted whole, then one holding a comma
				"1,1,0,\"Deaths\",DIC,\"Drug A, high\",Placebo,,,,,,,,,",
				"1,1,0,Ames,DIC,,,2001,1,10,2,10,,,,");
		Outcome deaths = c.get(0).getOutcomes().get(0);
		assertEquals("Deaths", deaths.getIdentifier());
		assertEquals("Drug A, high", deaths.getGroupLabel1());
		assertEquals("Placebo", deaths.getGroupLabel2());
		assertEquals("(2001)Ames", deaths.getTrials().get(0).getIdentifier());
	}

	@Test
	public void badRowsGiveMessagesNamingTrialAndEveryBadValue() {
		// A line with fewer fields than the header is rejected, and the whole line is quoted in
		// the message.
		assertEquals("Too few elements in data line: 1,0,0,Comparison", failure(HEADER, "1,0,0,Comparison"));

		String message = failure(HEADER, "1,0,0,Comparison,,,,,,,,,,,,", "1,1,0,Deaths,DIC,A,B,,,,,,,,,",
				"1,1,0,,DIC,,,19x9,n/a,10,2,10,,,,");
		// A trial without a name is named by its zero-based data row, header excluded: comparison
		// 0, outcome 1, trial 2. All its bad values are collected into one message.
		assertTrue(message, message.contains("Trial at row 2 has no name\n"));
		assertTrue(message, message.contains("Trial at row 2: 'Year of study' could not be parsed to an integer. Value found: '19x9'\n"));
		assertTrue(message, message.contains("Trial at row 2: 'Events 1' could not be parsed to a double value. Value found: 'n/a'\n"));

		message = failure(HEADER, "1,0,0,Comparison,,,,,,,,,,,,", "1,1,0,Pain,CON,A,B,,,,,,,,,",
				"1,1,0,Lee,CON,,,2001,,50,,50,1.0,,2.0,3.0");
		// Only the fields of the trial's data type are parsed: an empty SD 1 fails a continuous
		// trial, while its empty Events columns pass.
		assertTrue(message, message.startsWith("Lee: 'SD 1' could not be parsed"));
	}

	@Test
	public void rowsAreSortedIntoComparisonsOutcomesAndSubgroups() throws Exception {
		// Data types are matched without regard to case; "dic" and "con" are accepted.
		ArrayList<Comparison> c = load(HEADER,
				"1,0,0,Comparison one,,,,,,,,,,,,",
				"1,1,0,Deaths,dic,A,B,,,,,,,,,",
				"1,1,1,Adults,dic,A,B,,,,,,,,,",
				"1,1,1,Ames,dic,,,2001,1,10,2,10,,,,",
				// subgroup number 0 after a subgroup: a trial of the outcome itself
				"1,1,0,\"Baker, Cole, et al\",dic,,,2002,3,30,4,30,,,,",
				"1,2,0,Pain,con,A,B,,,,,,,,,",
				"1,2,0,Dunn,con,,,2003,,20,,21,5,1,6,2",
				"2,0,0,Comparison two,,,,,,,,,,,,",
				"2,1,0,Deaths again,XYZ,C,D,,,,,,,,,",
				"2,1,0,Ames,XYZ,,,2001,1,10,2,10,,,,");
		assertEquals(2, c.size());
		Outcome deaths = c.get(0).getOutcomes().get(0);
		// A row with subgroup number 1 and no year opens the subgroup Adults, which takes the Ames
		// row after it.
		assertEquals("Adults", deaths.getSubgroups().get(0).getIdentifier());
		assertEquals("(2001)Ames", deaths.getSubgroups().get(0).getTrials().get(0).getIdentifier());
		// Baker, with subgroup number 0, goes to the outcome itself, and its quoted commas stay in
		// the name.
		assertEquals(1, deaths.getTrials().size());
		assertEquals("(2002)Baker, Cole, et al", deaths.getTrials().get(0).getIdentifier());

		Outcome pain = c.get(0).getOutcomes().get(1);
		assertEquals(DataType.CON, pain.getDataType());
		ContinuousTrial dunn = (ContinuousTrial) pain.getTrials().get(0);
		// Total 1 (20) is the intervention group size and Mean 2 (6.0) the control mean.
		assertEquals(20.0, dunn.getInterventionGroupSize(), 0);
		assertEquals(6.0, dunn.getControlMeanResponse(), 0);

		// any type but CON is dichotomous; outcome numbers start again in each comparison
		Outcome again = c.get(1).getOutcomes().get(0);
		assertEquals("Deaths again", again.getIdentifier());
		assertEquals(DataType.DIC, again.getDataType());
		assertTrue(again.getTrials().get(0) instanceof DichotomousTrial);
		// One entry per trial row: Ames, Baker, Dunn and Ames again in comparison two, which makes
		// 4.
		assertEquals(4, loader.getTrials().length);
	}
}
