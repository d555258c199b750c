/*
 * Writes an HTML report for a MetaAnalysis into one directory: graph images rendered by a
 * GraphPanel and saved as PNG files, a small HTML page wrapping each image, separate pages for the
 * meta-analysis result, the boundaries and the trials, a summary page that combines them, and an
 * index page linking everything. generateReport assigns all File fields before the page builders
 * run, and getSummaryHTML and getReportHTML read those fields, so the builders only work after
 * that assignment. The penalized-test graphs are written and linked only when the analysis holds
 * law-of-iterated-logarithm boundaries. generateImagesAsJPEG separately writes four JPEG files and
 * replaces imageFiles with them.
 */
package misc;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import data.AlphaSpendingBoundary;
import data.Boundary;
import data.MetaAnalysis;
import data.TrialInterface;

import flanagan.analysis.Stat;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import panels.graphs.GraphPanel;
import panels.metaanalysis.ConfidenceIntervalsPanel;

/**
 * Class responsible for generating reports on an in-memory MetaAnalysis
 *
 */
public class ReportGenerator {
	
	private MetaAnalysis mAnalysis; 
	private File fMA;
	private File fBS;
	private File fTS;
	private File fRep;
	private File summary;
	private File[] imageHTMLFiles;
	/**
	 * Set by generateReport; decides both how many graphs are written and whether the index links
	 * the two penalized graph pages.
	 */
	private boolean hasPenalized;
	private File[] imageFiles;
	
	/**
	 * generateImagesAsJPEG pairs images[i] with coordIDs[i] to name each file, so the caller's
	 * image array must follow this order and hold at least four images.
	 */
	private GraphPanel.CoordSystemIdentifier[] coordIDs = { GraphPanel.CoordSystemIdentifier.ADJUSTED_BOUNDARIES_SKETCH,
												 GraphPanel.CoordSystemIdentifier.ADJUSTED_BOUNDARIES_PRINT,
												 GraphPanel.CoordSystemIdentifier.PENALIZED_TEST_SKETCH,
												 GraphPanel.CoordSystemIdentifier.PENALIZED_TEST_PRINT		};

	
	/**
	 * Creates a new ReportGenerator. 
	 * @param mAnalysis the in-memory MetaAnalysis
	 */
	public ReportGenerator ( MetaAnalysis mAnalysis ) {
		this.mAnalysis = mAnalysis;
	}
	
	public boolean reportExists (String reportName) {
		return (new File (reportName).exists());
	}
	
	/**
	 * Each image is encoded at quality 1.0 with 600 dots-per-inch density metadata, one output
	 * stream per file, closed after that image is encoded.
	 */
	public void generateImagesAsJPEG ( BufferedImage[] images, File reportDirectory ) throws IOException {
		String path = reportDirectory.getPath();
		this.imageFiles = new File[] { 	
				new File (path + "/" + this.coordIDs[0] + ".jpg"  ),  	
				new File (path + "/" + this.coordIDs[1] + ".jpg"  ), 	
				new File (path + "/" + this.coordIDs[2] + ".jpg"  ), 	
				new File (path + "/" + this.coordIDs[3] + ".jpg"  ), 	
		};

		FileOutputStream fos = null;

		for ( int i = 0 ; i < this.imageFiles.length ; i++ ) {
			fos = new FileOutputStream( this.imageFiles[i] );
			JPEGImageEncoder jpegEncoder = JPEGCodec.createJPEGEncoder( fos );
			JPEGEncodeParam jpegEncodeParam = 
					jpegEncoder.getDefaultJPEGEncodeParam( images[i] );
			jpegEncodeParam.setDensityUnit( JPEGEncodeParam.DENSITY_UNIT_DOTS_INCH );
			jpegEncodeParam.setXDensity( 600 );
			jpegEncodeParam.setYDensity( 600 );
			jpegEncodeParam.setQuality( 1.0f, true );
			jpegEncoder.encode( images[i], jpegEncodeParam );
			fos.close( );
		}
	}
	
	public void generateReport (File reportDirectory, GraphPanel gPanel) throws IOException {
		// The screen resolution in dots per inch is passed on as the imageWidth argument.
		this.generateReport (reportDirectory, Toolkit.getDefaultToolkit().getScreenResolution(), gPanel);
	}
	
