/*
 * Checks the 1024-character auxiliary record that IngresoPanel builds for each payment option of
 * an example declaration, and the warnings checkData gives for partial payments. Before each test,
 * a fresh frame holding the panel is shown on the event thread, and it is disposed after the test.
 * Options are chosen by clicking their buttons; amounts and NRCs are typed into the numeric and
 * fixed-length fields in screen order.
 */
package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.Gui;
import es.gob.selbezo.dit.ov.sociedades.pt.Declaracion;
import es.gob.selbezo.dit.ov.sociedades.util.FixedLengthTextField;
import es.gob.selbezo.dit.ov.sociedades.util.NumericTextField;
import es.gob.selbezo.dit.ov.sociedades.util.Util;

public class IngresoPanelTest {

	private static final String NRC1 = "2001111111111111111111";
	private static final String NRC2 = "2002222222222222222222";
	private static final String CEROS = "00000000000000000";

	private IngresoPanel panel;
	private JFrame marco;

	@Before
	public void mostrar() throws Exception {
		final Declaracion decla = new Declaracion(new String(Util.readFile(new File("examples/adeudo.200")), "iso-8859-15"),
				Enviroment.EJERCICIO_PT);
		marco = Gui.enEdt(new Callable<JFrame>() {
			public JFrame call() {
				panel = new IngresoPanel();
				final JFrame f = new JFrame("Ingreso");
				f.getContentPane().add(panel);
				panel.setDeclaracion(decla);
				f.pack();
				f.setVisible(true);
				return f;
			}
		});
	}

	@After
	public void cerrar() {
		marco.dispose();
	}

	/** Registro T200AUX sin sus etiquetas. */
	private String registro() {
		final String aux = panel.getTAux();
		assertTrue(aux.startsWith("<T200AUX> ") && aux.endsWith("</T200AUX>"));
		// Both tags are 10 characters long, the opening one counting its trailing space, so the
		// inner record runs from 10 to length minus 10.
		final String r = aux.substring(10, aux.length() - 10);
		assertEquals(1024, r.length());
		return r;
	}

	private void elegir(final String opcion) throws Exception {
		Gui.pulsar(marco, opcion);
		// The click is only queued, so the pause lets the panel rebuild its fields before they are
		// looked up.
		Thread.sleep(400);
	}

	private List<NumericTextField> importes() {
		return Gui.todos(marco, NumericTextField.class);
	}

	private List<FixedLengthTextField> nrcs() {
		return Gui.todos(marco, FixedLengthTextField.class);
	}

	@Test
	public void registroAuxiliarDeCadaFormaDeIngreso() throws Exception {
		// Adeudo del importe total (opción marcada por la declaración)
		Gui.escribir(nrcs().get(0), NRC1);
		String r = registro();
		// The first 75 characters are the NIF (9), the name padded to 40, 20140 (5), the 17-digit
		// amount 123456 (1234,56 euros) and I200 (4); character 71 is the I.
		assertEquals("B12345674" + Util.fillTextData("EMPRESA EJEMPLO SL", 40) + "20140" + "00000000000123456" + "I200", r.substring(0, 75));
		// Next come the paid amount and its 22-character NRC, 39 characters from 75 to 114; the
		// remaining debt, at 348 to 365, is zero.
		assertEquals("00000000000123456" + NRC1, r.substring(75, 114));
		assertEquals(CEROS, r.substring(348, 365));

		// Reconocimiento con aplazamiento: nada ingresado, el resto es toda la deuda
		elegir("Reconocimiento de deuda con solicitud de aplazamiento");
		r = registro();
		assertEquals('A', r.charAt(71));
		assertEquals(CEROS + Util.fillTextData("", 22), r.substring(75, 114));
		assertEquals("00000000000123456", r.substring(348, 365));

		// Ingreso parcial y compensación del resto
		elegir("Ingreso parcial y solicitud de compensación");
		Gui.escribir(importes().get(0), "1000,00");
		// Fires the field's focus-lost listeners, as a user leaving the field would, before the
		// NRC is typed.
		Gui.perderFoco(importes().get(0));
		Gui.escribir(nrcs().get(0), NRC1);
		r = registro();
		assertEquals('Z', r.charAt(71));
		assertEquals("00000000000100000" + NRC1, r.substring(75, 114));
		// 1234,56 owed minus the 1000,00 paid leaves 234,56, stored as 00000000000023456.
		assertEquals("00000000000023456", r.substring(348, 365));

		// Varios ingresos parciales: las filas con datos se agrupan al principio
		elegir("Varios ingresos parciales");
		assertEquals(7, importes().size());
		Gui.escribir(importes().get(1), "1000,00");
		Gui.escribir(nrcs().get(1), NRC1);
		Gui.escribir(importes().get(4), "234,56");
		Gui.escribir(nrcs().get(4), NRC2);
		r = registro();
		assertEquals('Y', r.charAt(71));
		// Rows 1 and 4 were filled, yet they take the first two slots, 75 to 114 and 114 to 153,
		// and the third slot from 153 stays empty.
		assertEquals("00000000000100000" + NRC1 + "00000000000023456" + NRC2, r.substring(75, 153));
		assertEquals(CEROS, r.substring(153, 170));
	}

	private String avisoDeCheckData() throws Exception {
		return Gui.aviso(new Callable<Object>() {
			public Object call() {
				assertTrue(!panel.checkData());
				return null;
			}
		});
	}

	@Test
	public void ingresosParcialesDebenSumarLaDeudaYLlevarNrc() throws Exception {
		elegir("Varios ingresos parciales");
		Gui.escribir(importes().get(0), "1000,00");
		// Only 1000,00 of the 1234,56 owed is entered, so the sum check fails before any NRC is
		// examined.
		assertTrue(avisoDeCheckData().contains("La suma de los ingresos parciales no coincide con el importe a ingresar"));
		Gui.escribir(importes().get(1), "234,56");
		assertTrue(avisoDeCheckData().contains("Indique el NRC del ingreso 1"));
		Gui.escribir(nrcs().get(0), NRC1);
		Gui.escribir(nrcs().get(1), "2001");
		// 2001 has the right prefix but only 4 of the 22 characters.
		assertTrue(avisoDeCheckData().contains("El NRC del ingreso 2 debe tener 22 caracteres"));
		Gui.escribir(nrcs().get(1), NRC2);
		assertTrue(panel.checkData());
	}
}
