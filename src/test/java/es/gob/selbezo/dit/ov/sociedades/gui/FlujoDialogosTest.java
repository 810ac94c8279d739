/*
 * Drives the modelo 200 presentation dialog end to end against the server object. It covers
 * serious service errors, minor errors that are corrected or accepted, a repeated presentation,
 * debt acknowledgement and the checks that reject a presentation before sending. Each test starts
 * the presentation on a worker, finds the dialogs by title, clicks through them and finally reads
 * the Boolean result, which is false when the user cancels. The helpers read the NRC field, the
 * Presentar button, the error table and the HTML panes.
 */
package es.gob.selbezo.dit.ov.sociedades.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextPane;

import org.junit.Test;

import es.gob.selbezo.dit.ov.sociedades.ConServidor;
import es.gob.selbezo.dit.ov.sociedades.Gui;
import es.gob.selbezo.dit.ov.sociedades.util.FixedLengthTextField;

public class FlujoDialogosTest extends ConServidor {

	private static final String TITULO = "Presentación telemática del modelo 200";
	private static final String NRC = "2001234567890123456789";

	private static void nrc(final Window dlg, final String nrc) throws Exception {
		Gui.escribir(Gui.todos(dlg, FixedLengthTextField.class).get(0), nrc);
	}

	/**
	 * Matches the exact text Presentar, unlike Gui.pulsar, which matches by prefix and would also
	 * take Presentar con errores leves; if no such button exists, the test fails.
	 */
	private static boolean presentarHabilitado(final Window dlg) {
		for (final AbstractButton b : Gui.todos(dlg, AbstractButton.class)) {
			if ("Presentar".equals(b.getText())) {
				return b.isEnabled();
			}
		}
		throw new AssertionError();
	}