	/**
	 * Generates a report for the in-memory MetaAnalysis in the given directory, which is created if needed.
	 * The directory holds different html-files for navigation, data and images.
	 * @param reportDirectory the directory the report is written to
	 * @param imageWidth the width of the graph images
	 * @param gPanel the panel the graph images are created from
	 * @throws IOException
	 */
	public void generateReport (File reportDirectory, int imageWidth, GraphPanel gPanel) throws IOException {
		String path = reportDirectory.getPath();
		this.hasPenalized = (mAnalysis.getBoundariesBySort (Boundary.BOUNDARY_SORT_LAW_OF_ITERATED_LOGARITHM) .size() > 0);

		// File names follow the declaration order of CoordSystemIdentifier; getReportHTML labels
		// indices 0 and 1 as sequential-test graphs and 2 and 3 as penalized-test graphs.
		GraphPanel.CoordSystemIdentifier[] csis = GraphPanel.CoordSystemIdentifier.values();
		
		// create the report-file names 
		this.imageFiles = new File[] { 	
				new File (path + "/" + csis[0] + ".png"	),  	
				new File (path + "/" + csis[1] + ".png"	), 	
				new File (path + "/" + csis[2] + ".png"	), 	
				new File (path + "/" + csis[3] + ".png"	), 	
		};
		
		this.imageHTMLFiles = new File[] { 	
				new File (path + "/" + csis[0] + ".html" ),  	
				new File (path + "/" + csis[1] + ".html" ), 	
				new File (path + "/" + csis[2] + ".html" ), 	
				new File (path + "/" + csis[3] + ".html" ), 	
		};
		
		fMA = new File (path + "/metaanalysis.html");
		fBS = new File (path + "/boundaries.html");
		fTS = new File (path + "/trials.html");
		summary   = new File (path + "/summary.html");
		fRep = new File (path + "/REPORT.html");

		reportDirectory.mkdirs();
		FileWriter fileWriter = null;
		BufferedWriter buffWriter = null;
		try {
			// With penalized boundaries all four graphs are written; without them only indices 0
			// and 1 are, so the PNG and HTML files for 2 and 3 are not created in that run.
			for ( int i = 0 ; i < (hasPenalized ? imageFiles.length : 2) ; i++ ) {
				BufferedImage image = gPanel.createImage (imageWidth, csis[i]);
				ImageIO.write( image, "PNG", this.imageFiles[i] );
				fileWriter = new FileWriter (this.imageHTMLFiles[i]);
				buffWriter = new BufferedWriter (fileWriter);
				// The image is referenced by bare file name, which resolves because the PNG and
				// its HTML page sit in the same directory.
				String	str=	"<html>\n" + 
								"<h2><center>" + mAnalysis.getMetaAnalysisName() + "</center></h2>" +					
								"<br>\n" +
								"<br>\n" +
								"<img src=\"" + imageFiles[i].getName() + "\">\n" +
								"</html>\n";
				buffWriter.write(str);
				buffWriter.close();
			}
	
			// Each page is rebuilt from mAnalysis rather than read back from disk, so the summary
			// repeats the same generation work as the three detail pages.
			fileWriter = new FileWriter (fMA);
			buffWriter = new BufferedWriter (fileWriter);
			buffWriter.write(getMetaAnalysisHTML());
			buffWriter.close();
			
			fileWriter = new FileWriter (fBS);
			buffWriter = new BufferedWriter (fileWriter);
			buffWriter.write(getBoundariesHTML());
			buffWriter.close();
			
			fileWriter = new FileWriter (fTS);
			buffWriter = new BufferedWriter (fileWriter);
			buffWriter.write(getTrialsHTML());
			buffWriter.close();
			
			fileWriter = new FileWriter (summary);
			buffWriter = new BufferedWriter (fileWriter);
			buffWriter.write(getSummaryHTML());
			buffWriter.close();
			
			fileWriter = new FileWriter (fRep);
			buffWriter = new BufferedWriter (fileWriter);
			buffWriter.write(getReportHTML());
			buffWriter.close();
		} catch ( Error oomErr ) {
			oomErr.printStackTrace();
			JOptionPane.showMessageDialog (gPanel, "Not enough memory to create images of requested size", "Out Of Memory Error", JOptionPane.ERROR_MESSAGE);
			throw oomErr;
		}
		finally {
			// Only the last writer is still referenced here; closing a BufferedWriter that is
			// already closed has no effect.
			if (buffWriter != null) {
				buffWriter.close();
			}
		}
	}
	
