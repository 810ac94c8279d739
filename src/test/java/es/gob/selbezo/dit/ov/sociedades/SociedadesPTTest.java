/*
 * Checks that SociedadesPT.doPresentacion rejects bad arguments with an IllegalArgumentException,
 * and that the rejection of an invalid declaration is written to the log.
 */
package es.gob.selbezo.dit.ov.sociedades;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SociedadesPTTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/**
	 * Returns the message of the expected IllegalArgumentException; fail() throws an
	 * AssertionError, which the catch does not take, so a call that succeeds fails the test.
	 */
	private static String rechazo(final String nif, final String nombre, final String ruta) {
		try {
			new SociedadesPT().doPresentacion(null, null, nif, nombre, "desc", ruta, "1");
			fail();
			return null;
		}
		catch (final IllegalArgumentException e) {
			return e.getMessage();
		}
	}

	@Test
	public void rechazaArgumentosNulosFicheroInexistenteYDeclaracionNoValida() throws Exception {
		final String ruta = new File(carpeta.getRoot(), "mala.200").getAbsolutePath();
		assertTrue(rechazo(null, "N", ruta).startsWith("Nif no puede ser nulo"));
		assertTrue(rechazo("B12345674", null, ruta).startsWith("Apellidos o razón social"));
		assertTrue(rechazo("B12345674", "N", null).startsWith("Path a la declaración"));
		// The file does not exist yet at this point; it is written only below, so this call must
		// come before the write.
		assertTrue(rechazo("B12345674", "N", ruta).startsWith("Fichero de declaración no exite"));

		final String texto = new String(Files.readAllBytes(new File("examples/adeudo.200").toPath()), "ISO-8859-15");
		// Dropping the closing T200DID tag from a copy of the example keeps its encoding but makes
		// the declaration fail the minimum checks.
		Files.write(new File(ruta).toPath(), texto.replace("</T200DID>", "").getBytes("ISO-8859-15"));
		assertTrue(rechazo("B12345674", "EMPRESA", ruta).contains("Declaración no cumple las validaciones mínimas."));

		final String log = new String(Files.readAllBytes(new File(carpeta.getRoot(), "log/pt.log.0").toPath()), "UTF-8");
		assertTrue(log.contains("nif: B12345674"));
		assertTrue(log.contains("Error leyendo declaracion (" + ruta + ")"));
	}
}
