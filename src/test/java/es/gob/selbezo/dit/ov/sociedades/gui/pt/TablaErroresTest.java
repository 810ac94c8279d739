/*
 * Checks that the error table sizes a wrapped row by its text without counting HTML tags, and that
 * it does not keep repainting once shown.
 */
package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.RepaintManager;

import org.junit.Test;

import es.gob.selbezo.dit.ov.sociedades.Gui;

public class TablaErroresTest {

	@Test
	public void altoDeFilaSinContarMarcasYSinRepintarSinFin() throws Exception {
		final String texto = "La cuenta ES9121000418450200051333 no supera el control del IBAN (ISO 13616) y la devolución"
				+ " no podrá hacerse por transferencia hasta que se corrija en la declaración";
		final PTErrorDialog err = Gui.enEdt(() -> {
			final PTErrorDialog d = new PTErrorDialog((Dialog) null);
			d.setErrores(new String[] { "<b>Aviso:</b> " + texto + " <i>(leve)</i>", "Aviso: " + texto + " (leve)" });
			return d;
		});
		Gui.enHilo(() -> {
			err.showDialog();
			return null;
		});
		final Window w = Gui.ventana("Errores en la presentación");
		final JTable tabla = Gui.todos(w, JTable.class).get(0);
		Thread.sleep(500);
		// Both rows hold the same long text, one of them with tags, so both must be taller than
		// the default and equal to each other.
		assertTrue(tabla.getRowHeight(1) > tabla.getRowHeight());
		assertEquals(tabla.getRowHeight(1), tabla.getRowHeight(0));

		final int[] repintados = { 0 };
		// Counts the dirty regions queued for the table during one second; the default manager is
		// restored and the window disposed before the count is checked.
		RepaintManager.setCurrentManager(new RepaintManager() {
			@Override
			public void addDirtyRegion(final JComponent c, final int x, final int y, final int ancho, final int alto) {
				if (c == tabla) {
					repintados[0]++;
				}
				super.addDirtyRegion(c, x, y, ancho, alto);
			}
		});
		Thread.sleep(1000);
		RepaintManager.setCurrentManager(null);
		w.dispose();
		assertEquals(0, repintados[0]);
	}
}
