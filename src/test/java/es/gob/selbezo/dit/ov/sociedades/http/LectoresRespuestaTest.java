/*
 * Checks the readers built on HttpResponse, using pages made in memory with no server.
 * HttpResponse takes its charset and content type from the Content-Type header and spots CICS and
 * CWS error pages. DFHttpResponse, AuthPIN24HResponse and AuthIntranetResponse wrap a response and
 * pull their values out of its tags.
 */
package es.gob.selbezo.dit.ov.sociedades.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LectoresRespuestaTest {

	/**
	 * Encodes with the same charset the header declares, so accented text decodes unchanged.
	 */
	private static HttpResponse html(final String texto) throws Exception {
		return new HttpResponse(200, "text/html; charset=ISO-8859-1", texto.getBytes("ISO-8859-1"));
	}

	@Test
	public void juegoDeCaracteresYTipoDelContentType() throws Exception {
		// "año" has a non-ASCII letter, so decoding with the wrong charset would alter it; the
		// header charset comes back lower-cased.
		final byte[] enIso = "año".getBytes("ISO-8859-15");
		final HttpResponse iso = new HttpResponse(200, "text/plain; charset=ISO-8859-15", enIso);
		assertEquals("iso-8859-15", iso.getCharset());
		assertEquals("año", iso.getContentAsText());
		assertEquals(HttpResponse.TEXT, iso.getContentType());
		// With no Content-Type, the charset falls back to UTF-8, which decodes these UTF-8 bytes
		// back to "año".
		final HttpResponse sinTipo = new HttpResponse(200, null, "año".getBytes("UTF-8"));
		assertEquals("UTF-8", sinTipo.getCharset());
		assertEquals("año", sinTipo.getContentAsText());
		// A non-text type such as application/pdf is classed as BINARY, even with an empty body.
		assertEquals(HttpResponse.BINARY, new HttpResponse(200, "application/pdf", new byte[0]).getContentType());
	}

	@Test
	public void erroresCicsYCws() throws Exception {
		// The message is the cell text after CODIGO_ERROR_10, with the surrounding spaces and bold
		// tags removed; upper- and lower-case tags, and extra cell attributes, both match.
		final HttpResponse cics = html("<html><TR><TD>CODIGO_ERROR_10:</TD><TD><B> Servicio no disponible </B></TD></html>");
		assertTrue(cics.isCICSError());
		assertEquals("Servicio no disponible", cics.getCICSError());
		final HttpResponse intranet = html("<tr><td>CODIGO_ERROR_10:</td><td width=\"121\"><b>Fallo intranet</b></td>");
		assertTrue(intranet.isCICSError());
		assertEquals("Fallo intranet", intranet.getCICSError());
		// A CWS page is recognised by its title, and the message comes from its list item.
		final HttpResponse cws = html("<html><title>AEAT-Error en CWS</title><ul><li>Fallo CWS</li></ul></html>");
		assertTrue(cws.isCICSError());
		assertEquals("Fallo CWS", cws.getCICSError());
		final HttpResponse normal = html("<html><CEL>X</CEL></html>");
		assertFalse(normal.isCICSError());
		// With no error, the getter returns the marker "NOCICSERROR" rather than null.
		assertEquals("NOCICSERROR", normal.getCICSError());
	}

	@Test
	public void datosFiscales() throws Exception {
		// An E01 tag makes the page an error, and its trimmed text is the message.
		final DFHttpResponse error = new DFHttpResponse(html("<html><E01> NIF no identificado </E01></html>"));
		assertTrue(error.isError());
		assertFalse(error.isOK());
		assertEquals("NIF no identificado", error.getError());
		final DFHttpResponse ok = new DFHttpResponse(html("<html><FIC>QUJD</FIC></html>"));
		assertTrue(ok.isOK());
		assertEquals("QUJD", ok.getDF());
		assertEquals("NOERRORPAGE", ok.getError());
		// An FIC tag with no closing tag gives null rather than the rest of the page.
		assertNull(new DFHttpResponse(html("<html><FIC>QUJD</html>")).getDF());
	}

	@Test
	public void accesoPin24h() throws Exception {
		// Only status 0000 counts as OK; any other code, or no status at all, does not.
		assertTrue(new AuthPIN24HResponse(html("<html><status>0000</status></html>")).isOK());
		assertFalse(new AuthPIN24HResponse(html("<html><status>0012</status></html>")).isOK());
		assertFalse(new AuthPIN24HResponse(html("<html></html>")).isOK());
		final AuthPIN24HResponse error = new AuthPIN24HResponse(html("<html><error><codigo>12</codigo><descripcion>PIN caducado</descripcion></error></html>"));
		assertTrue(error.isError());
		// The message is the description followed by the code in parentheses. If one is missing,
		// only the other part remains, so a code alone gives " (12)" with a leading space.
		assertEquals("PIN caducado (12)", error.getError());
		assertEquals(" (12)", new AuthPIN24HResponse(html("<html><error><codigo>12</codigo></error>")).getError());
		assertEquals("PIN caducado", new AuthPIN24HResponse(html("<html><error><descripcion>PIN caducado</descripcion></error>")).getError());
		assertEquals("NOERRORPAGE", new AuthPIN24HResponse(html("<html><status>0000</status>")).getError());
	}

	@Test
	public void cookieDeIntranetCodificada() throws Exception {
		// The cookie is encoded: the space becomes +, = becomes %3D, and * @ - + _ . / stay as
		// they are.
		assertEquals("a+b*c@d-e+f_g.h/i%3D",
				new AuthIntranetResponse(html("<body onLoad=\"cargarCookie('a b*c@d-e+f_g.h/i=')\">")).getCookieIntranet());
		// An empty cargarCookie argument and a page without the call both give null.
		assertNull(new AuthIntranetResponse(html("<body onLoad=\"cargarCookie('')\">")).getCookieIntranet());
		assertNull(new AuthIntranetResponse(html("<body>Acceso denegado</body>")).getCookieIntranet());
	}
}
