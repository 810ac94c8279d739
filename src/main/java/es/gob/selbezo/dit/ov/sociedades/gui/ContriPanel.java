/*
 * Builds the Swing panel that shows a taxpayer's NIF and name as read-only fields and lets the
 * user pick one of three identification modes: certificate, reference or PIN24H. The three radio
 * buttons share one ButtonGroup. Each click runs logicaRadio, which shows only the inputs of the
 * chosen mode and repacks the owning dialog. A certificate chosen through RentaKeyManager is kept
 * as an alias together with a DNIe-authentication flag, and each registered
 * CertificateSelectionListener is told about it. Callers fill the panel with setNif, setApeNom,
 * setTitle and setAuthMethod, then call checkData before reading the getters.
 */
package es.gob.selbezo.dit.ov.sociedades.gui;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.PIN24HId;
import es.gob.selbezo.dit.ov.sociedades.signature.RentaKeyManager;
import es.gob.selbezo.dit.ov.sociedades.util.FixedLengthTextField;
import es.gob.selbezo.dit.ov.sociedades.util.PinTextField;
import es.gob.selbezo.dit.ov.sociedades.util.Util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.security.cert.CertificateException;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

/**
 * <p>Panel generico para la identificacion/autenticacion del Contribuyente.</p>
 */
public class ContriPanel extends JPanel implements ActionListener {

    /** Serial Version UID. */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Action command given to the certificate-change button, so that actionPerformed sends its
	 * clicks to the certificate-selection branch.
	 */
	private static final String CHANGE_CERT_CMD = "cert";
	
	/**
	 * Action command given to the PIN24H button, so that actionPerformed sends its clicks to the
	 * branch that opens the browser.
	 */
	private static final String GET_PIN_CMD = "pin";

    /** Campo con el NIF del Cliente. */
    private JTextField jTFNIF;

	/** Campo con el Apellidos y Nombre del Cliente. */
	private JTextField jTFAPENOM;

    /** Campo de eleccion del tipo de identificacion: Referencia. */
    private JRadioButton jRBBREF;

    /** Campo de eleccion del tipo de identificacion: PIN24H. */
    private JRadioButton jRBBPIN;
    
    /** Campo de eleccion del tipo de autenticacion: Certificado Digital. */
    private JRadioButton jRBBCERT;
    
    /** Descripcion del Campo de Introduccion de la Referencia. */
    private JTextPane jTPTPREFERENCIA;

    /** Campo de Introduccion de la Referencia. */
    private FixedLengthTextField jTFREF;

    /** Descripcion del Campo de Introduccion del PIN24H. */
    private JTextPane jTPTPPIN;

    /** Campo de Introduccion del PIN24H. */
    private PinTextField jTFPIN;

    /** Descripcion del Campo de Introduccion de la Clave. */
    private JTextPane jTPCLAVE;

    /** Campo de Introduccion de la Clave: PIN24H. */
    private PinTextField jTFCLAVE;
    
    /** Boton para la redireccion al servicio web de obtencion del Pin24H. */
    private JButton jButPIN;

    /** Etiqueta con la informacion del certificado seleccionado. */
    private JLabel jLblCert;
    
    /** Boton para el Cambio de Certificado. */
    private JButton jButCert;
    
    /** Titulo del panel. */
    private String title;

    /** Alias del certificado seleccionado. */
    private String aliasCert;

    /** Indica si se ha utilizado un DNIe para la autenticacion. */
    private boolean isDNIeAut;

    /** Listeners a utilizar para notificar la seleccion de certificado. */
    private ArrayList<CertificateSelectionListener> csl;
    
    /** Di&aacute;logo al que pertenece el panel. */
    private JDialog owner;
    
