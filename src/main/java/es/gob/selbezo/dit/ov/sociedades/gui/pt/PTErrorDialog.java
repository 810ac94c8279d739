/*
 * Shows a warning icon and an HTML header above a one-column, read-only table with one error text
 * per row, and a row of buttons below, all in a modal window of fixed size. Buttons are created
 * through addBoton and placed in panelBotones. textInfo and panelBotones are protected, so a
 * subclass can clear the buttons and rewrite the header after this constructor has run. Rows are
 * filled by setErrores, which takes the same String[] shape that PTHttpResponse.getErrores
 * returns.
 */
package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.gui.RentaDialog;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.html.HTMLDocument;

/**
 * Diálogo que muestra los errores devueltos por el servicio de presentación,
 * uno por fila.
 */
public class PTErrorDialog extends RentaDialog {

	private static final long serialVersionUID = 1L;

	/** Texto explicativo sobre la tabla de errores. */
	protected JTextPane textInfo;
	/** Panel de botones del diálogo. */
	protected JPanel panelBotones;
	/** Errores mostrados, uno por fila. */
	private DefaultTableModel modelErrores;

	public PTErrorDialog(Dialog owner) {
		super(owner);
		Enviroment env = Enviroment.getInstance();

		setTitle(env.getString("PTErrorDialog.Title"));
		// With setModal(true), making the dialog visible blocks the caller until Aceptar or the
		// close box disposes it.
		setModal(true);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setBackground(Enviroment.COLOR_BASE);

		// Two columns (icon, text) and three rows. Only column 1 and row 1 carry weight, so the
		// header and the error table take any extra space while the icon and the buttons keep
		// their preferred size.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);

		JLabel lblIcon = new JLabel();
		lblIcon.setIcon(new ImageIcon(PTErrorDialog.class.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/warning.png"))); //$NON-NLS-1$
		GridBagConstraints gbc_lblIcon = new GridBagConstraints();
		gbc_lblIcon.anchor = GridBagConstraints.NORTH;
		gbc_lblIcon.insets = new Insets(15, 15, 5, 10);
		gbc_lblIcon.gridx = 0;
		gbc_lblIcon.gridy = 0;
		getContentPane().add(lblIcon, gbc_lblIcon);

		textInfo = new JTextPane();
		textInfo.setOpaque(false);
		textInfo.setEditable(false);
		textInfo.setFocusable(false);
		// The body rule copies the label's font family and size so the HTML header matches
		// ordinary Swing text instead of the HTML default font. It must come after setContentType,
		// which installs the HTMLDocument that the cast relies on.
		textInfo.setContentType("text/html"); //$NON-NLS-1$
		((HTMLDocument)textInfo.getDocument()).getStyleSheet().addRule(
				"body{font-family: " + lblIcon.getFont().getFamily() + //$NON-NLS-1$
				"; font-size: " + lblIcon.getFont().getSize() + ";}"); //$NON-NLS-1$ //$NON-NLS-2$
		// The header comes from the resource bundle and may contain HTML; subclasses replace it
		// with textInfo.setText.
		textInfo.setText(env.getString("PTErrorDialog.Cabecera"));
		GridBagConstraints gbc_textInfo = new GridBagConstraints();
		gbc_textInfo.fill = GridBagConstraints.HORIZONTAL;
		gbc_textInfo.insets = new Insets(15, 0, 5, 15);
		gbc_textInfo.gridx = 1;
		gbc_textInfo.gridy = 0;
		getContentPane().add(textInfo, gbc_textInfo);

		// The column name is empty because the header is removed below. isCellEditable returning
		// false stops a double click from opening an editor on an error text.
		modelErrores = new DefaultTableModel(new Object[]{""}, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		JTable tableErrores = new JTable(modelErrores);
		tableErrores.setTableHeader(null);
		// DefaultTableModel reports Object as the class of every column, so registering the
		// renderer for Object.class applies it to every cell.
		tableErrores.setDefaultRenderer(Object.class, new TextPaneCellRenderer());
		tableErrores.setRowSelectionAllowed(false);
		JScrollPane scrollErrores = new JScrollPane(tableErrores);
		// Fixes the visible area at 550 by 200 pixels; longer lists scroll, because the dialog
		// itself cannot be resized.
		scrollErrores.setPreferredSize(new Dimension(550, 200));
		GridBagConstraints gbc_scrollErrores = new GridBagConstraints();
		gbc_scrollErrores.fill = GridBagConstraints.BOTH;
		// Spans both columns so the table starts under the icon and not only under the header.
		gbc_scrollErrores.gridwidth = 2;
		gbc_scrollErrores.insets = new Insets(0, 15, 5, 15);
		gbc_scrollErrores.gridx = 0;
		gbc_scrollErrores.gridy = 1;
		getContentPane().add(scrollErrores, gbc_scrollErrores);

		panelBotones = new JPanel();
		panelBotones.setOpaque(false);
		GridBagConstraints gbc_panelBotones = new GridBagConstraints();
		gbc_panelBotones.gridwidth = 2;
		gbc_panelBotones.insets = new Insets(5, 15, 15, 15);
		gbc_panelBotones.gridx = 0;
		gbc_panelBotones.gridy = 2;
		getContentPane().add(panelBotones, gbc_panelBotones);

		JButton btnAceptar = addBoton(env.getString("PTErrorDialog.Aceptar"), 'A', "apply.png");
		btnAceptar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same result as the close box, which DISPOSE_ON_CLOSE also maps to dispose.
				dispose();
			}
		});
		setFocusComponent(btnAceptar);
	}

	/**
	 * Añade un botón al panel de botones.
	 * @param texto Texto del botón.
	 * @param mnemonic Tecla de acceso rápido.
	 * @param icono Nombre del icono en los recursos.
	 * @return Botón añadido.
	 */
	protected JButton addBoton(String texto, char mnemonic, String icono) {
		// icono must name a file in the resources folder, because getResource returns null
		// otherwise and building the ImageIcon fails. Buttons appear left to right in the order of
		// the calls.
		JButton boton = new JButton(texto);
		boton.setMnemonic(mnemonic);
		boton.setBackground(Enviroment.COLOR_BASE);
		boton.setIcon(new ImageIcon(PTErrorDialog.class.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/" + icono))); //$NON-NLS-1$
		panelBotones.add(boton);
		return boton;
	}

	/**
	 * Establece los errores a mostrar, uno por fila.
	 * @param errores Textos de los errores.
	 */
	public void setErrores(String[] errores) {
		// Clearing first makes each call replace the rows instead of appending to them. Null
		// entries show as blank rows, e.g. {"A", null} gives two rows, the second empty. The array
		// itself must not be null.
		modelErrores.setRowCount(0);
		for (int i = 0; i < errores.length; i++) {
			modelErrores.addRow(new Object[]{errores[i] == null ? "" : errores[i]});
		}
	}
}
