/*
 * Handles right mouse presses on the graph list: it selects the row under the pointer and pops up
 * one check box per component graph that has a referral, checked when that component is shown.
 * Ticking or clearing a box sets that component's visibility and repaints the parent GraphPanel.
 */
package panels.graphs;

import data.Boundary;
import data.MetaAnalysis;
import data.graphs.NewGraph;

import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

class PopupMenuHandler extends MouseAdapter implements ItemListener {
	JTable table;
	MetaAnalysis mAnalysis;
	Boundary currentBoundary;
	NewGraph currentGraph;
	GraphPanel parent;
	
	public PopupMenuHandler(MetaAnalysis mAnalysis, GraphPanel parent){
		this.mAnalysis = mAnalysis;
		this.parent = parent;
	}
	
	public void mousePressed(MouseEvent e){
		if (e.getButton() != MouseEvent.BUTTON3) return;
		
		JList<?> t = (JList<?>) e.getComponent();
		
		Point mousePoint = e.getPoint();
		// The nearest row is returned, so a press below the last row picks the last one; -1 comes
		// only from an empty list.
		int row = t.locationToIndex(mousePoint);
		if(row == -1){
			return;
		}
		// Selecting here also runs the settings panel's selection listener, so the editors follow
		// the right-clicked row.
		t.setSelectedIndex(row);
		Object obj = t.getModel().getElementAt(row);
		if (obj instanceof String){
			return;
		}
		currentGraph = (NewGraph) obj;
		
		NewGraph[] graphComponents = currentGraph.getAllGraphs();
		JPopupMenu popup = new JPopupMenu();
		
		for (NewGraph ng : graphComponents){
			String referral = ng.getGraphReferral();
			if (referral != null){
				JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(ng.getGraphReferral(),ng.doShow());
				menuItem.putClientProperty(NewGraph.class, ng);
				menuItem.setBorderPainted(true);
				popup.add(menuItem);
				menuItem.addItemListener(this);
			}
		}
		popup.show(t, e.getX() + 4, e.getY() + 4);
		
		
	}
	
	public void itemStateChanged(ItemEvent event){
		JCheckBoxMenuItem item = (JCheckBoxMenuItem) event.getSource(); 
		// Each item carries its own graph, as referrals repeat (the two halves of an inner wedge).
		NewGraph ng = (NewGraph) item.getClientProperty(NewGraph.class);
		// Only this component changes, and it gets flag false, where Show/Hide passes true.
		ng.setShow(item.isSelected(), false);
		parent.repaintGraph();
	}		
}
