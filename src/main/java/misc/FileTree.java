package misc;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Dialog that lets the user pick a folder in a file system tree and name a
 * TSA report to be placed there. Sub folders are loaded as the user expands
 * the tree.
 */

public class FileTree extends JDialog implements TreeWillExpandListener, TreeSelectionListener, ActionListener {

	private JTree fileTree;
	private JTextField reportName;

	/**
	 * The last selected tree path; it is null only after a failed selection event or a cancel.
	 */
	private TreePath reportPath;
	/**
	 * Set only when "Generate Report" succeeds; null after a cancel or a declined overwrite.
	 */
	private File reportFile;
	/**
	 * The start folder, normalized; the hidden folders on its path are listed too.
	 */
	private File startFolder;

	public static void main(String[] args) {
		JFrame frame = new JFrame("TSA Report Generator");
		frame.setSize(new Dimension(600, 600));
		frame.pack();
		frame.setLocationRelativeTo(null);
		new FileTree(frame, new File(System.getProperty("user.dir")), "Report for myTSA").setVisible(true);
		// The frame was never shown; disposing it (and the dialog it owns) lets the JVM end.
		frame.dispose();
	}

	/**
	 * Should be created with the frame instance so it can attached itself to
	 * the parent.
	 * 
	 * @param frame
	 *            The parent frame of this modal dialog.
	 * @param startDir
	 *            The directory that is initially expanded and selected in the
	 *            tree.
	 * @param suggestedReportName
	 *            The name of the file. Can be null to provide no name.
	 */

	public FileTree(JFrame frame, File startDir, String suggestedReportName) {

		super(frame, "Select folder to place TSA Report", true);


		// This node has no File, so it is shown as "Computer" and can be neither selected nor
		// collapsed.
		FileMutableTreeNode treeRoot = new FileMutableTreeNode(null);
		File[] roots = File.listRoots();

		ArrayList<File> parents = new ArrayList<File>();
		// Normalized, so a "." or ".." element (as in new File(".")) does not end the path.
		File parent = startDir.getAbsoluteFile().toPath().normalize().toFile();
		startFolder = parent;

		while (parent != null) {
			parents.add(parent);
			parent = parent.getParentFile();
		}

		// The list now runs from the file-system root down to startDir, e.g. "/", "/home",
		// "/home/u".
		Collections.reverse(parents);
		Iterator<File> iterator = parents.iterator();

		// The first element is the file-system root; the iterator now points at the next folder on
		// the path.
		File currentDirRoot = iterator.next();
		FileMutableTreeNode expandToNode = null;

		// Every root gets its immediate sub folders; only the root holding startDir is followed
		// down the path.
		for (File root : roots) {
			FileMutableTreeNode rootNode = new FileMutableTreeNode(root);

			if (root.equals(currentDirRoot))
				expandToNode = expandNode2(rootNode, iterator);
			else
				expandNode2(rootNode, null);

			treeRoot.add(rootNode);
		}

		// Requires startDir's root to be among File.listRoots() and every element of the path to be
		// a directory; otherwise expandToNode is null here.
		TreePath tp = new TreePath(expandToNode.getPath());
		FileMutableTreeNode fmt = (FileMutableTreeNode) tp.getLastPathComponent();
		// Following the path stops without loading the start folder's own sub folders, so they are
		// added here.
		expandNode2(fmt, null);

		// The tree must exist before getNorth, which places it in the scroll pane.
		fileTree = new JTree(treeRoot);

		// Only folders are listed, so a leaf is a folder without visible sub folders and gets the
		// folder icon.
		DefaultTreeCellRenderer ctcr = new DefaultTreeCellRenderer() {
			 @Override
			public Icon getLeafIcon() {
				return getClosedIcon();
			}
		};

		fileTree.setCellRenderer(ctcr);

		JPanel contentPanel = new JPanel(new BorderLayout());

		contentPanel.add(getNorth(), BorderLayout.NORTH);
		contentPanel.add(getSouth(), BorderLayout.SOUTH);

		contentPanel.setOpaque(true);
		super.add(contentPanel);
		super.pack();

		super.setLocationRelativeTo(frame);
		this.reportPath = tp;

		fileTree.setSelectionModel(new DefaultTreeSelectionModel() {
			/**
			 * Prevents the top "Computer" node from being selected as a TSA
			 * file destination.
			 */
			@Override
			public void setSelectionPaths(TreePath[] paths) {
				// Clicks, ctrl-clicks and keys all reach setSelectionPaths; in single selection the
				// first path is the one selected, so the "Computer" node is never chosen as a
				// destination.
				if (paths != null && paths.length > 0 && ((FileMutableTreeNode) paths[0].getLastPathComponent()).isRoot())
					return;
				super.setSelectionPaths(paths);
			}
		});
		fileTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		fileTree.scrollPathToVisible(tp);
		// Added before the selection is set, so valueChanged also records the initial path.
		fileTree.addTreeSelectionListener(this);
		fileTree.setSelectionPath(tp);

		// Registered last, so the expansions done by scrollPathToVisible do not load folders
		// again.
		fileTree.addTreeWillExpandListener(this);

		// reportName is created by getNorth, so this must come after it.
		if (suggestedReportName != null)
			reportName.setText(suggestedReportName.trim());
	}

