package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

/**
 * Panel que reúne los avisos (texto HTML) que se muestran al usuario, uno tras otro.
 * Los enlaces de los avisos se notifican a los listeners registrados.
 */
public class AvisosPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Avisos añadidos, en orden. */
	private ArrayList<String> avisos = new ArrayList<String>();

	/** Panel HTML con los avisos. */
	private JTextPane textPaneAvisos;

	public AvisosPanel() {
		setOpaque(false);
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);

		LabelTitle lblAvisos = new LabelTitle();
		lblAvisos.setText(Enviroment.getInstance().getString("AvisosPanel.Title"));
		lblAvisos.setIcon(new javax.swing.ImageIcon(AvisosPanel.class.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/warning.png")));
		GridBagConstraints gbc_lblAvisos = new GridBagConstraints();
		gbc_lblAvisos.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblAvisos.insets = new Insets(0, 0, 5, 0);
		gbc_lblAvisos.gridx = 0;
		gbc_lblAvisos.gridy = 0;
		add(lblAvisos, gbc_lblAvisos);

		textPaneAvisos = new JTextPane();
		textPaneAvisos.setEditable(false);
		// The content type must be set before the style rule, because only then is the document an
		// HTMLDocument for the cast.
		textPaneAvisos.setContentType("text/html"); //$NON-NLS-1$
		((HTMLDocument)textPaneAvisos.getDocument()).getStyleSheet().addRule(
				"body{font-family: " + textPaneAvisos.getFont().getFamily() + //$NON-NLS-1$
				"; font-size: " + textPaneAvisos.getFont().getSize() + ";}"); //$NON-NLS-1$ //$NON-NLS-2$
		// The body rule copies the pane's own font so the HTML text matches the rest of the Swing
		// interface.
		textPaneAvisos.setBackground(Enviroment.COLOR_LIGHT);
		JScrollPane scrollAvisos = new JScrollPane(textPaneAvisos);
		scrollAvisos.setBorder(new LineBorder(Enviroment.COLOR_DARK));
		GridBagConstraints gbc_scrollAvisos = new GridBagConstraints();
		gbc_scrollAvisos.fill = GridBagConstraints.BOTH;
		gbc_scrollAvisos.gridx = 0;
		gbc_scrollAvisos.gridy = 1;
		add(scrollAvisos, gbc_scrollAvisos);
	}

	/**
	 * Añade un aviso al final de los mostrados.
	 * @param aviso Texto HTML del aviso.
	 */
	public void addWarning(String aviso) {
		// The whole HTML is rebuilt from every stored warning on each call, since setText replaces
		// the document. A null warning shows as the text "null".
		avisos.add(aviso);
		StringBuilder html = new StringBuilder("<html><body>");
		for (int i = 0; i < avisos.size(); i++) {
			html.append("<p>").append(avisos.get(i)).append("</p>");
		}
		html.append("</body></html>");
		textPaneAvisos.setText(html.toString());
		// Moving the caret to 0 keeps the view at the first warning after each reload.
		textPaneAvisos.setCaretPosition(0);
	}

	/**
	 * Indica si no hay ningún aviso.
	 * @return true si no se ha añadido ningún aviso.
	 */
	public boolean isEmpty() {
		return avisos.isEmpty();
	}

	/**
	 * Notifica al listener las pulsaciones sobre los enlaces de los avisos.
	 * @param listener Listener de enlaces.
	 */
	public void addHyperlinkListener(HyperlinkListener listener) {
		// Swing only fires hyperlink events while the pane is not editable, as set in the
		// constructor.
		textPaneAvisos.addHyperlinkListener(listener);
	}
}
