/*
 * Serves as the client-side X509KeyManager for SSL connections and as the way in for CAdES signing
 * and certificate inspection, backed by a browser or operating-system keystore chosen per
 * platform. Every key lookup goes through getKeyManager, which picks and reloads the store on each
 * call and rewrites the static KEY_STORE_TYPE that the later password-callback lookups read.
 * getSocketFactory registers this object as the key manager, so a handshake on its sockets takes
 * the alias stored with setAliasSSL from chooseClientAlias, then asks getCertificateChain and
 * getPrivateKey for it. Subject DN parsing yields the NIF and holder name used by sign and
 * isValidCertAEAT, while comma-aware attribute lookup classifies DNIe signing and authentication
 * certificates. The parent object set through setParentComponent is passed to store loads,
 * password callbacks and the selection dialog.
 */
package es.gob.selbezo.dit.ov.sociedades.signature;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.util.Util;
import es.gob.afirma.core.AOCancelledOperationException;
import es.gob.afirma.core.AOException;
import es.gob.afirma.core.misc.Base64;
import es.gob.afirma.core.signers.AOSigner;
import es.gob.afirma.core.signers.AOSignerFactory;
import es.gob.afirma.keystores.main.common.AOCertificatesNotFoundException;
import es.gob.afirma.keystores.main.common.AOKeyStore;
import es.gob.afirma.keystores.main.common.AOKeyStoreManager;
import es.gob.afirma.keystores.main.common.AOKeyStoreManagerFactory;
import es.gob.afirma.keystores.main.common.AOKeystoreAlternativeException;
import es.gob.afirma.keystores.main.common.KeyStoreUtilities;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.logging.Level;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.cert.CertificateException;

/**
 * Agente encargado de interactuar con el almacen de claves en todo el proceso
 * de transmision con la lado cliente SSL
 */
public class RentaKeyManager implements X509KeyManager {

	/**
	 * Mensaje de error en el caso de que no se encuentren certificados en el almacen
	 */
	public static String KEYSTORE_EMPTY = "Keystore Empty";

	/**
	 * Protocolo de seguridad por defecto
	 */
	public static String SECURITY_PROTOCOL = "SSL";

	/**
	 * Formato de firma
	 */
	public static final String SIGNATURE_FORMAT = "CAdES";

	/**
	 * Algoritmo de firma
	 */
	public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

	/**
	 * Markers searched for in the subject CN by isCertDNIEAuthentication; the unaccented and
	 * accented spellings are both accepted.
	 */
	private static final String DNIE_AUTH_1 = "(AUTENTICACION)";

	private static final String DNIE_AUTH_2 = "(AUTENTICACI\u00d3N)";

	/**
	 * Marker searched for in the subject CN by isCertDNIEFirma.
	 */
	private static final String DNIE_SIGN = "(FIRMA)";

	/**
	 * Issuer O values accepted by both DNIe checks, compared with equals after trimming, so case
	 * and accents must match exactly.
	 */
	private static final String DNIE_ORG_1 = "DIRECCION GENERAL DE LA POLICIA";

	private static final String DNIE_ORG_2 = "DIRECCI\u00d3N GENERAL DE LA POLIC\u00cdA";

	/**
	 * Longest CN getCertCN returns before cutting it and appending "...", so its results can reach
	 * 103 characters.
	 */
	private static final int CERT_NAME_LENGTH = 100;

	/**
	 * Overwritten by each getKeyManager call and read afterwards to pick the password callback for
	 * getKeyEntry, so it must describe the store that was just loaded.
	 */
	private static AOKeyStore KEY_STORE_TYPE = AOKeyStore.WINDOWS;

	/**
	 * Agente para interaccionar con el alamacen de claves del sistema operativo
	 */
	private AOKeyStoreManager ksManager = null;

	/**
	 * Componente Padre
	 */
	private Object parent;

	/**
	 * Alias de certificado - Para SSL
	 */
	private String aliasSSL;

