package es.gob.selbezo.dit.ov.sociedades.gui;

/** Objetos registrados sobre un <code>ContriPanel</code> podr&aacute;n ser
 * notificados cuando este cambie el certificado seleccionado por el
 * usuario. */
public interface CertificateSelectionListener {

	/** Indica que se ha seleccionado un nuevo certificado.
	 * @param aliasCert Alias del certificado seleccionado.
	 * @param nifDeclarante Cadena identificadora del declarante al que est&aacute; asociado el certificado.
	 * @param nombreDeclarante Nombre del declarante al que pertenece el certificado. */
	void certificateSelected(final String aliasCert, final String nifDeclarante, final String nombreDeclarante);
}
