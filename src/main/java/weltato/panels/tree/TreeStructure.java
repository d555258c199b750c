package weltato.panels.tree;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import weltato.data.Comparison;
import weltato.data.Outcome;
import weltato.data.Subgroup;

/**
 * Tree of comparisons, outcomes and subgroups where every node has a check box. Checking or
 * unchecking a node does the same to all nodes below it.
 */
public class TreeStructure extends JTree{

	/**
	 * Marks the choice of combining all subgroups of an outcome into one analysis. Its node is
	 * the outcome's first child, followed by the subgroup nodes.
	 */
	public static class Unique{
		
		public String toString(){
			
			return "All subgroups combined into one analysis";
		}
	}
	
	public TreeStructure(ArrayList<Comparison> comparisons){
		
		super(createRoot(comparisons));
		
		setCellRenderer(new TreeCellRenderer(){
			
			private JCheckBox checkBox = new JCheckBox();
			
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus){
				
				checkBox.setText(tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus));
				checkBox.setSelected(((MyDefaultMutableTreeNode)value).isSelected());
				checkBox.setFont(tree.getFont());
				checkBox.setBackground(tree.getBackground());
				return checkBox;
			}
		});
		
		addMouseListener(new MouseAdapter(){
			
			public void mousePressed(MouseEvent e){
				
				// null when the click is not on a node
				TreePath path = getPathForLocation(e.getX(), e.getY());
				
				if (path != null){
					MyDefaultMutableTreeNode node = (MyDefaultMutableTreeNode)path.getLastPathComponent();
					node.setSelected(!node.isSelected());
					repaint();
				}
			}
		});
	}
	
	/**
	 * Builds root, comparison, outcome and subgroup nodes; an outcome with subgroups gets a
	 * Unique node before them.
	 */
	private static MyDefaultMutableTreeNode createRoot(ArrayList<Comparison> comparisons){
		
		MyDefaultMutableTreeNode root = new MyDefaultMutableTreeNode("All comparisons");
		
		for (Comparison comparison : comparisons){
			MyDefaultMutableTreeNode comparisonNode = new MyDefaultMutableTreeNode(comparison);
			root.add(comparisonNode);
			
			for (Outcome outcome : comparison.getOutcomes()){
				MyDefaultMutableTreeNode outcomeNode = new MyDefaultMutableTreeNode(outcome);
				comparisonNode.add(outcomeNode);
				
				if (!outcome.getSubgroups().isEmpty()) outcomeNode.add(new MyDefaultMutableTreeNode(new Unique()));
				
				for (Subgroup subgroup : outcome.getSubgroups()){
					outcomeNode.add(new MyDefaultMutableTreeNode(subgroup));
				}
			}
		}
		return root;
	}
}