	/**
	 * Alias del certificado por defecto
	 */
	private String defaultAlias = null;

	/**
	 * Informacion del certificado por defecto
	 */
	private String defaultCertInfo = null;

	/**
	 * Unica instancia de esta clase (Singleton)
	 */
	private static RentaKeyManager instance;

	/**
	 * Devuelve la única instancia (singleton) de esta clase
	 */
	public static RentaKeyManager getInstance() {
		// Created on first call; later calls return the same object, so aliasSSL, parent and the
		// default-certificate fields are shared by all callers.
		if (instance == null)
			instance = new RentaKeyManager();
		return instance;
	}

	/**
	 * Constructor
	 */
	private RentaKeyManager() {
		// The logged value comes from Util.getDefaultBrowserString, not from KEY_STORE_TYPE, which
		// is only set later by getKeyManager.
		Enviroment.getInstance().getLog().logp(Level.INFO, this.getClass().getName(), "RentaKeyManager",
				"KEY_STORE_TYPE = " + Util.getDefaultBrowserString());
	}

	/**
	 * Indica si el almacen de claves esta vacio.
	 */
	public boolean isKeyStoreEmpty() {

		// Loads the store anew; a failed load gives null, which counts as empty just like a store
		// with no aliases.
		AOKeyStoreManager ksm = getKeyManager();
		String aliases[] = (ksm != null) ? ksm.getAliases() : null;
		if (aliases != null && aliases.length > 0)
			return false;
		else
			return true;
	}

	/**
	 * Devuelve el tipo de alamacen utilizado
	 * @return tipo de alamacen utilizado
	 */
	public String getKeyStoreTypeString() {
		// Reports the type chosen by the last getKeyManager call, or the initial WINDOWS value
		// before any call; any type other than MOZ_UNI and APPLE maps to "Windows".
		if (KEY_STORE_TYPE == AOKeyStore.MOZ_UNI)
			return "Firefox";
		else if (KEY_STORE_TYPE == AOKeyStore.APPLE)
			return "Apple";
		else
			return "Windows";
	}

	/**
	 * Devuelve el agente para interaccionar con el almacen
	 * @return agente para interaccionar con el almacen
	 */
	private AOKeyStoreManager getKeyManager() {
		// Linux always uses MOZ_UNI with no fallback; elsewhere a Firefox default browser tries
		// MOZ_UNI first and falls back to APPLE on Mac or WINDOWS otherwise, and other browsers
		// use APPLE on Mac and WINDOWS otherwise. Example: on Windows with Firefox as default and
		// a failing Mozilla store, the call ends with KEY_STORE_TYPE = WINDOWS.
		boolean useAlternateKeyStore = false;
		AOKeyStore ALTER_KEY_STORE = AOKeyStore.WINDOWS;
		if (Util.isMacintosh())
			ALTER_KEY_STORE = AOKeyStore.APPLE;

		// Reset on every call so a fallback chosen earlier does not carry over.
		KEY_STORE_TYPE = AOKeyStore.WINDOWS;
		if (Util.isLinux())
			KEY_STORE_TYPE = AOKeyStore.MOZ_UNI;
		else {
			// Navegador por defecto con almacen Mozilla; si falla se usa el del sistema
			if (Util.getDefaultBrowser() == Util.FIREFOX) {
				KEY_STORE_TYPE = AOKeyStore.MOZ_UNI;
				useAlternateKeyStore = true;
			} else if (Util.isMacintosh())
				KEY_STORE_TYPE = AOKeyStore.APPLE;
		}

		// Any exception is logged and turned into null, so callers see a missing store instead of
		// an error.
		try {
			ksManager = loadKeyStore(KEY_STORE_TYPE);
		} catch (Exception e) {
			Enviroment.getInstance().getLog().logp(Level.SEVERE, this.getClass().getName(), "getKeyManager",
					"Error inicializando almacen de claves (KEY_STORE_TYPE = " + KEY_STORE_TYPE + ")", e);
			ksManager = null;
		}

		// Only the Firefox path sets useAlternateKeyStore, so a failed load on any other path
		// returns null.
		if (ksManager == null && useAlternateKeyStore) {
			KEY_STORE_TYPE = ALTER_KEY_STORE;
			Enviroment.getInstance().getLog().logp(Level.WARNING, this.getClass().getName(), "getKeyManager",
					"Inicializando almacen de claves alternativo (KEY_STORE_TYPE = " + KEY_STORE_TYPE + ")");
			try {
				ksManager = loadKeyStore(KEY_STORE_TYPE);
			} catch (Exception e) {
				Enviroment.getInstance().getLog().logp(Level.SEVERE, this.getClass().getName(), "getKeyManager",
						"Error inicializando almacen de claves alternativo (KEY_STORE_TYPE = " + KEY_STORE_TYPE + ")", e);
				ksManager = null;
			}
		}
		// The result is also kept in ksManager, but each call reloads the store instead of reusing
		// it.
		return ksManager;
	}

