package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTextPane;

/**
 * Read-only, non-focusable text that draws a dotted line from the end of its last line to its
 * right edge.
 */
public class LabelRayado extends JTextPane {


	private static final long	serialVersionUID	= 1L;

	public LabelRayado() {

		super();

		this.setEditable(false);
		this.setFocusCycleRoot(false);
		this.setFocusable(false);
		this.setRequestFocusEnabled(false);
		this.setOpaque(false);
		this.setVerifyInputWhenFocusTarget(false);

	}

	/**
	 * The dots are drawn before super.paint, and the pane is not opaque, so the text is painted
	 * over them.
	 */
	@Override
	public void paint(Graphics g) {
		
        FontMetrics fm = g.getFontMetrics();
        Rectangle r = getBounds();
        String cadena = this.getText();
        cadena = this.filtradoUltimoTag(cadena);
        int x0 = 0;
        // A single space means no visible text, so the dotted line starts at the left edge.
        if(cadena.equals(" ")){
        	x0 = 0;
        }else{
        	int tamanio = fm.charsWidth(cadena.toCharArray(), 0, cadena.length());
        	// Example: if the last line is 40 px wide, the dots start at x = 45.
        	x0 = tamanio + 5; //sumo padding izquierdo
        }
        int x1 = r.width;
        // The baseline for the dots sits 6 px above the bottom of the bounds.
        int y = r.height-6;
        // Each dash is 2 px wide and dashes start every 5 px: x0, x0+5, and so on up to the width.
        for (int i = x0; i <= x1; i += 5) {
            g.drawLine(i, y, i + 1, y);
        }
        super.paint(g);
        
	}
	
	/**
	 * Devuelve el texto de la última línea (separada por br o por saltos de línea)
	 * sin las etiquetas html.
	 */
	private String filtradoUltimoTag(String cadena){
		
		boolean meter = true;
		// Splits on br tags first and falls back to newlines only when no br is found. An empty
		// string, or one made only of line breaks, gives an empty line, which has width 0.
		String [] lineas = cadena.split("<\\s*br/?\\s*>");
    	if(lineas.length == 1)
    		lineas = cadena.split("\\n");
		String temp = lineas.length > 0 ? lineas[lineas.length-1] : "";
		char[] charArray = temp.toCharArray();
		StringBuffer buffer = new StringBuffer();
		for (int j = 0; j < charArray.length; j++) {
			// Characters from "<" up to and including ">" are dropped. An unclosed "<" drops
			// everything after it.
			if (charArray[j] == '<') {
				meter = false;
			} else if (charArray[j] == '>') {
				meter = true;
			} else if(meter == true) {
				buffer.append(charArray[j]);
			}
		}
        
		return buffer.toString();
	}
	
}
