package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.html.HTMLDocument;

/**
 * Clase auxiliar que se utiliza como renderer HTML de la JTable.
 */
public class TextPaneCellRenderer extends JTextPane implements TableCellRenderer {
	
	public TextPaneCellRenderer() {
		
		// Indicamos que seremos texto HTML
		this.setContentType("text/html"); //$NON-NLS-1$
		
	}

	/**
	 * Metodo que inserta la informacion que hay que mostrar.
	 * Impone los estilos HTML para que coincidan con el resto del texto de la aplicacion
	 * y ajusta la altura de la fila al numero de lineas del texto.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,boolean hasFocus,int row, int column) {
		
		// The same component is reused for every cell, so all state is set again on each call.
		this.validate();
		
		// Preparo el texto, agrupando espacios y tabuladores
		String texto = (String)value;
		// Collapses runs of spaces and tabs so the word split in getNumLines sees single spaces; a
		// non-String value throws ClassCastException.
		texto = texto.replaceAll("[ \t]+", " "); //$NON-NLS-1$ //$NON-NLS-2$
		this.setText(texto);
		
		// Defino estilos para que cuadre con el formato de las otras etiquetas
		((HTMLDocument)getDocument()).getStyleSheet().addRule(
				"body{font-family: " + getFont().getFamily() + //$NON-NLS-1$
				"; font-size: " + getFont().getSize() + ";}"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Cargo su formato.
		this.setFont(table.getFont());
		
		// Ajusto el ancho del panel, restando a la columna la separacion y el margen
		int width = table.getColumnModel().getColumn(0).getWidth()-2*table.getIntercellSpacing().width-this.getMargin().left-this.getMargin().right;					
		
		// Each tag is removed on its own, keeping the text between tags.
		int lines = this.getNumLines(texto.replaceAll("<[^>]*>", ""), this.getFontMetrics(getFont()), width);
		int fontHeight = this.getFontMetrics(getFont()).getHeight();
		
		// Ajusto el alto de la fila solo si cambia, pues cambiarlo vuelve a pintar la tabla
		int height = fontHeight*lines+getMargin().bottom+getMargin().top+table.getIntercellSpacing().height;
		if (table.getRowHeight(row) != height)
			table.setRowHeight(row, height);
		
		return this;
	}
	
	
	// Este método me dice cuántas líneas ocupa el texto, en función de la fuente y el ancho. 
	private int getNumLines(String texto, FontMetrics metric, int width) {
		String [] palabras = texto.split(" ");
		
		int numLines = 1;
		String linea = "";
		
		boolean hayTag = false;
		
		for (int i=0;i<palabras.length;i++) {
			if (linea.length()>0)
				linea +=  " "; 
			
			if (palabras[i].indexOf("<")>=0)
				hayTag = true;
			
			if (!hayTag) {
				linea += palabras[i];
				if (metric.stringWidth(linea)>width) {
					numLines++;
					// The overflowing word starts the new line; a single word wider than width
					// still counts as one line.
					linea = palabras[i];
				}
			}
			
			if (palabras[i].indexOf(">")>=0) 
				hayTag = false;			
		}		
		
		return numLines;
	}	
}
