/*
 * SUSTITUTO (stand-in) del almacén de certificados del navegador o del sistema.
 * Solo los tipos que usa RentaKeyManager; todos se sirven desde el fichero PKCS#12
 * configurado (ver AOKeyStoreManagerFactory).
 */
package es.gob.afirma.keystores.main.common;

/** Tipos de almacén de claves. */
public enum AOKeyStore {
	WINDOWS,
	MOZ_UNI,
	APPLE
}
