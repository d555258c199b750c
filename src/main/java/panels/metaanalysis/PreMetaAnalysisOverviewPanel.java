/*
 * Placeholder panel on a white background that shows a large blue "No Meta-analysis Defined" label
 * inside a titled border with an empty title.
 */
package panels.metaanalysis;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel to show when no Meta-analysis is defined.
 */

public class PreMetaAnalysisOverviewPanel extends JPanel {
	public PreMetaAnalysisOverviewPanel(){
		super();
		setBackground(Color.WHITE);
		super.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(2,5,5,5),
				BorderFactory.createTitledBorder("")));
		
		add(new JLabel("<html><font size=+1 color=blue>No Meta-analysis Defined</font></html>"));
	}
}
