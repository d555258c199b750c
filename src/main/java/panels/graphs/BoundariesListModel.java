package panels.graphs;

import data.Boundary;
import data.graphs.NewGraph;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultListModel;

/**
 * Contains the list model for the boundary graphs.
 * 
 */
class BoundariesListModel extends DefaultListModel{

	/** Holds the legends etc. to be displayed. */
	private Object[] graphs = new Object[0];

	/** Four booleans indicating if there is at least one Z-Curve, 
	 * one conventional graphic, etc. */
	boolean hasZCurve, hasConventional, hasAlphaSpending, hasLIL;

	/** Sole constructor.
	 * 
	 * @param nGraphs ArrayList with elements of class NewGraph 
	 */
	public BoundariesListModel(ArrayList<NewGraph> nGraphs){
		
		// first sort the incoming ArrayList
		// into different ArrayLists depending on which
		// boundary class they belong to. First create the 
		// ArrayLists.
		ArrayList<NewGraph> alphaSpendAL = new ArrayList<NewGraph>();
		ArrayList<NewGraph> conventionalAL = new ArrayList<NewGraph>();
		ArrayList<NewGraph> lilAL = new ArrayList<NewGraph>();
		ArrayList<NewGraph> zCurveAL = new ArrayList<NewGraph>();

		// go through the ArrayList and add elements
		Iterator<NewGraph> iterator = nGraphs.iterator();
		while(iterator.hasNext()){
			NewGraph n = iterator.next();
			Boundary b = n.getParent();
			
			// Graphs whose boundary sort matches none of the four cases are left out of the list.
			switch(b.getBoundarySort()){
				case Boundary.BOUNDARY_SORT_CONVENTIONAL:
					conventionalAL.add(n);
					if(!hasConventional) hasConventional = true;
					break;
					
				case Boundary.BOUNDARY_SORT_ALPHA_SPENDING:
					alphaSpendAL.add(n);
					if(!hasAlphaSpending) hasAlphaSpending = true;
					break;

				case Boundary.BOUNDARY_SORT_LAW_OF_ITERATED_LOGARITHM:
					lilAL.add(n);
					if(!hasLIL) hasLIL = true;
					break;
					
				case Boundary.BOUNDARY_SORT_ZCURVE:
					zCurveAL.add(n);
					if(!hasZCurve) hasZCurve = true;
					break;					
			}
		}

		// now add legends, etc. to the list in proper order
		ArrayList<Object> v = new ArrayList<Object>(5);
		
		// Groups are listed as Z-curve, conventional, alpha-spending, LIL. Each is preceded by a
		// grey header string, added only when the group is non-empty.
		if(hasZCurve){
			v.add(new String("<html><NOBR><i><center><font color=#606060>-- Z-Curve --" +
					"</font><center><i></NOBR></html>"));

			v.addAll(zCurveAL);
		}
		
		if(hasConventional){
			v.add(new String("<html><NOBR><i><font color=#606060>-- Conventional --" +
					"</font><i></NOBR></html>"));

			v.addAll(conventionalAL);
		}
		
		if(hasAlphaSpending){
			v.add(new String("<html><NOBR><i><font color=#606060>-- Alpha-spending --" +
					"</font><i></NOBR></html>"));

			v.addAll(alphaSpendAL);
		}
		
		if(hasLIL){
			v.add(new String("<html><NOBR><i><font color=#606060>-- LIL --" +
					"</font><i></NOBR></html>"));
			v.addAll(lilAL);
		}
		
		// graphs is zero-length here, so toArray allocates a new array sized to v.
		graphs = v.toArray(graphs);
	}

	/** 
	 * Get the length of the model
	 * @return int
	 */
	public int getSize(){
		// Size and elements come only from graphs; these methods never read DefaultListModel's own
		// storage.
		return graphs.length;
	}

	/** 
	 * Get the element at a certain row
	 * @param row int
	 * @return Object
	 */
	public Object getElementAt(int row){
		// don't return anything if the row is -1
		if(row == -1)
			return null;

		// if a string is present, don't touch it!
		if(graphs[row] instanceof String)
			return graphs[row];
		
		else if(graphs[row] instanceof NewGraph){
			NewGraph g = (NewGraph)graphs[row];

			// A graph with no shapes is returned as its identifier in grey instead of the
			// NewGraph, so callers get either a String or a NewGraph.
			if(g.getGraphShapes().length == 0)
				return "<html><NOBR><font color=#404040>" + g.getIdentifier() + "</font></NOBR></html>";						
		}
		
		return graphs[row];
	}	
	
}
