package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.PIN24HId;
import es.gob.selbezo.dit.ov.sociedades.gui.CertificateSelectionListener;
import es.gob.selbezo.dit.ov.sociedades.gui.WarningDialog;
import es.gob.selbezo.dit.ov.sociedades.signature.RentaKeyManager;
import es.gob.selbezo.dit.ov.sociedades.util.FixedLengthTextField;
import es.gob.selbezo.dit.ov.sociedades.util.PinTextField;
import es.gob.selbezo.dit.ov.sociedades.util.Util;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.security.cert.CertificateException;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

/**
 * Especifica los datos identificativos del usuario 
 * con el que se realiza una declaración
 *
 */
public class UserPanel extends JPanel {
	/** UID */
	private static final long serialVersionUID = 1L;
	
	/** NIF del declarante */
	private JTextField textNIF;
	
	/** Apellidos y nombre del declarante o su razón social */
	private JTextField textApeNom;
	
	/** Panel con la selección del certificado */
	private JPanel panelCert;
	
	/** Panel con el número de referencia autorizado */
	private JPanel panelRef;
	
	/** Panel con la introducción del pin (clave y pin) */
	private JPanel panelPin;

	/** Número de referencia de la autoliquidación */
	private FixedLengthTextField textRef;
	
	/** Clave de acceso por PIN24H */
	private PinTextField textClave;
	
	/** PIN de acceso por PIN24H */
	private PinTextField textPIN;
	
	/** Bot&oacute;n para seleccionar el certificado */
	private JButton btnCert;

	/** Alias del certificado seleccionado */
	private String aliasCert;
	
	private JLabel lblCertificado;

	private Enviroment env;

	private ArrayList<CertificateSelectionListener> csl;

