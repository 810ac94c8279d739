package es.gob.selbezo.dit.ov.sociedades;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import es.gob.selbezo.dit.ov.sociedades.pt.Declaracion;
import es.gob.selbezo.dit.ov.sociedades.util.FixedLengthTextField;
import es.gob.selbezo.dit.ov.sociedades.util.Util;
import sustituto.ServidorAgencia;

/** Base de las pruebas que usan el sustituto de los servicios de la Agencia. */
public abstract class ConServidor {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	protected ServidorAgencia servidor;

	@Before
	public void arrancar() throws Exception {
		// Each test gets a fresh stub server built from the stubs folder, and parar stops it.
		servidor = new ServidorAgencia(new File("stubs"));
		servidor.start();
	}

	@After
	public void parar() throws Exception {
		servidor.stop();
		// Disposing every window stops a later test from finding this test's dialogs by title.
		for (final Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	/** Copia una declaración de examples/ a la carpeta temporal. */
	protected File copiar(final String muestra) throws Exception {
		final File f = new File(carpeta.getRoot(), muestra);
		// REPLACE_EXISTING lets a test copy the same sample twice.
		Files.copy(new File("examples", muestra).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	/** Lee una declaración como lo hace doPresentacion. */
	protected static Declaracion declaracion(final File f) throws Exception {
		return new Declaracion(new String(Util.readFile(f), "iso-8859-15"), Enviroment.EJERCICIO_PT);
	}

	/** Lanza doPresentacion como lo hace el programa padre, en otro hilo. */
	protected FutureTask<Boolean> presentar(final File decla) {
		return Gui.enHilo(new Callable<Boolean>() {
			public Boolean call() {
				// These are the arguments a parent program would pass. B00000000 and PADRE play
				// the parent's declarant.
				return new SociedadesPT().doPresentacion(null, null, "B00000000", "PADRE", "Modelo 200", decla.getAbsolutePath(), "1");
			}
		});
	}

	/** Elige un certificado del almacén desde el diálogo de presentación. */
	protected void elegirCertificado(final Window dlg, final String cn) throws Exception {
		Gui.pulsar(dlg, "Seleccionar certificado");
		final Window almacen = Gui.ventana("Selección de certificado");
		Gui.elegir(almacen, cn);
		Gui.pulsar(almacen, "Aceptar");
		// The pause lets the presentation dialog take the chosen certificate before the next
		// click.
		Thread.sleep(1500);
	}

	/** Pulsa Presentar, marca Conforme y pulsa Firmar y Enviar. */
	protected void firmarYEnviar(final Window dlg) throws Exception {
		firmarYEnviar(dlg, "Presentar");
	}

	/** Pulsa el botón (Presentar o Siguiente), marca Conforme y pulsa Firmar y Enviar. */
	protected void firmarYEnviar(final Window dlg, final String boton) throws Exception {
		Gui.pulsar(dlg, boton);
		final Window conf = Gui.ventana("Confirmación Presentación");
		Gui.pulsar(conf, "Conforme");
		// The pause gives the confirmation dialog time to react to Conforme before Firmar y Enviar
		// is pressed.
		Thread.sleep(300);
		Gui.pulsar(conf, "Firmar y Enviar");
	}

	/** Presenta la declaración con el certificado indicado y un NRC válido, hasta Firmar y Enviar. */
	protected FutureTask<Boolean> enviarConNrc(final File decla, final String certificado) throws Exception {
		final FutureTask<Boolean> resultado = presentar(decla);
		final Window dlg = Gui.ventana("Presentación telemática del modelo 200");
		elegirCertificado(dlg, certificado);
		Gui.escribir(Gui.todos(dlg, FixedLengthTextField.class).get(0), "2001234567890123456789");
		firmarYEnviar(dlg);
		return resultado;
	}

	/** CSV del justificante guardado como NIF_CSV.pdf junto a la declaración. */
	protected static String csv(final File decla) {
		// This takes the first .pdf in the folder, so the folder must hold a single receipt.
		// NIF_CSV.pdf gives CSV.
		return decla.getParentFile().list((d, n) -> n.endsWith(".pdf"))[0].replaceAll(".*_|\\.pdf", "");
	}

	/** Espera el diálogo del título, cerrando el aviso de que no hay visor de PDF. */
	protected Window esperar(final String titulo) throws Exception {
		// The wait lasts up to 300 rounds of 100 ms plus pauses, roughly 30 s or more, before
		// failing.
		for (int i = 0; i < 300; i++) {
			for (final Window w : Window.getWindows()) {
				// Message boxes are dismissed as they appear so they do not block or hide the
				// awaited dialog.
				if (w.isShowing() && !Gui.todos(w, JOptionPane.class).isEmpty()) {
					Gui.pulsar(w, "");
					Thread.sleep(300);
				}
				else if (w.isShowing() && w instanceof Dialog && titulo.equals(((Dialog) w).getTitle())) {
					Thread.sleep(300);
					return w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No aparece " + titulo);
	}
}
