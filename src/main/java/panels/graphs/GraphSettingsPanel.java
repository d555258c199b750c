/*
 * Shows the meta-analysis's graphs in a list above a column of editors for color, line type, line
 * width, icon, icon size, font and font size. Selecting a graph row copies that graph's settings
 * into the editors while the shared listener is muted. Any later editor change writes every editor
 * value back into the selected graph and asks the parent GraphPanel to repaint. String rows cannot
 * stay selected, Show/Hide toggles the selected graph's components, and right clicks go to
 * PopupMenuHandler.
 */
package panels.graphs;

import data.Boundary;
import data.ConventionalBoundary;
import data.MetaAnalysis;
import data.SequentialBoundary;
import data.ZCurveDummyBoundary;
import data.graphs.GraphShape;
import data.graphs.NewGraph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GraphSettingsPanel extends JPanel {
	/**
	 * Its model comes from updateTableModel; entries are NewGraph objects or String rows, and the
	 * listeners refuse to keep the latter selected.
	 */
	private final JList<?> boundariesList;
	
	private JComboBox<?> lineBox, lineWidthBox, boundaryItemBox, boundaryItemSizeBox,fontBox, fontSizeBox; 
	private final ColorButton colorButton;
	private JButton showHide;
	
	/**
	 * Shared by all six combo boxes; it is switched off while setGraphInformationInSettingsPanel
	 * fills them, so that filling does not write back.
	 */
	private MyListener listener;
	
	private GraphPanel parent;
	
	
	private String[] lines = NewGraph.getAvailableLineTypes();
	private Float[] lineWidths = NewGraph.getAvailableLineWidths();
	private String[] items = GraphShape.getShapes();
	/**
	 * Icon size choices. A graph whose shape size is not among them leaves the icon size box on
	 * its previous selection, since a non-editable combo box ignores items missing from its list.
	 */
	private Integer[] sizes = new Integer[]{new Integer(4), new Integer(6), new Integer(10), new Integer(16), new Integer(20)};
	
	private String[] fonts = NewGraph.getAvailableFonts();
	private Integer[] fontSizes = NewGraph.getAvailableFontSizes();
	
	private MetaAnalysis mAnalysis;
	
	public GraphSettingsPanel(GraphPanel parent, MetaAnalysis mAnalysis){
		super(new BorderLayout());
		this.parent = parent;
		this.mAnalysis = mAnalysis;
		
		boundariesList = new JList<Object>();
		
		updateTableModel();
		
		ListSelectionListener lsl = new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				int row = boundariesList.getSelectedIndex();
				// No selection (a new model, or a graph deselected below) leaves nothing to edit.
				if(row == -1){
					setInputFieldsEnabled(false,false);
					return;
				}
				Object o = boundariesList.getModel().getElementAt(row);
				if (o instanceof String){
					boundariesList.clearSelection();
					setInputFieldsEnabled(false,false);
					return;
				}
				NewGraph ng = (NewGraph) o;
				Boundary parent = ng.getParent();
				boundariesList.setSelectionBackground(Color.GREEN.brighter());
				if (parent instanceof SequentialBoundary){
					setGraphInformationInSettingsPanel(ng);
					setInputFieldsEnabled(true,true);
				} else if (parent instanceof ConventionalBoundary){
					setGraphInformationInSettingsPanel(ng);
					setInputFieldsEnabled(true,false);
				} else if (parent instanceof ZCurveDummyBoundary){
					setGraphInformationInSettingsPanel(ng);
					setInputFieldsEnabled(true,false);
				} else {
					// Any other parent type is deselected, which fires this listener again with
					// row -1 and so disables the editors.
					boundariesList.removeSelectionInterval(row, row);
				}
			}
		};
		boundariesList.addListSelectionListener(lsl);
		boundariesList.addMouseListener(new PopupMenuHandler(mAnalysis, parent));
		boundariesList.setSelectionForeground(Color.BLACK);
		boundariesList.setBackground(Color.WHITE);
		
		JScrollPane scrollPane = new JScrollPane(boundariesList);
		scrollPane.setPreferredSize(new Dimension(150, 180));
		
		JPanel contentPanel = new JPanel(new GridBagLayout());
	
		GridBagConstraints c = new GridBagConstraints();
	
		// GridBagLayout copies the constraints on each add, so the same object is changed and
		// reused for every cell below.
		c.weightx = 0.5;
		c.weighty = 0.5;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.CENTER;

		c.gridy = 0;
		
		JLabel titleLabel1 = new JLabel("Tests and boundaries");
		titleLabel1.setForeground(Color.BLUE);
		titleLabel1.setFont(new Font("Plain",Font.BOLD,12));
		
		contentPanel.add(titleLabel1, c);
		
		c.gridy = 1;
		c.insets = new Insets(0,0,10,0);
		
		JLabel titleLabel2 = new JLabel("Layout");
		titleLabel2.setForeground(Color.BLUE);
		titleLabel2.setFont(new Font("Plain",Font.BOLD,12));
		
		contentPanel.add(titleLabel2, c);
		
		c.gridy = 2;
		c.insets = new Insets(0,0,0,0);
		c.anchor = GridBagConstraints.LINE_START;
		
		contentPanel.add(scrollPane, c);
		
		c.gridy = 3;
		contentPanel.add(new JLabel("Color: "), c);
		c.gridy = 4;
		contentPanel.add(new JLabel("Line type: "), c);
		c.gridy = 5;
		contentPanel.add(new JLabel("Line width: "), c);
		c.gridy = 6;
		contentPanel.add(new JLabel("Icon: "), c);
		c.gridy = 7;
		contentPanel.add(new JLabel("Icon size: "), c);
		c.gridy = 8;
		contentPanel.add(new JLabel("Font: "), c);
		c.gridy = 9;
		contentPanel.add(new JLabel("Font size: "), c);
		
		c.gridx = 1;
		c.gridwidth = 2;
		c.insets = new Insets(5,10,0,0);
		c.anchor = GridBagConstraints.LINE_END;
		
		c.gridy = 4;
		// The line type box is created before the color button, though placed one row lower,
		// because the button takes its size from the box's minimum size.
		contentPanel.add(lineBox = new JComboBox(lines), c);
		c.gridy = 3;
		contentPanel.add(colorButton = new ColorButton(Color.GRAY, lineBox.getMinimumSize()), c);
		c.gridy = 5;
		contentPanel.add(lineWidthBox = new JComboBox(lineWidths), c);
		c.gridy = 6;
		contentPanel.add(boundaryItemBox = new JComboBox(items), c);
		c.gridy = 7;
		contentPanel.add(boundaryItemSizeBox = new JComboBox(sizes), c);
		c.gridy = 8;
		contentPanel.add(fontBox = new JComboBox(fonts), c);
		c.gridy = 9;
		contentPanel.add(fontSizeBox = new JComboBox(fontSizes), c);
		
		c.insets = new Insets(10,0,0,0);
		c.gridy = 10;
		contentPanel.add(showHide = new JButton(" Show/Hide "), c);
		
		add(contentPanel, BorderLayout.SOUTH);
		
		//Add listeners
		colorButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				ColorChooser cc = new ColorChooser();
				
				// The chooser starts at the current button color; a cancel leaves both the button
				// and the graph untouched.
				int val = cc.showColorChooser(null, colorButton.getForeground(), "Choose color for Graph line");
				if(val == JOptionPane.CANCEL_OPTION){
					return;
				}
				colorButton.setForeground(cc.getSelectedColor());
				// Writes all editor values, not only the color, into the selected graph; the
				// button is only enabled while a graph is selected.
				setGraphInformationInBoundaryInterface(getSelectedGraph());
			}
		});
		
		showHide.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				try{
					NewGraph[] ngs = getSelectedGraph().getAllGraphs();
					boolean anyVisible = false;
					for (int i = 0; i < ngs.length;i++){
						// doShow is called before the ||, so each component is read; anyVisible
						// ends true when at least one is shown.
						anyVisible = ngs[i].doShow() || anyVisible;
					}
					// Only the first component receives the new state, the opposite of anyVisible:
					// with one of three shown this is setShow(false, true), and with none shown it
					// is setShow(true, true).
					ngs[0].setShow(!anyVisible, true);
					repaintGraph();
				} catch (NullPointerException e){
					//do nothing when nothing is selected
				}
			}
		});
		
		listener = new MyListener();
		// Item events drive the first four boxes and action events the two font boxes; a
		// programmatic setSelectedItem fires either kind, which is why the listener can be muted.
		lineBox.addItemListener(listener);
		lineWidthBox.addItemListener(listener);
		boundaryItemBox.addItemListener(listener);
		boundaryItemSizeBox.addItemListener(listener);
		fontBox.addActionListener(listener);
		fontSizeBox.addActionListener(listener);
		
		setInputFieldsEnabled(false,false);
		
	}
	
	
	class MyListener implements ActionListener,ItemListener{
		boolean enable = true;
		
		public void enable (boolean enable){
			this.enable = enable;
		}
		
		public void itemStateChanged(ItemEvent event){
			if (enable) setGraphInformationInBoundaryInterface(getSelectedGraph());
		}
		
		public void actionPerformed(ActionEvent event){
			if (enable) setGraphInformationInBoundaryInterface(getSelectedGraph());
		}
	}
	
	/**
	 * Each boundary's graph is added in boundary-list order, skipping boundaries without one, and
	 * the z-curve graph goes last. Replacing the model drops any current selection.
	 */
	public void updateTableModel(){
		ArrayList<NewGraph> al = new ArrayList<NewGraph>();
		
		for (Boundary bi : mAnalysis.getBoundaryList()) {
			if (bi.getGraph() != null) {
				al.add(bi.getGraph());
			}
		}
		
		al.add(mAnalysis.getZCurveGraphData());
	
		boundariesList.setModel(new BoundariesListModel(al));
	}
	
	private void repaintGraph(){
		parent.repaintGraph();
	}
	
	private NewGraph getSelectedGraph(){
		return (NewGraph) boundariesList.getModel().getElementAt(boundariesList.getSelectedIndex());
	}
	
	/**
	 * The listener stays muted for the whole fill; otherwise each setSelectedItem would write
	 * partly updated editors back into the graph, such as the new line type with the old width.
	 */
	private void setGraphInformationInSettingsPanel(NewGraph graph){
		listener.enable(false);
		colorButton.setForeground(graph.getColor());
		lineBox.setSelectedItem(graph.getGraphLineType());
		lineWidthBox.setSelectedItem(graph.getGraphLineWidth());
		boundaryItemBox.setSelectedItem(graph.getGraphShapeType());
		Integer s = new Integer(graph.getGraphShapeSize());
		boundaryItemSizeBox.setSelectedItem(s);
		
		Font f = graph.getGraphFont();
		fontBox.setSelectedItem(f.getFamily());
		fontSizeBox.setSelectedItem(f.getSize());
		
		listener.enable(true);
	}
	
	/**
	 * Every setting is written on each call, whichever editor changed, and then the graph is
	 * repainted once.
	 */
	private void setGraphInformationInBoundaryInterface(NewGraph graph){
		graph.setColor(colorButton.getForeground(), true);
		graph.setGraphLineType((String) lineBox.getSelectedItem(), true);
		graph.setGraphLineWidth((Float) lineWidthBox.getSelectedItem(), true);
		graph.setGraphShapeType((String) boundaryItemBox.getSelectedItem(), true);
		graph.setGraphShapeSize((Integer) boundaryItemSizeBox.getSelectedItem(), true);
		graph.setGraphFont((String) fontBox.getSelectedItem(), ((Integer) fontSizeBox.getSelectedItem()).intValue());
		repaintGraph();
	}
	
	/**
	 * When disabling, the color button is reset to gray so no earlier graph's color stays on
	 * display.
	 */
	private void setInputFieldsEnabled(boolean doEnable, boolean doEnableSmooth){
		colorButton.setEnabled(doEnable);
		lineBox.setEnabled(doEnable);
		lineWidthBox.setEnabled(doEnable);
		boundaryItemBox.setEnabled(doEnable);
		boundaryItemSizeBox.setEnabled(doEnable);
		fontBox.setEnabled(doEnable);
		fontSizeBox.setEnabled(doEnable);
		showHide.setEnabled(doEnable);
		if (!doEnable) colorButton.setForeground(Color.GRAY);
	}
}
