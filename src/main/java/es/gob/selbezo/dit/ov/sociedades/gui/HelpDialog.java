package es.gob.selbezo.dit.ov.sociedades.gui;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;

import java.awt.Dialog;

/** Ventana de ayuda que abre el bot&oacute;n de ayuda: un aviso con el icono de informaci&oacute;n. */
public class HelpDialog extends WarningDialog {

	private static final long serialVersionUID = 1L;

	/** Construye la ventana de ayuda.
	 * @param owner Cuadro de di&aacute;logo padre. */
	public HelpDialog(final Dialog owner) {
		super(owner);
		setTitle(Enviroment.getInstance().getString("Ayuda.Title")); //$NON-NLS-1$
	}

	/** Muestra el texto de ayuda.
	 * @param html Texto HTML de la ayuda. */
	public void showDialog(final String html) {
		// Always uses ICON_INFO. The help text is shown with the information icon, not a warning
		// one.
		showDialog(html, ICON_INFO);
	}
}
