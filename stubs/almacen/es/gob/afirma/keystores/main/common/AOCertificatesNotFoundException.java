/*
 * SUSTITUTO (stand-in) del almacén de certificados: no hay certificados que mostrar.
 */
package es.gob.afirma.keystores.main.common;

/** El almacén no contiene certificados seleccionables. */
public class AOCertificatesNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public AOCertificatesNotFoundException(final String msg) {
		super(msg);
	}
}
