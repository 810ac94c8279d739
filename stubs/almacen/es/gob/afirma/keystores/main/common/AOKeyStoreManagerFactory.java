/*
 * SUSTITUTO (stand-in) del almacén de certificados del navegador o del sistema.
 * Sea cual sea el tipo pedido, abre el fichero PKCS#12 indicado por la propiedad del
 * sistema "almacen.fichero", con la contraseña de la propiedad "almacen.clave".
 */
package es.gob.afirma.keystores.main.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.security.auth.callback.PasswordCallback;

/** Crea los gestores de almacén. */
public final class AOKeyStoreManagerFactory {

	/** Propiedad del sistema con la ruta del fichero PKCS#12. */
	public static final String PROP_FICHERO = "almacen.fichero";

	/** Propiedad del sistema con la contraseña del fichero PKCS#12. */
	public static final String PROP_CLAVE = "almacen.clave";

	/** Indica que el almacén se está inicializando para una selección de certificado. */
	public static boolean INIT_KEYSTORE = false;

	private AOKeyStoreManagerFactory() {
	}

	/** Abre el almacén.
	 * @param type Tipo de almacén (todos se sirven desde el PKCS#12 configurado).
	 * @param lib Biblioteca del almacén (no se usa).
	 * @param description Descripción (no se usa).
	 * @param pssCallback Contraseña del almacén.
	 * @param parent Componente padre (no se usa).
	 * @return Gestor del almacén abierto.
	 * @throws AOKeystoreAlternativeException Si no hay almacén configurado.
	 * @throws IOException Si el fichero no se puede leer. */
	public static AOKeyStoreManager getAOKeyStoreManager(final AOKeyStore type, final String lib,
			final String description, final PasswordCallback pssCallback, final Object parent)
			throws AOKeystoreAlternativeException, IOException {
		final String fichero = System.getProperty(PROP_FICHERO);
		if (fichero == null) {
			throw new AOKeystoreAlternativeException("No hay almacén configurado para " + type);
		}
		try {
			final KeyStore ks = KeyStore.getInstance("PKCS12");
			final InputStream in = new FileInputStream(fichero);
			try {
				ks.load(in, pssCallback.getPassword());
			}
			finally {
				in.close();
			}
			return new AOKeyStoreManager(ks);
		}
		catch (final IOException e) {
			throw e;
		}
		catch (final Exception e) {
			throw new IOException("No se pudo abrir el almacén " + fichero, e);
		}
	}
}
