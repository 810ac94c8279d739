/*
 * Files stored returns through DeclaracionSender with PIN24H credentials against the server that
 * ConServidor provides. The tests check that the receipt reaches the server, that a wrong PIN
 * stops the filing, and that the service's rejection text becomes the exception message.
 */
package es.gob.selbezo.dit.ov.sociedades.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import es.gob.selbezo.dit.ov.sociedades.ConServidor;
import es.gob.selbezo.dit.ov.sociedades.PIN24HId;
import es.gob.selbezo.dit.ov.sociedades.SociedadesException;

public class PresentacionPin24hTest extends ConServidor {

	@Test
	public void presentaConLaCookieDelAccesoPin24h() throws Exception {
		final DeclaracionSender sender = new DeclaracionSender();
		// The NIF and key are passed in lower case; the response reports the NIF upper-cased in
		// NIP.
		sender.sendRentaByPIN24H(null, declaracion(copiar("adeudo.200")), new PIN24HId("b12345674", "abcd", "123"));
		assertNotNull(servidor.getJustificante(sender.getCsv()));
		assertEquals(sender.getCsv(), sender.getResponse().getCSV());
		assertEquals("B12345674", sender.getResponse().getVariable("NIP"));
	}

	@Test
	public void pinErroneoNoPresenta() throws Exception {
		try {
			new DeclaracionSender().sendRentaByPIN24H(null, declaracion(copiar("adeudo.200")), new PIN24HId("B12345674", "ABCD", "999"));
			fail();
		}
		catch (final SociedadesException e) {
			// A failed PIN24H access is reported with a "PIN24H: " prefix and the code in
			// parentheses.
			assertEquals("PIN24H: NIF, clave o PIN incorrectos (12)", e.getMessage());
		}
	}

	@Test
	public void rechazoDelServicioConSuMotivo() throws Exception {
		try {
			new DeclaracionSender().sendRentaByPIN24H(null, declaracion(copiar("nif_erroneo.200")), new PIN24HId("B12345674", "ABCD", "123"));
			fail();
		}
		catch (final SociedadesException e) {
			// A rejection by the service is reported as its own text, with no prefix.
			assertEquals("El NIF del declarante (B12345675) no es válido", e.getMessage());
		}
	}
}
