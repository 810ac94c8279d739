/*
 * Checks how Enviroment resolves service URLs from the list served by ServidorAgencia, the errors
 * when a key or a service is missing, the fallback for the language setting and the derived
 * colours. Enviroment is a singleton, so each test that needs fresh data clears it through nuevo.
 * restaurar clears it again so a list loaded in one test does not carry over into later ones.
 */
package es.gob.selbezo.dit.ov.sociedades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import sustituto.ServidorAgencia;

public class EnviromentTest extends ConServidor {

	/** Un Enviroment nuevo, que vuelve a descargar la lista de servicios. */
	private static Enviroment nuevo() throws Exception {
		// Nulls the private static field by reflection so the next getInstance builds a new
		// object. This depends on the field keeping the name "instance".
		final Field f = Enviroment.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		return Enviroment.getInstance();
	}

	@After
	public void restaurar() throws Exception {
		nuevo();
	}

	@Test
	public void urlsDeCadaServicio() throws Exception {
		final Enviroment env = nuevo();
		assertEquals("https://inter-dev.example/es12/l/es02genp24h1", env.getURL(Enviroment.LOGIN_PIN24H));
		assertEquals("https://inter-dev.example/es13/h/p24obp01.html?idi=es&", env.getURL(Enviroment.NEW_PIN24H));
		assertEquals("https://intra-dev.example/ES98/L/GEN2GENPRO20", env.getURL(Enviroment.LOGIN_INTRANET));
		assertEquals("https://inter-dev.example/ws/sociedades/presentacion200", env.getURL(Enviroment.PRESE_TELEMATI, Enviroment.AUTH_PIN, 200));
		assertEquals("https://intra-dev.example/ws/sociedades/presentacion200", env.getURL(Enviroment.PRESE_TELEMATI, Enviroment.AUTH_CER_INTRA, 200));
		assertEquals("https://intra-dev.example/ws/sociedades/datosfiscales", env.getURL(Enviroment.DATOS_FISCALES, Enviroment.AUTH_CER_INTRA, 200));
		assertEquals("https://inter-dev.example/ws/sociedades/rectificacionccc", env.getURLRectCCC(Enviroment.AUTH_CER));
		assertEquals("https://inter-dev.example/ws/sociedades/infocertificado", env.getURLCertInfo());
		assertEquals("https://inter-dev.example/static_files/common/internet/dep/aplicaciones/ov/dismodpt.html?IDI=es&EJE=2014&HID=PAGO200&EXT=",
				env.getURLPago());
		// The single-argument form rejects CERT_INFO with a plain exception, while the
		// three-argument form below throws SociedadesException with its own message.
		try {
			env.getURL(Enviroment.CERT_INFO);
			fail();
		}
		catch (final Exception e) {
			assertEquals("Clave solicitada no valida", e.getMessage());
		}
		try {
			env.getURL(Enviroment.CERT_INFO, Enviroment.AUTH_CER, 200);
			fail();
		}
		catch (final SociedadesException e) {
			assertEquals("No hay servicio para la petición indicada (12)", e.getMessage());
		}
	}

	@Test
	public void errorSiLaListaNoTieneLaClave() throws Exception {
		final File dir = carpeta.newFolder("reducida");
		new File(dir, "servidor").mkdir();
		new File(dir, "certs").mkdir();
		// The list holds only the host for the certificate key and one internet path. The copied
		// keystores let the restarted server run as in the other tests.
		Files.write(new File(dir, "servidor/urls.txt").toPath(), "PT_CER=inter-dev.example\n200_INTERNET=/ws/p\n".getBytes());
		for (final String f : new String[] { "certs/servidor.p12", "certs/confianza.p12" }) {
			Files.copy(new File("stubs", f).toPath(), new File(dir, f).toPath());
		}
		servidor.stop();
		servidor = new ServidorAgencia(dir);
		servidor.start();

		final Enviroment env = nuevo();
		// The host and the path from the two entries join into one URL.
		assertEquals("https://inter-dev.example/ws/p", env.getURL(Enviroment.PRESE_TELEMATI, Enviroment.AUTH_CER, 200));
		try {
			env.getURL(Enviroment.PRESE_TELEMATI, Enviroment.AUTH_PIN, 200);
			fail();
		}
		catch (final SociedadesException e) {
			assertEquals("No hay servicio para la petición indicada (1, 1)", e.getMessage());
		}
		for (final int tipo : new int[] { Enviroment.LOGIN_PIN24H, Enviroment.NEW_PIN24H }) {
			try {
				env.getURL(tipo);
				fail();
			}
			catch (final Exception e) {
				assertEquals("El servicio no figura en la lista de servicios", e.getMessage());
			}
		}
		try {
			env.getURLCertInfo();
			fail();
		}
		catch (final SociedadesException e) {
			assertEquals("El servicio no figura en la lista de servicios", e.getMessage());
		}
	}

	@Test
	public void idiomaSoloCastellanoSiNoEsUnoDeLosAdmitidos() throws Exception {
		final Enviroment env = nuevo();
		// Null, unknown codes and a padded, mixed-case code all end as "es", and the Spanish texts
		// are then used.
		for (final String idioma : new String[] { null, "x", "fr", " ES_es " }) {
			env.setIdioma(idioma);
			assertEquals("es", env.getIdioma());
		}
		assertEquals("Aviso", env.getString("ContriPanel.ErrTitle"));
	}

	@Test
	public void coloresClaroYOscuroDelColorBase() {
		final Color base = Enviroment.COLOR_BASE;
		// The expected values equal each channel times 1.1 capped at 255 (240 gives 255) and times
		// 0.7 (200 gives 140). COLOR_BASE is static, so the original is put back for other tests.
		Enviroment.setColorBase(new Color(200, 240, 0));
		assertEquals(new Color(220, 255, 0), Enviroment.COLOR_LIGHT);
		assertEquals(new Color(140, 168, 0), Enviroment.COLOR_DARK);
		Enviroment.setColorBase(base);
	}
}
