package weltato.panels;

import data.MetaAnalysis;
import data.TrialInterface;

import io.IOOperationsException;
import io.NewIO;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import weltato.listener.SimpleListener;

/**
 * Modal dialog to check the names of the new analyses and save them, one file each, in a new
 * folder.
 */
public class NamingOverviewDialog extends JDialog implements SimpleListener{

	private ArrayList<MetaAnalysis> analyses;
	private Hashtable<String, TrialInterface> trials;
	private String baseName;
	private ArrayList<NamingInfoPanel> panels;
	private JButton saveButton;
	
	/**
	 * Shows itself and returns when the analyses are saved or the dialog is closed.
	 * @param owner the owner dialog
	 * @param analyses the analyses to save
	 * @param trials the loaded trials by identifier, holding the risk of bias to save
	 * @param baseName name of the folder to create
	 */
	public NamingOverviewDialog(JDialog owner, ArrayList<MetaAnalysis> analyses, Hashtable<String, TrialInterface> trials, String baseName){
		
		super(owner, "Names of the analyses", true);
		this.analyses = analyses;
		this.trials = trials;
		this.baseName = baseName;
		
		saveButton = new JButton("Save");
		saveButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){ save();}
		});
		
		JPanel listPanel = new JPanel();
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		panels = new ArrayList<NamingInfoPanel>();
		
		for (MetaAnalysis ma : analyses){
			NamingInfoPanel panel = new NamingInfoPanel(ma, this);
			panels.add(panel);
			listPanel.add(panel);
		}
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(saveButton);
		
		getContentPane().add(new JScrollPane(listPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		pack();
		// many analyses scroll instead of growing past the screen
		setSize(getWidth(), Math.min(getHeight(), getToolkit().getScreenSize().height - 100));
		setLocationRelativeTo(owner);
		setVisible(true);
	}
	
	/**
	 * Called by the panels after each edit; saving is possible only while every panel is valid.
	 */
	public void notifyChange(String units, Object oldValue, Object newValue){
		
		boolean isValid = true;
		
		for (NamingInfoPanel panel : panels){
			isValid = isValid && panel.hasValidParameters();
		}
		saveButton.setEnabled(isValid);
	}
	
	private void save(){
		
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
		
		File parentFolder = fileChooser.getSelectedFile();
		File folder = new File(parentFolder, baseName);
		
		// the dialog has made the folder when it returns a name
		if (!folder.mkdir()){
			File folderName = new FileNameDialog(this, parentFolder, folder, "Folder name", true, true).getFile();
			
			if (folderName == null) return;
			folder = new File(parentFolder, folderName.getPath());
		}
		
		for (MetaAnalysis ma : analyses){
			
			// a study is a separate object in every outcome, so the risk of bias set in the
			// trials overview is taken by identifier
			for (TrialInterface trial : ma.getFullTrialArray()){
				trial.setRiskBias(trials.get(trial.getIdentifier()).isLowRiskBias());
			}
			
			String subgroup = ma.getSubgroupIdentifier();
			File file = new File(folder, ma.getMetaAnalysisName() + (subgroup.length() > 0 ? " - " + subgroup : "") + NewIO.EXTENSION);
			
			// the dialog removes the file it made to test the name, so the name is free again
			if (!createFile(file)){
				File fileName = new FileNameDialog(this, folder, file, "File name", false, false).getFile();
				
				if (fileName == null) continue;
				file = new File(folder, fileName.getPath());
			}
			
			try {
				NewIO.saveMetaAnalysis(file, ma, true);
			} catch (IOOperationsException ioExc){
				JOptionPane.showMessageDialog(this, "Could not save " + file.getName() + "\n\n" + ioExc.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		
		JOptionPane.showMessageDialog(this, "The files have been saved in:\n" + folder.getAbsolutePath(), "Files saved", JOptionPane.INFORMATION_MESSAGE);
		dispose();
	}
	
	/**
	 * @return false if the file exists or cannot be made
	 */
	private boolean createFile(File file){
		
		try {
			return file.createNewFile();
		} catch (IOException ioExc){
			return false;
		}
	}
}