    /** Constructor.
     * @param owner Di&aacute;logo al que pertenece el panel.
     */
    public ContriPanel(JDialog owner) {
        
        // se guarda una referencia al di&aacute;logo padre
        this.owner = owner;
        
        // se inicializa la lista de listeners
        this.csl = new ArrayList<CertificateSelectionListener>();
        
        // se inicializan el t&iacute;tulo y el alias del certificado
        this.title = "";
        // A null alias means no certificate has been chosen. checkData rejects certificate mode
        // while it stays null, and clearCert sets it back to null.
        this.aliasCert = null;
        // Changes only when an alias is assigned, through setAliasCert or the change-certificate
        // button, and each assignment overwrites the previous value.
        this.isDNIeAut = false;
        
        // Must run before the lines below, because they use the components it creates. It reads
        // the title while it is still empty, so the border has no caption until setTitle is
        // called.
        initComponents();

        // Every mode-specific component starts hidden. Until a radio button is chosen, only the
        // NIF, the name and the three radio buttons are shown, and logicaRadio later reveals one
        // group.
        this.jTPTPREFERENCIA.setVisible(false);
        this.jTFREF.setVisible(false);
        this.jTPTPPIN.setVisible(false);
        this.jTFPIN.setVisible(false);
        this.jTFCLAVE.setVisible(false);
        this.jTPCLAVE.setVisible(false);
        this.jButPIN.setVisible(false);
        this.jLblCert.setVisible(false);
        this.jButCert.setVisible(false);
        
        // Radio buttons are made non-opaque so that the panel background shows behind them.
        this.jRBBREF.setOpaque(false);
        this.jRBBCERT.setOpaque(false);
        this.jRBBPIN.setOpaque(false);

        // The group lets at most one mode be selected at a time. Nothing in this class clears it,
        // so once a mode is picked, getAuthType never returns the unknown value again.
        ButtonGroup bg = new ButtonGroup();
        bg.add(this.jRBBCERT);
        bg.add(this.jRBBREF);
        bg.add(this.jRBBPIN);
        
        // All three radio listeners call logicaRadio, which reads the current selection itself, so
        // it does not matter which button fired.
        this.jRBBCERT.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				logicaRadio();
			}
        });
        
        this.jRBBREF.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				logicaRadio();
			}
        });

        this.jRBBPIN.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				logicaRadio();
			}
        });        
    }
	
	/**
	 * A&ntilde;ade un nuevo listener a la lista de listeners.
	 * @param listener Listener que se desea a&ntilde;adir.
	 */
	public void addCertificateSelectionListener(CertificateSelectionListener listener) {
		// Listeners are notified in the order they were added, and duplicates are not filtered, so
		// a listener added twice is called twice.
		this.csl.add(listener);
	}
	
	/**
	 * Deshabilita el bot&oacute;n de cambio de certificado.
	 */
	public void disableCertButon() {
		// Only the button is disabled. The radio buttons stay as they are, and setAliasCert can
		// still assign a certificate from code.
		this.jButCert.setEnabled(false);
	}
    
    /**
     * <p>Establece el NIF del contribuyente.</p>
     * @param nif
     * NIF del contribuyente.
     */
    public void setNif(String nif) {
        // null becomes an empty field, and any other value is trimmed, so " 12345678Z " is shown
        // as "12345678Z". The field is not editable, so within this class this is the only way the
        // NIF gets in.
        if (nif == null) {
            this.jTFNIF.setText("");
        } else {
            this.jTFNIF.setText(nif.trim());
        }
    }
    
    /**
     * <p>Establece el APE y NOM del contribuyente.</p>
     * @param apenom
     * APE y NOM del contribuyente.
     */
    public void setApeNom(String apenom) {
        // Same rule as setNif: null clears the read-only name field, and any other value is stored
        // trimmed.
        if (apenom == null) {
            this.jTFAPENOM.setText("");
        } else {
            this.jTFAPENOM.setText(apenom.trim());
        }
    }
    
    /**
     * <p>Establece el t&iacute;tulo del panel.</p>
     */
    public void setTitle(String title) {
        // A null or blank title is ignored and the previous title stays. The cast relies on
        // initComponents having installed a TitledBorder; with a different border it would throw
        // ClassCastException.
        if (title != null && title.trim().length() > 0) {
            this.title = title.trim();
            ((TitledBorder)getBorder()).setTitle(this.title);
        }
    }
    
    /**
     * <p>Devuelve el tipo de autenticaci&oacute;n.</p>
     * @return
     * Tipo de Autenticaci&oacute;n (0-Certificado, 1-PIN24H, 2-Referencia, -1-No seleccionado (Ninguno)).
     */
    public int getAuthType() {
        // Checks certificate, then PIN, then reference. Because of the button group at most one
        // can be true, so the order only matters for readability. With none selected it returns
        // the unknown constant.
        if (this.jRBBCERT.isSelected()) {
        	return Enviroment.AUTH_CER;
        }
        if (this.jRBBPIN.isSelected()) {
        	return Enviroment.AUTH_PIN;
        }
        if (this.jRBBREF.isSelected()) {
        	return Enviroment.AUTH_REF;    		
        }
        return Enviroment.AUTH_UNKNOWN;
    }    
    
    /**
     * <p>Devuelve la referencia del D-100.</p>
     * @return
     * Referencia del D-100.
     */
    public String getNumRef() {
        // Returns the trimmed reference whatever mode is selected, so callers should check
        // getAuthType first. checkData guarantees a non-empty value only when reference mode is
        // selected.
        return this.jTFREF.getText().trim();
    }
    
    /**
     * <p>Devuelve la clave para el PIN24H.</p>
     * @return
     * Clave para el PIN24H.
     */
    public String getClave() {
        // Trimmed content of the key field. It is non-empty only after checkData has passed in
        // PIN24H mode.
        return this.jTFCLAVE.getText().trim();
    }    

    /**
     * <p>Devuelve el PIN24H.</p>
     * @return
     * PIN24H.
     */
    public String getPIN() {
        // Trimmed content of the PIN field. Like the key, it is guaranteed non-empty only after
        // checkData has passed in PIN24H mode.
        return this.jTFPIN.getText().trim();
    }
    
    /**
     * <p>Devuelve el NIF del contribuyente.</p>
     * @return
     * NIF del contribuyente.
     */
    public String getNif() {
        // Trimmed NIF. Returns an empty string if setNif was never called or was given null.
        return this.jTFNIF.getText().trim();
    }

    /**
     * <p>Devuelve el NIF, Clave y PIN24H del contribuyente.</p>
     * @return
     * NIF, Clave y PIN24H del contribuyente.
     */
    public PIN24HId getPIN24HId() {
        // Bundles NIF, key and PIN in that constructor order, each already trimmed by its getter.
        // Nothing is validated here; checkData covers empty fields.
        return new PIN24HId(this.getNif(), this.getClave(), this.getPIN()); 
    }
    
    /**
     * <p>Devuelve el APE y NOM del contribuyente.</p>
     * @return
     * APE y NOM del contribuyente.
     */
    public String getApeNom() {
        return this.jTFAPENOM.getText().trim();
    }
    
    /**
     * <p>Devuelve el alias del certificado.</p>
     * @return
     * Alias del certificado.
     */
    public String getAliasCert() {
        // null until a certificate is assigned, and null again after clearCert.
        return this.aliasCert; 
    }
    
    /**
     * <p>Devuelve la informaci&oacute;n del certificado.</p>
     * @return
     * Informacion del certificado.
     */
    public String getInfoCert() {
        // Trimmed label text. Before any certificate is chosen, or after clearCert, it is the
        // placeholder text from the "ContriPanel.cert" resource and not a certificate name.
        return this.jLblCert.getText().trim(); 
    }    
    
    /** Establece el aliasCert.
     * @param alias Certificado.
     * @param certStr CN del certificado.
     */
    public void setAliasCert(String alias, String certStr) {
        // Presets a certificate from code. Unlike the change-certificate button, it does not check
        // isCertDNIEFirma, does not notify listeners and does not select the certificate radio
        // button.
        RentaKeyManager rkm = RentaKeyManager.getInstance();
        this.aliasCert = alias;
        // The DNIe flag is recomputed for the new alias, replacing whatever the previous
        // certificate set.
        this.isDNIeAut = rkm.isCertDNIEAuthentication(this.aliasCert);
        this.jLblCert.setText(certStr);
        this.jLblCert.setToolTipText(certStr);
    }
    
    /**
     * <p>Comprueba si los datos introducidos por el usuario son correctos.</p>
     * @return
     * <b>true</b> si son correctos y <b>false</b> en otro caso.
     */
    public boolean checkData() {
        // Checks are done in priority order and only the first failure is reported. Each message
        // shows a warning, appends the untrimmed NIF text so the user knows which taxpayer it
        // refers to, and makes the method return false.
        Enviroment env = Enviroment.getInstance();
        if (!this.jRBBCERT.isSelected() && !this.jRBBPIN.isSelected() && !this.jRBBREF.isSelected()) {
            WarningDialog.showMessageDialog(this, env.getString("ContriPanel.ErrNoSelec") + " " + this.jTFNIF.getText(),
                                          env.getString("ContriPanel.ErrTitle"));
            return false;
        } else if (this.jRBBPIN.isSelected()) {
            // The key is checked before the PIN, so when both are empty only the missing-key
            // message appears. A key and PIN made only of spaces count as empty.
            if (this.jTFCLAVE.getText().trim().length() <= 0) {
                WarningDialog.showMessageDialog(this, env.getString("ContriPanel.ErrNoClave") + " " + this.jTFNIF.getText(),
                                              env.getString("ContriPanel.ErrTitle"));
                return false;                
            } else if (this.jTFPIN.getText().trim().length() <= 0) {
                WarningDialog.showMessageDialog(this, env.getString("ContriPanel.ErrNoPIN") + " " + this.jTFNIF.getText(),
                                              env.getString("ContriPanel.ErrTitle"));
                return false;                
            }
        } else if (this.jRBBREF.isSelected() && this.jTFREF.getText().trim().length() <= 0) {
            WarningDialog.showMessageDialog(this, env.getString("ContriPanel.ErrNoRef") + " " + this.jTFNIF.getText(),
                                          env.getString("ContriPanel.ErrTitle"));
            return false;        	
        } else if (this.jRBBCERT.isSelected() && this.aliasCert == null) {
            WarningDialog.showMessageDialog(this, env.getString("ContriPanel.ErrNoCert") + " " + this.jTFNIF.getText(),
                    env.getString("ContriPanel.ErrTitle"));
            return false;        	
        }
        // Also reached in PIN24H mode when both the key and the PIN are filled, because that
        // branch returns only on failure.
        return true;
    }
    
    /**
     * Limpia la selecci&oacute;n de certificado.
     */
    public void clearCert() {
    	// Puts the placeholder text back on the label. The tooltip and isDNIeAut keep their last
    	// values until the next alias is assigned.
    	this.aliasCert = null;
    	this.jLblCert.setText(Enviroment.getInstance().getString("ContriPanel.cert"));
    }
    
    /**
     * <p>Activa o desactiva los campos segun la eleccion del usuario.</p>
     */
    private void logicaRadio() {
        // Every group is hidden first and then one is shown, so switching modes never leaves the
        // previous mode's fields on screen.
        boolean bREF = this.jRBBREF.isSelected();
        boolean bPIN = this.jRBBPIN.isSelected();
        
        this.jTPTPREFERENCIA.setVisible(false);
        this.jTFREF.setVisible(false);
        this.jTPTPPIN.setVisible(false);
        this.jTFPIN.setVisible(false);
        this.jTFCLAVE.setVisible(false);
        this.jTPCLAVE.setVisible(false);
        this.jButPIN.setVisible(false);
        this.jLblCert.setVisible(false);
        this.jButCert.setVisible(false);

        if (bREF) { // Referencia
            this.jTPTPREFERENCIA.setVisible(true);
            this.jTFREF.setVisible(true);
        } else if (bPIN) {  // PIN24H
            this.jTPTPPIN.setVisible(true);
            this.jTFPIN.setVisible(true);
            this.jTFCLAVE.setVisible(true);
            this.jTPCLAVE.setVisible(true);
            this.jButPIN.setVisible(true);
        } else { // Certificado
        	this.jLblCert.setVisible(true);
        	this.jButCert.setVisible(true);
        }
        
        // validate lays the panel out again after the visibility changes, and pack resizes the
        // owning dialog to fit the newly shown group. This needs the owner passed to the
        // constructor to be non-null.
        this.validate();
        this.owner.pack();
    }
    
    /**
     * <p>Crea la interfaz del panel.</p>
     */
    private void initComponents() {
        // nombre
        this.setName("PinDlg@ContriPanel");
        // borde
        TitledBorder borde = new TitledBorder(this.title);
        // Installing a TitledBorder here is what makes the cast in setTitle valid.
        this.setBorder(borde);
        
        GridBagLayout gridBagLayout = new GridBagLayout();
        this.setLayout(gridBagLayout);

        Enviroment env = Enviroment.getInstance();
        
        // NIF
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // Grid layout: row 0 holds the labels, row 1 the NIF, the name and the three radio buttons
        // (columns 0 to 4), and row 2 the three mode panels.
        JLabel lblNIF = new JLabel();
        lblNIF.setText(env.getString("ContriPanel.jTPNIF"));
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets.bottom = 5;
        this.add(lblNIF, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        this.jTFNIF = new JTextField("");
        this.jTFNIF.setName("NIF");
        this.jTFNIF.setColumns(8);
        this.jTFNIF.setToolTipText(env.getString("ContriPanel.jTPNIF"));
        this.jTFNIF.getAccessibleContext().setAccessibleName(env.getString("ContriPanel.jTPNIF"));
        this.jTFNIF.getAccessibleContext().setAccessibleDescription(env.getString("ContriPanel.jTPNIF"));
        // Read-only, so the NIF can only be changed through setNif.
        this.jTFNIF.setEditable(false);
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets.bottom = 5;
        gridBagConstraints.insets.right = 20;
        this.add(this.jTFNIF, gridBagConstraints);
        
        // APENOM
        gridBagConstraints = new GridBagConstraints();
        JLabel lblApeNom = new JLabel();
        lblApeNom.setText(env.getString("ContriPanel.jTPAPENOM"));
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets.bottom = 5;
        this.add(lblApeNom, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        this.jTFAPENOM = new JTextField("");
        this.jTFAPENOM.setName("APENOM");
        this.jTFAPENOM.setColumns(30);
        this.jTFAPENOM.setToolTipText(env.getString("ContriPanel.jTPAPENOM"));
        this.jTFAPENOM.getAccessibleContext().setAccessibleName(env.getString("ContriPanel.jTPAPENOM"));
        this.jTFAPENOM.getAccessibleContext().setAccessibleDescription(env.getString("ContriPanel.jTPAPENOM"));
        // Read-only like the NIF; its text comes only from setApeNom.
        this.jTFAPENOM.setEditable(false);
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets.bottom = 5;
        gridBagConstraints.insets.right = 20;
        this.add(this.jTFAPENOM, gridBagConstraints);
        
        // AUTENTICAR/IDENTIFICAR
        gridBagConstraints = new GridBagConstraints();
        JLabel lblAuten = new JLabel();
        lblAuten.setText(env.getString("ContriPanel.jTPtextpane2"));
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridheight = 1;
        // Spans columns 2 to 4 so that the heading sits above all three radio buttons in row 1.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets.bottom = 5;
        this.add(lblAuten, gridBagConstraints);
        
        // Autenticar con certificado
        gridBagConstraints = new GridBagConstraints();
        this.jRBBCERT = new JRadioButton(env.getString("ContriPanel.jRBBCERT"));
        this.jRBBCERT.setName("BCERT");
        this.jRBBCERT.setToolTipText(env.getString("ContriPanel.jRBBCERT"));
        this.jRBBCERT.getAccessibleContext().setAccessibleName(env.getString("ContriPanel.jRBBCERT"));
        this.jRBBCERT.getAccessibleContext().setAccessibleDescription(env.getString("ContriPanel.jRBBCERT"));
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        this.add(this.jRBBCERT, gridBagConstraints);

        // Autenticar con referencia
        gridBagConstraints = new GridBagConstraints();
        this.jRBBREF = new JRadioButton(env.getString("ContriPanel.jRBBREF"));
        this.jRBBREF.setName("BREF");
        this.jRBBREF.setToolTipText(env.getString("ContriPanel.jRBBREF"));
        this.jRBBREF.getAccessibleContext().setAccessibleName(env.getString("ContriPanel.jRBBREF"));
        this.jRBBREF.getAccessibleContext().setAccessibleDescription(env.getString("ContriPanel.jRBBREF"));
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        this.add(this.jRBBREF, gridBagConstraints);
        
        // identificarse con PIN24H
        gridBagConstraints = new GridBagConstraints();
        // Unlike the other two radio buttons, this caption is a fixed literal; only its tooltip
        // and accessible texts come from resources.
        this.jRBBPIN = new JRadioButton("PIN24H");
        this.jRBBPIN.setName("BPIN");
        this.jRBBPIN.setToolTipText(env.getString("ContriPanel.jRBBPIN"));
        this.jRBBPIN.getAccessibleContext().setAccessibleName(env.getString("ContriPanel.jRBBPIN"));
        this.jRBBPIN.getAccessibleContext().setAccessibleDescription(env.getString("ContriPanel.jRBBPIN"));
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        this.add(this.jRBBPIN, gridBagConstraints);
        
        // panel para la referencia
        JPanel panelRef = new JPanel();
        // The reference, PIN24H and certificate panels are all placed in the same cell (column 0,
        // row 2, five columns wide). They stack there, and logicaRadio keeps only one group's
        // components visible.
        panelRef.setOpaque(false);
        panelRef.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;        
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets.bottom = 5;
        this.add(panelRef, gridBagConstraints);
        
        // Referencia - texto
        this.jTPTPREFERENCIA = new JTextPane();
        this.jTPTPREFERENCIA.setName("TPREFERENCIA");
        this.jTPTPREFERENCIA.setText(env.getString("ContriPanel.jTPREFERENCIA"));
        this.jTPTPREFERENCIA.setEditable(false);
        this.jTPTPREFERENCIA.setFocusCycleRoot(false);
        this.jTPTPREFERENCIA.setFocusable(false);
        this.jTPTPREFERENCIA.setRequestFocusEnabled(false);
        this.jTPTPREFERENCIA.setOpaque(false);
        this.jTPTPREFERENCIA.setVerifyInputWhenFocusTarget(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelRef.add(this.jTPTPREFERENCIA, gridBagConstraints);
        
        // Referencia - text field
        this.jTFREF = new FixedLengthTextField(12);
        this.jTFREF.setName("REF");
        this.jTFREF.setColumns(12);
        this.jTFREF.setToolTipText(env.getString("ContriPanel.jTFREFERENCIA"));
        this.jTFREF.getAccessibleContext().setAccessibleName(env.getString("ContriPanel.jTFREFERENCIA"));
        this.jTFREF.getAccessibleContext().setAccessibleDescription(env.getString("ContriPanel.jTFREFERENCIA"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets.right = 30;
        panelRef.add(this.jTFREF, gridBagConstraints);
        
        // panel para el PIN24H (misma celda que el de referencia)
        JPanel panelPin = new JPanel();
        panelPin.setOpaque(false);
        panelPin.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;        
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets.bottom = 5;
        this.add(panelPin, gridBagConstraints);
        
        // boton para obtener el pin24h
        this.jButPIN = new JButton(env.getString("ContriPanel.linkPin"));
        // The panel itself listens for this button's clicks, and the action command sends them to
        // the PIN24H branch of actionPerformed.
        this.jButPIN.setActionCommand(GET_PIN_CMD);
        this.jButPIN.addActionListener(this);
        this.jButPIN.setOpaque(false);
        // Top and bottom margins become 1, left is halved, and right is computed from the already
        // halved left. For example, a left margin of 14 gives left 7 and right 3.
        Insets margin = this.jButPIN.getMargin();
        margin.bottom = 1;
        margin.top = 1;
        margin.left = margin.left/2;
        margin.right = margin.left/2;
        this.jButPIN.setMargin(margin);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets.right = 10;
        panelPin.add(this.jButPIN, gridBagConstraints);
        
        // Clave -texto
        this.jTPCLAVE = new JTextPane();
        // Within the PIN24H panel, left to right: button (column 0), key label (1), key field (2),
        // PIN label (3) and PIN field (4).
        this.jTPCLAVE.setName("TPCLAVE");
        this.jTPCLAVE.setText(env.getString("ContriPanel.jTPCLAVE"));
        this.jTPCLAVE.setEditable(false);
        this.jTPCLAVE.setFocusCycleRoot(false);
        this.jTPCLAVE.setFocusable(false);
        this.jTPCLAVE.setRequestFocusEnabled(false);
        this.jTPCLAVE.setOpaque(false);
        this.jTPCLAVE.setVerifyInputWhenFocusTarget(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        panelPin.add(this.jTPCLAVE, gridBagConstraints);
        
        // Clave - text field
        this.jTFCLAVE = new PinTextField(4);
        this.jTFCLAVE.setName("CLAVE");
        this.jTFCLAVE.setColumns(4);
        this.jTFCLAVE.setToolTipText(env.getString("ContriPanel.jTFCLAVE"));
        this.jTFCLAVE.getAccessibleContext().setAccessibleName(env.getString("ContriPanel.jTFCLAVE"));
        this.jTFCLAVE.getAccessibleContext().setAccessibleDescription(env.getString("ContriPanel.jTFCLAVE"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets.right = 2;
        panelPin.add(this.jTFCLAVE, gridBagConstraints);

        // PIN24H - texto
        this.jTPTPPIN = new JTextPane();
        this.jTPTPPIN.setName("TPPIN");
        this.jTPTPPIN.setText(env.getString("ContriPanel.jTPPIN"));
        this.jTPTPPIN.setEditable(false);
        this.jTPTPPIN.setFocusCycleRoot(false);
        this.jTPTPPIN.setFocusable(false);
        this.jTPTPPIN.setRequestFocusEnabled(false);
        this.jTPTPPIN.setOpaque(false);
        this.jTPTPPIN.setVerifyInputWhenFocusTarget(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        panelPin.add(this.jTPTPPIN, gridBagConstraints);

        // PIN24H - text field
        this.jTFPIN = new PinTextField(3);
        this.jTFPIN.setName("PIN");
        this.jTFPIN.setColumns(3);
        this.jTFPIN.setToolTipText(env.getString("ContriPanel.jTFPIN"));
        this.jTFPIN.getAccessibleContext().setAccessibleName(env.getString("ContriPanel.jTFPIN"));
        this.jTFPIN.getAccessibleContext().setAccessibleDescription(env.getString("ContriPanel.jTFPIN"));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets.right = 10;
        panelPin.add(this.jTFPIN, gridBagConstraints);
    
        // panel para el certificado (misma celda que los anteriores)
        JPanel panelCert = new JPanel();
        // Third panel in the shared row-2 cell. It holds the certificate label and the change
        // button.
        panelCert.setOpaque(false);
        panelCert.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;        
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets.bottom = 5;
        this.add(panelCert, gridBagConstraints);
        
        // etiqueta descriptiva (con el certificado seleccionado)
        ImageIcon img = new ImageIcon(getClass().getResource("/es/gob/selbezo/dit/ov/sociedades/resources/cert.png"));
		// Starts with the placeholder text and the certificate icon. setAliasCert and the change
		// button later replace the text with the certificate's common name.
		this.jLblCert = new JLabel(env.getString("ContriPanel.cert"), img, JLabel.CENTER);
		this.jLblCert.setVerticalTextPosition(JLabel.CENTER);
		this.jLblCert.setVisible(false);
        
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
        gridBagConstraints.insets.right = 10;
		panelCert.add(this.jLblCert, gridBagConstraints);
		
		// boton para el Cambio de Certificado
		this.jButCert = new JButton(env.getString("ContriPanel.JButCert"));
		this.jButCert.setOpaque(false);
		margin = this.jButCert.getMargin();
        margin.bottom = 1;
        margin.top = 1;
        margin.left = margin.left/2;
        margin.right = margin.left/2;
        this.jButCert.setMargin(margin);
		this.jButCert.setVisible(false);
		// The panel handles this button as well, and the action command sends its clicks to the
		// certificate-selection branch of actionPerformed.
		this.jButCert.setActionCommand(CHANGE_CERT_CMD);
		this.jButCert.addActionListener(this);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
        gridBagConstraints.insets.right = 5;
		panelCert.add(this.jButCert, gridBagConstraints);
    }
    
    /**
     * Deshabilita el panel.
     */
    public void disableAll() {
    	// Disables the three mode buttons and the three text inputs. The certificate button is
    	// left alone; disableCertButon handles it separately.
    	this.jRBBCERT.setEnabled(false);
		this.jRBBPIN.setEnabled(false);
		this.jRBBREF.setEnabled(false);
		this.jTFCLAVE.setEnabled(false);
		this.jTFPIN.setEnabled(false);
		this.jTFREF.setEnabled(false);
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
		// The panel is the listener for both buttons, and it tells them apart by comparing the
		// action command strings.
		Enviroment env = Enviroment.getInstance();
		if (e.getActionCommand().equals(CHANGE_CERT_CMD)) {
			RentaKeyManager rkm = RentaKeyManager.getInstance();
			String alias = null;
			try {
				// If a CertificateException is thrown, a warning naming the keystore type is shown
				// and alias stays null. A null alias, from either source, leaves the panel
				// unchanged.
				alias = rkm.selectAlias();
			} catch (CertificateException e1) {
				String msg = env.getString("RentaKeyManager.EmptyKS");
				msg += " " + rkm.getKeyStoreTypeString();
				WarningDialog.showMessageDialog(this, msg, env.getString("ContriPanel.ErrTitle"));
			}
			if (alias != null) {
				// Certificates for which isCertDNIEFirma is true are refused with a warning, and
				// the previously chosen alias is kept.
				if (!rkm.isCertDNIEFirma(alias)) {
					String certStr = rkm.getCertCN(alias);
					this.isDNIeAut = rkm.isCertDNIEAuthentication(alias);
					this.aliasCert = alias;
					this.jLblCert.setText(certStr);
					this.jLblCert.setToolTipText(certStr);
					// Listeners are notified only after the alias, flag and label are updated, so
					// they can read the panel's new state. Each receives the alias, the trimmed
					// NIF and the common name.
					for (int i=0; i<this.csl.size(); i++) {
						this.csl.get(i).certificateSelected(this.aliasCert, this.getNif(), certStr);
					}
				} else {
					WarningDialog.showMessageDialog(this, env.getString("RentaKeyManager.ErrDniF"),
							env.getString("ContriPanel.ErrTitle"));
				}
			}
		} else if (e.getActionCommand().equals(GET_PIN_CMD)) {
			try {
				// The NIF is appended straight after the text returned for NEW_PIN24H, so that text
				// must already end in a way that accepts a query parameter.
				String url = env.getURL(Enviroment.NEW_PIN24H);
				// The trimmed NIF is appended as is, without URL encoding. Any exception from the
				// URL lookup or the browser launch is reported with a single generic warning.
				url += "nif=" + this.jTFNIF.getText().trim();
				Util.showLinkInBrowser(this, url);
			} catch (Exception e1) {
				WarningDialog.showMessageDialog(this, env.getString("ContriPanel.ShowNav"), env.getString("ContriPanel.ErrTitle"));
			}
		}
	}

	/**
	 * Establece el m&eacute;todo de autenticaci&oacute;n por defecto.
	 * @param authMethod M&eacute;todo de autenticaci&oacute;n (0:certificado, 1:PIN24H, 2:referencia)
	 */
	public void setAuthMethod(int authMethod) {
		// Selecting a button from code fires no ActionEvent, so logicaRadio is called here by
		// hand. If the mode is already selected, nothing is redone, and any other value leaves the
		// selection unchanged.
		if (authMethod == Enviroment.AUTH_CER && !this.jRBBCERT.isSelected()) {
			this.jRBBCERT.setSelected(true);
			logicaRadio();
		} else if (authMethod == Enviroment.AUTH_PIN && !this.jRBBPIN.isSelected()) {
			this.jRBBPIN.setSelected(true);
			logicaRadio();
		} else if (authMethod == Enviroment.AUTH_REF && !this.jRBBREF.isSelected()) {
			this.jRBBREF.setSelected(true);
			logicaRadio();
		}
	}
	
	/**
	 * Indica si se utiliz&oacute; un DNIe para la autenticaci&oacute;n.
	 * @return <code>true</code> si se utiliz&oacute; un DNIe, <code>false</code> 
	 * en caso contrario.
	 */
	public boolean isDNIeAut() {
		// Reflects the certificate most recently assigned. It starts as false and is not reset by
		// clearCert.
		return this.isDNIeAut;
	}
}
