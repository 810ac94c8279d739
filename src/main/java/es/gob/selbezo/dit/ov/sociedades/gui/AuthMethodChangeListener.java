package es.gob.selbezo.dit.ov.sociedades.gui;

/** Objetos registrados sobre un <code>AuthenticationPanel</code> podr&aacute;n
 * ser notificados cuando este cambie el m&eacute;todo de autenticaci&oacute;n
 * seleccionado por el usuario. */
public interface AuthMethodChangeListener {

	/** Indica que se ha cambiado el modo de autenticaci&oacute;n seleccionado.
	 * @param authMethod Modo de autenticaci&oacute;n seleccionado. */
	void authMethodChanged(int authMethod);
}