	/**
	 * Reads column 0 of the first table, one line per row, so a single error gives its text plus
	 * one newline.
	 */
	private static String errores(final Window w) {
		final JTable tabla = Gui.todos(w, JTable.class).get(0);
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tabla.getRowCount(); i++) {
			sb.append(tabla.getValueAt(i, 0)).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Returns the raw HTML of the panes, because Gui.textos reads document text and would lose
	 * link targets such as the correction URL.
	 */
	private static String html(final Window w) {
		final StringBuilder sb = new StringBuilder();
		for (final JTextPane t : Gui.todos(w, JTextPane.class)) {
			sb.append(t.getText());
		}
		return sb.toString();
	}

	@Test
	public void erroresGravesDelServicioYCancelar() throws Exception {
		final FutureTask<Boolean> resultado = enviarConNrc(copiar("nif_erroneo.200"), "CIF B12345674");
		final Window dlg = Gui.ventana(TITULO);
		final Window err = esperar("Errores en la presentación");
		assertEquals("El NIF del declarante (B12345675) no es válido\n", errores(err));
		Gui.pulsar(err, "Aceptar");
		// After the errors are accepted, the main dialog stays open with Presentar enabled again,
		// and cancelling it ends the presentation with false.
		Thread.sleep(500);
		assertTrue(presentarHabilitado(dlg));
		Gui.pulsar(dlg, "Cancelar");
		assertFalse(resultado.get(30, TimeUnit.SECONDS));
	}

	@Test
	public void erroresLevesCorregirOPresentarConAvisoDeCuenta() throws Exception {
		final FutureTask<Boolean> resultado = presentar(copiar("devolucion.200"));
		final Window dlg = Gui.ventana(TITULO);
		elegirCertificado(dlg, "CIF B12345674");
		firmarYEnviar(dlg);
		Window leves = esperar("Errores leves en la declaración");
		assertTrue(Gui.textos(leves).contains("B87654323 OTRA EMPRESA EJEMPLO SA"));
		assertEquals("La cuenta ES9121000418450200051333 no supera el control del IBAN (ISO 13616)\n", errores(leves));
		// Corregir returns to the main dialog without sending; the second Firmar y Enviar brings
		// the same minor-errors dialog back.
		Gui.pulsar(leves, "Corregir");
		Thread.sleep(500);
		assertTrue(presentarHabilitado(dlg));

		firmarYEnviar(dlg);
		leves = esperar("Errores leves en la declaración");
		Gui.pulsar(leves, "Presentar con errores leves");
		final Window conf = Gui.ventana("Confirmación Presentación");
		Gui.pulsar(conf, "Conforme");
		// The pause lets the Conforme click, which Gui.pulsar only queues, take effect before
		// signing.
		Thread.sleep(300);
		Gui.pulsar(conf, "Firmar y Enviar");
		final Window ok = esperar("Presentación realizada");
		assertTrue(Gui.textos(ok).contains("La cuenta (IBAN) indicada en la declaración no es válida."));
		assertTrue(html(ok).contains("https://inter-dev.example/ws/sociedades/rectificacionccc?HID=IE5RECMC"));
		Gui.pulsar(ok, "Finalizar");
		assertTrue(resultado.get(30, TimeUnit.SECONDS));
	}

	@Test
	public void laSegundaVezMuestraLaPresentacionAnteriorSinPdf() throws Exception {
		final File decla = copiar("adeudo.200");
		FutureTask<Boolean> resultado = enviarConNrc(decla, "CIF B12345674");
		Gui.pulsar(esperar("Presentación realizada"), "Finalizar");
		assertTrue(resultado.get(30, TimeUnit.SECONDS));
		final String csv = csv(decla);

		resultado = enviarConNrc(decla, "CIF B12345674");
		final Window ok = esperar("Presentación realizada");
		final String textos = Gui.textos(ok);
		assertTrue(textos.contains("Esta declaración ya se había presentado"));
		assertTrue(textos.contains(csv));
		// Still one PDF: the repeated presentation shows the earlier CSV and writes no new
		// receipt.
		assertEquals(1, decla.getParentFile().list((d, n) -> n.endsWith(".pdf")).length);
		Gui.pulsar(ok, "Finalizar");
		assertTrue(resultado.get(30, TimeUnit.SECONDS));
	}

	@Test
	public void reconocerLaDeudaEnviaElRegistroAuxiliarYAvisa() throws Exception {
		final File decla = copiar("adeudo.200");
		final FutureTask<Boolean> resultado = presentar(decla);
		final Window dlg = Gui.ventana(TITULO);
		elegirCertificado(dlg, "CIF B12345674");
		Gui.pulsar(dlg, "Reconocimiento de deuda con solicitud de aplazamiento");
		firmarYEnviar(dlg);
		final Window ok = esperar("Presentación realizada");
		assertTrue(Gui.textos(ok).contains("Ha solicitado el aplazamiento o fraccionamiento de 1234,56 euros"));
		// Position 71 of the MIN record is the slot that IngresoPanelTest checks: A for
		// acknowledgement with deferral.
		assertEquals('A', servidor.getJustificante(csv(decla)).get("MIN").charAt(71));
		Gui.pulsar(ok, "Finalizar");
		assertTrue(resultado.get(30, TimeUnit.SECONDS));
	}

	/** Elige el certificado y devuelve el texto del aviso que sigue. */
	private static String avisoAlElegir(final Window dlg, final String certificado) throws Exception {
		Gui.pulsar(dlg, "Seleccionar certificado");
		final Window almacen = Gui.ventana("Selección de certificado");
		Gui.elegir(almacen, certificado);
		return Gui.avisoTras(almacen, "Aceptar");
	}

	@Test
	public void rechazosAntesDeEnviar() throws Exception {
		final FutureTask<Boolean> resultado = presentar(copiar("adeudo.200"));
		final Window dlg = Gui.ventana(TITULO);
		assertTrue(Gui.avisoTras(dlg, "Presentar").contains("No se ha seleccionado certificado para el NIF B12345674"));

		final String almacen = System.getProperty("almacen.fichero");
		// Pointing the store to a missing file yields no certificates; the old value is restored
		// in finally, so later steps and tests use the real store.
		System.setProperty("almacen.fichero", "no-existe.p12");
		try {
			assertTrue(Gui.avisoTras(dlg, "Seleccionar certificado").contains("No se encontraron certificados en el almacén"));
		}
		finally {
			System.setProperty("almacen.fichero", almacen);
		}

		assertTrue(avisoAlElegir(dlg, "(FIRMA)").contains("No puede utilizarse el certificado de firma del DNIe"));
		assertTrue(Gui.textos(dlg).contains("Certificado no seleccionado"));

		// Tras un certificado válido, el que no da su información la pide de nuevo cada vez
		elegirCertificado(dlg, "CIF B12345674");
		// Two rounds show that a certificate without its NIF information is rejected every time,
		// not only the first.
		for (int i = 0; i < 2; i++) {
			assertTrue(avisoAlElegir(dlg, "SIN NIF").contains("No se pudo obtener la información del certificado seleccionado"));
			assertTrue(Gui.textos(dlg).contains("Certificado no seleccionado"));
		}

		elegirCertificado(dlg, "CIF B12345674");
		assertTrue(Gui.avisoTras(dlg, "Presentar").contains("Indique el NRC del ingreso"));
		nrc(dlg, "1001234567890123456789");
		// This NRC has 22 characters but starts with 100 instead of the model number 200, so only
		// the prefix rule rejects it.
		assertTrue(Gui.avisoTras(dlg, "Presentar").contains("El NRC debe tener 22 caracteres y empezar por el número de modelo"));
		nrc(dlg, NRC);
		Gui.pulsar(dlg, "Presentar");
		final Window conf = Gui.ventana("Confirmación Presentación");
		assertTrue(Gui.avisoTras(conf, "Firmar y Enviar").contains("Para continuar debe marcar la casilla Conforme"));
		// Cancelling the confirmation and then the main dialog makes the presentation end with
		// false.
		Gui.pulsar(conf, "Cancelar");
		Thread.sleep(500);
		Gui.pulsar(dlg, "Cancelar");
		assertFalse(resultado.get(30, TimeUnit.SECONDS));
	}
}
