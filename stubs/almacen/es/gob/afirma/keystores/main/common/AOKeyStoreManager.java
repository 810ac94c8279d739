/*
 * SUSTITUTO (stand-in) del gestor del almacén de certificados del navegador o del
 * sistema: trabaja sobre el KeyStore PKCS#12 que abre AOKeyStoreManagerFactory.
 */
package es.gob.afirma.keystores.main.common;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.callback.PasswordCallback;

/** Acceso a las claves privadas de un almacén. */
public class AOKeyStoreManager {

	private final KeyStore ks;

	AOKeyStoreManager(final KeyStore ks) {
		this.ks = ks;
	}

	/** Devuelve los alias de las entradas que tienen clave privada.
	 * @return Alias, en orden alfabético. */
	public String[] getAliases() {
		final List<String> aliases = new ArrayList<String>();
		try {
			for (final String alias : Collections.list(this.ks.aliases())) {
				if (this.ks.isKeyEntry(alias)) {
					aliases.add(alias);
				}
			}
		}
		catch (final KeyStoreException e) {
			return new String[0];
		}
		Collections.sort(aliases);
		return aliases.toArray(new String[aliases.size()]);
	}

	/** Devuelve la entrada de clave privada de un alias.
	 * @param alias Alias de la entrada.
	 * @param pssCallback Contraseña de la entrada.
	 * @return Entrada con la clave privada y su cadena de certificados.
	 * @throws KeyStoreException Si el alias no tiene clave privada.
	 * @throws NoSuchAlgorithmException Si el algoritmo de la clave no está disponible.
	 * @throws UnrecoverableEntryException Si la contraseña no es válida. */
	public KeyStore.PrivateKeyEntry getKeyEntry(final String alias, final PasswordCallback pssCallback)
			throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
		final KeyStore.Entry entry = this.ks.getEntry(alias, new KeyStore.PasswordProtection(pssCallback.getPassword()));
		if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
			throw new KeyStoreException("El alias no tiene clave privada: " + alias);
		}
		return (KeyStore.PrivateKeyEntry) entry;
	}
}
