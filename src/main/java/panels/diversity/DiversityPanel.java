package panels.diversity;

import data.DichotomousTrial;
import data.MetaAnalysis;
import data.TrialInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import misc.BoundaryCalculations;

/**
 * This is not just the JPanel, as it sounds, but it also has some
 * tables, because these are necessary for this Panel to work. 
 * 
 * 
 */
public class DiversityPanel extends JPanel{
	
	/** The table displaying Weights. */
	private JTable weightsTable;

	/** The table displaying heterogeneity. */
	private JTable heterogeneityTable;

	/** Default number of decimal used. */
	private static int numDec = 2;
	
	/** Flag indicating if data is to be recalcluated. */
	private boolean recalc = true;
	
	/** Constructs the panel, along with the necessary tables for ordering data.
	 * 
	 * @param meta a MetaAnalysis instance.
	 */
	public DiversityPanel(MetaAnalysis meta){
		
		// The table models built below read recalc in their constructors. It is already true here
		// because field initializers run right after super(), so both tables compute their data
		// when they are created.
		super(new BorderLayout());
        
		// adds decoration
		setBorder(BorderFactory.createEmptyBorder(2,5,5,5));
		setBackground(Color.WHITE);

		/* *****************************************************************************
		 * 
		 * NOW TO THE UPPER PART OF THE PANEL - with the WEIGHTS of each trial
		 * 
		 **************************************************************************** */				
		weightsTable = new JTable(new WeightsTableModel(meta));

		// first, set the column widths in the upper part of the panel
		// the element of type int is the width in pixels of the columns
		for(int i=0; i < weightsTable.getColumnCount(); i++){
			TableColumn c = weightsTable.getColumnModel().getColumn(i);
			// first column contains text. Allow that one to be wider
			int width = 135;
			if(i == 0) width = 275;
			
			c.setPreferredWidth(width);
		}		
				
		weightsTable.setFont(new Font("Ariel",Font.PLAIN, 11));

		
		/* *****************************************************************************
		 * 
		 * NOW TO THE LOWER LEFT PART OF THE PANEL - with the HETEROGENEITY values
		 * 
		 **************************************************************************** */		
		// create the table with values that are bound by the above list
		heterogeneityTable = new JTable(new HeterogeneityTableModel(meta));
		
		for(int i=0; i < heterogeneityTable.getColumnCount(); i++){
			TableColumn c = heterogeneityTable.getColumnModel().getColumn(i);
			c.setPreferredWidth(200);			
		}		


		/* *****************************************************************************
		 * 
		 * NOW TO THE MAIN WINDOW
		 * 
		 **************************************************************************** */		

		JPanel tablePanel = new JPanel(new BorderLayout());
		
		// add the table to a scroll pane and to the upper panel
		JScrollPane sc = new JScrollPane(weightsTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sc.getViewport().setBackground(Color.WHITE);
		tablePanel.add(sc, BorderLayout.CENTER);
		
		// add a decorative border and back-color. 
		tablePanel.setBorder(BorderFactory.createTitledBorder(""));
		tablePanel.setBackground(Color.WHITE);
		
		
		// create the lower panel
		JPanel lowerPanel = new JPanel(new BorderLayout());

		// add the other table - with the heterogeneity values - to the lower panel
		JScrollPane ll = new JScrollPane(heterogeneityTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		ll.getViewport().setBackground(Color.WHITE);
		lowerPanel.add(ll, BorderLayout.CENTER);
		
		// add border and background to lower panel.
		lowerPanel.setBorder(BorderFactory.createTitledBorder(""));
		lowerPanel.setBackground(Color.WHITE);
	
	
		// add both panels to the diversity panel.
        add(tablePanel, BorderLayout.NORTH);
        // The weights table spans the full width at the top. The heterogeneity table sits below on
        // the left, and the decimal chooser is added on the right.
        add(lowerPanel, BorderLayout.WEST);

        // the selectable numbers of decimals (1 to 5)
        Integer[] decimalCounts = new Integer[5];
        for(int j=0; j < decimalCounts.length; j++)
        	decimalCounts[j] = new Integer(j+1);
        
		final JComboBox<Integer> decimalCountComboBox = new JComboBox<Integer>(decimalCounts); 
		decimalCountComboBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// numDec is static, so a choice here changes the decimals of every DiversityPanel,
				// but only this panel's tables are redrawn.
				numDec = (Integer) decimalCountComboBox.getSelectedItem();
				// false reformats the stored numbers without querying the MetaAnalysis again.
				// recalc then stays false until updateTables(true) is called.
				updateTables(false);
			}		
		});
		// Moving the selection away from index 0 fires the listener above, so numDec becomes 2 and
		// both tables are reformatted before the panel is shown.
		decimalCountComboBox.setSelectedIndex(1);
		
