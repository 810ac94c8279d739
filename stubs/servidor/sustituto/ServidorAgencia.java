/*
 * SUSTITUTO (stand-in) de los servicios web de la Agencia Tributaria que usa el módulo:
 * lista de servicios, información del certificado, presentación del modelo 200, PDF del
 * justificante, acceso con PIN24H y acceso de intranet. Escucha en 127.0.0.1:443 con TLS
 * (certificado de cliente pedido, no exigido). Las reglas de cada respuesta están en
 * stubs/servidor/REGLAS.md.
 */
package sustituto;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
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
import javax.net.ssl.SSLParameters;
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
	private HttpsServer server;
	private final AtomicInteger contador = new AtomicInteger();
	/** Justificantes por CSV. */
	private final Map<String, Map<String, String>> porCsv = new ConcurrentHashMap<String, Map<String, String>>();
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

		this.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		this.server.setHttpsConfigurator(new HttpsConfigurator(ctx) {
			@Override
			public void configure(final HttpsParameters params) {
				final SSLParameters p = getSSLContext().getDefaultSSLParameters();
				p.setWantClientAuth(true);
				params.setSSLParameters(p);
			}
		});
		final Map<String, String> urls = leerPropiedades();
		contexto("/static_files/common/", new Servicio() {
			public void atender(final HttpExchange ex) throws Exception {
				responder(ex, 200, "text/plain; charset=ISO-8859-1", Files.readAllBytes(new File(dir, "servidor/urls.txt").toPath()));
			}
		});
		contexto(urls.get("SERVICE_CERT_INFO"), new Servicio() {
			public void atender(final HttpExchange ex) throws Exception {
				infoCertificado(ex);
			}
		});
		contexto(urls.get("200_INTERNET"), new Servicio() {
			public void atender(final HttpExchange ex) throws Exception {
				presentar(ex);
			}
		});
		contexto("/ws/sociedades/justificante", new Servicio() {
			public void atender(final HttpExchange ex) throws Exception {
				justificantePdf(ex);
			}
		});
		contexto("/es12/l/es02genp24h1", new Servicio() {
			public void atender(final HttpExchange ex) throws Exception {
				loginPin24h(ex);
			}
		});
		contexto("/ES98/L/GEN2GENPRO20", new Servicio() {
			public void atender(final HttpExchange ex) throws Exception {
				loginIntranet(ex);
			}
		});
		this.server.start();
	}

	public void stop() {
		this.server.stop(0);
	}

	/** Variables del justificante registrado con un CSV, o null. */
	public Map<String, String> getJustificante(final String csv) {
		return this.porCsv.get(csv);
	}

	// ---------------------------------------------------------------- servicios

	private void infoCertificado(final HttpExchange ex) throws Exception {
		final X509Certificate cert = certificadoCliente(ex);
		final String[] titular = cert == null ? null : titular(cert);
		if (titular == null) {
			responder(ex, 403, "text/html; charset=ISO-8859-15",
					pagina(cert == null ? "Se requiere certificado de cliente" : "El certificado no contiene NIF").getBytes(ISO));
			return;
		}
		responder(ex, 200, "text/plain; charset=ISO-8859-15", (titular[0] + "|" + titular[1]).getBytes(ISO));
	}

	private void presentar(final HttpExchange ex) throws Exception {
		final Map<String, String> p = formulario(ex);
		final List<String> errores = new ArrayList<String>();

		// Presentador: certificado de cliente (FIRNIF), o cookie pin24H
		String nip = null;
		String app = null;
		final X509Certificate cert = certificadoCliente(ex);
		if (cert != null) {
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
			nip = this.sesionesPin.get(valor(cookies(ex), "pin24H"));
			if (nip == null) {
				errores.add("Se requiere certificado de cliente o acceso con PIN24H");
			}
			else {
				app = leerPin24h().get(nip)[3];
			}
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

		final String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
		responderPagina(ex, etiquetas(v) + "<script>window.location.replace('https://" + host
				+ "/ws/sociedades/justificante?csv=" + csv + "')</script>");
	}

	private void justificantePdf(final HttpExchange ex) throws Exception {
		final String query = ex.getRequestURI().getQuery();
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

	private void loginPin24h(final HttpExchange ex) throws Exception {
		final Map<String, String> p = formulario(ex);
		final String[] id = leerPin24h().get(valor(p, "NIF").toUpperCase());
		if (id == null || !id[1].equals(valor(p, "CLAVE").toUpperCase()) || !id[2].equals(valor(p, "PIN").toUpperCase())) {
			responderPagina(ex, "<error><codigo>12</codigo><descripcion>NIF, clave o PIN incorrectos</descripcion></error>");
			return;
		}
		final String token = codigo(id[0] + this.azar.nextLong());
		this.sesionesPin.put(token, id[0]);
		final String dominio = ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
		ex.getResponseHeaders().add("Set-Cookie", "pin24H=" + token + "; domain=" + dominio + "; path=/");
		ex.getResponseHeaders().add("Set-Cookie", "pin24V=" + codigo(token) + "; domain=" + dominio + "; path=/");
		responderPagina(ex, "<status>0000</status>");
	}

	private void loginIntranet(final HttpExchange ex) throws Exception {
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
		void atender(HttpExchange ex) throws Exception;
	}

	private void contexto(final String ruta, final Servicio s) {
		this.server.createContext(ruta, new HttpHandler() {
			@Override
			public void handle(final HttpExchange ex) throws IOException {
				try {
					s.atender(ex);
				}
				catch (final Exception e) {
					e.printStackTrace();
					responder(ex, 500, "text/html; charset=ISO-8859-15", pagina("Error interno: " + e).getBytes(ISO));
				}
				finally {
					ex.close();
				}
			}
		});
	}

	private static boolean esIntranet(final HttpExchange ex) {
		return HOST_INTRANET.equals(ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", ""));
	}

	private static X509Certificate certificadoCliente(final HttpExchange ex) {
		try {
			return (X509Certificate) ((HttpsExchange) ex).getSSLSession().getPeerCertificates()[0];
		}
		catch (final Exception e) {
			return null;
		}
	}

	private static Map<String, String> formulario(final HttpExchange ex) throws IOException {
		final Map<String, String> p = new HashMap<String, String>();
		final String cuerpo = new String(leer(ex.getRequestBody()), StandardCharsets.US_ASCII);
		for (final String par : cuerpo.split("&")) {
			final int i = par.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(par.substring(0, i), ISO), URLDecoder.decode(par.substring(i + 1), ISO));
			}
		}
		return p;
	}

	private static Map<String, String> cookies(final HttpExchange ex) {
		final Map<String, String> c = new HashMap<String, String>();
		final List<String> cabeceras = ex.getRequestHeaders().get("Cookie");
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

	private static void responderPagina(final HttpExchange ex, final String cuerpo) throws IOException {
		responder(ex, 200, "text/html; charset=ISO-8859-15", pagina(cuerpo).getBytes(ISO));
	}

	private static void responder(final HttpExchange ex, final int codigo, final String tipo, final byte[] datos) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, datos.length);
		final OutputStream out = ex.getResponseBody();
		out.write(datos);
		out.close();
	}

	private static byte[] leer(final InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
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
