/*
 * Shows the presentation result dialog for hand-made receipt pages and checks the texts it
 * displays, including a deferred amount of a few cents. Each page is wrapped in an HTTP 200
 * response and the dialog is built on the event thread, then shown on a worker. The texts are read
 * once its window appears, and the window is then disposed.
 */
package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.Gui;
import es.gob.selbezo.dit.ov.sociedades.http.HttpResponse;
import es.gob.selbezo.dit.ov.sociedades.http.PTHttpResponse;

public class JustificanteTest {

	/** Un Enviroment nuevo: sin el sustituto no puede cargar la lista de servicios. */
	@Before
	@After
	public void nuevoEnviroment() throws Exception {
		// The static instance field of Enviroment is cleared before and after each test, so the
		// singleton is rebuilt rather than reused.
		final Field f = Enviroment.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static String textos(final String pagina) throws Exception {
		final PTHttpResponse r = new PTHttpResponse(new HttpResponse(200, "text/html; charset=ISO-8859-15", pagina.getBytes("ISO-8859-15")));
		final PTOkDialog ok = Gui.enEdt(() -> {
			final PTOkDialog d = new PTOkDialog(null, 0);
			d.setResponse(r, null);
			return d;
		});
		Gui.enHilo(() -> {
			ok.showDialog(false);
			return null;
		});
		final Window w = Gui.ventana("Presentación realizada");
		final String textos = Gui.textos(w);
		w.dispose();
		return textos;
	}

	@Test
	public void sinListaDeServiciosYConAplazamientoDeCentimos() throws Exception {
		// MIN is 365 zeros with A at 71 and 5 at 364, so the amount in its last 17 characters
		// reads 0,05 euros.
		final char[] min = new char[365];
		Arrays.fill(min, '0');
		min[71] = 'A';
		min[364] = '5';
		final String justificante = "<CEL>ABCD1234EFGH5678</CEL><NDC>B12345674</NDC><MOD>200</MOD><FEI>01/01/2014</FEI>"
				+ "<FEF>31/12/2014</FEF><FEC>12/12/2026</FEC><HOR>10:00</HOR><CLQ>L1</CLQ><MIN>" + new String(min) + "</MIN>";

		String textos = textos("<html>" + justificante + "</html>");
		assertTrue(textos.contains("Código seguro de verificación: ABCD1234EFGH5678"));
		assertTrue(textos.contains("Ha solicitado el aplazamiento o fraccionamiento de 0,05 euros"));

		// With YAP set to S, the same amount is shown under a different wording.
		textos = textos("<html><YAP>S</YAP>" + justificante + "</html>");
		assertTrue(textos.contains("ABCD1234EFGH5678"));
		assertTrue(textos.contains("Importe reconocido o aplazado 0,05"));
	}
}
