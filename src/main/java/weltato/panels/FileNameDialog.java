package weltato.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * dialog to get/validate a new folder or file name
 *
 */
public class FileNameDialog extends JDialog{
	
	private boolean isFolder;
	private JTextField textField;
	private File parentFile, file;
	private JButton cancelButton, retryButton;
	private JLabel l;
	private String fileExtension;
	
	/**
	 * For getting a new file name in an existing parent folder
	 * @param parent the owner dialog
	 * @param parentFile the parent folder
	 * @param file the requested new file name
	 * @param header the dialog title
	 * @param isFolder true if folder name, false if file name
	 * @param isFatal true shows a Cancel button, false a Skip button
	 */
    public FileNameDialog(JDialog parent, File parentFile, File file, String header, boolean isFolder, boolean isFatal){
		
		super(parent, header, true);
    	this.isFolder = isFolder;
		this.parentFile = parentFile;
		this.file = file;
		
		if (!isFolder) {
			String name = file.getName();
			int idx = name.lastIndexOf(".");
			// For files the name must contain a dot. fileExtension keeps the dot, so "report.csv"
			// gives ".csv" and the user edits only "report".
			fileExtension = name.substring(idx);
		}
		
		l = new JLabel(getFileNameDialogMessage(parentFile, file,isFolder));
		JPanel panel = new JPanel(new BorderLayout()), buttonPanel;
		
		// textfield to edit text in
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
 		textField = new JTextField();
		setTextField();
		
		panel.add(l,BorderLayout.NORTH);
		panel.add(textField,BorderLayout.CENTER);
		
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		cancelButton = new JButton(isFatal ? "Cancel" : "Skip");
		retryButton = new JButton("Retry");
		buttonPanel.add(cancelButton);
		buttonPanel.add(retryButton);

		setListeners();
		getContentPane().add(panel,BorderLayout.CENTER);
		getContentPane().add(buttonPanel,BorderLayout.SOUTH);
		
		textField.requestFocusInWindow();
		pack();

		Dimension dim = getPreferredSize();
		int minWidth = Math.max(300,dim.width);
		dim.width = minWidth;
		setMinimumSize(dim);
		setLocationRelativeTo(this);
		// Modal, so this blocks the constructor until Retry succeeds or Cancel/Skip is pressed;
		// getFile is meant to be read after it returns.
		setVisible(true);
	}
	
	private void setListeners(){
		retryButton.addActionListener( new ActionListener(){
	    	
			public void actionPerformed(ActionEvent e){
				
				String newFileName = textField.getText().trim();
				if (newFileName.length() == 0){
					JOptionPane.showMessageDialog(FileNameDialog.this, "File name cannot be empty", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// try to create the new file or folder to check the name is usable
				file = new File(parentFile,newFileName +  (isFolder ? "" : fileExtension));
				// The name is tested by actually creating it. A new folder is left in place, while
				// a created file is removed again below. A name already there is not created, so
				// it is refused like an invalid one.
				boolean isCreated = false;
				if (isFolder) isCreated = file.mkdir();
				else {
					
					try {
					isCreated = file.createNewFile();
					} catch (IOException ioexc){
						// not created
					}
				}

				if (isCreated) {
					
					if (!isFolder) file.delete(); // get rid of it
					setVisible(false);
				}
				else {
					
					// Size is read before the new message is set and the dialog repacked, with the
					// width kept at 300 pixels or more.
					Dimension dim = getPreferredSize();
					l.setText(getFileNameDialogMessage(parentFile, file, isFolder));
					setTextField();
					int minWidth = Math.max(300,dim.width);
					dim.width = minWidth;
					setMinimumSize(dim);
					pack();
				}
			}
		});

		cancelButton.addActionListener( new ActionListener(){
	    	
			public void actionPerformed(ActionEvent e){
				// Clearing the text makes getFile return null, which is how callers tell Cancel or
				// Skip from a chosen name.
				textField.setText(null);
				setVisible(false);
			}
		});
	}
	
	private String getFileNameDialogMessage(File parentFile, File file, boolean isFolder){

		if (isFolder) return "<html>Could not create folder:<br>" +
				"<code>" +
				file.getName()+
				"</code><br><br>" +
				"It may contain invalid characters or " +  
				"a folder with that name already exists at this location:<br>" +
				"<code>"+
				parentFile.getAbsolutePath() +
				"</code><br><br>" +
				
				"Please change the folder name.<br><br>" +
				"</html>";
		
		else return "<html>Could not create file:<br>" +
				"<code>" +
				file.getName()+
				"</code><br><br>" +
				"It contains invalid characters." +  
				"<br><br>" +				
				"Please change the file name.<br><br>" +
				"</html>";
	}

	private void setTextField(){

		if (isFolder) textField.setText(file.getName());
		if (!isFolder){ // cut off the ending for files
			String name = file.getName();
			int idx = name.lastIndexOf(".");
			textField.setText(name.substring(0,idx));
		}
	}

	public File getFile(){
		
		String text = textField.getText().trim();
		
		if (text.length() == 0) return null;
		// Returns only the name with the extension added back, e.g. "results" becomes
		// "results.csv". It is not resolved against parentFile.
		return new File(text + (isFolder ? "" : fileExtension));
	}
}