	/**
	 * Summary of data, meta-analysis-result and a graph of the boundaries.
	 */
	private String getSummaryHTML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<html>\n" +
				  "<h1><center>Summary for \n<br>\n" + mAnalysis.getMetaAnalysisName() + "</center></h1>\n" + 
				  "<br>\n" +
				  "<br>\n" +
				  "<br>\n"
				  );
		// The summary shows only the first graph, the sequential-test sketch.
		sb.append("<img src=\"" + imageFiles[0].getName() + "\"><br>\n");
		// Each appended section carries its own html tags and is inserted unchanged.
		sb.append(getMetaAnalysisHTML());
		sb.append(getBoundariesHTML());
		sb.append(getTrialsHTML());
		return sb.toString();
	}

	private String getMetaAnalysisHTML() {

		StringBuffer sb = new StringBuffer(); 
		sb.append("<html>\n" + 
				  "<h2><center>Meta-analysis</center></h2>" 	+
				  "\n" +
				  "<p>\n"
				  );

		// Newlines in the printer text are turned into br tags so the line layout survives in
		// HTML.
		sb.append(mAnalysis.getPrinterInformation().replaceAll("\\n", 	"<br>" ));
		

		double pe = mAnalysis.getPooledEffect();
		double het = mAnalysis.getHeterogeneity();
		double hetPVal = Double.NaN;
		double inc = mAnalysis.getInconsistency();
		double div = mAnalysis.getDiversity();
		double zScore = mAnalysis.getZScore();

		
			// An IllegalArgumentException (fewer than two trials) leaves hetPVal unknown, so the
			// report shows a placeholder.
			try {
				hetPVal = mAnalysis.getHeterogeneityPValue();
			}
			catch (IllegalArgumentException e) {
				// hetPVal is left as NaN
			}
		
		double cLow = 0d; double cHi = 0d;
		boolean doCalc = true;
		double z = 0d;
		AlphaSpendingBoundary asb =  mAnalysis.getConfidenceIntervalAlphaSpendingBoundary();

		// With an alpha-spending adjusted interval, z comes from the selected boundary and no
		// interval is computed when none is selected; otherwise z is the negated normal quantile
		// at half the interval value, so if getValue() returns 0.05 the quantile at 0.025 is about
		// -1.96 and z is 1.96.
		if (mAnalysis.getConfidenceInterval() == ConfidenceIntervalsPanel.ConfidenceInterval.CI_ALPHASPENDING_ADJUSTED ) {
			doCalc = asb != null;
			z = mAnalysis.getBoundaryConfidenceIntervalsValue();
		} else {
			z = -InverseGaussianDistributionFunction.calculate(mAnalysis.getConfidenceInterval().getValue() / 2.0d); 
		}

		boolean canCalc = true;
		if (doCalc) {	
			// Ratio measures get an interval on the log scale, exponentiated back and therefore
			// asymmetric: pe 2.0, pse 0.1 and z 1.96 give exp(0.693 - 0.196) = 1.64 to exp(0.693 +
			// 0.196) = 2.43.
			if ( 	mAnalysis.getMetaAnalysisEffectMeasure() == TrialInterface.EffectMeasure.OddsRatio || 
					mAnalysis.getMetaAnalysisEffectMeasure() == TrialInterface.EffectMeasure.PetoOddsRatio ||
					mAnalysis.getMetaAnalysisEffectMeasure() == TrialInterface.EffectMeasure.RelativeRisk		) {
				double pse = mAnalysis.getPooledStandardError();
				cLow = Math.exp( Math.log(pe) - (z * pse));
				cHi  = Math.exp( Math.log(pe) + (z * pse));
			} else {
				// Other measures get a symmetric interval around pe.
				double pse = mAnalysis.getPooledStandardError();
				cLow = pe - (z * pse);
				cHi  = pe + (z * pse);
			}
			// A NumberFormatException from rounding clears canCalc, which replaces the interval,
			// the P-value and the diversity with placeholders.
			try {
				cLow = BoundaryCalculations.decimalPrecision(cLow, 2);
				cHi  = BoundaryCalculations.decimalPrecision(cHi, 2);		    	
			} catch (NumberFormatException nfExc) {
				canCalc = false;
			}
		}
		double p = 0d;

		// Both branches give the two-sided p-value 2 × (1 − Φ(|z|)); for zScore −2.5, Φ(−2.5) ≈
		// 0.0062 gives p ≈ 0.0124.
		if (zScore < 0) {
			p = 2d * Stat.normalProb(0, 1, zScore)	;		
		} else {
			p = 2d * (1d - Stat.normalProb(0, 1, zScore) );		
		}
		
		
		
		DecimalFormat formatter = new DecimalFormat("#0.00");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
		formatter.setDecimalFormatSymbols(dfs); // for having a . instead of , as decimal separator

		// Shown instead of the interval when no boundary is selected or rounding failed.
		String ciText = "?.?? to ?.??";

		final String pooledEffectValue = 
				BoundaryCalculations.decimalPrecision(pe, 2) + "  (C.I: " + 
				((doCalc && canCalc) ?  (formatter.format(cLow)) + "  to  " + formatter.format(cHi) : ciText)
				+ ")";

		String ciInfo = "based on conventional " + mAnalysis.getConfidenceInterval().toString();
		
		// The interval label names the alpha-spending boundary used, or states that none is
		// selected.
		if (mAnalysis.getConfidenceInterval() == ConfidenceIntervalsPanel.ConfidenceInterval.CI_ALPHASPENDING_ADJUSTED) {
			if (asb != null) {
				ciInfo = "based on " + asb.getIdentifier();
			} else {
				ciInfo = "no α -Spending boundary selected";
			}
		}
		
		// Values below 0.0001 are printed as a bound instead of rounding to zero; others are
		// rounded to four decimals.
		final String pValue = "" + 
				(canCalc ? 
					(p < 0.0001 ?  "< 0.0001" : Double.valueOf(BoundaryCalculations.decimalPrecision(p, 4))) 
					: "?.????" )
				;
		final String heterogeneityValue = BoundaryCalculations.decimalPrecision(het, 2) + "";
		final String heterogeneityPValue =	
					Double.isNaN(hetPVal) ? "?.????" : BoundaryCalculations.decimalPrecision(hetPVal, 4) + ""
				;
		final String inconsistencyValue = BoundaryCalculations.decimalPrecision(inc, 2) + "";
		final String diversityValue =  
				canCalc ?
						BoundaryCalculations.decimalPrecision(div, 2) + ""
						: "?.????"  ;


				sb.append("\n<br>");
				sb.append("Pooled Effect      \t\t : " + pooledEffectValue ); sb.append("<br>");
				sb.append("\t\t\t\t\t    \t   " + ciInfo ); sb.append("<br>");
				sb.append("P-value\t\t\t  \t\t : " + pValue ); sb.append("<br>");
			
				sb.append("Heterogeneity (Q)  \t\t : " + heterogeneityValue ); sb.append("<br>");
				sb.append("Heterogeneity (Q) P-value : " +	heterogeneityPValue		); sb.append("<br>");
				sb.append("Inconsistency (I\u00b2) :        " + inconsistencyValue ); sb.append("<br>");
				sb.append("Diversity (D\u00b2) :            " + diversityValue ); sb.append("<br>");
				sb.append("\n<br>\n<br>\n" +
						  "</html>\n");
				
		return sb.toString();
	}
	
	private String getBoundariesHTML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<html>\n" +
				   "<h2><center>Boundaries</center></h2>\n" +
				   "<p>\n"
				  );
		
		// Each boundary contributes its meta-information text, with newlines converted to br tags
		// and a blank gap after it.
		for (Boundary bi : mAnalysis.getBoundaryArray()) {
			String html = bi.getMetaInformation().replaceAll("\\n", "<br>");
			buf.append(html + "\n<br>\n<br>");
		}		
		buf.append("\n</html>\n");
		return buf.toString();
	}
	
	private String getTrialsHTML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<html>\n" +
				   "<h2><center>Trials</center></h2>\n" +
				   "<p>\n"
				  );
		// Each trial contributes its information text, with newlines converted to br tags.
		for (TrialInterface ti : mAnalysis.getTrialArray()) {
			String html = ti.getInformationText().replaceAll("\\n", "<br>");
			buf.append(html + "\n<br>\n<br>\n");
		}
		buf.append("</html>\n");
		return buf.toString();
	}
	
	/**
	 * The index links pages by bare file name, relying on every page sitting in the report
	 * directory, and stamps the time the string is built.
	 */
	private String getReportHTML() {
		String html = "<html>\n" +
					  "<center>\n" +
					  "<h1>TSA-report for\n<br>\n" + mAnalysis.getMetaAnalysisName() + "\n</h1>\n" +
					  "<br>\n" +
					  "<h2>Generated on " + Calendar.getInstance().getTime() + "</h2>\n" +
					  "</center>\n" +
					  "<br>\n" +
					  "<br>\n";
		html += "<p><font color=\"#f08000\"></p>\n";
		html += "<p><a href=\"" + fMA.getName() + "\">Meta-analysis</a></p>\n";
		html += "<p><a href=\"" + fBS.getName() + "\">Boundaries</a></p>\n";
		html += "<p><a href=\"" + fTS.getName() + "\">Trials</a></p>\n";
		html += "<p><a href=\"" + summary.getName() + "\">Summary</a></p>\n";
		  
		html += "<p><a href=\"" + this.imageHTMLFiles[0].getName() 
				+ "\">Graph: Sequential Test Sketch</a></p>\n";
		html += "<p><a href=\"" + this.imageHTMLFiles[1].getName() 
				+ "\">Graph: Sequential Test Print</a></p>\n";
		// These links mirror the image loop in generateReport, which writes the penalized graph
		// pages only when hasPenalized is true.
		if ( hasPenalized ) {
			html += "<p><a href=\"" + this.imageHTMLFiles[2].getName() 
					+ "\">Graph: Penalized Test Sketch</a></p>\n";
			html += "<p><a href=\"" + this.imageHTMLFiles[3].getName() 
					+ "\">Graph: Penalized Test Print</a></p>\n";
		}
		
		html += "</font>\n</html>\n";
		return html;
	}
}
