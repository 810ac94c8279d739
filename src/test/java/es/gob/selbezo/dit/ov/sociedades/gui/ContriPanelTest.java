/*
 * Walks a ContriPanel, shown in its own dialog, through each identification method. For each
 * method it checks which fields appear and which warning checkData gives while data is missing,
 * until the check passes. checkData runs on a worker thread whenever it shows a modal warning, so
 * the test thread can read and accept that warning. The selection listener records every chosen
 * certificate as alias|nif|name.
 */
package es.gob.selbezo.dit.ov.sociedades.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.Test;

import es.gob.selbezo.dit.ov.sociedades.ConServidor;
import es.gob.selbezo.dit.ov.sociedades.Gui;
import es.gob.selbezo.dit.ov.sociedades.util.FixedLengthTextField;
import es.gob.selbezo.dit.ov.sociedades.util.PinTextField;

public class ContriPanelTest extends ConServidor {

	private ContriPanel panel;

	/**
	 * The one-element array carries the result out of the anonymous Callable; the warning text is
	 * returned, and checkData must have reported failure.
	 */
	private String avisoDeCheckData() throws Exception {
		final boolean[] ok = new boolean[1];
		final String texto = Gui.aviso(new Callable<Object>() {
			public Object call() {
				ok[0] = panel.checkData();
				return null;
			}
		});
		assertFalse(ok[0]);
		return texto;
	}

	@Test
	public void cadaMetodoMuestraSusCamposYExigeSusDatos() throws Exception {
		final List<String> seleccionados = new ArrayList<String>();
		// The dialog is built and shown on the event thread; a JDialog made with this constructor
		// is not modal, so invokeAndWait returns once it is visible.
		final JDialog dlg = Gui.enEdt(new Callable<JDialog>() {
			public JDialog call() {
				final JDialog d = new JDialog((Frame) null, "Identificación del contribuyente");
				panel = new ContriPanel(d);
				panel.setNif("B12345674");
				panel.addCertificateSelectionListener(new CertificateSelectionListener() {
					public void certificateSelected(String alias, String nif, String nombre) {
						seleccionados.add(alias + "|" + nif + "|" + nombre);
					}
				});
				d.getContentPane().add(panel);
				d.pack();
				d.setVisible(true);
				return d;
			}
		});
		assertTrue(avisoDeCheckData().contains("No se ha elegido la forma de identificación para el NIF B12345674"));

		Gui.pulsar(dlg, "PIN24H");
		// Gui.pulsar only queues the click, so the test waits for the panel to swap in the PIN
		// fields.
		Thread.sleep(500);
		final List<PinTextField> pin = Gui.todos(dlg, PinTextField.class);
		assertEquals(2, pin.size());
		assertTrue(avisoDeCheckData().contains("No se ha indicado la clave PIN24H para el NIF B12345674"));
		Gui.escribir(pin.get(0), "ABCD");
		assertTrue(avisoDeCheckData().contains("No se ha indicado el PIN para el NIF B12345674"));
		Gui.escribir(pin.get(1), "123");
		// With both fields filled, checkData returns true without a warning, so it can run
		// directly on the test thread.
		assertTrue(panel.checkData());
		assertEquals("123", panel.getPIN24HId().getPin());

		// El botón de PIN24H abre la página de obtención del PIN en el navegador; esta máquina
		// no tiene navegador y el módulo lo avisa
		Gui.pulsar(dlg, "No tengo PIN24H");
		assertTrue(Gui.textos(Gui.ventana("Aviso")).contains("No se pudo abrir el navegador"));
		Gui.pulsar(Gui.ventana("Aviso"), "Aceptar");

		Gui.pulsar(dlg, "Número de referencia");
		Thread.sleep(500);
		// The reference-number method replaces the PIN fields with a single fixed-length field.
		assertTrue(Gui.todos(dlg, JPasswordField.class).isEmpty());
		assertEquals(1, Gui.todos(dlg, FixedLengthTextField.class).size());
		assertTrue(avisoDeCheckData().contains("No se ha indicado el número de referencia para el NIF B12345674"));

		Gui.pulsar(dlg, "Certificado electrónico");
		Thread.sleep(500);
		assertTrue(avisoDeCheckData().contains("No se ha seleccionado certificado para el NIF B12345674"));
		Gui.pulsar(dlg, "Seleccionar certificado");
		final Window almacen = Gui.ventana("Selección de certificado");
		Gui.elegir(almacen, "CIF B12345674");
		Gui.pulsar(almacen, "Aceptar");
		// The wait lets the store dialog close and the listener fire before the recorded
		// selections are compared.
		Thread.sleep(1000);
		assertEquals("[empresa|B12345674|ENTIDAD EMPRESA EJEMPLO SL - CIF B12345674]", seleccionados.toString());
		assertTrue(panel.checkData());
	}
}
