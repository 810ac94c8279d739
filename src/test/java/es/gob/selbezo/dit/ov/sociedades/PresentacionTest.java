/*
 * Presents a declaration with a certificate from a folder whose name has a space. It checks that
 * exactly one PDF receipt is saved beside the declaration and that the CSV shown is the one the
 * server registered. It also checks that the viewer was launched with the PDF path.
 */
package es.gob.selbezo.dit.ov.sociedades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
public class PresentacionTest extends ConServidor {

	@Test
	public void presentaConCertificadoYGuardaElJustificante() throws Exception {
		// En una carpeta con espacios: el visor recibe la ruta del PDF como un solo argumento
		final File decla = new File(carpeta.newFolder("con espacio"), "adeudo.200");
		Files.copy(copiar("adeudo.200").toPath(), decla.toPath());
		final File abierto = new File(System.getenv("XDG_OPEN_ARGS"));
		// The file named by XDG_OPEN_ARGS is deleted first, so the later check reads only what
		// this run wrote.
		abierto.delete();
		final FutureTask<Boolean> resultado = enviarConNrc(decla, "EMPRESA EJEMPLO SL - CIF B12345674");

		final Window ok = esperar("Presentación realizada");
		final File[] pdfs = decla.getParentFile().listFiles((d, n) -> n.endsWith(".pdf"));
		assertEquals(1, pdfs.length);
		final String csv = csv(decla);
		assertNotNull("CSV registrado por el sustituto", servidor.getJustificante(csv));
		assertTrue(Gui.textos(ok).contains(csv));
		// ISO-8859-1 maps each byte to one char, so the %PDF header is compared without decoding
		// errors.
		assertTrue(new String(Files.readAllBytes(pdfs[0].toPath()), "ISO-8859-1").startsWith("%PDF"));
		assertEquals(pdfs[0].getAbsolutePath() + "\n", new String(Files.readAllBytes(abierto.toPath()), "UTF-8"));

		Gui.pulsar(ok, "Finalizar");
		assertTrue(resultado.get(30, TimeUnit.SECONDS));
	}
}
