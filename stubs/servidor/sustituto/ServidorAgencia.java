/*
 * SUSTITUTO (stand-in) de los servicios web de la Agencia Tributaria que usa el módulo:
 * lista de servicios, información del certificado, presentación del modelo 200, PDF del
 * justificante, acceso con PIN24H y acceso de intranet. Escucha en 127.0.0.1:443 con TLS
 * (certificado de cliente pedido, no exigido). Las reglas de cada respuesta están en
 * stubs/servidor/REGLAS.md. Es un HTTP mínimo sobre SSLServerSocket (una petición por
 * conexión) porque el HttpsServer del JDK escribe "Set-cookie" y el cliente busca
 * exactamente "Set-Cookie".
 */
package sustituto;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/** Sustituto de los servicios de la Agencia Tributaria. */
public class ServidorAgencia {

	public static final String HOST_INTRANET = "intra-dev.example";
	private static final String ISO = "ISO-8859-15";
	private static final String CLAVE = "changeit";
	/** Longitud del registro T200AUX tras "&lt;T200AUX&gt; ". */
	private static final int LONG_AUX = 1024;

	private final File dir;
	private SSLServerSocket server;
	/** Servicio de cada ruta (por prefijo). */
	private final Map<String, Servicio> rutas = new LinkedHashMap<String, Servicio>();
	private final AtomicInteger contador = new AtomicInteger();
	/** Justificantes por CSV. */
	private final Map<String, Map<String, String>> porCsv = new ConcurrentHashMap<String, Map<String, String>>();
	/** Host al que se envió cada presentación, por CSV. */
	private final Map<String, String> hostPorCsv = new ConcurrentHashMap<String, String>();
	/** CSV de la primera presentación de cada declarante, modelo y periodo. */
	private final Map<String, String> presentadas = new ConcurrentHashMap<String, String>();
	/** NIF de cada cookie pin24H emitida. */
	private final Map<String, String> sesionesPin = new ConcurrentHashMap<String, String>();
	/** NIF de cada sesión de intranet emitida. */
	private final Map<String, String> sesionesIntranet = new ConcurrentHashMap<String, String>();
	private final SecureRandom azar = new SecureRandom();

	/** @param dir Carpeta stubs/ con servidor/, certs/ y los ficheros de datos. */
	public ServidorAgencia(final File dir) {
		this.dir = dir;
	}

	public static void main(final String[] args) throws Exception {
		new ServidorAgencia(new File(args.length > 0 ? args[0] : "stubs")).start();
		System.out.println("Sustituto de los servicios de la Agencia escuchando en https://127.0.0.1:443");
	}

	public void start() throws Exception {
		final SSLContext ctx = SSLContext.getInstance("TLS");
		final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(cargar("certs/servidor.p12"), CLAVE.toCharArray());
		final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(cargar("certs/confianza.p12"));
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		final Map<String, String> urls = leerPropiedades();
		this.rutas.put("/static_files/common/", ex -> responder(ex, 200, "text/plain; charset=ISO-8859-1",
				Files.readAllBytes(new File(this.dir, "servidor/urls.txt").toPath())));
		this.rutas.put(urls.get("SERVICE_CERT_INFO"), this::infoCertificado);
		this.rutas.put(urls.get("200_INTERNET"), this::presentar);
		this.rutas.put("/ws/sociedades/justificante", this::justificantePdf);
		this.rutas.put("/es12/l/es02genp24h1", this::loginPin24h);
		this.rutas.put("/ES98/L/GEN2GENPRO20", this::loginIntranet);

		this.server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket();
		this.server.setReuseAddress(true);
		this.server.setWantClientAuth(true);
		this.server.bind(new InetSocketAddress("127.0.0.1", 443));
		new Thread(() -> {
			while (!this.server.isClosed()) {
				try {
					final Socket s = this.server.accept();
					new Thread(() -> atender(s)).start();
				}
				catch (final IOException e) {
					// servidor parado
				}
			}
		}).start();
	}

	public void stop() throws IOException {
		this.server.close();
	}

	/** Variables del justificante registrado con un CSV, o null. */
	public Map<String, String> getJustificante(final String csv) {
		return this.porCsv.get(csv);
	}

	/** Host (internet o intranet) al que se envió la presentación con ese CSV. */
	public String getHost(final String csv) {
		return this.hostPorCsv.get(csv);
	}