	public UserPanel() {
		 this(true);
	}
	/**
	 * Crea el panel.
	 * @param mostrarPanelInferior Indica si se reserva anchura para la columna con los medios de autenticaci&oacute;n 
	 */
	public UserPanel(boolean mostrarPanelInferior) {
		 
		csl = new ArrayList<CertificateSelectionListener>();
		
		
		env = Enviroment.getInstance();
		
		setBackground (Enviroment.COLOR_LIGHT);
		setBorder(new TitledBorder(null, "Declarante", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagLayout gridBagLayout = new GridBagLayout();

		// Column 2 holds the three authentication panels stacked in one cell; with false it gets
		// no reserved width, e.g. widths 90+300+0 instead of 90+300+410.
		if (mostrarPanelInferior) {
			gridBagLayout.columnWidths = new int[]{90, 300, 410, 0};
		} else {
			gridBagLayout.columnWidths = new int[]{90, 300, 0, 0};
		}
		gridBagLayout.rowHeights = new int[]{0, 23, 0};
		// Only column 2 takes extra horizontal space, so the NIF and name columns keep their fixed
		// widths when the panel grows.
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 1.0};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JTextPane lblNif = new JTextPane();
		lblNif.setRequestFocusEnabled(false);
		lblNif.setFocusable(false);
		lblNif.setFocusCycleRoot(false);
		lblNif.setText("NIF");
		lblNif.setOpaque(false);
		lblNif.setEditable(false);
		GridBagConstraints gbc_lblNif = new GridBagConstraints();
		gbc_lblNif.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblNif.insets = new Insets(0, 5, 5, 5);
		gbc_lblNif.gridx = 0;
		gbc_lblNif.gridy = 0;
		add(lblNif, gbc_lblNif);
		
		JTextPane lblApellidosYNombre = new JTextPane();
		lblApellidosYNombre.setRequestFocusEnabled(false);
		lblApellidosYNombre.setFocusable(false);
		lblApellidosYNombre.setFocusCycleRoot(false);
		lblApellidosYNombre.setOpaque(false);
		lblApellidosYNombre.setEditable(false);
		lblApellidosYNombre.setText(env.getString("UserPanel.ApeNom"));
		GridBagConstraints gbc_lblApellidosYNombre = new GridBagConstraints();
		gbc_lblApellidosYNombre.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblApellidosYNombre.insets = new Insets(0, 0, 5, 5);
		gbc_lblApellidosYNombre.gridx = 1;
		gbc_lblApellidosYNombre.gridy = 0;
		add(lblApellidosYNombre, gbc_lblApellidosYNombre);
		
		textNIF = new JTextField();
		textNIF.setRequestFocusEnabled(false);
		textNIF.setFocusable(false);
		textNIF.setEditable(false);
		GridBagConstraints gbc_textNIF = new GridBagConstraints();
		gbc_textNIF.insets = new Insets(0, 5, 5, 5);
		gbc_textNIF.fill = GridBagConstraints.HORIZONTAL;
		gbc_textNIF.gridx = 0;
		gbc_textNIF.gridy = 1;
		add(textNIF, gbc_textNIF);
		textNIF.setColumns(10);
		
		textApeNom = new JTextField();
		textApeNom.setRequestFocusEnabled(false);
		textApeNom.setFocusable(false);
		textApeNom.setEditable(false);
		GridBagConstraints gbc_textApeNom = new GridBagConstraints();
		gbc_textApeNom.anchor = GridBagConstraints.NORTH;
		gbc_textApeNom.insets = new Insets(0, 0, 0, 10);
		gbc_textApeNom.fill = GridBagConstraints.HORIZONTAL;
		gbc_textApeNom.gridx = 1;
		gbc_textApeNom.gridy = 1;
		add(textApeNom, gbc_textApeNom);
		textApeNom.setColumns(10);
		
		panelCert = new JPanel();
		panelCert.setOpaque(false);
		GridBagConstraints gbc_panelCert = new GridBagConstraints();
		gbc_panelCert.fill = GridBagConstraints.BOTH;
		// panelCert, panelRef and panelPin all share cell (2,1); only one must be visible at a
		// time, which the show* methods ensure.
		gbc_panelCert.gridx = 2;
		gbc_panelCert.gridy = 1;
		add(panelCert, gbc_panelCert);
		GridBagLayout gbl_panelCert = new GridBagLayout();
		gbl_panelCert.columnWidths = new int[]{0, 0, 0};
		gbl_panelCert.rowHeights = new int[]{23, 0};
		gbl_panelCert.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_panelCert.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelCert.setLayout(gbl_panelCert);
		btnCert = new JButton(env.getString("ContriPanel.JButCert"));
		btnCert.setBackground(Enviroment.COLOR_LIGHT);
		
		btnCert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectCert();
			}
		});
		
		GridBagConstraints gbc_btnCert = new GridBagConstraints();
		gbc_btnCert.anchor = GridBagConstraints.NORTH;
		gbc_btnCert.insets = new Insets(0, 0, 0, 5);
		gbc_btnCert.gridx = 0;
		gbc_btnCert.gridy = 0;
		panelCert.add(btnCert, gbc_btnCert);
		
		lblCertificado = new JLabel(env.getString("ContriPanel.cert")); //$NON-NLS-1$
		lblCertificado.setOpaque(false);
		
		lblCertificado.setIcon(new ImageIcon(UserPanel.class.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/cert.png")));
		GridBagConstraints gbc_lblCertificado = new GridBagConstraints();
		gbc_lblCertificado.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblCertificado.gridx = 1;
		gbc_lblCertificado.gridy = 0;
		panelCert.add(lblCertificado, gbc_lblCertificado);
		
		panelRef = new JPanel();
		panelRef.setOpaque(false);
		GridBagConstraints gbc_panelRef = new GridBagConstraints();
		gbc_panelRef.fill = GridBagConstraints.BOTH;
		gbc_panelRef.gridx = 2;
		gbc_panelRef.gridy = 1;
		add(panelRef, gbc_panelRef);
		GridBagLayout gbl_panelRef = new GridBagLayout();
		gbl_panelRef.columnWidths = new int[]{0, 120, 0};
		gbl_panelRef.rowHeights = new int[]{23, 0};
		gbl_panelRef.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelRef.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelRef.setLayout(gbl_panelRef);
		
		JTextPane lblNumReferencia = new JTextPane();
		lblNumReferencia.setRequestFocusEnabled(false);
		lblNumReferencia.setFocusCycleRoot(false);
		lblNumReferencia.setFocusable(false);
		lblNumReferencia.setOpaque(false);
		lblNumReferencia.setEditable(false);
		
		lblNumReferencia.setText(env.getString("ContriPanel.jTPREFERENCIA"));
		GridBagConstraints gbc_lblNumReferencia = new GridBagConstraints();
		gbc_lblNumReferencia.insets = new Insets(0, 0, 0, 5);
		gbc_lblNumReferencia.anchor = GridBagConstraints.EAST;
		gbc_lblNumReferencia.gridx = 0;
		gbc_lblNumReferencia.gridy = 0;
		panelRef.add(lblNumReferencia, gbc_lblNumReferencia);
		
		// The reference number field is built for 12 characters, and its visible width is set to
		// match.
		textRef = new FixedLengthTextField(12);
		GridBagConstraints gbc_textRef = new GridBagConstraints();
		gbc_textRef.fill = GridBagConstraints.HORIZONTAL;
		gbc_textRef.gridx = 1;
		gbc_textRef.gridy = 0;
		panelRef.add(textRef, gbc_textRef);
		textRef.setColumns(12);
		
		panelPin = new JPanel();
		panelPin.setOpaque(false);
		GridBagConstraints gbc_panelPin = new GridBagConstraints();
		gbc_panelPin.fill = GridBagConstraints.BOTH;
		gbc_panelPin.gridx = 2;
		gbc_panelPin.gridy = 1;
		add(panelPin, gbc_panelPin);
		GridBagLayout gbl_panelPin = new GridBagLayout();
		gbl_panelPin.columnWidths = new int[]{0, 0, 0, 0, 0, 0};
		gbl_panelPin.rowHeights = new int[]{23, 0};
		gbl_panelPin.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelPin.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelPin.setLayout(gbl_panelPin);
		
		JButton btnNoTengoPin = new JButton(env.getString("ContriPanel.linkPin")); //$NON-NLS-1$
		btnNoTengoPin.setBackground(Enviroment.COLOR_LIGHT);
		
		
		
		btnNoTengoPin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPINPage();
			}
		});
		GridBagConstraints gbc_btnNoTengoPin = new GridBagConstraints();
		gbc_btnNoTengoPin.gridx = 0;
		gbc_btnNoTengoPin.gridy = 0;
		gbc_btnNoTengoPin.insets.right = 10;
		panelPin.add(btnNoTengoPin, gbc_btnNoTengoPin);
		
		JTextPane lblClave = new JTextPane();
		lblClave.setFocusable(false);
		lblClave.setFocusCycleRoot(false);
		lblClave.setRequestFocusEnabled(false);
		lblClave.setOpaque(false);
		lblClave.setEditable(false);
		lblClave.setText(env.getString("ContriPanel.jTPCLAVE"));
		GridBagConstraints gbc_lblClave = new GridBagConstraints();
		gbc_lblClave.anchor = GridBagConstraints.EAST;
		gbc_lblClave.gridx = 1;
		gbc_lblClave.gridy = 0;
		panelPin.add(lblClave, gbc_lblClave);
		
		// The PIN24H key field takes 4 characters and the PIN field below takes 3.
		textClave = new PinTextField(4);
		GridBagConstraints gbc_textClave = new GridBagConstraints();
		gbc_textClave.insets = new Insets(0, 0, 0, 5);
		gbc_textClave.fill = GridBagConstraints.HORIZONTAL;
		gbc_textClave.gridx = 2;
		gbc_textClave.gridy = 0;
		panelPin.add(textClave, gbc_textClave);
		textClave.setColumns(4);
		
		JTextPane lblPin = new JTextPane();
		lblPin.setFocusable(false);
		lblPin.setFocusCycleRoot(false);
		lblPin.setRequestFocusEnabled(false);
		lblPin.setOpaque(false);
		lblPin.setEditable(false);
		lblPin.setText(env.getString("ContriPanel.jTPPIN"));
		GridBagConstraints gbc_lblPin = new GridBagConstraints();
		gbc_lblPin.anchor = GridBagConstraints.EAST;
		gbc_lblPin.gridx = 3;
		gbc_lblPin.gridy = 0;
		panelPin.add(lblPin, gbc_lblPin);
		
		textPIN = new PinTextField(3);
		GridBagConstraints gbc_textPIN = new GridBagConstraints();
		gbc_textPIN.fill = GridBagConstraints.HORIZONTAL;
		gbc_textPIN.gridx = 4;
		gbc_textPIN.gridy = 0;
		panelPin.add(textPIN, gbc_textPIN);
		textPIN.setColumns(3);
		
	}
	
	/**
	 * Listeners are kept in a list with no duplicate check; adding the same one twice makes it
	 * notified twice per selection.
	 */
	public void addCertificateSelectionListener(CertificateSelectionListener cs) {
		csl.add(cs);
	}
	
	/**
	 * Restores the "no certificate" text from resources and clears the alias, so getAliasCert()
	 * returns null until a new selection.
	 */
	public void resetCert() {
		lblCertificado.setText(env.getString("ContriPanel.cert"));
		lblCertificado.setToolTipText(null);
		aliasCert = null;
	}
	
	/**
	 * Deshabilita el bot&oacute;n de seleccionar el certificado.
	 */
	public void disableCertButon() {
		btnCert.setEnabled(false);
	}
	
	/**
	 * Establece el alias del certificado.
	 * @param alias Alias del certificado.
	 */
	public void setAliasCert(final String alias, final String certStr) 
	{
		// Freezes panelCert at its current on-screen size and gives the same size to panelPin and
		// panelRef, so a long certificate name in the label cannot widen column 2 and all three
		// alternative panels keep one footprint. Before the panel is laid out getSize() is 0x0,
		// which would collapse all three.
		panelCert.setMaximumSize(panelCert.getSize());
		panelCert.setMinimumSize(panelCert.getSize());
		panelCert.setPreferredSize(panelCert.getSize());
		
		panelPin.setMaximumSize(panelCert.getSize());
		panelPin.setMinimumSize(panelCert.getSize());
		panelPin.setPreferredSize(panelCert.getSize());
		
		panelRef.setMaximumSize(panelCert.getSize());
		panelRef.setMinimumSize(panelCert.getSize());
		panelRef.setPreferredSize(panelCert.getSize());

		// The same text goes into the tooltip so that a name clipped by the fixed width can still
		// be read in full.
		lblCertificado.setText(certStr);
		lblCertificado.setToolTipText(certStr);

		aliasCert = alias;
	}

	/**
	 * Muestra un di&aacute;logo para la selecci&oacute;n del certificado.
	 */
	private void selectCert() {
		
		RentaKeyManager rkm = RentaKeyManager.getInstance();
		
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		String alias = null;
		try {
			alias = rkm.selectAlias();
        } catch (final CertificateException ex) {
        	String msg = env.getString("RentaKeyManager.EmptyKS");
        	msg = msg + " " + rkm.getKeyStoreTypeString();
        	WarningDialog.showMessageDialog(this, msg, env.getString("ContriPanel.ErrTitle"));
        }
		
		// A null alias means the user cancelled or the key store raised CertificateException; in
		// both cases the previous selection is left untouched.
		if (alias != null) {
			try {
				// Certificates for which isCertDNIEFirma is true are refused and the selection is
				// cleared, so aliasCert never holds one of them.
				if (!rkm.isCertDNIEFirma(alias)) {
				
					String cert = rkm.getCertCN(alias);
					
					setAliasCert(alias, cert);
					// Listeners are told in the order they were added, each with the alias just
					// stored, the NIF currently shown and the certificate CN. A listener that
					// throws skips the rest and sends control to the catch below, which resets the
					// selection.
					for (int i = 0; i < csl.size(); i++) { 
						csl.get(i).certificateSelected(aliasCert, getNIF(), cert);
						
					}
				
				} else {
					WarningDialog.showMessageDialog(this, env.getString("RentaKeyManager.ErrDniF"), env.getString("ContriPanel.ErrTitle"));
					resetCert();
				}
			} catch (final Exception e) {
				WarningDialog.showMessageDialog(this, env.getString("UserPanel.ErrCert") + "\n" + e.getMessage(), env.getString("ContriPanel.ErrTitle"));
				env.getLog().logp(Level.SEVERE, getClass().getName(), "selectCert", "Error seleccionando certificado", e); //$NON-NLS-1$
				resetCert();
			}
		}
		// The wait cursor set above is only restored here, after every path through the method; an
		// unchecked exception from selectAlias would skip this line and leave the wait cursor in
		// place.
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Muestra la p&aacute;gina de obtenci&oacute;n del PIN.
	 */
	private void showPINPage() {
		try {
			// getURL(NEW_PIN24H) must return a URL ending ready for a query parameter, because
			// "nif=" is appended directly with no separator.
			String url = Enviroment.getInstance().getURL(Enviroment.NEW_PIN24H);
			
			// The trimmed NIF is appended as is, without URL encoding.
			url += "nif=" + textNIF.getText().trim();
			Util.showLinkInBrowser(this, url);
		}
		catch (Exception e) {
			// Los errores al abrir el navegador se ignoran
		}
	}

	/**
	 * Establece la forma de presentaci&oacute;n de la
	 * autoliquidaci&oacute;n, mostrando el panel inferior
	 * del m&eacute;todo de autenticaci&oacute;n correspondiente.
	 * @param fPresentacion Forma de presentaci&oacute;n de la autoliquidaci&oacute;n.
	 */
	public void setFormaPresentacion(int fPresentacion) {
		// Every case hides all three panels first, so exactly one panel is visible afterwards.
		showNone();
		switch (fPresentacion) {
		// PIN24H shows its fields, reference shows the reference number, and any other value
		// falls back to certificate selection.
		case Enviroment.AUTH_PIN:
			showPIN();
			break;
		case Enviroment.AUTH_REF:
			showRef();
			break;
		default:
			showCert();
		}
	}
	
	/**
	 * Muestra el panel con la selecci&oacute;n del certificado 
	 * digital, ocultando los paneles de referencia y de pin.
	 */
	public void showCert() {
		showNone();
		panelCert.setVisible(true);
	}
	
	/**
	 * Muestra el panel con la introducci&oacute;n de la referencia
	 * de la autoliquidaci&oacute;n autorizada, ocultando los paneles de certificado
	 * y de pin.
	 */	
	public void showRef() {
		showNone();
		panelRef.setVisible(true);
	}

	/**
	 * Muestra el panel con la introducci&oacute;n de la clave y el 
	 * pin de PIN24H, ocultando los paneles de certificado
	 * y de referencia.
	 */
	public void showPIN() {
		showNone();
		panelPin.setVisible(true);
	}
	
	/**
	 * Ocultad la selecci&oacute;n del certificado, el panel de
	 * referencia y el panel de pin.
	 */
	public void showNone() {
		panelCert.setVisible(false);
		panelRef.setVisible(false);
		panelPin.setVisible(false);
	}	
	
	/**
	 * Establece el NIF.
	 * @param nif NIF a establecer.
	 */
	public void setNIF(String nif) {
		// Throws NullPointerException on null; the stored NIF is always trimmed and upper case,
		// e.g. " x1234567a " becomes "X1234567A".
		textNIF.setText(nif.trim().toUpperCase());
	}
	
	/**
	 * Devuelve el NIF.
	 * @return NIF.
	 */
	public String getNIF() {
		return textNIF.getText();
	}
	
	/**
	 * Obtiene el Apellido y nombre o raz&oacute;n social.
	 * @return Apellido y nombre o raz&oacute;n social.
	 */
	public String getApeNom() {
		return textApeNom.getText();
	}

	/**
	 * Establece los apellidos y nombre o raz&oacute;n social.
	 * @param ape Apellido y nombre o raz&oacute;n social.
	 */
	public void setApeNom(String ape) {
		// Throws NullPointerException on null; the name is stored trimmed and in upper case.
		textApeNom.setText(ape.trim().toUpperCase());
	}
	
	/**
	 * Establece el t&iacute;tulo del panel.
	 * @param desc T&iacute;tulo del panel.
	 */
	public void setDesc(String desc) {
		// Relies on the border still being the TitledBorder set in the constructor; replacing it
		// with another border type makes this cast fail.
		TitledBorder tb = (TitledBorder) getBorder();
		tb.setTitle(desc);
	}

	/**
	 * Obtiene el Alias del certificado seleccionado.
	 * @return Alias del certificado seleccionado.
	 */
	public String getAliasCert() {
		return aliasCert;
	}
	
	public String getInfoCert() {
		// Returns the label text, which is either the certificate CN or the "no certificate"
		// resource text, so callers must use getAliasCert() to know whether a certificate is
		// chosen.
		return lblCertificado.getText().trim();
	}

	/**
	 * Obtiene la clave de acceso por PIN24H.
	 * @return Clave de acceso por PIN24H.
	 */
	public String getClave() {
		return textClave.getText();
	}

	
	/**
	 * Obtiene el c&oacute;digo PIN de PIN24H.
	 * @return C&oacute;digo PIN de PIN24H.
	 */
	public String getPIN() {
		return textPIN.getText();
	}

	/**
	 * Obtiene el n&uacute;mero de referencia de la autoliquidaci&oacute;n.
	 * @return N&uacute;mero de referencia de la autoliquidaci&oacute;n.
	 */
	public String getNumRef() {
		return textRef.getText();
	}

	/**
	 * Obtiene los datos de acceso mediante PIN24H.
	 * @return Datos de acceso mediante PIN24H.
	 */
	public PIN24HId getPinID() {
		// Combines the shown NIF with the key and PIN as typed; no length or content check is made
		// here.
		return new PIN24HId(getNIF(), getClave(), getPIN());
	}
	
	/**
	 * Obtiene el ancho necesario para mostrar tanto el NIF como
	 * el apellido o raz&oacute;n social.
	 * @return Ancho necesario para mostrar el NIF y el apellido o raz&oacute;n social.
	 */
	public int getWidthIdPart() {
		// Sum of the two rendered field widths plus a 20 pixel margin, e.g. 90 + 300 + 20 = 410;
		// both widths are 0 before the panel is laid out.
		return textNIF.getWidth() + textApeNom.getWidth() + 20;
	}
}
