/*
 * Modal dialog that asks how large an exported image should be: at the screen's DPI, at a chosen
 * publication DPI, or at a typed pixel width. In the DPI modes the caller's width and height are
 * scaled by chosen DPI over screen DPI; in pixel mode the height keeps the caller's aspect ratio.
 * One actionPerformed serves the radio buttons, buttons, combo box and pixel field, and each edit
 * of the pixel text revalidates it. showDialog blocks until Create or Cancel disposes the dialog,
 * after which getRequestedImageWidth reads the chosen width.
 */
package panels.graphs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ReportDialog extends JDialog implements ActionListener, DocumentListener{
	private JButton createButton;
	private JButton cancelButton;
	private JComboBox<DPI> dpiComboBox;
	private JTextField pixelField;
	private JRadioButton r1,r2,r3;
	private JPanel panelDPI;
	private JPanel panelPixel;
	private JLabel imgInfoLabel;
	private int imgWidth;
	private int imgHeight;
	
	/**
	 * Demo that opens the dialog for an 800 x 600 image and prints the returned option code.
	 */
	public static void main(String args[]){
		System.out.println(new ReportDialog(new JFrame(), 800, 600).showDialog());
	}
	
	public enum DPI implements Resolution{
		/**
		 * DPI_default is the screen resolution read when the enum is first loaded. It must stay
		 * the first constant, because the constructor copies the rest from index 1.
		 */
		DPI_default("default",Toolkit.getDefaultToolkit().getScreenResolution()), DPI_200("200 DPI",200),DPI_300("300 DPI",300), DPI_400("400 DPI",400), DPI_600("600 DPI",600);
		
		String name;
		int value;
		
		DPI(String name, int value){
			this.name = name;
			this.value = value;
		}
		
		public String toString(){
			return name;
		}
		
		public int getResolution(){
			return value;
		}
	}
	
	public interface Resolution{
		int getResolution();
	}
	
	public enum WidthPixel implements Resolution{
		Pixels("pixels",0);
		
		String name;
		int value;
		
		WidthPixel(String name, int value){
			this.name = name;
			this.value = value;
		}
		
		public String toString(){
			return name;
		}
		
		public int getResolution(){
			return value;
		}
		
		/**
		 * The only constant is a shared singleton, so a value set here is seen by every user of
		 * Pixels.
		 */
		public void setResolution(int value){
			this.value = value;
		}
	}
	
	private DPI defaultPublicationResolution = DPI.DPI_400;
	/**
	 * The one-entry model shown while the default radio button is chosen.
	 */
	private DPI[] defaultResolution = new DPI[]{DPI.DPI_default};
	/**
	 * Filled in the constructor with every constant except DPI_default, four of the five.
	 */
	private DPI[] nonDefaultResolution = new DPI[DPI.values().length - 1];
	
	/**
	 * Only the Create button sets this; closing the window leaves it false, so showDialog reports
	 * cancel.
	 */
	private boolean create = false; 
	
	public ReportDialog(JFrame parent, int currentImageWidth, int currentImageHeight) {
		super(parent, "Report Generator", true);
		this.imgWidth = currentImageWidth;
		this.imgHeight = currentImageHeight;
		DPI[] vals = DPI.values();
		// Runs before setupGui so the publication list exists before any radio button can be used.
		System.arraycopy(vals, 1, nonDefaultResolution, 0, nonDefaultResolution.length);
		setupGui();
		// Comes after setupGui has packed the dialog, so centering uses its final size.
		this.setLocationRelativeTo(parent);
	}

	
	private void setupGui(){
		
		super.setResizable(false);
		this.setLayout(new BorderLayout());
		this.setBackground(Color.WHITE);
		
		JPanel panel1 = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0.5;
		c.weighty = 0.5;
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(5,5,5,0);
		c.anchor = GridBagConstraints.LINE_START;
		panel1.add(new JLabel("Image size set through:"),c);
		
		r1 = new JRadioButton("Default monitor resolution (" + Toolkit.getDefaultToolkit().getScreenResolution() + " DPI)");
		r2 = new JRadioButton("Publication resolution");
		r3 = new JRadioButton("Resolution by width in pixels");
		r1.addActionListener(this);
		r2.addActionListener(this);
		r3.addActionListener(this);
		
		ButtonGroup bg = new ButtonGroup();
		bg.add(r1);
		bg.add(r2);
		bg.add(r3);
		
		c.gridy = 2;
		c.insets = new Insets(0,15,0,0);
		c.anchor = GridBagConstraints.LINE_START;
		panel1.add(r1,c);
		
		c.gridy = 3;
		panel1.add(r2,c);
		
		c.gridy = 4;
		panel1.add(r3,c);
		
		c.insets = new Insets(10,5,5,0);
		
		c.gridy = 5;
		panelDPI = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panelDPI.add(new JLabel("Please select required DPI"));
		panelDPI.add(Box.createHorizontalStrut(10));
		panelDPI.add(dpiComboBox = new JComboBox<DPI>(DPI.values()));
		panelDPI.add(Box.createHorizontalStrut(25));
		
		dpiComboBox.addActionListener(this);
		panel1.add(panelDPI,c);
		
		panelPixel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panelPixel.add(new JLabel("Please type required width"));
		panelPixel.add(Box.createHorizontalStrut(10));
		panelPixel.add(pixelField = new JTextField());
		pixelField.setPreferredSize(dpiComboBox.getPreferredSize());
		panelPixel.add(Box.createHorizontalStrut(5));
		panelPixel.add(new JLabel("pixels"));
		pixelField.addActionListener(this);
		pixelField.getDocument().addDocumentListener(this);
		// Both option panels share row 5; one is visible at a time, starting with the DPI panel.
		panelPixel.setVisible(false);
	
		panel1.add(panelPixel,c);
		
		c.gridy = 6;
		imgInfoLabel = new JLabel();
		imgInfoLabel.setEnabled(false);

		// Only r1 can be clicked here: the r2 and r3 branches use createButton, which does not
		// exist yet (r1's branch skips it while it is null).
		r1.doClick();
		
		panel1.add(imgInfoLabel, c);
		
		panel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),BorderFactory.createTitledBorder("Image settings")));
		
		JPanel innerButtonPanel = new JPanel();
		innerButtonPanel.add(createButton = new JButton("Create"));
		innerButtonPanel.add(cancelButton = new JButton("Cancel"));
		
		createButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(innerButtonPanel,BorderLayout.LINE_END);
		
		getContentPane().add(panel1, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// Clicked again now that createButton exists, so the default branch also enables it.
		r1.doClick();
		
		Dimension dim = imgInfoLabel.getPreferredSize();
		// The dialog cannot be resized and the label text changes after packing, so 50 extra
		// pixels leave room for longer texts.
		dim.width += 50;
		imgInfoLabel.setPreferredSize(dim);
		
		super.pack();
	}
	
	/** Shows dialog and returns user action whether the image should be created or canceled.
	 * 
	 * @return {@link JOptionPane#OK_OPTION} if user clicked the "Create" button or 
	 * {@link JOptionPane#CANCEL_OPTION} otherwise. */
	public int showDialog(){
		// Setting a modal dialog visible blocks until Create or Cancel disposes it.
		setVisible(true);
		if (create) return JOptionPane.OK_OPTION;
		return JOptionPane.CANCEL_OPTION;
	}
	
	/** Returns width in pixels of the requested image based on the combined state of 
	 * the radiobuttons and the value typed in the pixel field.
	 *  
	 * @return requested width in pixels.
	 */
	public int getRequestedImageWidth(){
		// The text is taken as typed; in pixel mode Create is enabled only while updateInfoOnPixel
		// accepts it as a positive integer.
		if (r3.isSelected()){
			return Integer.parseInt(pixelField.getText());
		}
		DPI selectedDPI = (DPI) dpiComboBox.getSelectedItem();
		// With a 100 DPI screen and 200 DPI chosen, the ratio is 2, so an 800 pixel width becomes
		// 1600; default mode gives ratio 1 and leaves the width unchanged.
		float ratio = (float) selectedDPI.getResolution()/(float) DPI.DPI_default.getResolution();
		return (int) (imgWidth * ratio);
	}

	public void actionPerformed(ActionEvent e){
		if (e.getSource() == cancelButton){
			create = false;
			this.dispose();
		}
		if (e.getSource() == createButton){
			create = true;
			this.dispose();
		}
		// Enter in the pixel field rebuilds the pixel text too.
		if (e.getSource() == r3 || e.getSource() == pixelField){
			panelDPI.setVisible(false);
			panelPixel.setVisible(true);
			updateInfoOnPixel();
			return;
		}
		if (e.getSource() == r1){
			panelPixel.setVisible(false);
			panelDPI.setVisible(true);
			dpiComboBox.setEnabled(false);
			// Pixel mode may have disabled Create because of a bad entry, so default mode turns it
			// back on.
			if (createButton != null) createButton.setEnabled(true);
			// A DefaultComboBoxModel built from an array selects its first item, so DPI_default
			// becomes the selection.
			dpiComboBox.setModel(new DefaultComboBoxModel<DPI>(defaultResolution));
		}
		if (e.getSource() == r2){
			createButton.setEnabled(true);
			panelPixel.setVisible(false);
			panelDPI.setVisible(true);
			dpiComboBox.setEnabled(true);
			dpiComboBox.setModel(new DefaultComboBoxModel<DPI>(nonDefaultResolution));
			// Publication mode offers 200 to 600 DPI and starts at 400.
			dpiComboBox.setSelectedItem(defaultPublicationResolution);
		}
		
		// Every source except r3 and the pixel field ends here, and the label is rebuilt from
		// whatever DPI the combo box currently holds.
		DPI selectedDPI = (DPI) dpiComboBox.getSelectedItem();
		// For example, 800 x 600 at 200 DPI on a 100 DPI screen gives ratio 2 and the text 1600 x
		// 1200 pixels @ 200 DPI.
		float ratio = (float) selectedDPI.getResolution()/(float) DPI.DPI_default.getResolution();
		
		imgInfoLabel.setText("Output images has size " + ((int) (imgWidth * ratio)) + " x " + ((int) (imgHeight * ratio)) + " pixels @ " + selectedDPI.getResolution() + " DPI");
	}
	
	private void updateInfoOnPixel(){
		try{
			// Empty or non-numeric text makes parseInt throw, which lands in the catch below.
			float w = Integer.parseInt(pixelField.getText());
			// A width below 1 pixel is refused like unparseable text.
			if (w < 1) throw new NumberFormatException();
			// The height keeps the aspect ratio: typing 1000 for an 800 x 600 image gives
			// 1000/800*600 = 750.
			imgInfoLabel.setText("Output images has size " + ((int) w) + " x " + ((int) (w/imgWidth * imgHeight)) + " pixels");
			createButton.setEnabled(true);
		} catch (Exception e){
			imgInfoLabel.setText("Cannot parse value in pixel field");
			// Create stays disabled until the text parses again.
			createButton.setEnabled(false);
		}
	}

	/**
	 * Each insert, removal or attribute change in the pixel text rechecks it, so the label and the
	 * Create button follow every keystroke.
	 */
	public void insertUpdate(DocumentEvent e) {
		updateInfoOnPixel();
	}

	public void removeUpdate(DocumentEvent e) {
		updateInfoOnPixel();
	}

	public void changedUpdate(DocumentEvent e) {
		updateInfoOnPixel();
	}
}
