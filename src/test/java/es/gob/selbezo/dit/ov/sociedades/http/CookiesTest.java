/*
 * Checks that cookies set through one HttpHandler are seen by later, separately built handlers, so
 * the cookie state outlives each instance. It also checks that each cookie is reported only for
 * its own host: the PIN24H cookie for inter-dev and the intranet cookie for intra-dev.
 */
package es.gob.selbezo.dit.ov.sociedades.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import es.gob.selbezo.dit.ov.sociedades.ConServidor;

public class CookiesTest extends ConServidor {

	@Test
	public void cookiePin24hPorDominioEIntranetPorHost() throws Exception {
		assertTrue(new PIN24HAuthenticator().authenticate("B12345674", "ABCD", "123"));
		// The (?s) flag is needed because toString spans several lines; the line must carry both
		// pin24H and pin24V values.
		assertTrue(new HttpHandler("https://inter-dev.example/otra").toString().matches("(?s).*Cookie PIN24H: pin24H=\\w+; pin24V=\\w+\n.*"));
		assertFalse(new HttpHandler("https://intra-dev.example/otra").toString().contains("Cookie PIN24H"));

		new HttpHandler("https://intra-dev.example/a").setCookieIntranet("MOTIVO=m; idSesionDomino=s");
		assertTrue(new HttpHandler("https://intra-dev.example/b").toString().contains("Cookie Intranet: MOTIVO=m; idSesionDomino=s"));
		assertFalse(new HttpHandler("https://inter-dev.example/b").toString().contains("Cookie Intranet"));
		// Passing null clears the shared intranet cookie for every later handler, not just this
		// instance.
		new HttpHandler("https://intra-dev.example/a").setCookieIntranet(null);
		assertFalse(new HttpHandler("https://intra-dev.example/b").toString().contains("Cookie Intranet"));
	}
}