	private AOKeyStoreManager loadKeyStore(AOKeyStore keyStoreType) throws AOKeystoreAlternativeException, IOException {

		// Uses the preferred password callback for the given store type, with parent passed along
		// for any dialog it shows.
		return AOKeyStoreManagerFactory.getAOKeyStoreManager(keyStoreType, null, null, KeyStoreUtilities.getPreferredPCB(keyStoreType, parent), parent);
	}

	/**
	 * Devuelve el gestor de confianza por defecto de la plataforma
	 */
	private X509TrustManager getTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
		// Initialising with a null KeyStore makes the factory use the platform default trust
		// material, so server certificates are checked against it rather than against the user's
		// keystore.
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager)
				return (X509TrustManager) tm;
		}
		throw new NoSuchAlgorithmException("No X509TrustManager available");
	}

	/**
	 * Stored for store loads, password callbacks and the selection dialog; sign takes its own
	 * parent argument for its password callback only.
	 */
	public void setParentComponent(Object parent) {
		this.parent = parent;
	}

	/**
	 * Devuelve la factoria para sockets SSL
	 * @return factoria para sockets SSL, o null si no se pudo crear
	 */
	public SSLSocketFactory getSocketFactory() {

		SSLSocketFactory sslsf = null;
		try {
			SSLContext context = SSLContext.getInstance(SECURITY_PROTOCOL);
			// This object is the only key manager, so client authentication uses aliasSSL; a null
			// SecureRandom leaves the default source of randomness in place.
			context.init(new KeyManager[] { this }, new TrustManager[] { getTrustManager() }, null);
			sslsf = context.getSocketFactory();
		} catch (Exception e) {
			Enviroment.getInstance().getLog().logp(Level.SEVERE, this.getClass().getName(), "getSocketFactory",
					"Error obteniendo socket factory ssl", e);
		}

		// Null when the protocol is unavailable or the trust manager cannot be built; callers must
		// check before use.
		return sslsf;
	}

	private X509Certificate getX509Certificate(String alias) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {

		// Needs a loadable store, since getKeyManager returns null when both attempts fail.
		KeyStore.PrivateKeyEntry pke = getKeyManager().getKeyEntry(alias, KeyStoreUtilities.getCertificatePC(KEY_STORE_TYPE, parent));
		return (X509Certificate) pke.getCertificate();
	}

	/**
	 * Obtenemos un NIF de un certificado
	 * @param alias Alias del certificado
	 */
	public String getNifFromCert(String alias) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {

		// Takes the first CN= up to the next comma, then the nine characters after " - CIF "
		// (checked first) or " - NIF ". Example: CN=NOMBRE X - NIF 12345678Z gives 12345678Z.
		X509Certificate cert = getX509Certificate(alias);
		String nif = null;
		String dn = cert.getSubjectDN().getName();
		String cn = null;
		if (dn.indexOf("CN=") >= 0) {
			int indCN = dn.indexOf("CN=");
			if (dn.indexOf(",", indCN) >= 0)
				cn = dn.substring(indCN + 3, dn.indexOf(",", indCN));
			else
				cn = dn.substring(indCN + 3);
		}

		if (cn != null) {
			int indCIF = cn.indexOf(" - CIF ");
			int indNIF = cn.indexOf(" - NIF ");
			if (indCIF >= 0)
				nif = cn.substring(indCIF + 7, indCIF + 7 + 9);
			else if (indNIF >= 0)
				nif = cn.substring(indNIF + 7, indNIF + 7 + 9);
		}

		//Si no lo tenemos aun, lo buscamos en SERIALNUMBER=
		String SNStr = "SERIALNUMBER=";
		// Fallback used only when no CN marker matched; the attribute name is found
		// case-insensitively, and the value runs from the original DN up to the next comma.
		// Example: "..., SERIALNUMBER=A1, C=ES" gives A1.
		if (nif == null && dn.toUpperCase().indexOf(SNStr) >= 0) {
			int indSN = dn.toUpperCase().indexOf(SNStr);
			if (indSN >= 0) {
				if (dn.indexOf(",", indSN) >= 0) {
					nif = dn.substring(indSN + SNStr.length(), dn.indexOf(",", indSN));
				} else
					nif = dn.substring(indSN + SNStr.length());
			}
		}

		// Null when neither CN marker nor SERIALNUMBER= is present.
		return nif;
	}

	/**
	 * Obtenemos el nombre del titular de un certificado
	 * @param alias Alias del certificado
	 */
	public String getNombreFromCert(String alias) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {

		// Same CN extraction as getNifFromCert; the name is the text between "ENTIDAD " and " -
		// CIF ", or between "NOMBRE " and " - NIF ".
		X509Certificate cert = getX509Certificate(alias);
		String nombre = null;
		String dn = cert.getSubjectDN().getName();
		String cn = null;
		if (dn.indexOf("CN=") >= 0) {
			int indCN = dn.indexOf("CN=");
			if (dn.indexOf(",", indCN) >= 0)
				cn = dn.substring(indCN + 3, dn.indexOf(",", indCN));
			else
				cn = dn.substring(indCN + 3);
		}

		if (cn != null) {
			int indCIF = cn.indexOf(" - CIF ");
			int indNIF = cn.indexOf(" - NIF ");
			if (indCIF >= 0) {
				String entidadStr = "ENTIDAD ";
				int indNom = cn.indexOf(entidadStr);
				// If the marker word is missing the name stays null even though a CIF or NIF
				// marker was found.
				if (indNom >= 0)
					nombre = cn.substring(indNom + entidadStr.length(), indCIF);
			} else if (indNIF >= 0) {
				String nombreStr = "NOMBRE ";
				int indNom = cn.indexOf(nombreStr);
				if (indNom >= 0)
					nombre = cn.substring(indNom + nombreStr.length(), indNIF);
			} else {
				// A CN with neither marker is returned whole, so any certificate with a CN yields
				// a name here.
				nombre = cn;
			}
		}

		return nombre;
	}

	/**
	 * Firmamos utilizando un alias
	 * @param parent Componente padre donde se mostraran los dialogos de seleccion de certificados
	 * @param data Datos a firmar
	 * @param alias Alias del certificado con el que se quiere firmar
	 * @return Firma junto con los datos en Base64 y el NIF del certificado
	 */
	public OVSignature sign(Object parent, byte data[], String alias) throws AOKeystoreAlternativeException,
			IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException, AOException {

		// Checked first so an empty or unloadable store is reported as KEYSTORE_EMPTY instead of a
		// failed lookup.
		if (isKeyStoreEmpty())
			throw new CertificateException(KEYSTORE_EMPTY);
		// The parent argument, not the field, chooses this password callback; getNifFromCert below
		// uses the field.
		KeyStore.PrivateKeyEntry pke = getKeyManager().getKeyEntry(alias, KeyStoreUtilities.getCertificatePC(KEY_STORE_TYPE, parent));
		String nif = getNifFromCert(alias);
		// A certificate whose NIF cannot be read is rejected before any signing happens.
		if (nif == null)
			throw new CertificateException(Enviroment.getInstance().getString("RentaKeyManager.ErrCert"));
		AOSigner signer = AOSignerFactory.getSigner(SIGNATURE_FORMAT);

		Properties extraParams = new Properties();
		// Explicit mode keeps the content out of the CAdES signature, which is why the data itself
		// is returned next to it.
		extraParams.put("mode", "explicit");
		// Firma mediante politica AGE 
		extraParams.put("policyIdentifier", "urn:oid:2.16.724.1.3.1.1.2.1.8");
		extraParams.put("policyIdentifierHashAlgorithm", "http://www.w3.org/2000/09/xmldsig#sha1");
		extraParams.put("policyQualifier", "http://administracionelectronica.gob.es/es/ctt/politicafirma/politica_firma_AGE_v1_8.pdf");

		extraParams.put("policyIdentifierHash", "7SxX3erFuH31TvAw9LZ70N7p1vA=");

		// Signs with SHA256withRSA using the entry's private key and full certificate chain, then
		// Base64-encodes the result.
		String signature = Base64.encode(signer.sign(data, SIGNATURE_ALGORITHM, pke.getPrivateKey(), pke.getCertificateChain(), extraParams));

		// Data and signature are both Base64 text; nif is the value checked above.
		return new OVSignature(Base64.encode(data), signature, nif);
	}

	/**
	 * Inidica si el certificado es valido ante AEAT
	 * @param alias Alias
	 * @return Resultado de la comprobacion
	 */
	public boolean isValidCertAEAT(String alias) throws KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableEntryException {

		// Each call reloads the store and fetches the entry again; the certificate counts as valid
		// only when both a NIF and a name can be read.
		String nif = getNifFromCert(alias);
		String nombre = getNombreFromCert(alias);

		if ((nif == null) || (nombre == null))
			return false;
		else
			return true;
	}

	public String selectAlias() throws CertificateException {

		// Raised before the store is loaded here and lowered once the selection dialog has
		// returned.
		AOKeyStoreManagerFactory.INIT_KEYSTORE = true;

		if (isKeyStoreEmpty())
			throw new CertificateException(KEYSTORE_EMPTY);

		String selectedAlias = null;
		try {
			AOKeyStoreManager ksm = getKeyManager();
			selectedAlias = KeyStoreUtilities.showCertSelectionDialog(ksm.getAliases(), ksm, parent, true, true, true, null, false);
		} catch (AOCertificatesNotFoundException e) {
			Enviroment.getInstance().getLog().logp(Level.SEVERE, getClass().getName(), "selectAlias", "No se encontraron certificados", e);
		} catch (AOCancelledOperationException e) {
		}

		AOKeyStoreManagerFactory.INIT_KEYSTORE = false;

		// Null when the user cancels or no certificate is found.
		return selectedAlias;
	}

	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		// Ignores the key types and issuers sent by the server and offers whatever setAliasSSL
		// stored; null means no client certificate is sent.
		return aliasSSL;
	}

	/**
	 * Must be called before a handshake starts on a socket from getSocketFactory.
	 */
	public void setAliasSSL(String alias) {
		aliasSSL = alias;
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		X509Certificate[] chain = null;
		try {
			KeyStore.PrivateKeyEntry pke = getKeyManager().getKeyEntry(alias, KeyStoreUtilities.getCertificatePC(KEY_STORE_TYPE, parent));
			// Entries whose certificate is not X.509 give null.
			if (!(pke.getCertificate() instanceof X509Certificate))
				return null;
			chain = (X509Certificate[]) pke.getCertificateChain();
		} catch (Exception e) {
			// Any failure, including a store that could not be loaded, is logged and reported as
			// null.
			Enviroment.getInstance().getLog().logp(Level.SEVERE, getClass().getName(), "getCertificateChain", "No se pudo devolver la clave privada", e);
			return null;
		}
		return chain;
	}

	@SuppressWarnings("restriction")
	public String getCertCN(String alias) {
		String dn = "";
		try {
			KeyStore.PrivateKeyEntry pke = getKeyManager().getKeyEntry(alias, KeyStoreUtilities.getCertificatePC(KEY_STORE_TYPE, parent));
			if (!(pke.getCertificate() instanceof X509Certificate))
				return null;

			X509Certificate cert = (X509Certificate) pke.getCertificate();
			dn = cert.getSubjectDN().getName();

			// The comma-aware parser keeps a CN containing commas whole; an absent CN gives an
			// empty string.
			dn = getAttrFromPrincipal(dn, "CN");
			// Example: a 120-character CN comes back as its first 100 characters plus "...".
			if (dn.length() > CERT_NAME_LENGTH)
				dn = dn.substring(0, CERT_NAME_LENGTH) + "...";

		} catch (Exception e) {
			Enviroment.getInstance().getLog().logp(Level.SEVERE, getClass().getName(), "getCertCN", "No se pudo devolver la clave privada", e);
			return null;
		}
		return dn;
	}

	/**
	 * Splits on commas, then joins each fragment without '=' to the one before it, since that
	 * comma belongs to a value. Example: "CN=A, B,O=X" splits to [CN=A, " B", O=X] and merges to
	 * [CN=A, B, "", O=X].
	 */
	private String getAttrFromPrincipal(String principal, String attr) {
		String value = "";

		//Unimos los fragmentos sin '=' al anterior: sus comas forman parte del valor
		String[] parts = principal.split(",");
		for (int i = 1; i < parts.length; i++) {
			if (parts[i].indexOf("=") < 0) {
				parts[i - 1] = parts[i - 1] + "," + parts[i];
				parts[i] = "";
			}
		}
		//Leemos los atributos validos
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0) {
				String[] parts2 = parts[i].split("=");
				// Names are compared exactly after trimming, so "cn" does not match "CN"; a later
				// match overwrites an earlier one, so the last occurrence wins.
				if (parts2.length >= 2 && parts2[0].trim().equals(attr)) {
					String cn = "";
					// A value containing '=' was split apart; this loop rejoins its pieces with
					// '=' and the substring drops the trailing one. Example: "O=a=b" gives a=b.
					for (int j = 1; j < parts2.length; j++) {
						cn = cn + parts2[j].trim() + "=";
					}
					value = cn.substring(0, cn.length() - 1);
				}
			}
		}
		// Empty string when the attribute is absent.
		return value;
	}

	public String getCertInfo(String alias) {
		String info = null;
		try {
			KeyStore.PrivateKeyEntry pke = getKeyManager().getKeyEntry(alias, KeyStoreUtilities.getCertificatePC(KEY_STORE_TYPE, parent));
			if (!(pke.getCertificate() instanceof X509Certificate))
				return info;

			X509Certificate cert = (X509Certificate) pke.getCertificate();
			// Each line ends with the platform line separator; the method returns null for
			// non-X.509 entries or any lookup failure.
			info = "Subject: " + cert.getSubjectDN().getName() + System.getProperty("line.separator");
			info += "Issuer: " + cert.getIssuerDN().getName() + System.getProperty("line.separator");
			info += "Signature Algorithm: " + cert.getSigAlgName() + System.getProperty("line.separator");
			info += "SerialNumber: " + cert.getSerialNumber() + System.getProperty("line.separator");
			info += "Version: " + cert.getVersion() + System.getProperty("line.separator");
			info += "Validity: From " + cert.getNotBefore() + ", To: " + cert.getNotAfter() + System.getProperty("line.separator");

		} catch (Exception e) {
			Enviroment.getInstance().getLog().logp(Level.SEVERE, getClass().getName(), "getCertInfo", "No se pudo devolver la clave privada", e);
			return info;
		}
		return info;
	}

	public boolean isCertDNIEFirma(String alias) {

		boolean result = false;
		try {
			KeyStore.PrivateKeyEntry pke = getKeyManager().getKeyEntry(alias, KeyStoreUtilities.getCertificatePC(KEY_STORE_TYPE, parent));
			if ((pke.getCertificate() instanceof X509Certificate)) {

				X509Certificate cert = (X509Certificate) pke.getCertificate();
				String subjectCN = this.getAttrFromPrincipal(cert.getSubjectDN().getName(), "CN").trim();
				String issuerO = this.getAttrFromPrincipal(cert.getIssuerDN().getName(), "O").trim();

				// indexOf > 0 requires the marker after the first character of the trimmed CN.
				// Example: CN "APELLIDOS NOMBRE (FIRMA)" with issuer O "DIRECCION GENERAL DE LA
				// POLICIA" gives true.
				result = subjectCN.indexOf(DNIE_SIGN) > 0
						&& (issuerO.equals(DNIE_ORG_1) || issuerO.equals(DNIE_ORG_2));
			}
		} catch (Exception e) {
			// Failures are logged and reported as false.
			Enviroment.getInstance().getLog().logp(Level.SEVERE, getClass().getName(), "isCertDNIEFirma",
					"No se pudo devolver la clave privada", e);
		}
		return result;
	}

	public boolean isCertDNIEAuthentication(String alias) {
		boolean result = false;
		try {
			KeyStore.PrivateKeyEntry pke = getKeyManager().getKeyEntry(alias, KeyStoreUtilities.getCertificatePC(KEY_STORE_TYPE, parent));
			if ((pke.getCertificate() instanceof X509Certificate)) {

				X509Certificate cert = (X509Certificate) pke.getCertificate();
				String subjectCN = this.getAttrFromPrincipal(cert.getSubjectDN().getName(), "CN").trim();
				String issuerO = this.getAttrFromPrincipal(cert.getIssuerDN().getName(), "O").trim();

				// Same rule as isCertDNIEFirma, matching either spelling of the authentication
				// marker.
				result = (subjectCN.indexOf(DNIE_AUTH_1) > 0 || subjectCN.indexOf(DNIE_AUTH_2) > 0)
						&& (issuerO.equals(DNIE_ORG_1) || issuerO.equals(DNIE_ORG_2));
			}
		} catch (Exception e) {
			Enviroment.getInstance().getLog().logp(Level.SEVERE, getClass().getName(), "isCertDNIEAuthentication",
					"No se pudo devolver la clave privada", e);
		}
		return result;
	}

	/**
	 * Seleccionado un certificado que se quiere guardar como certificado por defecto
	 * @param alias Alias
	 * @param info Informacion del certificado por defecto
	 */
	public void setDefaultCert(String alias, String info) {
		// Only stored here; within this class they are read back solely through the two getters
		// below.
		defaultAlias = alias;
		defaultCertInfo = info;
	}

	public String getDefaultAlias() {
		return defaultAlias;
	}

	public String getDefaultCertInfo() {
		return defaultCertInfo;
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		// This object acts only as a client key manager: the server-side and alias-listing methods
		// print a trace and return null.
		System.out.println("getServerAliases");
		return null;
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		System.out.println("getClientAliases");
		return null;
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		PrivateKey key = null;
		try {
			// Failures, including a store that could not be loaded, are logged and give null.
			KeyStore.PrivateKeyEntry pke = getKeyManager().getKeyEntry(alias, KeyStoreUtilities.getCertificatePC(KEY_STORE_TYPE, parent));
			key = pke.getPrivateKey();
		} catch (Exception e) {
			Enviroment.getInstance().getLog().logp(Level.SEVERE, getClass().getName(), "getPrivateKey", "No se pudo devolver la clave privada", e);
			return null;
		}
		return key;
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		// Returning null offers no server alias.
		System.out.println("chooseServerAlias");
		return null;
	}
}
