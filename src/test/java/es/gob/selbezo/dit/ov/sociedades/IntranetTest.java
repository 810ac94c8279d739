/*
 * Checks that authentication in intranet mode asks for a reason once, in the Motivo dialog, and
 * that a later presentation goes to the intranet host. It also checks that the presentation
 * carries the NIF from the chosen certificate text. Authentication runs on a worker thread because
 * it opens a modal dialog that the test thread must fill in and accept.
 */
package es.gob.selbezo.dit.ov.sociedades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import es.gob.selbezo.dit.ov.sociedades.http.IntranetAuthenticator;

public class IntranetTest extends ConServidor {

	/**
	 * Resets the shared Enviroment flags after each test so that later tests run in Internet mode
	 * with no stored reason.
	 */
	@After
	public void volverAInternet() {
		Enviroment.getInstance().setIntranet(false);
		Enviroment.getInstance().setMotivo(null);
	}

	private static FutureTask<Boolean> autenticar() {
		return Gui.enHilo(new Callable<Boolean>() {
			public Boolean call() {
				return new IntranetAuthenticator().authenticate("persona", null);
			}
		});
	}

	@Test
	public void presentaDesdeLaIntranetConMotivo() throws Exception {
		Enviroment.getInstance().setIntranet(true);
		final FutureTask<Boolean> auth = autenticar();
		final Window motivo = Gui.ventana("Motivo");
		Gui.escribir(Gui.todos(motivo, JTextField.class).get(0), "Cita previa 1234");
		Gui.pulsar(motivo, "Aceptar");
		assertTrue(auth.get(30, TimeUnit.SECONDS));
		// El motivo se pide una sola vez
		assertTrue(autenticar().get(30, TimeUnit.SECONDS));

		final File decla = copiar("adeudo.200");
		final FutureTask<Boolean> resultado = enviarConNrc(decla, "NIF 12345678Z");
		Gui.pulsar(esperar("Presentación realizada"), "Finalizar");
		assertTrue(resultado.get(30, TimeUnit.SECONDS));

		final String csv = csv(decla);
		// The host and the NIP field are read back from the server's record, found by the CSV of
		// the declaration.
		assertEquals("intra-dev.example", servidor.getHost(csv));
		assertEquals("12345678Z", servidor.getJustificante(csv).get("NIP"));
	}
}
