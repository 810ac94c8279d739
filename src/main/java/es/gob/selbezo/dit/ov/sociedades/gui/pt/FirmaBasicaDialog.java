/*
 * Shows a modal dialog that asks the user to confirm the signing and sending of a Modelo 200
 * declaration. It displays the certificate's NIF and name, the declarant it acts for, a Conforme
 * checkbox, and buttons to sign and send, cancel, or preview the data. The outcome is kept in
 * resultado, which starts as CANCELADO: the cancel button and the window-close listener leave it
 * CANCELADO, and continuar sets CONTINUAR only when Conforme is checked. Cancel and a confirmed
 * continue hide the dialog, and closing the window disposes it, so the caller that showed it
 * resumes and reads getResultado. The preview from showEnvio opens in a separate message dialog
 * and does not change the result.
 */
package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.gui.RentaDialog;
import es.gob.selbezo.dit.ov.sociedades.gui.WarningDialog;
import es.gob.selbezo.dit.ov.sociedades.pt.Declaracion;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class FirmaBasicaDialog extends RentaDialog {


	private static final long	serialVersionUID	= 1L;
	/**
	 * The two values getResultado can return.
	 */
	public static final int		CANCELADO			= 0;
	public static final int		CONTINUAR			= 1;

	/**
	 * Read by the caller after the modal dialog goes away. init sets it to CANCELADO, and only
	 * continuar sets CONTINUAR.
	 */
	private int					resultado;

	private JCheckBox			chckbxConforme;
	private Declaracion			declaracion;

	private String certNif;
	private String certNom;
	
	/**
	 * The fields are assigned before init runs because init reads certNif, certNom and declaracion
	 * to build the labels. The four constructors differ only in the owner passed to RentaDialog.
	 */
	public FirmaBasicaDialog(String certNif, String certNom, Declaracion decla) {
		super();
		this.declaracion = decla;
		this.certNif = certNif;
		this.certNom = certNom;
		init();
	}
	
	public FirmaBasicaDialog(Frame frm, String certNif, String certNom, Declaracion decla) {
		super(frm);
		this.declaracion = decla;
		this.certNif = certNif;
		this.certNom = certNom;
		init();
	}

	public FirmaBasicaDialog(Window win, String certNif, String certNom, Declaracion decla) {
		super(win);
		this.declaracion = decla;
		this.certNif = certNif;
		this.certNom = certNom;
		init();
	}

	public FirmaBasicaDialog(Dialog diag, String certNif, String certNom, Declaracion decla) {
		super(diag);
		this.declaracion = decla;
		this.certNif = certNif;
		this.certNom = certNom;
		init();
	}

	private void init() {
		
		Enviroment env = Enviroment.getInstance();
		// Starting at CANCELADO means any exit other than a confirmed continue leaves the cancel
		// result.
		resultado = CANCELADO;
		// Because the dialog is modal, setVisible(true) blocks the caller until a handler hides
		// the dialog or the window is closed.
		setModal(true);

		setBackground(Enviroment.COLOR_BASE);
		setTitle("Confirmación Presentación Modelo 200");
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// With DISPOSE_ON_CLOSE, the title-bar close disposes the dialog, and this listener
		// records that as a cancellation.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				resultado = CANCELADO;
			}
		});
		setBounds(100, 100, 450, 300);
		getContentPane().setBackground(Enviroment.COLOR_BASE);
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0};
		// Only column 2 has weight, so extra width goes to the right-hand column, which holds the
		// declarant name and the Ver Información button.
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);

		JLabel lblConfirmacion = new JLabel("Confirmación PRESENTACIÓN MODELO 200");
		lblConfirmacion.setForeground(SystemColor.textHighlight);
		lblConfirmacion.setFont(new Font("Tahoma", Font.BOLD, 14));
		GridBagConstraints gbc_lblConfirmacion = new GridBagConstraints();
		gbc_lblConfirmacion.gridwidth = 3;
		gbc_lblConfirmacion.insets = new Insets(10, 0, 5, 0);
		gbc_lblConfirmacion.gridx = 0;
		gbc_lblConfirmacion.gridy = 0;
		getContentPane().add(lblConfirmacion, gbc_lblConfirmacion);

		
		// Encodes the name to ISO-8859-15 bytes and decodes them as ISO-8859-1 for the label.
		// Characters with the same code in both sets come through unchanged, and characters
		// missing from ISO-8859-15 become '?'. If a charset is unsupported, the name is shown as
		// given. certNom must be non-null.
		String certNomAux = null;
		try {
			certNomAux = new String( certNom.getBytes("iso-8859-15"), "iso-8859-1");
		} catch (UnsupportedEncodingException e1) {
			certNomAux = certNom;
		}
		
		JLabel lblCertificado = new JLabel(certNif + " " + certNomAux);
		lblCertificado.setIcon(new ImageIcon(FirmaBasicaDialog.class.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/cert.png")));
		lblCertificado.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblCertificado = new GridBagConstraints();
		gbc_lblCertificado.gridwidth = 3;
		gbc_lblCertificado.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblCertificado.insets = new Insets(15, 10, 5, 0);
		gbc_lblCertificado.gridx = 0;
		gbc_lblCertificado.gridy = 1;
		getContentPane().add(lblCertificado, gbc_lblCertificado);

		JLabel lblEnNombreDe = new JLabel("en Nombre de");
		GridBagConstraints gbc_lblEnNombreDe = new GridBagConstraints();
		gbc_lblEnNombreDe.anchor = GridBagConstraints.WEST;
		gbc_lblEnNombreDe.insets = new Insets(0, 10, 5, 5);
		gbc_lblEnNombreDe.gridx = 0;
		gbc_lblEnNombreDe.gridy = 2;
		getContentPane().add(lblEnNombreDe, gbc_lblEnNombreDe);

		// declaracion must be non-null, and getApeNomDeclarante must return a non-null value
		// because trim is called on it. The trim drops surrounding spaces from the displayed name.
		JLabel lblDeclarante = new JLabel(declaracion.getNifDeclarante() + " "
				+ declaracion.getApeNomDeclarante().trim());
		lblDeclarante.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblDeclarante = new GridBagConstraints();
		gbc_lblDeclarante.gridwidth = 2;
		gbc_lblDeclarante.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblDeclarante.insets = new Insets(0, 0, 5, 0);
		gbc_lblDeclarante.gridx = 1;
		gbc_lblDeclarante.gridy = 2;
		getContentPane().add(lblDeclarante, gbc_lblDeclarante);

		JPanel panelBotonera = new JPanel();
		panelBotonera.setOpaque(false);
		GridBagConstraints gbc_panelBotonera = new GridBagConstraints();
		gbc_panelBotonera.insets = new Insets(0, 0, 5, 0);
		gbc_panelBotonera.gridwidth = 3;
		gbc_panelBotonera.fill = GridBagConstraints.BOTH;
		gbc_panelBotonera.gridx = 0;
		gbc_panelBotonera.gridy = 3;
		getContentPane().add(panelBotonera, gbc_panelBotonera);
		GridBagLayout gbl_panelBotonera = new GridBagLayout();
		gbl_panelBotonera.columnWidths = new int[]{0, 0, 0};
		gbl_panelBotonera.rowHeights = new int[]{0, 0, 0};
		// Column 0 takes all spare width, so the continue button sits at the far left and the
		// cancel button in column 1 sits at the right edge. Row 0 holds the Conforme checkbox
		// across both columns.
		gbl_panelBotonera.columnWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		gbl_panelBotonera.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panelBotonera.setLayout(gbl_panelBotonera);

		JButton btnCancel = new JButton();
		btnCancel.setMnemonic('a');
		btnCancel.setText(env.getString("AvisoDialog.Cancela"));//$NON-NLS-1$
		btnCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e) {
				// Hiding the modal dialog returns control to the code that showed it, which then
				// reads CANCELADO.
				resultado = CANCELADO;
				setVisible(false);
			}
		});
		
		chckbxConforme = new JCheckBox("Conforme");
		chckbxConforme.setMargin(new Insets(2, 0, 2, 2));
		GridBagConstraints gbc_chckbxConforme = new GridBagConstraints();
		gbc_chckbxConforme.gridwidth = 2;
		gbc_chckbxConforme.insets = new Insets(10, 10, 0, 0);
		gbc_chckbxConforme.anchor = GridBagConstraints.WEST;
		gbc_chckbxConforme.gridx = 0;
		gbc_chckbxConforme.gridy = 0;
		panelBotonera.add(chckbxConforme, gbc_chckbxConforme);
		chckbxConforme.setMnemonic('C');
		chckbxConforme.setOpaque(false);
		btnCancel.setIcon(new ImageIcon(WarningDialog.class.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/cancel.png")));
		btnCancel.setBackground(Enviroment.COLOR_BASE);
		GridBagConstraints gbc_btnCancel = new GridBagConstraints();
		gbc_btnCancel.anchor = GridBagConstraints.WEST;
		gbc_btnCancel.fill = GridBagConstraints.VERTICAL;
		gbc_btnCancel.insets = new Insets(0, 0, 0, 10);
		gbc_btnCancel.gridx = 1;
		gbc_btnCancel.gridy = 1;
		panelBotonera.add(btnCancel, gbc_btnCancel);

		final JButton btnContinue = new JButton();
		btnContinue.setMnemonic('F');
		btnContinue.setBackground(Enviroment.COLOR_BASE);
		btnContinue.setText("Firmar y Enviar");//$NON-NLS-1$
		btnContinue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Continuing depends on the Conforme checkbox, which continuar checks before
				// accepting.
				continuar();
			}
		});
		btnContinue.setIcon(new ImageIcon(FirmaBasicaDialog.class.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/apply.png"))); //$NON-NLS-1$
		GridBagConstraints gbc_btnContinue = new GridBagConstraints();
		gbc_btnContinue.insets = new Insets(0, 10, 0, 0);
		gbc_btnContinue.anchor = GridBagConstraints.WEST;
		gbc_btnContinue.gridx = 0;
		gbc_btnContinue.gridy = 1;
		panelBotonera.add(btnContinue, gbc_btnContinue);
		setFocusComponent(btnCancel);

		JLabel lblSiDeseaVer = new JLabel(
				"Si desea ver la información que se va a enviar, pulse el botón");
		GridBagConstraints gbc_lblSiDeseaVer = new GridBagConstraints();
		gbc_lblSiDeseaVer.gridwidth = 2;
		gbc_lblSiDeseaVer.anchor = GridBagConstraints.WEST;
		gbc_lblSiDeseaVer.insets = new Insets(15, 10, 10, 5);
		gbc_lblSiDeseaVer.gridx = 0;
		gbc_lblSiDeseaVer.gridy = 4;
		getContentPane().add(lblSiDeseaVer, gbc_lblSiDeseaVer);

		JButton btnVerInformacion = new JButton("Ver Información");
		btnVerInformacion.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				showEnvio();
			}
		});
		btnVerInformacion.setMargin(new Insets(1, 5, 1, 5));
		btnVerInformacion.setMnemonic('V');
		btnVerInformacion.setOpaque(false);
		GridBagConstraints gbc_btnVerInformacion = new GridBagConstraints();
		gbc_btnVerInformacion.insets = new Insets(15, 0, 10, 0);
		gbc_btnVerInformacion.anchor = GridBagConstraints.WEST;
		gbc_btnVerInformacion.gridx = 2;
		gbc_btnVerInformacion.gridy = 4;
		getContentPane().add(btnVerInformacion, gbc_btnVerInformacion);


	}
	
	/**
	 * Builds a read-only preview of name=value fields, one per line. Every field ends in '&'
	 * except the last, FIN. The certificate NIF, certNom as given (not the re-encoded label text)
	 * and the text from getDeclaracion are inserted without escaping, and the other values are
	 * fixed.
	 */
	private void showEnvio(){

		StringBuffer sb = new StringBuffer();
		sb.append("HID=SOC4200A&\n");
		sb.append("FIRNIF="+certNif+"&\n");
		sb.append("FIRNOMBRE="+certNom+"&\n");
		sb.append("IDI=ES&\n");
		sb.append("NRC=&\n");
		sb.append("ENT=&\n");
		sb.append("CMN=&\n");
		sb.append("LOT=0&\n");
		sb.append("LEV=000000000000&\n");
		sb.append("F01="+declaracion.getDeclaracion()+"&\n");
		sb.append("PUN=00000000&\n");
		sb.append("TXT=&\n");
		sb.append("FIR=FirmaBasica&\n");
		sb.append("FIN=");
		
		JTextPane texto = new JTextPane();
		texto.setEditable(false);
		texto.setText(sb.toString());
		// Moves the caret back to the start so the scroll pane opens at the top of a long text
		// instead of at its end.
		texto.setCaretPosition(0);
		
		JScrollPane scroll = new JScrollPane(texto);
		scroll.setPreferredSize(new Dimension(600, 400));
		
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BorderLayout(5, 5));
		panel.add(scroll, BorderLayout.CENTER);
		panel.add(new JLabel("Información a enviar:"), BorderLayout.NORTH);
		
		// Opens as a separate message dialog over this one and leaves resultado untouched.
		WarningDialog.showMessageDialog(this, panel, "Información Modelo 200", JOptionPane.INFORMATION_MESSAGE);
	}

	public int getResultado() {
		return resultado;
	}

	/**
	 * Accepts only when Conforme is checked: it records CONTINUAR and hides the dialog. Otherwise
	 * it shows a warning and leaves the dialog open with resultado unchanged.
	 */
	private void continuar() {

			if (chckbxConforme.isSelected()) {
				resultado = CONTINUAR;
				setVisible(false);
			} else {
				WarningDialog.showMessageDialog(this,"Para continuar debe marcar la casilla <strong>Conforme</strong>", "Aviso");
			}

	}

}
