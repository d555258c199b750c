package panels.graphs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;

/**
 * This class produces a colored button as part of the color chooser for the trials. 
 *
 */
class ColorButton extends JButton{

	/** The size of the border around the color in pixels. */
	private static int borderSize = 5;
	
   	/** 
   	 * Creates the button and assigns a size.
   	 * @param c Color - the color
   	 * @param size Dimensions
   	 */	
	public ColorButton(Color c, Dimension size){		
		super.setMinimumSize(size);
		super.setPreferredSize(size);

		// The fill color is kept as the foreground, which is the color of the Graphics handed to
		// paintComponent.
		setForeground(c);
	}

   	/** 
   	 * Paints the component.  
   	 * @param g Graphics
   	 * @return void
   	 */
	public void paintComponent(Graphics g){
	   	super.paintComponent(g);	        
   		Dimension d = this.getSize();        
   		// This leaves a margin. With borderSize 5, a 30x20 button gets a 21x11 rectangle at (4,4).
   		g. fillRect(borderSize - 1, borderSize - 1, 
   					d.width - borderSize * 2 + 1, d.height - borderSize * 2 + 1);
	}        
}
