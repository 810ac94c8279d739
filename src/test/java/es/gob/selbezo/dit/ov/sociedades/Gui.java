package es.gob.selbezo.dit.ov.sociedades;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Ayuda de las pruebas: busca ventanas y componentes por su texto y los pulsa. */
public final class Gui {

	private Gui() {
	}

	/** Espera una ventana visible cuyo título contenga el texto. */
	public static Window ventana(final String titulo) throws Exception {
		// Polls up to 300 times with 100 ms pauses, so it gives up after about 30 seconds. Only
		// Dialog windows are matched, so a frame with a matching title is never returned.
		for (int i = 0; i < 300; i++) {
			for (final Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof Dialog && ((Dialog) w).getTitle() != null
						&& ((Dialog) w).getTitle().contains(titulo)) {
					// Waits 300 ms more before returning the dialog, so its contents have time to
					// appear before callers search them.
					Thread.sleep(300);
					return w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No aparece la ventana " + titulo);
	}

	/** Componentes visibles de un tipo dentro del contenedor. */
	public static <T extends Component> List<T> todos(final Container c, final Class<T> tipo) {
		final List<T> lista = new ArrayList<T>();
		// The search is depth-first, with each parent before its children. Indexes such as get(0)
		// used by callers follow this order.
		for (final Component hijo : c.getComponents()) {
			if (hijo.isShowing() && tipo.isInstance(hijo)) {
				lista.add(tipo.cast(hijo));
			}
			// Hidden containers are still walked, but their children then fail isShowing and are
			// left out.
			if (hijo instanceof Container) {
				lista.addAll(todos((Container) hijo, tipo));
			}
		}
		return lista;
	}

	/** Pulsa (sin esperar) el botón o casilla cuyo texto empieza por el indicado. */
	public static void pulsar(final Window w, final String texto) {
		for (final AbstractButton b : todos(w, AbstractButton.class)) {
			if (b.getText() != null && b.getText().startsWith(texto)) {
				// The click is queued on the event thread and not awaited, so a button that opens
				// a modal dialog does not block the test thread. Only the first button whose text
				// starts with the prefix is pressed.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						b.doClick();
					}
				});
				return;
			}
		}
		throw new AssertionError("No hay botón " + texto);
	}

	/** Hace clic con el ratón sobre el componente (para los que atienden mouseClicked). */
	public static void clic(final Component c) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// A single synthetic click at (1,1), queued on the event thread and not awaited.
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
			}
		});
	}

	/** Selecciona en la lista el elemento que contiene el texto. */
	public static void elegir(final Window w, final String texto) throws Exception {
		// Uses the first visible list in the window. The lookup throws an index error if the
		// window has none.
		final JList<?> lista = todos(w, JList.class).get(0);
		enEdt(new Callable<Object>() {
			public Object call() {
				for (int i = 0; i < lista.getModel().getSize(); i++) {
					// Matches on a substring of toString, and the first matching element wins.
					if (lista.getModel().getElementAt(i).toString().contains(texto)) {
						lista.setSelectedIndex(i);
						return null;
					}
				}
				throw new AssertionError("No está " + texto);
			}
		});
	}

	/** Escribe el texto en el campo. */
	public static void escribir(final JTextComponent campo, final String texto) throws Exception {
		enEdt(new Callable<Object>() {
			public Object call() {
				campo.setText(texto);
				return null;
			}
		});
	}

	/** Todos los textos visibles de la ventana (sin marcas HTML). */
	public static String textos(final Window w) throws Exception {
		final StringBuilder sb = new StringBuilder();
		for (final JLabel l : todos(w, JLabel.class)) {
			sb.append(l.getText()).append('\n');
		}
		for (final JTextComponent t : todos(w, JTextComponent.class)) {
			// Reads the Document rather than getText, so a text pane contributes its text without
			// HTML markup.
			sb.append(t.getDocument().getText(0, t.getDocument().getLength())).append('\n');
		}
		return sb.toString();
	}

	/** Ejecuta una llamada que muestra un aviso modal: devuelve el texto del aviso, tras aceptarlo. */
	public static String aviso(final Callable<?> llamada) throws Exception {
		// The call runs on its own thread because the modal aviso would block it. The aviso is
		// accepted here, and then the call gets up to 30 seconds to finish.
		final FutureTask<?> t = enHilo(llamada);
		final String texto = aceptarAviso();
		t.get(30, java.util.concurrent.TimeUnit.SECONDS);
		return texto;
	}

	/** Pulsa el botón y devuelve el texto del aviso que aparece, tras aceptarlo. */
	public static String avisoTras(final Window w, final String boton) throws Exception {
		pulsar(w, boton);
		return aceptarAviso();
	}

	private static String aceptarAviso() throws Exception {
		final Window w = ventana("Aviso");
		final String texto = textos(w);
		pulsar(w, "Aceptar");
		Thread.sleep(300);
		return texto;
	}

	/** Quita el foco al componente (como al salir de un campo). */
	public static void perderFoco(final Component c) throws Exception {
		enEdt(new Callable<Object>() {
			public Object call() {
				// Calls the listeners directly instead of moving real focus, so the component need
				// not own the focus. Each listener gets a FOCUS_LOST event with no opposite
				// component.
				for (final java.awt.event.FocusListener l : c.getFocusListeners()) {
					l.focusLost(new java.awt.event.FocusEvent(c, java.awt.event.FocusEvent.FOCUS_LOST));
				}
				return null;
			}
		});
	}

	/**
	 * Runs on the event thread and waits for it. Exceptions from the callable come back wrapped in
	 * ExecutionException. This must not be called from the event thread itself, because
	 * invokeAndWait throws there.
	 */
	public static <T> T enEdt(final Callable<T> c) throws Exception {
		final FutureTask<T> t = new FutureTask<T>(c);
		SwingUtilities.invokeAndWait(t);
		return t.get();
	}

	/** Ejecuta en otro hilo (las llamadas que abren diálogos modales). */
	public static <T> FutureTask<T> enHilo(final Callable<T> c) {
		final FutureTask<T> t = new FutureTask<T>(c);
		// Returns at once. Callers use get with a timeout to collect the result.
		new Thread(t).start();
		return t;
	}
}
