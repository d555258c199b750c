/*
 * Builds a modal settings dialog holding a tabbed pane with two tabs, each an empty panel laid out
 * with a grid-bag layout.
 */
package panels.settings;

import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SettingsDialog extends JDialog{
	private JTabbedPane tabPane;
	
	public SettingsDialog(JFrame parent){
		super(parent,true);
		setupGui();
	}
	
	private void setupGui(){
		tabPane= new JTabbedPane();
		tabPane.insertTab("Meta-analysis", null, getMetaAnalysisSettingsPanel(), "Settings for Meta-analyses", 0);
		// Both tabs are inserted at index 0, so this insertion pushes the meta-analysis tab to
		// index 1 and the Graph tab is shown first.
		tabPane.insertTab("Graph", null, getGraphSettingsPanel(), "Settings for graphs", 0);
		getContentPane().add(tabPane);
	}
	
	private JPanel getMetaAnalysisSettingsPanel(){
		return new JPanel(new GridBagLayout());
	}
	
	private JPanel getGraphSettingsPanel(){
		return new JPanel(new GridBagLayout());
	}
}