		JPanel decPanel = new JPanel();
		decPanel.setBackground(Color.WHITE);
		decPanel.add(new JLabel(" Decimals: "));
		decPanel.add(decimalCountComboBox);
		Dimension preferredSize = decimalCountComboBox.getPreferredSize();
		preferredSize.width = 100;
		decimalCountComboBox.setPreferredSize(preferredSize);
		
		this.add(decPanel, BorderLayout.EAST);
		
	}	

	/**
	 * Updates the tables. The parameter establishes if the data
	 * representation is to be recalculated from the original
	 * data. Set this to true after data has changed from a source
	 * other than this class, and false if it has changed from within
	 * this class. 
	 *
	 * @param recalc true if recalculation is needed, false if not.
	 */
	public void updateTables(boolean recalc){
		// Both models share this flag and read it inside createData, which the events fired below
		// trigger through their own listeners. It must therefore be set before firing.
		this.recalc = recalc;
		((DefaultTableModel)weightsTable.getModel()).fireTableDataChanged();
		((DefaultTableModel)heterogeneityTable.getModel()).fireTableDataChanged();		
	}
		
	/**
	 * Table model for the weights table.
	 * First column (=0): Trial Name, one per row
	 * Second column (=1): Weight and weight (%) fixed effects
	 * Third column (=2): Weight and weight (%) random effects (DL)
	 * Fourth column (=3): Weight and weight (%) random effects (SJ)
	 * Fifth column (=4): Weight and weight (%) random effects (BT)
	 * 
	 * 
	 */
	class WeightsTableModel extends DefaultTableModel implements TableModelListener{	

		/** The instance that this model represents. */
		private MetaAnalysis meta;

		/** Holds the names of the columns. */
		private String[] columnNames = { "Trial",
									"Fixed Weight", "Random(DL) Weight", 
									"Random(SJ) Weight", "Random(BT) Weight"
									};
		
		/**
		 * Eight values per trial: for Fixed, RandomDL, RandomSJ and RandomBT in turn, the weight
		 * and then its fraction of the total. Model k fills indices 2k and 2k+1 and is shown in
		 * display column k+1.
		 */
		double[][] data;
		/**
		 * One row per trial: column 0 holds the label, and columns 1 to 4 hold the formatted
		 * weight pairs.
		 */
		String[][] dataRepresentation;

							
		/** 
		 * Sole constructor for this class.
		 *
		 * @param meta a MetaAnalysis instance.
		 */
		public WeightsTableModel(MetaAnalysis meta){			
			this.meta = meta;		
			createData();						
			// Registering itself means every fireTableDataChanged rebuilds the arrays through
			// tableChanged.
			this.addTableModelListener(this);
		}

		/** 
		 * Get number of rows
		 * @return int
		 */
		public int getRowCount(){
			if(meta == null) return 0;
			// The row count is read live from meta, not from data, so it can differ from the
			// arrays until they are rebuilt.
			return meta.getTrialArray().length;
		}
			

		/** 
		 * Get number of columns
		 * @return int
		 */
		public int getColumnCount(){
			return columnNames.length;
		}

		/** 
		 * Nothing wrong with table cells being editable, but
		 * in this case it doesn't make sense, so it is set to
		 * be always false, i.e. non-editable
		 * @param row int
		 * @param column int
		 * @return boolean
		 */
		public boolean isCellEditable(int row, int column){
			return false;
		}

		/** 
		 * Get the name of column at index column
		 * @param column int
		 * @return String
		 */
		public String getColumnName(int column){
			return columnNames[column];
		}
		
		/** Creates the data for the model. */
		private void createData(){						
			
			// With no trials the arrays are left empty, which also keeps data[0] below from being
			// read.
			if(getRowCount() == 0){
				dataRepresentation = new String[0][0];
				data = new double[0][0];
				return;
			}
			
			
			
			// A rebuild runs createData twice. The first pass, with recalc true, collects labels
			// and numbers; it then calls itself with recalc false to format them.
			if(DiversityPanel.this.recalc){
				
				dataRepresentation = new String[getRowCount()][getColumnCount()];
				data = new double[getRowCount()][(getColumnCount()-1)*2];

				// names of trials
				DichotomousTrial t = null;
				TrialInterface[] tiArr = meta.getTrialArray();
				for(int i=0; i < tiArr.length; i++){
					// Every trial must be a DichotomousTrial; any other TrialInterface makes this
					// cast throw.
					t = (DichotomousTrial)meta.getTrialArray()[i];				

					// get some values to display
					double evA = t.getIntervention_event();
					double nA = t.getIntervention_total();
					double evB = t.getControl_event();
					double nB = t.getControl_total();
					
					// Example: identifier T1 with 5 of 100 and 8 of 100 events gives "T1
					// (5.0/100.0 | 8.0/100.0)", since the counts are held as doubles.
					dataRepresentation[i][0] = t.getIdentifier() + "  (" + evA + "/" + nA + " | " + evB + "/" + nB + ")";		
				}

				// go through the data types (WEIGHT FIXED, etc.) and assign 
				// the values to the array data. Use some tricks here. 
				MetaAnalysis.EffectModel em = meta.getMetaAnalysisModel();
				// i steps over 0, 2, 4 and 6, so i / 2 picks the model for each weight pair.
				// meta's own model is restored after each pass so the rest of the program sees it
				// unchanged.
				for(int i=0; i < data[0].length; i+=2){
					MetaAnalysis.EffectModel mm = null;
					switch(i / 2){
						case 0:
							mm = MetaAnalysis.EffectModel.Fixed;
							break;
							
						case 1:
							mm = MetaAnalysis.EffectModel.RandomDL;
							break;

						case 2:
							mm = MetaAnalysis.EffectModel.RandomSJ;
							break;

						case 3:
							mm = MetaAnalysis.EffectModel.RandomBT;
							break;							
					}

					// first set the MA model to finds values from
					// (fixed, rand, etc.)
					meta.setMetaAnalysisModel(mm);
					
					// go through each trial and assign data
					for(int j=0; j < tiArr.length; j++){
						// A NumberFormatException from either getter leaves NaN in the pair
						// instead of ending the rebuild.
						double val = Double.NaN, valPct = Double.NaN;
						try{
							// The weights are read under the model just set on meta, so the same
							// trial yields a different weight in each pass.
							val = tiArr[j].getTrialWeight();
							valPct = tiArr[j].getTrialWeightPercentage();
						}catch(NumberFormatException n){}
						
						data[j][i] = val;
						data[j][i + 1] = valPct;
					}
					
					// set back to old value
					meta.setMetaAnalysisModel(em);				
				}							

				// reset the field and create a new data
				// to force renewed creation of data representation
				DiversityPanel.this.recalc = false;
				// With recalc false, the recursive call only formats data. recalc is then set back
				// to true so that the other table's createData, run from the same updateTables,
				// also recollects.
				createData();
				DiversityPanel.this.recalc = true;
			}
			
			// we would have skipped the new data collection
			else if(!DiversityPanel.this.recalc){
				// first go through each row
				for(int i=0; i < data.length; i++){
					// Display column 0 holds the label, so the formatted pairs start at column 1.
					int dataRepColCount = 1;
					for(int j=0; j < data[i].length; j+=2){
						
						// then through each pair of weight and percentage and assign the value as a String
						String valString = "N/A";
						// If decimalPrecision throws NumberFormatException, the cell shows N/A.
						try{
							// The fraction is scaled to percent: a fraction of 0.25 appears as 25
							// in brackets, rounded to numDec decimals.
							valString = BoundaryCalculations.decimalPrecision(data[i][j], numDec) + " [" + 
										BoundaryCalculations.decimalPrecision(data[i][j + 1] * 100.0, numDec) + "%]";
						}catch(NumberFormatException n){}							
						dataRepresentation[i][dataRepColCount++] = valString;
					}
				}
			}
		}
		
		/** 
		 * Get data at a given row and column
		 * @param row int
		 * @param column int
		 * @return Object
		 */
		public Object getValueAt(int row, int column){
			// get a value from the string-array representation of the data
			return dataRepresentation[row][column];
		}

		/** 
		 * Whenever the table is changed - recompute the data from the
		 * original source.
		 * @param e TableModelEvent
		 * @return void
		 */
		public void tableChanged(TableModelEvent e){
			createData();
		}		

	}
	
	/**
	 * Table model for the heterogeneity table.
	 * row types:
	 * I2 - 1 / (1-I2) - D2 - 1 / (1-D2) - Tau
	 * 
	 * column types:
	 * Diversity, R(DL), R(SJ), R(BT) 
	 */
	class HeterogeneityTableModel extends DefaultTableModel implements TableModelListener{	

		/** The instance that this model represents. */
		private MetaAnalysis meta;

		/** Holds the names of the columns. */
		private String[] columnNames = { "Diversity Type", "Random DL", "Random SJ", "Random BT" };
		
		/** Holds the names of the rows. */
		private String[] rowNames = {"I\u00B2", 
									 "1 / (1 - I\u00B2)",									  
									 "D\u00B2",		
									 "1 / (1 - D\u00B2)", 
									 "Tau"				
									}; 
		
		/**
		 * data[row][model]: rows follow rowNames (I², 1/(1-I²), D², 1/(1-D²), Tau), and columns
		 * are RandomDL, RandomSJ and RandomBT. dataRepresentation has the same shape and no name
		 * column.
		 */
		double[][] data;
		String[][] dataRepresentation;

							
		/** 
		 * Sole constructor for this class.
		 *
		 * @param meta a MetaAnalysis instance.
		 */
		public HeterogeneityTableModel(MetaAnalysis meta){			
			this.meta = meta;		
			createData();						
			this.addTableModelListener(this);
		}

		/** 
		 * Get number of rows
		 * @return int
		 */
		public int getRowCount(){
			if(meta == null) return 0;
			return rowNames.length;
		}
			

		/** 
		 * Get number of columns
		 * @return int
		 */
		public int getColumnCount(){
			if(meta == null) return 0;
			return columnNames.length;
		}

		/** 
		 * Nothing wrong with table cells being editable, but
		 * in this case it doesn't make sense, so it is set to
		 * be always false, i.e. non-editable
		 * @param row int
		 * @param column int
		 * @return boolean
		 */
		public boolean isCellEditable(int row, int column){
			return false;
		}

		/** 
		 * Get the name of column at index column
		 * @param column int
		 * @return String
		 */
		public String getColumnName(int column){
			return columnNames[column];
		}
		
		/** Creates the data for the model. */
		private void createData(){						
						
			// Same two-pass scheme as the weights model: collect under each random model, then
			// format with recalc false.
			if(DiversityPanel.this.recalc){
				
				dataRepresentation = new String[getRowCount()][getColumnCount()-1];
				data = new double[getRowCount()][getColumnCount()-1];
				
				// go through the data types (RANDOM DL, etc.) and assign 
				// the values to the array data. Use some tricks here. 
				MetaAnalysis.EffectModel em = meta.getMetaAnalysisModel();
				// Column i is collected with meta switched to the model chosen in the switch. The
				// original model is restored only after the whole loop.
				for(int i=0; i < data[0].length; i++){
					switch(i){
						case 0:
							meta.setMetaAnalysisModel(MetaAnalysis.EffectModel.RandomDL);
							break;
							
						case 1:
							meta.setMetaAnalysisModel(MetaAnalysis.EffectModel.RandomSJ);
							break;

						case 2:
							meta.setMetaAnalysisModel(MetaAnalysis.EffectModel.RandomBT);
							break;							
					}
					
					// retrieve values - note that they must be
					// in the order defined in rowNames.
					
					// first get the Diversities, including Tau
					// they are stored as (index):
					// * 0 = I2
					// * 1 = 1 / (1-I2)
					// * 2 = D2
					// * 3 = 1 / (1-D2)
					// * 4 = Tau
					double inc = meta.getInconsistency(), div = meta.getDiversity(), 
						   tau = meta.getTau();
					
					data[0][i] = inc;
					// Division by zero yields Infinity, not an exception: I² = 1 gives Infinity,
					// and I² = 0.75 gives 4.0.
					data[1][i] = 1.0 / (1.0 - inc);
					data[2][i] = div;
					data[3][i] = 1.0 / (1.0 - div);
					data[4][i] = tau;
				}

				// once the data has been added, reset it back,
				// and create a new string representation
				meta.setMetaAnalysisModel(em);

				// reset the field and create a new data
				// to force renewed creation of data representation
				DiversityPanel.this.recalc = false;
				// Formats the values just collected. recalc then goes back to true so later
				// recollections are not skipped.
				createData();
				DiversityPanel.this.recalc = true;
			}
			
			// we would have skipped the new data collection
			else if(!DiversityPanel.this.recalc){
				
				// first go through each column
				// which, by definition, contains values
				// associated with one particular type
				// of model (i.e. rand. DL, rand. SJ, rand. BT)
				for(int i=0; i < dataRepresentation[0].length; i++){
					
					// then go through each row
					for(int j=0; j < dataRepresentation.length; j++){
						
						// assign the value to the 
						// corresponding cell
						String valString = "N/A";
						try{
							valString = BoundaryCalculations.decimalPrecision(data[j][i], numDec) + "";
						}catch(NumberFormatException n){}

						dataRepresentation[j][i] = valString;
					}
				}				
			}
		}
		
		/** 
		 * Get data at a given row and column
		 * @param row int
		 * @param column int
		 * @return Object
		 */
		public Object getValueAt(int row, int column){

			// one column only has the names of the numbers
			// displayed in the other columns
			if(column == 0)
				return rowNames[row];

			// The I² rows are shown only for the DL column; SJ and BT display a fixed text there,
			// though their values are still computed. Display column c maps to data column c-1
			// because column 0 holds the row names.
			if(column > 1 && row < 2)
				return "       Not applicable";
			
			// get a value from the string-array representation of the data
			return dataRepresentation[row][column -1]; 
		}

		/** 
		 * Whenever the table is changed - recompute the data from the
		 * 	original sources
		 * @param e TableModelEvent
		 * @return void
		 */
		public void tableChanged(TableModelEvent e){
			// Runs for every model event, including the fireTableDataChanged sent from
			// updateTables.
			createData();
		}		

	}
}
