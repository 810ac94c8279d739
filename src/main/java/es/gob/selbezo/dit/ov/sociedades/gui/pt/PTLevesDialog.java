package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Diálogo que muestra los errores leves de la declaración de un declarante y deja
 * elegir entre volver para corregirla o presentarla aceptando esos errores.
 */
public class PTLevesDialog extends PTErrorDialog {

	private static final long serialVersionUID = 1L;

	/** Resultado: volver a la declaración para corregirla. */
	public static final int CORREGIR = 1;
	/** Resultado: presentar la declaración aceptando los errores leves. */
	public static final int PRESENTAR = 0;

	/** Opción elegida; cerrar la ventana equivale a corregir. */
	private int result;

	public PTLevesDialog(Dialog owner) {
		super(owner);
		Enviroment env = Enviroment.getInstance();
		// CORREGIR is the default, so closing the window without pressing a button never presents
		// the declaration.
		result = CORREGIR;
		setTitle(env.getString("PTLevesDialog.Title"));

		// This drops the inherited Aceptar button before the two choices are added.
		panelBotones.removeAll();
		JButton btnCorregir = addBoton(env.getString("PTLevesDialog.Corregir"), 'C', "prev2.png");
		btnCorregir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				result = CORREGIR;
				dispose();
			}
		});
		JButton btnPresentar = addBoton(env.getString("PTLevesDialog.Presentar"), 'P', "next2.png");
		btnPresentar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				result = PRESENTAR;
				dispose();
			}
		});
		// Initial focus goes to Corregir, the choice that does not present.
		setFocusComponent(btnCorregir);
	}

	/**
	 * Indica el declarante al que pertenecen los errores.
	 * @param nif NIF del declarante.
	 * @param apeNom Apellidos y nombre o razón social del declarante.
	 */
	public void setDeclarante(String nif, String apeNom) {
		String info = Enviroment.getInstance().getString("PTLevesDialog.Cabecera");
		// Placeholders are matched as regular expressions, and the values act as replacement
		// strings, so $ and \ in them are special. nif and apeNom must not be null.
		info = info.replaceAll("&amp;NIF;", nif.trim());
		info = info.replaceAll("&amp;NOM;", apeNom.trim());
		textInfo.setText(info);
	}

	/**
	 * Devuelve la opción elegida por el usuario.
	 * @return CORREGIR (1) para volver a la declaración, PRESENTAR (0) para presentarla.
	 */
	public int getResult() {
		return result;
	}
}
