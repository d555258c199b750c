/*
 * Shows stored boundary templates in a modal dialog and lets the user inspect one, copy it into
 * the current meta-analysis, or delete it from storage. Each refresh loads the templates through
 * NewIO.loadTemplates and clears the information area; selecting an entry shows that entry's meta
 * information. Adding works on a clone of the selection and gives sequential boundaries the
 * analysis trials. On a name clash it loops through RenameBoundaryDialog until a free name or
 * Cancel, then tells the boundaries panel held by the BoundariesControl to reload its list.
 * Deleting asks for confirmation and reloads the template list afterwards.
 */
package panels.template;

import control.BoundariesControl;

import data.AlphaSpendingBoundary;
import data.Boundary;
import data.MetaAnalysis;
import data.SequentialBoundary;
import data.TrialInterface;

import exception.ElementAlreadyExistsException;

import io.IOOperationsException;
import io.NewIO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TemplateDialog extends JDialog implements ActionListener{
	private JList<Boundary> boundaryList;
	private JTextArea boundaryInformationArea;
	private JButton addButton;
	private JButton deleteButton;
	private JButton closeButton;
    private MetaAnalysis mAnalysis;
    private BoundariesControl bc;
	
	public TemplateDialog(JFrame parent, BoundariesControl bc, MetaAnalysis mAnalysis){
		super(parent, "Boundary templates", true);
		this.mAnalysis = mAnalysis;
		this.bc = bc;
		
		//Boundary list
		boundaryList= new JList<Boundary>();
		// Single selection keeps getSelectedIndex pointing at the one template that the buttons
		// act on.
		boundaryList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		boundaryList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Only the final event of a selection change updates the text area; intermediate
                // events fired while the selection is still adjusting are skipped.
                if (!e.getValueIsAdjusting()) {
                    changeBoundaryInformationArea();
                }
            }
        });
		JScrollPane bListScrollPane= new JScrollPane(boundaryList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
		//Information text area
		boundaryInformationArea = new JTextArea();
		Font f= boundaryInformationArea.getFont();
		String name=f.getName();
		int style=f.getStyle();
		int size=f.getSize();
		// The information area keeps the default text-area font name and style but is one point
		// smaller.
		boundaryInformationArea.setFont(new Font(name, style, size-1));
		boundaryInformationArea.setEditable(false);
		JScrollPane bAreaScrollPane= new JScrollPane(boundaryInformationArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
		
		this.setLayout(new BorderLayout());
		this.setBackground(Color.WHITE);
		
		JPanel templateListPanel= new JPanel(new BorderLayout());
		templateListPanel.add(bListScrollPane, BorderLayout.CENTER);
		
		JPanel infoPanel=new JPanel(new BorderLayout());
		infoPanel.add(bAreaScrollPane, BorderLayout.CENTER);
		
        JPanel buttonPanel= new JPanel(new BorderLayout());
        
        JPanel rightButtonPanel = new JPanel();
        rightButtonPanel.add(addButton = new JButton("Add to Meta Analysis"));
        rightButtonPanel.add(closeButton = new JButton("Close"));
        buttonPanel.add(rightButtonPanel, BorderLayout.LINE_END);
        
        JPanel leftButtonPanel = new JPanel();
        leftButtonPanel.add(deleteButton = new JButton("Delete selected template"));
        buttonPanel.add(leftButtonPanel, BorderLayout.LINE_START);
        
        addButton.setActionCommand("template_add");
        closeButton.setActionCommand("close");
        deleteButton.setActionCommand("template_delete");
        
        //button actions
        closeButton.addActionListener(this);
        addButton.addActionListener(this);
        deleteButton.addActionListener(this);
        
        //set borders
        templateListPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createTitledBorder("Templates available")));
        infoPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createTitledBorder("Information on selected template")));

        //Main panel layout
        JPanel contentPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill=GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.weighty = 1;
        // Extra horizontal space is split 0.2 to the list and 0.8 to the information panel, and
        // both cells stretch to the full height.
        c.weightx = 0.2;
        contentPanel.add(templateListPanel, c);
        c.gridx = 1;
        c.weightx = 0.8;
        contentPanel.add(infoPanel, c);
        contentPanel.setPreferredSize(new Dimension(700,350));
        
        getContentPane().add(contentPanel, BorderLayout.CENTER);
	    getContentPane().add(buttonPanel, BorderLayout.PAGE_END);
	    super.pack();
        this.setLocationRelativeTo(parent);
        // The template list is loaded once here; later reloads come from refresh calls, for
        // example after a delete.
        refresh();
	}
	
	/**
	 * Reloads the templates from storage and blanks the information area, because the new list
	 * data leaves nothing selected.
	 */
	public void refresh(){
		fill(boundaryList);
		boundaryInformationArea.setText("");
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
        /********* Add Button *********/
        if(event.getActionCommand().equals(addButton.getActionCommand())){
        	// The add path changes trials and identifier on the object returned by clone(), and
        	// that object is what gets added to the analysis.
        	Boundary bi = this.getSelectedBoundary();
        	if(bi == null){
        		return;
        	}
        	TrialInterface[] trials = mAnalysis.getTrialArray();
        	// An alpha-spending boundary needs non-ignored trials. The message separates an
        	// analysis whose trials are all ignored (full array non-empty) from one with no trials
        	// at all.
        	if((trials.length == 0) && (bi instanceof AlphaSpendingBoundary) && (mAnalysis.getTrialArray().length == 0)){
        		//Alpha-spending boundary, but no trials
        		if (mAnalysis.getFullTrialArray().length != 0){
        			JOptionPane.showMessageDialog(this, "Non-ignored trials needed prior to adding Alpha-spending boundaries", 
        					"All Trials Ignored", JOptionPane.INFORMATION_MESSAGE);	
        			return;
        		}
        		else{
        			JOptionPane.showMessageDialog(this, "Define trials prior to adding Alpha-spending boundaries", 
        					"No Trials Defined", JOptionPane.INFORMATION_MESSAGE);
        			return;
        		}
        	}
        	// Before it is added, a sequential boundary gets its ignored trials cleared and the
        	// analysis's current trial array set.
        	if(bi instanceof SequentialBoundary){
        		((SequentialBoundary) bi).clearIgnoredTrials();
        		((SequentialBoundary) bi).setTrials(trials);
        	}
            try {
            	 mAnalysis.addBoundary(bi);
            }
            catch(ElementAlreadyExistsException eaeExc){
            	//ask user for a new name
            	RenameBoundaryDialog renameDialog = new RenameBoundaryDialog(this);
            	renameDialog.setBoundaryIdentifier(bi.getIdentifier());
            	while (true) {
            		// Blocks until the rename dialog is disposed by OK or Cancel, or until its
            		// window is closed.
            		renameDialog.setVisible(true);
            		String newBoundaryIdentifier = renameDialog.getNewBoundaryIdentifier();
            		//check if cancel was hit
                	if (newBoundaryIdentifier == null) {
						break;
					}
                	//check if newidentifier does not yet exist
                	try {
                		bi.setIdentifier(newBoundaryIdentifier);
    					mAnalysis.addBoundary(bi);
    					renameDialog.dispose();
    					break;
					} catch (ElementAlreadyExistsException eaeExc2) {
						renameDialog.setBoundaryIdentifier(newBoundaryIdentifier);
					}
            	}
            }
            // The boundaries panel is reloaded whether the add succeeded or the rename was
            // cancelled.
            bc.getBoundariesPanel().updateBoundariesList();
        }
        /********* Delete Button *********/
        if(event.getActionCommand().equals(deleteButton.getActionCommand())){
        	Boundary bi = this.getSelectedBoundary();
        	if(bi == null){
        		return;
        	}
        	int response=JOptionPane.showConfirmDialog(this,
            		"Are You sure You want to delete this Boundary Template?\n" + bi.getIdentifier(), 
            		"Confirm Deletion", JOptionPane.YES_NO_OPTION);
        	// No or closing the prompt leaves the template in place.
        	if(response == JOptionPane.YES_OPTION){
        		try {
					// This removes the stored template; refresh then reloads from storage, so the
					// list reflects the deletion.
					NewIO.deleteBoundaryTemplate(bi);
					//update list
					this.refresh();
				} catch (IOOperationsException iooExc) {
					// On failure the list is not reloaded, and the exception message is shown to
					// the user.
					iooExc.printStackTrace();
					JOptionPane.showMessageDialog(this, iooExc.getMessage());
					return;
				}
        	}
        }
        /********* Close Button *********/
        if(event.getActionCommand().equals(closeButton.getActionCommand())){
        	// Close only disposes the dialog; nothing is saved or undone here.
        	this.dispose();
        }
	}
	
	/**
	 * Returns null when nothing is selected (index -1), otherwise a clone() of the selected model
	 * element; both button handlers treat null as a no-op.
	 */
	public Boundary getSelectedBoundary(){
		int index= this.boundaryList.getSelectedIndex();
		if (index==-1){
			return null;
		}
		return this.boundaryList.getModel().getElementAt(index).clone();
	}
	
	/**
	 * Called from the selection listener; handling null covers a selection emptied by a reload.
	 */
	private void changeBoundaryInformationArea(){
		Boundary bi= this.getSelectedBoundary();
		if(bi == null){
			this.boundaryInformationArea.setText("");
		}
		else{
			this.boundaryInformationArea.setText(bi.getMetaInformation());
		}
	}
	
	private void fill(JList<Boundary> list) {
        // Starts from an empty array, so a failed load still hands setListData an empty, non-null
        // list.
        Boundary[] bi= new Boundary[0];
        try {
            bi = NewIO.loadTemplates(mAnalysis);
        } catch (IOOperationsException ioo) {
            // On a load failure the list stays empty and the reason is shown.
            ioo.printStackTrace();
            JOptionPane.showMessageDialog(this, ioo.getMessage());
        }
        list.setListData( bi );
    }
}
