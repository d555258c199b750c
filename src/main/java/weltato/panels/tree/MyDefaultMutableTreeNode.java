package weltato.panels.tree;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * tree node with a check box state
 *
 */
public class MyDefaultMutableTreeNode extends DefaultMutableTreeNode{

	private boolean isSelected;
	
	public MyDefaultMutableTreeNode(Object userObject){
		
		super(userObject);
	}
	
	public boolean isSelected(){
		
		return isSelected;
	}
	
	/**
	 * Sets the state of this node and of every node below it.
	 * @param isSelected true if checked
	 */
	public void setSelected(boolean isSelected){
		
		// preorder starts with this node itself
		Enumeration<?> nodes = preorderEnumeration();
		
		while (nodes.hasMoreElements()){
			((MyDefaultMutableTreeNode)nodes.nextElement()).isSelected = isSelected;
		}
	}
}
