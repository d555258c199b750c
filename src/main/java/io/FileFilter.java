package io;

import java.io.File;
import java.util.ArrayList;

/**
 * Extends the standard javax.swing.filechooser.FileFilter by allowing addition
 * of several file extensions and one description per, so as to let the user
 * filter out a set of file types.
 *
 */
public class FileFilter extends javax.swing.filechooser.FileFilter {

	/**
	 * Both lists grow together in addExtention, so index i of one always pairs with index i of the
	 * other; getDescription relies on this.
	 */
	private ArrayList<String> extentionList;
	private ArrayList<String> descriptionList;

	public FileFilter() {
		extentionList = new ArrayList<String>();
		descriptionList = new ArrayList<String>();
	}

	/**
	 * Constructor specifically handling one file extension with a specific file
	 * description.
	 * 
	 * @param anExtention
	 *            The file extensions as a dot and a number of characters. E.g.
	 *            ".txt"
	 * 
	 * @param aDescription
	 *            The description identifying the actual extension for the user
	 *            of the GUI.
	 */
	public FileFilter(String anExtention, String aDescription) {
		this();
		addExtention(anExtention, aDescription);
	}

	/**
	 * Used to add more file names to allow filtering of.
	 * 
	 * @param anExtention
	 *            The file extensions as a dot and a number of characters. E.g.
	 *            ".txt"
	 * 
	 * @param aDescription
	 *            The description identifying the actual extension for the user
	 *            of the GUI.
	 */
	public void addExtention(String anExtention, String aDescription) {
		extentionList.add(anExtention);
		descriptionList.add(aDescription);
	}

	/**
	 * Should return whether or not the (specified) file is acceptable for
	 * display and/or retrieval.
	 * 
	 * @param file
	 *            The file to check all of the extension list for.
	 * 
	 * @return Whether or not the given file extension is in our filter list or
	 *         not.
	 */
	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			// always allow directories to be shown
			return true;
		}

		// load the file extension for parameter file
		String fileName = file.getAbsolutePath();
		// The last dot of the whole path is used, so "report.tar.gz" yields ".gz", and for
		// "/a.b/readme" the text ".b/readme" matches no extension.
		int lastIndex = fileName.lastIndexOf(".");
		if (lastIndex == -1) {
			// no extension identified for this file
			return false;
		}
		String fileExtention = fileName.substring(lastIndex);

		// Matching is exact and case-sensitive, so ".TXT" does not match ".txt".
		return extentionList.contains(fileExtention);
	}

	/**
	 * Should return the description of this filter. For example: "Text Files".
	 * 
	 * @return The description of this instance. This description will include
	 *         all provided descriptions followed by their file extensions.
	 */
	@Override
	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < extentionList.size(); ++i) {
			sb.append(descriptionList.get(i) + " (" + extentionList.get(i) + "), ");
		}
		String st = sb.toString();
		// Drops the trailing ", " left by the loop, e.g. "Text (.txt), Log (.log)". With no
		// extensions the text is empty and is returned as is.
		if (st.length() < 2) {
			return st;
		}
		return st.substring(0, st.length() - 2);
	}

}