	// ---------------------------------------------------------------- servicios

	private void infoCertificado(final Peticion ex) throws Exception {
		final X509Certificate cert = certificadoCliente(ex);
		final String[] titular = cert == null ? null : titular(cert);
		if (titular == null) {
			responder(ex, 403, "text/html; charset=ISO-8859-15",
					pagina(cert == null ? "Se requiere certificado de cliente" : "El certificado no contiene NIF").getBytes(ISO));
			return;
		}
		responder(ex, 200, "text/plain; charset=ISO-8859-15", (titular[0] + "|" + titular[1]).getBytes(ISO));
	}

	private void presentar(final Peticion ex) throws Exception {
		final Map<String, String> p = formulario(ex);
		final List<String> errores = new ArrayList<String>();

		// Presentador: cookie pin24H si no hay FIRNIF, o certificado de cliente con FIRNIF
		String nip = null;
		String app = null;
		final X509Certificate cert = certificadoCliente(ex);
		final String nifPin = this.sesionesPin.get(valor(cookies(ex), "pin24H"));
		if (valor(p, "FIRNIF").trim().length() == 0 && nifPin != null) {
			nip = nifPin;
			app = leerPin24h().get(nip)[3];
		}
		else if (cert != null) {
			final String[] titular = titular(cert);
			if (titular == null || !titular[0].equalsIgnoreCase(valor(p, "FIRNIF").trim())) {
				errores.add("El NIF del firmante (" + valor(p, "FIRNIF") + ") no es el del certificado");
			}
			else {
				nip = titular[0];
				app = valor(p, "FIRNOMBRE").trim().length() > 0 ? valor(p, "FIRNOMBRE").trim() : titular[1];
			}
		}
		else {
			errores.add("Se requiere certificado de cliente o acceso con PIN24H");
		}
		if (esIntranet(ex) && !this.sesionesIntranet.containsKey(valor(cookies(ex), "idSesionDomino"))) {
			errores.add("Sesión de intranet no válida");
		}

		final String f01 = valor(p, "F01");
		final int i010 = f01.indexOf("<T200010>");
		final int iDid = f01.indexOf("<T200DID>");
		if (i010 < 0 || iDid < 0 || f01.length() < iDid + 400) {
			errores.add("La declaración no contiene las páginas 010 y DID");
		}
		if (f01.indexOf("<T200AUX>") > iDid) {
			errores.add("El registro T200AUX debe ir delante de la página DID");
		}
		if (!errores.isEmpty()) {
			responderPagina(ex, etiquetas("ERR", errores));
			return;
		}
		final String ndc = f01.substring(i010 + 31, i010 + 40).trim();
		if (!nifValido(ndc)) {
			errores.add("El NIF del declarante (" + ndc + ") no es válido");
		}
		final String fei = f01.substring(i010 + 10, i010 + 18);
		final String fef = f01.substring(i010 + 18, i010 + 26);
		if (!fei.matches("\\d{8}") || !fef.matches("\\d{8}") || fei.compareTo(fef) > 0) {
			errores.add("El periodo impositivo (" + fei + " - " + fef + ") no es válido");
		}
		if (!errores.isEmpty()) {
			responderPagina(ex, etiquetas("ERR", errores));
			return;
		}

		final String mod = "1".equals(f01.substring(i010 + 113, i010 + 114)) || "1".equals(f01.substring(i010 + 133, i010 + 134)) ? "206" : "200";
		final String csvAnterior = this.presentadas.get(ndc + "|" + mod + "|" + fei + "|" + fef);
		if (csvAnterior != null) {
			final Map<String, String> v = new LinkedHashMap<String, String>(this.porCsv.get(csvAnterior));
			v.put("YAP", "S");
			responderPagina(ex, etiquetas(v));
			return;
		}

		// Errores leves: IBAN del adeudo (DID 271) o de la devolución por transferencia (DID 217)
		final char tipoIngreso = f01.charAt(iDid + 250);
		final boolean transferencia = f01.charAt(iDid + 198) == 'D';
		String iban = null;
		if (tipoIngreso == 'I' || tipoIngreso == 'U') {
			iban = f01.substring(iDid + 270, iDid + 294);
		}
		else if (transferencia) {
			iban = f01.substring(iDid + 216, iDid + 240);
		}
		String msg = "";
		if (iban != null && !ibanValido(iban)) {
			if (!valor(p, "LEV").startsWith("1")) {
				final List<String> leves = new ArrayList<String>();
				leves.add("La cuenta " + iban.trim() + " no supera el control del IBAN (ISO 13616)");
				responderPagina(ex, etiquetas("LEV", leves));
				return;
			}
			msg = "A";
		}

		// Justificante
		final int n = this.contador.incrementAndGet();
		final Date ahora = new Date();
		final int iAux = f01.indexOf("<T200AUX> ");
		String min = repetir('0', LONG_AUX);
		if (iAux >= 0 && f01.indexOf("</T200AUX>", iAux) > 0) {
			min = f01.substring(iAux + 10, f01.indexOf("</T200AUX>", iAux));
		}
		long ingresado = 0;
		for (int k = 0; k < 7 && min.length() >= 75 + 39 * k + 17; k++) {
			ingresado += centimos(min.substring(75 + 39 * k, 92 + 39 * k));
		}
		final String csv = codigo(f01 + nip + n + ahora.getTime());
		final Map<String, String> v = new LinkedHashMap<String, String>();
		v.put("CEL", csv);
		v.put("NDC", ndc);
		v.put("NOM", f01.substring(i010 + 40, i010 + 80).trim());
		v.put("MOD", mod);
		v.put("IDI", valor(p, "IDI"));
		v.put("FEI", fecha(fei));
		v.put("FEF", fecha(fef));
		v.put("FEC", new SimpleDateFormat("dd/MM/yyyy").format(ahora));
		v.put("HOR", new SimpleDateFormat("HH:mm:ss").format(ahora));
		v.put("REG", String.format("%s%010d", fei.substring(0, 4), n));
		v.put("REP", nip.equalsIgnoreCase(ndc) ? "N" : "S");
		v.put("JUS", String.format("%s%010d", mod, n));
		v.put("NIU", String.format("%016d", n));
		v.put("CLQ", String.format("A%s%s%06d", mod, fei.substring(0, 4), n));
		v.put("ICE", f01.substring(iDid + 253, iDid + 270));
		v.put("ICS", min.length() >= 365 ? min.substring(348, 365) : repetir('0', 17));
		v.put("ICD", f01.substring(iDid + 199, iDid + 216));
		v.put("ICC", repetir('0', 17));
		v.put("ING", String.format("%d,%02d", ingresado / 100, ingresado % 100));
		v.put("NIP", nip);
		v.put("APP", app);
		v.put("CAP", nip.equalsIgnoreCase(ndc) ? "PROPIO DECLARANTE" : "REPRESENTANTE");
		v.put("MIN", min);
		v.put("MSG", msg);
		this.porCsv.put(csv, v);
		this.presentadas.put(ndc + "|" + mod + "|" + fei + "|" + fef, csv);

		final String host = ex.cabecera("Host").replaceAll(":.*", "");
		this.hostPorCsv.put(csv, host);
		responderPagina(ex, etiquetas(v) + "<script>window.location.replace('https://" + host
				+ "/ws/sociedades/justificante?csv=" + csv + "')</script>");
	}

