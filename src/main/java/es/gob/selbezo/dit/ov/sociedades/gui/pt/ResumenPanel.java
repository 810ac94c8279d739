package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Panel para mostrar el resumen de las partidas
 */
public class ResumenPanel extends JPanel {
	
	/**
	 * Para evitar warnings al compilar.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Elementos (pares de Titulo/Valor) a mostrar. 
	 */
	private PanelPartida partidas[];
	
	/**
	 * Etiquetas, con los titulos para cada uno de los elementos. 
	 */
	private LabelRayado lblTxts[];
	
	/**
	 * Constructor por defecto.
	 */
	public ResumenPanel() {
		
		// No se dibuja fondo
		setOpaque(false);
		
		// Me preparo para cargar las etiquetas
		lblTxts = new LabelRayado[11];
		// Y para los valores de la derecha
		partidas = new PanelPartida[11];
		
		// Labels go in even columns 0 and 2 and values in odd columns 1 and 3, giving two pairs
		// per row, so the 11 entries take rows 0 to 5.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{200, 90, 200, 90, 0};	// De base, fijo los anchos de las columnas izqda y dcha  
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0};		// Altura de las 6 filas
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		// Preparo las partidas, y las dibujo
		for (int i=0; i<11; i++) {
			
			// Created hidden with placeholder text; only setPartida makes an entry visible.
			lblTxts[i]=new LabelRayado();
			lblTxts[i].setText("Partida "+i);
			lblTxts[i].setMaximumSize(new Dimension(200, 5000));
			lblTxts[i].setVisible(false);
			
			GridBagConstraints gbc_lblTxt = new GridBagConstraints();
			gbc_lblTxt.anchor = GridBagConstraints.WEST;
			gbc_lblTxt.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblTxt.insets = new Insets(0, 0, 0, 5);
			// Even i goes to the left pair and odd i to the right pair; i/2 gives the row, so
			// entry 10 starts a sixth row.
			gbc_lblTxt.gridx = (i%2)*2;
			gbc_lblTxt.gridy = i/2;
			
			// La partida 10 ocupa tres columnas
			if (i==10) {
				gbc_lblTxt.gridwidth = 3;
				gbc_lblTxt.insets = new Insets(5, 0, 0, 5);	// Y tiene un poco de margen superior para diferenciarse
			}
			
			this.add(lblTxts[i], gbc_lblTxt);
			
			// El par de etiqueta/valor de la derecha
			partidas[i]=new PanelPartida();
			partidas[i].setText(""+i, ""+i);
			partidas[i].setVisible(false);
			
			GridBagConstraints gbc_partida = new GridBagConstraints();
			gbc_partida.anchor = GridBagConstraints.EAST;
			gbc_partida.gridx = (i%2)*2+1;
			gbc_partida.insets = new Insets(0, 0, 0, 5);
			
			// Si es la partida 10, lo colocamos en columnas distintas
			if (i==10) {					
				// Entry 10's label spans columns 0 to 2, so its value moves from column 1 to
				// column 3.
				gbc_partida.gridx+=2;
				gbc_partida.insets = new Insets(5, 0, 0, 5);
			}
							
			gbc_partida.gridy = i/2;
			gbc_partida.fill = GridBagConstraints.HORIZONTAL;
			this.add(partidas[i], gbc_partida);			
		}
	}

	/**
	 * Actualiza los valores de la partida seleccionada.
	 * @param num Partida a actualizar
	 * @param texto Descripci&oacute;n de la partida
	 * @param numPartida N&uacute;mero de la partida
	 * @param value Valor de la partida
	 */
	public void setPartida(int num, String texto, String numPartida, String value) {
		// num must be between 0 and 10 and texto must not be null.
		lblTxts[num].setText(texto.trim());
		lblTxts[num].setVisible(true);
		
		partidas[num].setText(numPartida, value);
		partidas[num].setVisible(true);
	}
	
}
