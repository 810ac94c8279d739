package es.gob.selbezo.dit.ov.sociedades.gui;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/** Cuadro de di&aacute;logo para la presentaci&oacute;n de mensajes de aviso
 * al usuario. */
public class WarningDialog extends RentaDialog {

	/** Tipo de iconos admitidos por el cuadro de di&aacute;logo indicando una
	 * advertencia al usuario. */
	public static final int ICON_WARNING = 0;

	/** Tipo de iconos admitidos por el cuadro de di&aacute;logo indicando una
	 * informaci&oacute;n de car&aacute;cter general al usuario. */
	public static final int ICON_INFO = 1;

	/** Serial ID. */
	private static final long serialVersionUID = 1L;

	private final JPanel contentPanel = new JPanel();
	private JLabel lblIcon;
	private JButton btnAceptar;
	private JTextPane lblInfo;
	private ImageIcon warnIcon;
	private ImageIcon infoIcon;

	/** Construye un cuadro de di&aacute;logo de aviso.
	 *
	 * @param owner Cuadro de di&aacute;logo padre. */
	public WarningDialog(final Dialog owner) {
		super(owner);
		this.warnIcon = new ImageIcon(WarningDialog.class.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/warning.png")); //$NON-NLS-1$
		this.infoIcon = new ImageIcon( WarningDialog.class.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/info.png")); //$NON-NLS-1$
		
		getContentPane().setBackground(Enviroment.COLOR_BASE);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);
		// Modal, so showDialog blocks the caller until the dialog is closed.
		setModal(true);
		setTitle(Enviroment.getInstance().getString("ContriPanel.ErrTitle")); //$NON-NLS-1$

		final GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		getContentPane().setLayout(gridBagLayout);

		this.contentPanel.setOpaque(false);
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		final GridBagConstraints gbc_contentPanel = new GridBagConstraints();
		gbc_contentPanel.insets = new Insets(15, 15, 15, 15);
		gbc_contentPanel.fill = GridBagConstraints.BOTH;
		gbc_contentPanel.gridx = 0;
		gbc_contentPanel.gridy = 0;
		getContentPane().add(this.contentPanel, gbc_contentPanel);
		final GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[] { 0, 0, 0 };
		gbl_contentPanel.rowHeights = new int[] { 0, 0 };
		gbl_contentPanel.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_contentPanel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		this.contentPanel.setLayout(gbl_contentPanel);
		{
			this.lblIcon = new JLabel();
			// The warning icon is the default until showDialog picks one by type.
			this.lblIcon.setIcon(this.warnIcon);
			final GridBagConstraints gbc_lblIcon = new GridBagConstraints();
			gbc_lblIcon.anchor = GridBagConstraints.NORTH;
			gbc_lblIcon.insets = new Insets(0, 0, 0, 15);
			gbc_lblIcon.gridx = 0;
			gbc_lblIcon.gridy = 0;
			this.contentPanel.add(this.lblIcon, gbc_lblIcon);
		}
		{
			this.lblInfo = new JTextPane();
			this.lblInfo.setOpaque(false);
			this.lblInfo.setEditable(false);
			this.lblInfo.setContentType("text/html"); //$NON-NLS-1$
			final StyleSheet styleSheet = ((HTMLDocument) this.lblInfo.getDocument()).getStyleSheet();
			// The HTML body takes the same font family and size as the icon label, so the text
			// matches the rest of the UI.
			styleSheet.addRule("body{font-family: " + this.lblIcon.getFont().getFamily() + "; font-size: " + (this.lblIcon.getFont().getSize()) + ";}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			final GridBagConstraints gbc_lblInfo = new GridBagConstraints();
			gbc_lblInfo.gridx = 1;
			gbc_lblInfo.gridy = 0;

			this.contentPanel.add(this.lblInfo, gbc_lblInfo);
		}
		{
			this.btnAceptar = new JButton(Enviroment.getInstance().getString("PTErrorDialog.Aceptar")); //$NON-NLS-1$
			this.btnAceptar.setMnemonic('A');
			this.btnAceptar.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					dispose();
				}
			});
			this.btnAceptar.setIcon(new ImageIcon(WarningDialog.class.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/apply.png"))); //$NON-NLS-1$
			final GridBagConstraints gbc_btnAceptar = new GridBagConstraints();
			gbc_btnAceptar.insets = new Insets(0, 0, 15, 0);
			gbc_btnAceptar.gridx = 0;
			gbc_btnAceptar.gridy = 1;
			getContentPane().add(this.btnAceptar, gbc_btnAceptar);
		}
	}

	/**
	 * Climbs the component tree to the nearest Dialog; returns null when there is none, which
	 * gives the warning dialog no owner.
	 */
	private static Dialog getParentDialog(final Component owner) {
		if (owner == null) {
			return null;
		}
		if (owner instanceof Dialog) {
			return (Dialog) owner;
		}
		return getParentDialog(owner.getParent());
	}

	/** Muestra el cuadro de di&aacute;logo.
	 * @param message Mensaje que debe mostrarse en el di&aacute;logo. */
	public void showDialog(final Object message) {
		showDialog(message, ICON_WARNING);
	}

	/** Muestra el cuadro de di&aacute;logo.
	 * @param message Mensaje que debe mostrarse en el di&aacute;logo.
	 * @param icon Indicador del tipo de icono que debe utilizarse entre:
	 * <li>El icono de mensaje de aviso.
	 * <li>El icono de mensaje de informaci&oacute;n. */
	public void showDialog(final Object message, final int icon) {

		if (message != null) {

			if (message instanceof String) {
				this.lblInfo.setText((String) message);
			}
			else {

				// A message that is not a String must be a Component, or the cast below throws
				// ClassCastException; it takes the text pane's cell in the grid.
				this.contentPanel.remove(this.lblInfo);
				final GridBagConstraints gbc_lblInfo = new GridBagConstraints();
				// Unlike the text pane, the custom component gets a 15 px right inset.
				gbc_lblInfo.insets = new Insets(0, 0, 0, 15);

				gbc_lblInfo.gridx = 1;
				gbc_lblInfo.gridy = 0;
				this.contentPanel.add((Component) message, gbc_lblInfo);
			}

			// Any type other than ICON_WARNING shows the info icon.
			this.lblIcon.setIcon(icon == ICON_WARNING ? this.warnIcon : this.infoIcon);
		}
		else {
			// With a null message, only the icon label text is cleared; the icon stays as it was.
			this.lblIcon.setText(""); //$NON-NLS-1$
		}

		// Packing again here sizes the dialog to the text or component that was just set.
		pack();
		this.btnAceptar.requestFocusInWindow();

		// Uses the MIDDLE placement of RentaDialog.
		super.showDialog();
	}

	/** Muestra un cuadro de di&aacute;logo con un mensaje de aviso al usuario.
	 * @param owner Padre del cuadro de di&aacute;logo.
	 * @param message Mensaje que debe mostrarse en el di&aacute;logo.
	 * @param title T&iacute;tulo del cuadro de di&aacute;logo. */
	public static void showMessageDialog(final Component owner, final Object message, final String title) {
		showMessageDialog(owner, message, title, ICON_WARNING);
	}

	/** Muestra un cuadro de di&aacute;logo con un mensaje de informaci&oacute;n al usuario.
	 * @param owner Padre del cuadro de di&aacute;logo.
	 * @param message Mensaje que debe mostrarse en el di&aacute;logo.
	 * @param title T&iacute;tulo del cuadro de di&aacute;logo.
	 * @param messageType Tipo de mensaje a mostrar entre:
	 * <li>Mensaje de aviso.
	 * <li>Mensaje de informaci&oacute;n. */
	public static void showMessageDialog(final Component owner, final Object message, final String title, final int messageType) {
		final Dialog diag = getParentDialog(owner);
		// Each call makes a new dialog, so no message or component carries over from an earlier
		// one.
		final WarningDialog wd = new WarningDialog(diag);
		// A null title keeps the default error title set in the constructor.
		if (title != null) {
			wd.setTitle(title);
		}
		wd.showDialog(message, messageType);
	}
}
