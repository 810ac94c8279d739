/*
 * Drives two presentation dialogs linked as a chain and checks that both end in PTOkDialog and
 * that the server holds a receipt for each declarant. Gui.enHilo builds and shows the dialogs on
 * another thread while this thread clicks through them.
 */
package es.gob.selbezo.dit.ov.sociedades;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import es.gob.selbezo.dit.ov.sociedades.gui.PTDialog;
import es.gob.selbezo.dit.ov.sociedades.gui.pt.PTOkDialog;
import es.gob.selbezo.dit.ov.sociedades.util.FixedLengthTextField;

public class CadenaTest extends ConServidor {

	private static PTDialog dialogo(final File decla, final String dir) throws Exception {
		final PTDialog d = new PTDialog(1, "1");
		// Each dialog gets one-element parent data and the declaration as doPresentacion reads it;
		// both save their receipts into the same folder dir.
		d.setData(new String[] { "B00000000" }, new String[] { "PADRE" }, new String[] { decla.getName() }, declaracion(decla), dir);
		return d;
	}

	@Test
	public void dosDeclaracionesEncadenadasSePresentanJuntas() throws Exception {
		final File primera = copiar("adeudo.200");
		final File segunda = copiar("devolucion_valida.200");
		final String dir = primera.getParent();
		final FutureTask<PTDialog[]> cadena = Gui.enHilo(new Callable<PTDialog[]>() {
			public PTDialog[] call() throws Exception {
				final PTDialog d1 = dialogo(primera, dir);
				final PTDialog d2 = dialogo(segunda, dir);
				// Links the dialogs in both directions; the test then presses Siguiente on the
				// first and Presentar on the second.
				d1.setSiguienteDialogo(d2);
				d2.setAnteriorDialogo(d1);
				d1.showDialog(2);
				d2.showDialog(2);
				return new PTDialog[] { d1, d2 };
			}
		});

		final Window d1 = Gui.ventana("Presentación telemática del modelo 200");
		elegirCertificado(d1, "CIF B12345674");
		Gui.escribir(Gui.todos(d1, FixedLengthTextField.class).get(0), "2001234567890123456789");
		firmarYEnviar(d1, "Siguiente");
		// Gives the second dialog time to appear. It has the same title, so the identity check
		// below confirms the window found is not the first one still showing.
		Thread.sleep(1000);

		final Window d2 = Gui.ventana("Presentación telemática del modelo 200");
		assertTrue(d2 != d1);
		elegirCertificado(d2, "CIF B12345674");
		firmarYEnviar(d2, "Presentar");

		final PTDialog[] dialogos = cadena.get(60, TimeUnit.SECONDS);
		assertTrue(dialogos[0].getResultDialog() instanceof PTOkDialog);
		assertTrue(dialogos[1].getResultDialog() instanceof PTOkDialog);
		for (final String nif : new String[] { "B12345674", "A23456783" }) {
			final String[] pdf = new File(dir).list((d, n) -> n.startsWith(nif + "_"));
			// The PDF is named NIF_CSV.pdf. The regex drops everything up to the last underscore
			// and the extension, e.g. B12345674_X1.pdf gives X1.
			assertNotNull(servidor.getJustificante(pdf[0].replaceAll(".*_|\\.pdf", "")));
		}
	}
}
