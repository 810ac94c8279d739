package es.gob.selbezo.dit.ov.sociedades.gui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/** Cuadro de di&aacute;logo base de la aplicaci&oacute;n. */
public class RentaDialog extends JDialog {

	/** Serial ID. */
	private static final long serialVersionUID = 1L;

	/** Indicador de posicionamiento de la ventana en el centro. */
	public static final int MIDDLE = 0;

	/** Indicador de posicionamiento de la ventana en la parte superior. */
	public static final int TOP = 1;

	/** Indicador de posicionamiento de la ventana en el centro y un poco m&aacute;s arriba. */
	public static final int MIDDLE_TOP = 2;

	/** Indicador de posicionamiento de la ventana en modo pantalla completa. */
	public static final int FULL_SCREEN = 3;

	private JComponent focusComponent;

	/** Construye un cuadro de di&aacute;logo sin padre. */
	public RentaDialog() {
		super();
		init();
	}

	/** Construye un cuadro de di&aacute;logo con padre.
	 * @param owner Ventana padre. */
	public RentaDialog(final Frame owner) {
		super(owner);
		init();
	}

	/** Construye un cuadro de di&aacute;logo con padre.
	 * @param owner Cuadro de di&aacute;logo padre. */
	public RentaDialog(final Dialog owner) {
		super(owner);
		init();
	}

	/** Construye un cuadro de di&aacute;logo con padre.
	 * @param owner Ventana padre. */
	public RentaDialog(final Window owner) {
		super(owner);
		init();
	}

	private void init() {

		this.focusComponent = null;

		// Establecemos el icono de la ventana
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				PTDialog.class.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/aeatlogo.png"))); //$NON-NLS-1$
	}

	/** Establece el componente que debe obtener el foco de entrada cuando
	 * el di&aacute;logo se muestra. */
	public void setFocusComponent(final JComponent comp) {
		this.focusComponent = comp;
	}

	/** Muestra el di&aacute;logo usando el posicionamiento por defecto. */
	public void showDialog() {
		showDialog(MIDDLE);
	}

	/** Muestra el di&aacute;logo con el posicionamiento indicado.
	 * @param vPosition Posici&oacute;n que se desea dar al cuadro de di&aacute;logo. */
	public void showDialog(final int vPosition) {
		// pack() sets the dialog size, which the centring below reads through getBounds().
		validate();
		pack();

		if (this.focusComponent != null) {
			this.focusComponent.requestFocusInWindow();
		}

		int x, y;

		final Dimension dim = getToolkit().getScreenSize();

		// Full screen leaves a 10 px margin left and right, and 50 px less in height than the
		// screen.
		if (vPosition == FULL_SCREEN) {
			x = 10;
			y = 10;
			setSize(dim.width - 20, dim.height - 50);
		}
		else {
			final Rectangle abounds = getBounds();
			// Example: a 1920x1080 screen and a 400x200 dialog give x=760, y=440; MIDDLE_TOP
			// halves y to 220 and TOP sets it to 0.
			x = (dim.width - abounds.width) / 2;
			y = (dim.height - abounds.height) / 2;

			if (vPosition == TOP) {
				y = 0;
			}
			else if (vPosition == MIDDLE_TOP) {
				y = y / 2;
			}
		}

		setLocation(x, y);

		// preShow is called after the final size and place are set, just before the dialog shows.
		preShow();
		setVisible(true);
	}

	/** Devuelve el panel en el que se muestra el formulario de
	 * entrada de datos. */
	public JPanel getPanelData() {
		return null;
	}

	/** Operaciones previas a la visualizaci&oacute;n del cuadro de
	 * di&aacute;logo. */
	public void preShow() {
		// Las subclases pueden sobrescribir este metodo
	}
}
