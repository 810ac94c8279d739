/*
 * SUSTITUTO (stand-in) del almacén de certificados: el almacén pedido no puede usarse
 * y habría que recurrir a otro.
 */
package es.gob.afirma.keystores.main.common;

/** El almacén solicitado no está disponible. */
public class AOKeystoreAlternativeException extends Exception {

	private static final long serialVersionUID = 1L;

	public AOKeystoreAlternativeException(final String msg) {
		super(msg);
	}
}