	private void justificantePdf(final Peticion ex) throws Exception {
		final String query = ex.query;
		final Map<String, String> v = query == null ? null : this.porCsv.get(query.replaceFirst("^csv=", ""));
		if (v == null) {
			responder(ex, 404, "text/html; charset=ISO-8859-15", pagina("Justificante no encontrado").getBytes(ISO));
			return;
		}
		final String[] lineas = {
				"Justificante de presentación - Modelo " + v.get("MOD"),
				"Declarante: " + v.get("NDC") + " " + v.get("NOM"),
				"Periodo: " + v.get("FEI") + " - " + v.get("FEF"),
				"Importe ingresado: " + v.get("ING"),
				"Código seguro de verificación: " + v.get("CEL"),
				"Número de registro: " + v.get("REG") + "    Justificante: " + v.get("JUS"),
				"Presentado el " + v.get("FEC") + " a las " + v.get("HOR") + " por " + v.get("NIP") + " " + v.get("APP") };
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final PDDocument doc = new PDDocument();
		try {
			final PDPage pag = new PDPage();
			doc.addPage(pag);
			final PDPageContentStream cs = new PDPageContentStream(doc, pag);
			cs.beginText();
			cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 11);
			cs.setLeading(18);
			cs.newLineAtOffset(50, 740);
			for (final String linea : lineas) {
				cs.showText(linea);
				cs.newLine();
			}
			cs.endText();
			cs.close();
			doc.save(out);
		}
		finally {
			doc.close();
		}
		responder(ex, 200, "application/pdf", out.toByteArray());
	}

	private void loginPin24h(final Peticion ex) throws Exception {
		final Map<String, String> p = formulario(ex);
		final String[] id = leerPin24h().get(valor(p, "NIF").toUpperCase());
		if (id == null || !id[1].equals(valor(p, "CLAVE").toUpperCase()) || !id[2].equals(valor(p, "PIN").toUpperCase())) {
			responderPagina(ex, "<error><codigo>12</codigo><descripcion>NIF, clave o PIN incorrectos</descripcion></error>");
			return;
		}
		final String token = codigo(id[0] + this.azar.nextLong());
		this.sesionesPin.put(token, id[0]);
		final String dominio = ex.cabecera("Host").replaceAll(":.*", "");
		ex.cookies.add("pin24H=" + token + "; domain=" + dominio + "; path=/");
		ex.cookies.add("pin24V=" + codigo(token) + "; domain=" + dominio + "; path=/");
		responderPagina(ex, "<status>0000</status>");
	}

	private void loginIntranet(final Peticion ex) throws Exception {
		final Map<String, String> p = formulario(ex);
		final X509Certificate cert = certificadoCliente(ex);
		final String[] titular = cert == null ? null : titular(cert);
		if (titular == null || valor(p, "motiv").trim().length() == 0) {
			responderPagina(ex, "Acceso denegado: se requiere certificado con NIF y motivo");
			return;
		}
		final String sesion = codigo(titular[0] + this.azar.nextLong());
		this.sesionesIntranet.put(sesion, titular[0]);
		responderPagina(ex, "</head><body onLoad=\"cargarCookie('" + sesion + "')\">Acceso concedido");
	}

	// ---------------------------------------------------------------- reglas

	/** NIF español: DNI, NIE o CIF con su carácter de control. */
	static boolean nifValido(final String nif) {
		final String letras = "TRWAGMYFPDXBNJZSQVHLCKE";
		if (nif.matches("[0-9XYZ][0-9]{7}[A-Z]")) {
			final int num = Integer.parseInt("XYZ".indexOf(nif.charAt(0)) >= 0 ? "XYZ".indexOf(nif.charAt(0)) + nif.substring(1, 8) : nif.substring(0, 8));
			return letras.charAt(num % 23) == nif.charAt(8);
		}
		if (nif.matches("[ABCDEFGHJNPQRSUVW][0-9]{7}[0-9A-J]")) {
			int suma = 0;
			for (int i = 1; i <= 7; i++) {
				final int d = nif.charAt(i) - '0';
				suma += i % 2 == 0 ? d : d * 2 / 10 + d * 2 % 10;
			}
			final int control = (10 - suma % 10) % 10;
			return nif.charAt(8) == (char) ('0' + control) || nif.charAt(8) == "JABCDEFGHI".charAt(control);
		}
		return false;
	}

	/** Control ISO 13616 del IBAN. */
	static boolean ibanValido(final String iban) {
		final String s = iban.trim().toUpperCase();
		if (!s.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{10,30}")) {
			return false;
		}
		final StringBuilder num = new StringBuilder();
		for (final char c : (s.substring(4) + s.substring(0, 4)).toCharArray()) {
			num.append(Character.digit(c, 36));
		}
		return new BigInteger(num.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
	}

	/** NIF y nombre del titular según el CN del certificado, o null si no tiene NIF. */
	static String[] titular(final X509Certificate cert) throws Exception {
		String cn = "";
		String serie = null;
		for (final Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName(X500Principal.RFC2253,
				Collections.singletonMap("2.5.4.5", "SERIALNUMBER"))).getRdns()) {
			if ("CN".equalsIgnoreCase(rdn.getType())) {
				cn = rdn.getValue().toString();
			}
			else if ("SERIALNUMBER".equalsIgnoreCase(rdn.getType())) {
				serie = rdn.getValue().toString();
			}
		}
		for (final String[] forma : new String[][] { { "ENTIDAD ", " - CIF " }, { "NOMBRE ", " - NIF " } }) {
			final int i = cn.indexOf(forma[1]);
			if (i >= 0 && cn.length() >= i + forma[1].length() + 9) {
				final String nombre = cn.startsWith(forma[0]) ? cn.substring(forma[0].length(), i) : cn.substring(0, i);
				return new String[] { cn.substring(i + forma[1].length(), i + forma[1].length() + 9), nombre };
			}
		}
		return serie == null ? null : new String[] { serie, cn };
	}

	// ---------------------------------------------------------------- utilidades

	private interface Servicio {
		void atender(Peticion ex) throws Exception;
	}

	/** Petición HTTP recibida y conexión por la que se responde. */
	private static final class Peticion {
		String ruta;
		String query;
		final Map<String, List<String>> cabeceras = new HashMap<String, List<String>>();
		byte[] cuerpo;
		SSLSession sesion;
		OutputStream out;
		/** Cookies de la respuesta (cabeceras Set-Cookie). */
		final List<String> cookies = new ArrayList<String>();

		String cabecera(final String nombre) {
			final List<String> v = this.cabeceras.get(nombre.toLowerCase());
			return v == null ? "" : v.get(0);
		}
	}

	/** Lee una petición de la conexión (una por conexión) y la atiende. */
	private void atender(final Socket socket) {
		try {
			final InputStream in = new BufferedInputStream(socket.getInputStream());
			final Peticion ex = new Peticion();
			final URI uri = new URI(linea(in).split(" ")[1]);
			ex.ruta = uri.getPath();
			ex.query = uri.getRawQuery();
			for (String l = linea(in); l.length() > 0; l = linea(in)) {
				final int i = l.indexOf(':');
				final String nombre = l.substring(0, i).trim().toLowerCase();
				if (!ex.cabeceras.containsKey(nombre)) {
					ex.cabeceras.put(nombre, new ArrayList<String>());
				}
				ex.cabeceras.get(nombre).add(l.substring(i + 1).trim());
			}
			ex.cuerpo = new byte[ex.cabecera("Content-Length").length() > 0 ? Integer.parseInt(ex.cabecera("Content-Length")) : 0];
			new java.io.DataInputStream(in).readFully(ex.cuerpo);
			ex.sesion = ((SSLSocket) socket).getSession();
			ex.out = socket.getOutputStream();
			Servicio servicio = null;
			for (final Map.Entry<String, Servicio> e : this.rutas.entrySet()) {
				if (e.getKey() != null && ex.ruta.startsWith(e.getKey())) {
					servicio = e.getValue();
				}
			}
			try {
				if (servicio == null) {
					responder(ex, 404, "text/html; charset=ISO-8859-15", pagina("No encontrado").getBytes(ISO));
				}
				else {
					servicio.atender(ex);
				}
			}
			catch (final Exception e) {
				e.printStackTrace();
				responder(ex, 500, "text/html; charset=ISO-8859-15", pagina("Error interno: " + e).getBytes(ISO));
			}
		}
		catch (final Exception e) {
			// conexión cerrada por el cliente
		}
		finally {
			try {
				socket.close();
			}
			catch (final IOException e) {
				// nada
			}
		}
	}

	private static String linea(final InputStream in) throws IOException {
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				b.write(c);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static boolean esIntranet(final Peticion ex) {
		return HOST_INTRANET.equals(ex.cabecera("Host").replaceAll(":.*", ""));
	}

	private static X509Certificate certificadoCliente(final Peticion ex) {
		try {
			return (X509Certificate) ex.sesion.getPeerCertificates()[0];
		}
		catch (final Exception e) {
			return null;
		}
	}

	private static Map<String, String> formulario(final Peticion ex) throws IOException {
		final Map<String, String> p = new HashMap<String, String>();
		final String cuerpo = new String(ex.cuerpo, StandardCharsets.US_ASCII);
		for (final String par : cuerpo.split("&")) {
			final int i = par.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(par.substring(0, i), ISO), URLDecoder.decode(par.substring(i + 1), ISO));
			}
		}
		return p;
	}

	private static Map<String, String> cookies(final Peticion ex) {
		final Map<String, String> c = new HashMap<String, String>();
		final List<String> cabeceras = ex.cabeceras.get("cookie");
		if (cabeceras != null) {
			for (final String cabecera : cabeceras) {
				for (final String par : cabecera.split(";")) {
					final int i = par.indexOf('=');
					if (i > 0) {
						c.put(par.substring(0, i).trim(), par.substring(i + 1).trim());
					}
				}
			}
		}
		return c;
	}

	private static String valor(final Map<String, String> m, final String clave) {
		return m.containsKey(clave) ? m.get(clave) : "";
	}

	private Map<String, String[]> leerPin24h() throws IOException {
		final Map<String, String[]> ids = new HashMap<String, String[]>();
		for (final String linea : Files.readAllLines(new File(this.dir, "servidor/pin24h.txt").toPath(), StandardCharsets.UTF_8)) {
			if (!linea.startsWith("#") && linea.trim().length() > 0) {
				final String[] campos = linea.split(";");
				ids.put(campos[0], campos);
			}
		}
		return ids;
	}

	private Map<String, String> leerPropiedades() throws IOException {
		final Map<String, String> m = new HashMap<String, String>();
		for (final String linea : Files.readAllLines(new File(this.dir, "servidor/urls.txt").toPath(), StandardCharsets.ISO_8859_1)) {
			final int i = linea.indexOf('=');
			if (!linea.startsWith("#") && i > 0) {
				m.put(linea.substring(0, i).trim(), linea.substring(i + 1).trim());
			}
		}
		return m;
	}

	private KeyStore cargar(final String fichero) throws Exception {
		final KeyStore ks = KeyStore.getInstance("PKCS12");
		final InputStream in = new FileInputStream(new File(this.dir, fichero));
		try {
			ks.load(in, CLAVE.toCharArray());
		}
		finally {
			in.close();
		}
		return ks;
	}

	private static String etiquetas(final String etiqueta, final List<String> textos) {
		final StringBuilder sb = new StringBuilder();
		for (final String t : textos) {
			sb.append('<').append(etiqueta).append('>').append(t).append("</").append(etiqueta).append(">\n");
		}
		return sb.toString();
	}

	private static String etiquetas(final Map<String, String> v) {
		final StringBuilder sb = new StringBuilder();
		for (final Map.Entry<String, String> e : v.entrySet()) {
			sb.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append(">\n");
		}
		return sb.toString();
	}

	private static String pagina(final String cuerpo) {
		return "<html><head><title>Presentación modelo 200</title></head><body>\n" + cuerpo + "\n</body></html>";
	}

	private static void responderPagina(final Peticion ex, final String cuerpo) throws IOException {
		responder(ex, 200, "text/html; charset=ISO-8859-15", pagina(cuerpo).getBytes(ISO));
	}

	private static void responder(final Peticion ex, final int codigo, final String tipo, final byte[] datos) throws IOException {
		final StringBuilder cab = new StringBuilder("HTTP/1.1 " + codigo + (codigo == 200 ? " OK" : " Error") + "\r\n");
		cab.append("Content-Type: ").append(tipo).append("\r\n");
		cab.append("Content-Length: ").append(datos.length).append("\r\n");
		for (final String cookie : ex.cookies) {
			cab.append("Set-Cookie: ").append(cookie).append("\r\n");
		}
		cab.append("Connection: close\r\n\r\n");
		ex.out.write(cab.toString().getBytes(StandardCharsets.ISO_8859_1));
		ex.out.write(datos);
		ex.out.flush();
	}

	private static long centimos(final String importe) {
		return importe.trim().matches("\\d+") ? Long.parseLong(importe.trim()) : 0;
	}

	private static String fecha(final String aaaammdd) {
		return aaaammdd.substring(6, 8) + "/" + aaaammdd.substring(4, 6) + "/" + aaaammdd.substring(0, 4);
	}

	private static String repetir(final char c, final int n) {
		final char[] cs = new char[n];
		java.util.Arrays.fill(cs, c);
		return new String(cs);
	}

	/** Código de 16 caracteres derivado del texto (SHA-256). */
	private static String codigo(final String texto) throws Exception {
		final byte[] h = MessageDigest.getInstance("SHA-256").digest(texto.getBytes(StandardCharsets.UTF_8));
		return String.format("%032X", new BigInteger(1, h)).substring(0, 16);
	}
}