	/**
	 * Macro method that sets up the upper panel in this dialog.
	 * 
	 * @return A panel component with the file system tree and report name
	 *         functionality.
	 */
	private JPanel getNorth() {

		JPanel northPanel = new JPanel(new BorderLayout());

		JPanel scrollPanel = new JPanel(new BorderLayout());
		JPanel reportNamePanel = new JPanel(new BorderLayout());

		JScrollPane scroll = new JScrollPane();

		scroll.getViewport().add(fileTree);
		scrollPanel.add(scroll, BorderLayout.CENTER);

		scrollPanel.setPreferredSize(new Dimension(300, 400));

		reportName = new JTextField();

		reportNamePanel.add(new JLabel("Report Name: "), BorderLayout.WEST);
		reportNamePanel.add(reportName, BorderLayout.CENTER);
		reportNamePanel.setBorder(BorderFactory.createEmptyBorder(15, 10, 20, 10));

		scrollPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
				BorderFactory.createTitledBorder("File System")));
		northPanel.add(scrollPanel, BorderLayout.CENTER);
		northPanel.add(reportNamePanel, BorderLayout.SOUTH);

		return northPanel;
	}

	/**
	 * Sets up the button pane used for this dialog (cancel or OK).
	 * 
	 * @return The button panel.
	 */
	private JPanel getSouth() {

		JPanel southPanel = new JPanel(new BorderLayout());
		JPanel southPanel0 = new JPanel();

		JButton generate = new JButton("Generate Report");
		JButton cancel = new JButton("Cancel");

		generate.setActionCommand("generate");
		cancel.setActionCommand("cancel");

		generate.addActionListener(this);
		cancel.addActionListener(this);

		southPanel0.add(generate);
		southPanel0.add(cancel);
		southPanel.add(southPanel0, BorderLayout.LINE_END);

		return southPanel;
	}

	/**
	 * Should return the "location" where the chosen folder is.
	 * 
	 * @return The location of the currently selected directory in the file tree
	 *         hierarchy.
	 */
	private File getReportPathAsFile() {
		Object userObject = ((FileMutableTreeNode) reportPath.getLastPathComponent()).getUserObject();
		return (File) userObject;
	}

	/**
	 * Returns the name given to this report. A name and a proper location need
	 * to be chosen for a report.
	 * 
	 * @return The trimmed report name, empty if none has been stated.
	 */
	public String getReportName() {
		return reportName.getText().trim();
	}

	/**
	 * Returns the file that has been acknowledged by the actionPerformed and
	 * now can be used.
	 * 
	 * @return The file that was chosen. If this dialog was canceled this method
	 *         will return null.
	 */
	public File getReportFile() {
		return reportFile;
	}

	/**
	 * Adds the sub folders of the given node. If an iterator is given, the
	 * method recursively follows its folders down from the given node, adding
	 * the sibling folders with their sub folders on the way.
	 * 
	 * @param root
	 *            The folder node to expand.
	 * @param filesToExpand
	 *            The remaining folders of the path to follow, or null to only
	 *            add the sub folders of the given node.
	 * 
	 * @return The given node, or when following a path the node of its
	 *         deepest folder.
	 */
	private FileMutableTreeNode expandNode2(FileMutableTreeNode root, Iterator<File> filesToExpand) {

		// The "Computer" node has no File and is never passed here.
		File rootFile = (File) root.getUserObject();
		File[] list = rootFile.listFiles(fileFilter);

		if (filesToExpand == null) {
			// A node with at least as many children as listed folders counts as loaded, so
			// expanding it again adds no duplicates.
			if (list == null || root.getChildCount() >= list.length)
				return root;
			
			for (int k = 0; k < list.length; ++k)
				root.add(new FileMutableTreeNode(list[k]));
			return root;
		} else {
			if (!filesToExpand.hasNext()) {
				return root;
			}

			File nextFile = filesToExpand.next();
			FileMutableTreeNode nextRoot = null;

			for (int i = 0; i < list.length; i++) {
				if (!list[i].equals(nextFile)) {
					FileMutableTreeNode node = new FileMutableTreeNode(list[i]);
					// Siblings along the path get one level of sub folders, so they can show
					// expand handles.
					File[] rootFiles2 = list[i].listFiles(fileFilter);
					
					if (rootFiles2 != null)
						for (int k = 0; k < rootFiles2.length; ++k)
							node.add(new FileMutableTreeNode(rootFiles2[k]));
					
					root.add(node);
				} else {
					nextRoot = new FileMutableTreeNode(nextFile);
					root.add(nextRoot);
					// Returns the deepest node of the path; it stays null if the next path folder
					// is not in the filtered listing.
					nextRoot = expandNode2(nextRoot, filesToExpand);
				}
			}
			return nextRoot;
		}
	}

	/**
	 * Macro class responsible for displaying a more user friendly text for all
	 * folders and files.
	 */
	class FileMutableTreeNode extends DefaultMutableTreeNode {
		public FileMutableTreeNode(File o) {
			super(o);
		}

		@Override
		public String toString() {
			if (this.getUserObject() == null)
				return "Computer";

			File f = (File) this.getUserObject();

			// File-system roots have no parent, and their name can be empty, so the full path is
			// shown instead.
			if (f.getParent() == null)
				return super.toString();

			return f.getName();
		}

	}

	@Override
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {

		TreePath tp = event.getPath();
		FileMutableTreeNode fmt = (FileMutableTreeNode) tp.getLastPathComponent();
		
		// Keeps the drives always visible under "Computer".
		if (fmt.isRoot())
			throw new ExpandVetoException(event);
	}
	
	 @Override
	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			TreePath tp = event.getPath();
			FileMutableTreeNode fmt = (FileMutableTreeNode) tp.getLastPathComponent();

			// Loads one level ahead, so each child shows an expand handle only if it has sub
			// folders.
			for (int i = 0; i < fmt.getChildCount(); i++)
				expandNode2((FileMutableTreeNode) fmt.getChildAt(i), null);

		} catch (Exception e) {
			// Other exceptions are dropped so the expansion still goes ahead; the finally block
			// always restores the cursor.
			if (e instanceof ExpandVetoException)
				throw (ExpandVetoException) e;
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	 @Override
	public void valueChanged(TreeSelectionEvent e) {
		try {
			reportPath = e.getPath();
		} catch (Exception exc) {
			// With no path, "Generate Report" asks the user to select a folder.
			reportPath = null;
			exc.printStackTrace();
		}
	}

	/**
	 * Macro method that establishes what should happen if the user decides to
	 * generate a TSA report or if they cancels the dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equalsIgnoreCase("generate")) {

			if (reportPath == null) {
				JOptionPane.showMessageDialog(this, "Please select a folder for your report", "No folder selected",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			} else if (this.getReportName().length() == 0) {
				JOptionPane.showMessageDialog(this, "Please state a name for your report", "No name stated",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			} else {
				// The name is placed directly inside the selected folder.
				reportFile = new File(getReportPathAsFile().getAbsolutePath() + File.separator + getReportName());
			}

			if (reportFile.exists()) {
				String message = "";

				if (reportFile.isFile()) {
					message = "A file with the name '" + reportFile.getName() + "' at the selected\n"
							+ "location already exists.\n"
							+ "Please specify another name for your TSA Report";
					JOptionPane.showMessageDialog(this, message, "Cannot create TSA Report",
							JOptionPane.INFORMATION_MESSAGE);

					reportName.requestFocusInWindow();
					reportName.selectAll();
					return;

				} else if (reportFile.isDirectory()) {
					message = "A folder with the name '" + reportFile.getName() + "' at the selected\n"
							+ "location already exists.\n\n" + "Do you wish to overwrite?";

					int answer = JOptionPane.showConfirmDialog(this, message, "Confirm overwrite",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

					// reportFile is cleared so getReportFile does not return a declined folder
					// while the dialog stays open.
					if (answer != JOptionPane.YES_OPTION) {
						reportName.requestFocusInWindow();
						reportName.selectAll();
						reportFile = null;
						return;
					}
				}
			}

			// Hiding this modal dialog returns control to the caller of setVisible(true), which
			// can then read getReportFile.
			setVisible(false);
		}

		if (e.getActionCommand().equalsIgnoreCase("cancel")) {
			// Everything is cleared so getReportFile returns null after a cancel.
			reportPath = null;
			reportFile = null;
			reportName.setText("");
			setVisible(false);
		}
	}

	/**
	 * Will be used to define which files to show. Only non-hidden directories,
	 * and the hidden ones on the path to the start folder, are shown to
	 * simplify traversing for the user.
	 */
	private FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			// Only directories pass, visible ones or those on the start folder's path, so files
			// never appear in the tree.
			if (pathname.isDirectory() && (!pathname.isHidden() || startFolder.toPath().startsWith(pathname.toPath()))) {
				return true;
			} else
				return false;
		}
	};

}
