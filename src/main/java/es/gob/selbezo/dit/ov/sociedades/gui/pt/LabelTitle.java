package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;

import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.border.MatteBorder;

/**
 * Etiqueta de título de sección: texto en negrita subrayado por una línea
 * del color oscuro de la aplicación.
 */
public class LabelTitle extends JLabel {

	private static final long serialVersionUID = 1L;

	public LabelTitle() {
		super();
		// deriveFont keeps the look-and-feel family and size and changes only the style to bold.
		setFont(getFont().deriveFont(Font.BOLD));
		setForeground(SystemColor.textHighlight);
		// Only the bottom edge is 1 pixel wide, which draws the underline.
		setBorder(new MatteBorder(0, 0, 1, 0, Enviroment.COLOR_DARK));
	}
}
