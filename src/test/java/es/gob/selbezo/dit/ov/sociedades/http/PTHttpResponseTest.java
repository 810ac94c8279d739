/*
 * Checks how PTHttpResponse reads the page returned after a filing. Values come from tags such as
 * CEL, NDC or NOM. ERR tags are serious errors, LEV tags are minor ones, and YAP marks a return
 * already filed. Pages are built in memory as ISO-8859-15 bytes.
 */
package es.gob.selbezo.dit.ov.sociedades.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PTHttpResponseTest {

	private static PTHttpResponse respuesta(String pagina) throws Exception {
		// The declared charset matches the encoding, so the accented error texts come back intact.
		return new PTHttpResponse(new HttpResponse(200, "text/html; charset=ISO-8859-15", pagina.getBytes("ISO-8859-15")));
	}

	@Test
	public void justificanteConVariablesSinRecortar() throws Exception {
		// Values keep their inner and trailing spaces as sent; only a tag that is absent gives
		// null.
		PTHttpResponse r = respuesta("<html><body><CEL>ABCD1234EFGH5678</CEL><NDC>B12345674</NDC>"
				+ "<NOM>EMPRESA EJEMPLO SL  </NOM><MIN>B12345674EMPRESA   0000</MIN>"
				+ "<script>window.location.replace('https://x/pdf')</script></body></html>");
		assertTrue(r.isOK());
		assertFalse(r.isError());
		assertFalse(r.isErrorLeve());
		assertFalse(r.isYaPresentada());
		assertEquals("ABCD1234EFGH5678", r.getCSV());
		assertEquals("B12345674", r.getNDC());
		assertEquals("EMPRESA EJEMPLO SL  ", r.getVariable("NOM"));
		assertEquals("B12345674EMPRESA   0000", r.getVariable("MIN"));
		assertNull(r.getVariable("REG"));
	}

	@Test
	public void erroresGravesPrevalecenSobreLeves() throws Exception {
		// Any ERR makes the page an error and hides the LEV: getErrores lists only the ERR texts
		// in page order. getError gives the first one plus the count, "NIF del declarante erróneo
		// (2 errores)".
		PTHttpResponse r = respuesta("<html><ERR>NIF del declarante erróneo</ERR><ERR>Falta la página 010</ERR>"
				+ "<LEV>IBAN erróneo</LEV></html>");
		assertTrue(r.isError());
		assertFalse(r.isErrorLeve());
		assertFalse(r.isOK());
		assertArrayEquals(new String[] { "NIF del declarante erróneo", "Falta la página 010" }, r.getErrores());
		assertEquals("NIF del declarante erróneo (2 errores)", r.getError());
	}

	@Test
	public void erroresLevesSolos() throws Exception {
		// With only LEV tags the page is a minor error, and a single message has no count suffix.
		PTHttpResponse r = respuesta("<html><LEV>IBAN de devolución erróneo</LEV></html>");
		assertTrue(r.isErrorLeve());
		assertFalse(r.isError());
		assertFalse(r.isOK());
		assertArrayEquals(new String[] { "IBAN de devolución erróneo" }, r.getErrores());
		assertEquals("IBAN de devolución erróneo", r.getError());
	}

	@Test
	public void yaPresentadaDevuelveElPrimerJustificante() throws Exception {
		// An already filed return still counts as OK, and the CSV is that of the first receipt.
		PTHttpResponse r = respuesta("<html><YAP>S</YAP><CEL>PRIMERCSV</CEL></html>");
		assertTrue(r.isYaPresentada());
		assertTrue(r.isOK());
		assertEquals("PRIMERCSV", r.getCSV());
	}

	@Test
	public void paginaSinJustificanteNiErrores() throws Exception {
		// With none of the tags, the page is neither OK nor an error; getErrores is empty rather
		// than null, and getError returns "NOERRORPAGE".
		PTHttpResponse r = respuesta("<html><body>Servicio no disponible</body></html>");
		assertFalse(r.isOK());
		assertFalse(r.isError());
		assertEquals(0, r.getErrores().length);
		assertEquals("NOERRORPAGE", r.getError());
	}
}
