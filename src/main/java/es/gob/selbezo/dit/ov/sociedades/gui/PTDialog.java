package es.gob.selbezo.dit.ov.sociedades.gui;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.gui.pt.AvisosPanel;
import es.gob.selbezo.dit.ov.sociedades.gui.pt.FPPanel;
import es.gob.selbezo.dit.ov.sociedades.gui.pt.FirmaBasicaDialog;
import es.gob.selbezo.dit.ov.sociedades.gui.pt.HelpButton;
import es.gob.selbezo.dit.ov.sociedades.gui.pt.IngresoPanel;
import es.gob.selbezo.dit.ov.sociedades.gui.pt.LabelTitle;
import es.gob.selbezo.dit.ov.sociedades.gui.pt.PTErrorDialog;
import es.gob.selbezo.dit.ov.sociedades.gui.pt.PTLevesDialog;
import es.gob.selbezo.dit.ov.sociedades.gui.pt.PTOkDialog;
import es.gob.selbezo.dit.ov.sociedades.gui.pt.ProgressDialog;
import es.gob.selbezo.dit.ov.sociedades.gui.pt.ResumenPanel;
import es.gob.selbezo.dit.ov.sociedades.gui.pt.UserPanel;
import es.gob.selbezo.dit.ov.sociedades.http.HttpHandler;
import es.gob.selbezo.dit.ov.sociedades.http.HttpResponse;
import es.gob.selbezo.dit.ov.sociedades.pt.Declaracion;
import es.gob.selbezo.dit.ov.sociedades.signature.RentaKeyManager;
import es.gob.afirma.core.AOException;
import es.gob.afirma.keystores.main.common.AOKeystoreAlternativeException;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.text.DecimalFormat;
import java.util.logging.Level;

import javax.security.cert.CertificateException;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.text.html.HTMLDocument;

/**
 * Dialogo para la remision y, posteriormente, firma y presentacion por Internet
 * de declaraciones.
 */
public class PTDialog extends RentaDialog implements AuthMethodChangeListener,
		CertificateSelectionListener {

	/** Identificador de serie */
	private static final long serialVersionUID = 1L;

	/**
	 * These are the values that getSeletedCommand can return.
	 */
	public static final int CMD_CANCEL = 0;
	public static final int CMD_CONTINUAR = 1;
	public static final int CMD_SALIR = 2;

	/** Paneles de datos de identificacion */
	private UserPanel[] userPanels;
	/** Panel de datos de forma de presentacion */
	private FPPanel panelFP;
	/** Entorno de ejecucion. */
	private Enviroment env;
	/** Panel de resultado de la declaracion */
	private JTextPane textPaneResultado;
	/** Declaracion */
	private Declaracion decla;
	/** Panel de datos de resumen */
	private ResumenPanel panelDatosResumen;
	/** Etiqueta para abrir el resumen oculto de la declaracion */
	private LabelTitle lblAbrir;
	/** Panel de datos de ingreso */
	private IngresoPanel panelIngreso;
	/** Panel de mensajes de aviso */
	private AvisosPanel panelAvisos;
	/** Boton para lanzar la presentacion */
	private JButton btnPresentar;
	/** Boton para cancelar */
	private JButton btnCancelar;
	/** Dialogo de progreso */
	private ProgressDialog prgDialog;

	private String versionPadre;
	/** Directorio de trabajo */
	private String dir;
	/** Dialogo siguiente, si hubiere */
	private PTDialog siguiente;
	/** Dialogo anterior, si hubiere */
	private PTDialog anterior;
	/** Indica si hay que realizar la presentacion */
	private boolean listaPresentar;
	/** Indica el comando seleccionado */
	private int selectedCommand;
	/** Dialogo a mostrar con el resultado */
	private RentaDialog resultDialog;
	/** Boton de ayuda */
	private JButton btnHelp;

	/** Icono para expandir/contraer paneles */
	private ImageIcon mas;
	/** Icono para expandir/contraer paneles */
	private ImageIcon menos;

	/** Alias del certificado seleccionado. */
	private String aliasCert;
	/** NIF del certificado seleccionado. */
	private String certNif;
	/** Nombre del certificado seleccionado. */
	private String certNombre;

	/**
	 * Crea un objeto PTDialog a partir del <code>Frame</code> que lo contiene
	 * como componente padre.
	 * 
	 * @param owner
	 *            : <code>Frame</code> que contiene el dialogo.
	 * @param dim
	 *            : Numero de filas que tendra el panel de datos de
	 *            identificacion.
	 * @param versionPadre
	 *            : Version del padre.
	 */
	public PTDialog(Frame owner, int dim, String versionPadre) {
		super(owner);
		init(dim, versionPadre);
	}

	/**
	 * Crea un objeto PTDialog a partir del <code>Dialog</code> que lo contiene
	 * como componente padre.
	 * 
	 * @param owner
	 *            : <code>Dialog</code> que contiene el dialogo.
	 * @param dim
	 *            : Numero de filas que tendra el panel de datos de
	 *            identificacion.
	 * @param versionPadre
	 *            : Version del padre.
	 */
	public PTDialog(Dialog owner, int dim, String versionPadre) {
		super(owner);
		init(dim, versionPadre);
	}

	/**
	 * Crea un objeto PTDialog a partir del <code>Window</code> que lo contiene
	 * como componente padre.
	 * 
	 * @param owner
	 *            : <code>Window</code> que contiene el dialogo.
	 * @param dim
	 *            : Numero de filas que tendra el panel de datos de
	 *            identificacion.
	 * @param versionPadre
	 *            : Version del padre.
	 */
	public PTDialog(Window owner, int dim, String versionPadre) {
		super(owner);
		init(dim, versionPadre);
	}

	/**
	 * Crea un objeto PTDialog independiente
	 * 
	 * @param dim
	 *            : Numero de filas que tendra el panel de datos de
	 *            identificacion.
	 * @param versionPadre
	 *            : Version del padre.
	 */
	public PTDialog(int dim, String versionPadre) {
		init(dim, versionPadre);
	}

	private void init(int dim, String versionPadre) {
		selectedCommand = CMD_CANCEL;
		siguiente = null;
		anterior = null;
		listaPresentar = false;
		decla = null;
		this.versionPadre = versionPadre;
		// Obtenemos la referencia al entorno
		env = Enviroment.getInstance();
		userPanels = new UserPanel[dim];
		certNif = null;
		certNombre = null;
		// Ponemos el color base de fondo
		getContentPane().setBackground(Enviroment.COLOR_BASE);
		// Operacion de cierre por defecto
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Closing the window records CMD_SALIR, which the caller can tell apart from CMD_CANCEL,
		// the starting value set by the Cancel button.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				selectedCommand = CMD_SALIR;
			}
		});
		setResizable(false);
		setModal(true);
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 1.0,
				Double.MIN_VALUE };
		getContentPane().setLayout(gridBagLayout);

		// Panel de datos necesarios para la presentacion
		JPanel panelDatosIdenti = new JPanel();
		panelDatosIdenti.setBackground(Enviroment.COLOR_BASE);
		GridBagConstraints gbc_panelDatosIdenti = new GridBagConstraints();
		gbc_panelDatosIdenti.insets = new Insets(0, 0, 5, 5);
		gbc_panelDatosIdenti.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelDatosIdenti.gridx = 0;
		gbc_panelDatosIdenti.gridy = 0;
		getContentPane().add(panelDatosIdenti, gbc_panelDatosIdenti);
		GridBagLayout gbl_panelDatosIdenti = new GridBagLayout();
		gbl_panelDatosIdenti.columnWidths = new int[] { 0, 0 };
		gbl_panelDatosIdenti.rowHeights = new int[] { 0, 0, 0 };
		gbl_panelDatosIdenti.columnWeights = new double[] { 1.0,
				Double.MIN_VALUE };
		gbl_panelDatosIdenti.rowWeights = new double[] { 1.0, 1.0,
				Double.MIN_VALUE };
		panelDatosIdenti.setLayout(gbl_panelDatosIdenti);

		panelFP = new FPPanel();
		panelFP.addAuthMethodChangeListener(this);
		GridBagConstraints gbc_panelFP = new GridBagConstraints();
		gbc_panelFP.insets = new Insets(0, 5, 5, 0);
		gbc_panelFP.fill = GridBagConstraints.BOTH;
		gbc_panelFP.gridx = 0;
		gbc_panelFP.gridy = 0;
		panelDatosIdenti.add(panelFP, gbc_panelFP);

		for (int i = 0; i < userPanels.length; i++) {
			UserPanel panelId = new UserPanel(false);
			panelId.addCertificateSelectionListener(this);
			GridBagConstraints gbc_panelId = new GridBagConstraints();
			gbc_panelId.fill = GridBagConstraints.HORIZONTAL;
			gbc_panelId.insets = new Insets(0, 5, 0, 0);
			gbc_panelId.gridx = 0;
			gbc_panelId.gridy = i + 1;
			panelDatosIdenti.add(panelId, gbc_panelId);
			// Each panel starts with the mode selected at construction. Later changes reach the
			// panels through authMethodChanged.
			panelId.setFormaPresentacion(panelFP.getFormaPresentacion());
			userPanels[i] = panelId;
		}

		// Panel de resumen de la declaración
		JPanel panelResumen = new JPanel();
		panelResumen.setBackground(Enviroment.COLOR_BASE);
		GridBagConstraints gbc_panelResumen = new GridBagConstraints();
		gbc_panelResumen.insets = new Insets(0, 5, 5, 5);
		gbc_panelResumen.fill = GridBagConstraints.BOTH;
		gbc_panelResumen.gridx = 0;
		gbc_panelResumen.gridy = 1;
		getContentPane().add(panelResumen, gbc_panelResumen);
		GridBagLayout gbl_panelResumen = new GridBagLayout();
		gbl_panelResumen.columnWidths = new int[] { 0, 0 };
		gbl_panelResumen.rowHeights = new int[] { 0, 0, 0 };
		gbl_panelResumen.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_panelResumen.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		panelResumen.setLayout(gbl_panelResumen);

		LabelTitle lblResumen = new LabelTitle();
		lblResumen.setText(env.getString("PTDialog.Resumen"));
		GridBagConstraints gbc_lblResumen = new GridBagConstraints();
		gbc_lblResumen.insets = new Insets(0, 0, 5, 0);
		gbc_lblResumen.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblResumen.gridx = 0;
		gbc_lblResumen.gridy = 0;
		panelResumen.add(lblResumen, gbc_lblResumen);
		mas = new ImageIcon(PTDialog.class
				.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/mas.png"));
		menos = new ImageIcon(PTDialog.class
				.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/menos.png"));
		lblAbrir = new LabelTitle();
		lblAbrir.setIconTextGap(-2);
		lblAbrir.setIcon(mas);
		lblAbrir.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The expand label keeps track of its state through its icon. The "mas" icon means
				// the summary is hidden, and pack() resizes the dialog to fit.
				if (lblAbrir.getIcon().equals(mas)) {
					lblAbrir.setIcon(menos);
					panelDatosResumen.setVisible(true);
					pack();
					repaint();
				} else {
					lblAbrir.setIcon(mas);
					panelDatosResumen.setVisible(false);
					pack();
					repaint();
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				lblAbrir.setCursor(Cursor
						.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				lblAbrir.setCursor(Cursor.getDefaultCursor());
			}
		});
		GridBagConstraints gbc_lblAbrir = new GridBagConstraints();
		gbc_lblAbrir.insets = new Insets(0, 0, 5, 0);
		gbc_lblAbrir.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblAbrir.gridx = 1;
		gbc_lblAbrir.gridy = 0;
		panelResumen.add(lblAbrir, gbc_lblAbrir);
		panelDatosResumen = new ResumenPanel();
		panelDatosResumen.setVisible(false);
		GridBagConstraints gbc_panelDatosResumen = new GridBagConstraints();
		gbc_panelDatosResumen.fill = GridBagConstraints.VERTICAL;
		gbc_panelDatosResumen.gridwidth = 2;
		gbc_panelDatosResumen.gridx = 0;
		gbc_panelDatosResumen.gridy = 1;
		panelResumen.add(panelDatosResumen, gbc_panelDatosResumen);

		// Panel de resultado de la declaración
		JPanel panelResultado = new JPanel();
		panelResultado.setOpaque(false);
		GridBagConstraints gbc_panelResultado = new GridBagConstraints();
		gbc_panelResultado.insets = new Insets(0, 5, 5, 5);
		gbc_panelResultado.fill = GridBagConstraints.BOTH;
		gbc_panelResultado.gridx = 0;
		gbc_panelResultado.gridy = 2;
		getContentPane().add(panelResultado, gbc_panelResultado);
		GridBagLayout gbl_panelResultado = new GridBagLayout();
		gbl_panelResultado.columnWidths = new int[] { 0 };
		gbl_panelResultado.rowHeights = new int[] { 0, 0 };
		gbl_panelResultado.columnWeights = new double[] { 1.0 };
		gbl_panelResultado.rowWeights = new double[] { Double.MIN_VALUE, 1.0 };
		panelResultado.setLayout(gbl_panelResultado);

		LabelTitle lblResultado = new LabelTitle();
		lblResultado.setText(env.getString("PTDialog.Resultado"));
		GridBagConstraints gbc_lblResultado = new GridBagConstraints();
		gbc_lblResultado.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblResultado.gridx = 0;
		gbc_lblResultado.gridy = 0;
		panelResultado.add(lblResultado, gbc_lblResultado);
		textPaneResultado = new JTextPane();
		textPaneResultado.setRequestFocusEnabled(false);
		textPaneResultado.setFocusable(false);
		textPaneResultado.setFocusCycleRoot(false);
		textPaneResultado.setContentType("text/html");
		((HTMLDocument) textPaneResultado.getDocument()).getStyleSheet()
				.addRule(
						"body{font-family: " + lblResultado.getFont().getFamily()
								+ "; font-size: " + lblResultado.getFont().getSize()
								+ ";}");
		textPaneResultado.setOpaque(false);
		textPaneResultado.setEditable(false);
		GridBagConstraints gbc_textPaneResultado = new GridBagConstraints();
		gbc_textPaneResultado.fill = GridBagConstraints.BOTH;
		gbc_textPaneResultado.gridx = 0;
		gbc_textPaneResultado.gridy = 1;
		panelResultado.add(textPaneResultado, gbc_textPaneResultado);

		// Panel de datos de ingreso
		panelIngreso = new IngresoPanel();
		// The payment panel listens for mode changes itself. It is also given the current mode
		// right away, so it does not wait for the first change.
		panelFP.addAuthMethodChangeListener(panelIngreso);
		panelIngreso.authMethodChanged(panelFP.getFormaPresentacion());
		panelIngreso.setOwner(this);
		GridBagConstraints gbc_panelIngreso = new GridBagConstraints();
		gbc_panelIngreso.insets = new Insets(0, 5, 5, 5);
		gbc_panelIngreso.fill = GridBagConstraints.BOTH;
		gbc_panelIngreso.gridx = 0;
		gbc_panelIngreso.gridy = 3;
		getContentPane().add(panelIngreso, gbc_panelIngreso);

		// Panel para mensajes de aviso
		panelAvisos = new AvisosPanel();
		GridBagConstraints gbc_panelAvisos = new GridBagConstraints();
		gbc_panelAvisos.insets = new Insets(0, 5, 5, 5);
		gbc_panelAvisos.fill = GridBagConstraints.BOTH;
		gbc_panelAvisos.gridx = 0;
		gbc_panelAvisos.gridy = 4;
		getContentPane().add(panelAvisos, gbc_panelAvisos);

		// Panel para los botones
		JPanel panelBotones = new JPanel();
		panelBotones.setOpaque(false);
		GridBagConstraints gbc_panelBotones = new GridBagConstraints();
		gbc_panelBotones.insets = new Insets(10, 10, 10, 10);
		gbc_panelBotones.fill = GridBagConstraints.BOTH;
		gbc_panelBotones.gridx = 0;
		gbc_panelBotones.gridy = 5;
		getContentPane().add(panelBotones, gbc_panelBotones);
		GridBagLayout gbl_panelBotones = new GridBagLayout();
		gbl_panelBotones.columnWidths = new int[] { 0, 0, 0, 0 };
		gbl_panelBotones.rowHeights = new int[] { 0, 0 };
		gbl_panelBotones.columnWeights = new double[] { 0.0, 1.0, 0.0,
				Double.MIN_VALUE };
		gbl_panelBotones.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelBotones.setLayout(gbl_panelBotones);

		btnCancelar = new JButton(env.getString("PTDialog.ButCancel"));
		btnCancelar.setMnemonic('C');
		btnCancelar.setBackground(Enviroment.COLOR_BASE);
		btnCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectedCommand = CMD_CANCEL;
				closeDialog();
			}
		});
		btnCancelar.setIcon(new ImageIcon(PTDialog.class
				.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/cancel.png")));
		GridBagConstraints gbc_btnCancelar = new GridBagConstraints();
		gbc_btnCancelar.insets = new Insets(0, 0, 0, 5);
		gbc_btnCancelar.fill = GridBagConstraints.VERTICAL;
		gbc_btnCancelar.anchor = GridBagConstraints.WEST;
		gbc_btnCancelar.gridx = 0;
		gbc_btnCancelar.gridy = 0;
		panelBotones.add(btnCancelar, gbc_btnCancelar);

		String urlDist = "";
		try {
			urlDist = env.getURLDistribuidor();
		} catch (Exception e) {
			// When the distributor URL fails, the exception message is put into the help text in
			// place of the URL.
			urlDist = e.getMessage();
		}
		String msg = env.getString("Ayuda.PT");
		// The help text carries the placeholder as the escaped entity "&amp;URL;", which is
		// replaced literally.
		msg = msg.replaceAll("&amp;URL;", urlDist);
		btnHelp = new HelpButton(this, msg,
				env.getString("Ayuda.TipPT"), true);
		GridBagConstraints gbc_btnHelp = new GridBagConstraints();
		gbc_btnHelp.anchor = GridBagConstraints.WEST;
		gbc_btnHelp.insets = new Insets(0, 0, 0, 5);
		gbc_btnHelp.gridx = 1;
		gbc_btnHelp.gridy = 0;
		panelBotones.add(btnHelp, gbc_btnHelp);
		btnPresentar = new JButton(env.getString("PTDialog.ButPresen"));
		btnPresentar.setMnemonic('P');
		btnPresentar.setBackground(Enviroment.COLOR_BASE);
		btnPresentar.setIcon(new ImageIcon(PTDialog.class
				.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/apply.png")));
		btnPresentar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectedCommand = CMD_CONTINUAR;
				realizarPresentacion();
			}
		});
		GridBagConstraints gbc_btnPresentar = new GridBagConstraints();
		gbc_btnPresentar.fill = GridBagConstraints.VERTICAL;
		gbc_btnPresentar.anchor = GridBagConstraints.EAST;
		gbc_btnPresentar.gridx = 2;
		gbc_btnPresentar.gridy = 0;
		panelBotones.add(btnPresentar, gbc_btnPresentar);

		setFocusComponent(btnCancelar);
	}

	/**
	 * Permite establecer el siguiente dialogo del asistente de presentacion.
	 * 
	 * @param dialogo
	 *            : Siguiente dialogo.
	 */
	public void setSiguienteDialogo(PTDialog dialogo) {
		siguiente = dialogo;
		// A next dialog turns the submit button into a "Next" button. Null restores the "Submit"
		// label.
		if (siguiente != null) {
			btnPresentar.setText(env.getString("PTDialog.ButSiguiente"));
			btnPresentar.setMnemonic('S');
			btnPresentar.setIcon(new ImageIcon(PTDialog.class
					.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/next2.png")));
		} else {
			btnPresentar.setText(env.getString("PTDialog.ButPresen"));
			btnPresentar.setMnemonic('P');
			btnPresentar.setIcon(new ImageIcon(PTDialog.class
					.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/apply.png")));

		}
	}

	/**
	 * Permite establecer el anterior dialogo del asistente de presentacion.
	 * 
	 * @param dialogo
	 *            : Anterior dialogo.
	 */
	public void setAnteriorDialogo(PTDialog dialogo) {
		anterior = dialogo;
		// A previous dialog turns the cancel button into a "Previous" button. The action it runs
		// is still CMD_CANCEL followed by closeDialog.
		if (anterior != null) {
			btnCancelar.setText(env.getString("PTDialog.ButAnterior"));
			btnCancelar.setMnemonic('A');
			btnCancelar.setIcon(new ImageIcon(PTDialog.class
					.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/prev2.png")));
		} else {
			btnCancelar.setText(env.getString("PTDialog.ButCancel"));
			btnCancelar.setMnemonic('C');
			btnCancelar.setIcon(new ImageIcon(PTDialog.class
					.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/cancel.png")));
		}

	}

	/**
	 * Recupera el comando seleccionado
	 * 
	 * @return Comando seleccionado.
	 */
	public int getSeletedCommand() {
		return selectedCommand;
	}

	/**
	 * Cierra el dialogo
	 * 
	 */
	public void closeDialog() {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// This only hides the dialog. Because it is modal, this returns control to the code that
		// showed it.
		this.setVisible(false);

	}

	/**
	 * Habilita los botones del dialogo
	 * 
	 */
	public void enableDialog() {
		btnCancelar.setEnabled(true);
		btnPresentar.setEnabled(true);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Deshabilita los botones del dialogo
	 * 
	 */
	public void disableDialog() {
		btnCancelar.setEnabled(false);
		btnPresentar.setEnabled(false);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Actualiza la informacion de la declaracion a partir de la informacion
	 * suministrada por el usuario en el dialogo.
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws UnrecoverableEntryException
	 * @throws AOKeystoreAlternativeException
	 * @throws IOException
	 * @throws CertificateException
	 * @throws AOException
	 * 
	 */
	private void updateDecla() throws NoSuchAlgorithmException,
			KeyStoreException, UnrecoverableEntryException,
			AOKeystoreAlternativeException, IOException, CertificateException,
			AOException {
		// The auxiliary payment value is copied only when the declaration has payment forms.
		if (decla.hayFormasIngreso()) {
			decla.setTAux(panelIngreso.getTAux());
		}
	}

	/**
	 * Inicia el proceso de presentacion de la declaración
	 * 
	 */
	private void realizarPresentacion() {
		// The flag is reset first, so a failed check or an update error leaves presentar doing
		// nothing if it is called later from another dialog of the chain.
		listaPresentar = false;
		if (checkData()) {
			try {
				updateDecla();
			} catch (Exception e) {
				env.getLog().logp(Level.SEVERE, this.getClass().getName(),
						"realizarPresentacion",
						"Error actualizando declaracion", e);
				WarningDialog.showMessageDialog(this, env
						.getString("PTErrorDialog.Info")
						+ "\n\n" + e.getMessage(),
						env.getString("ContriPanel.ErrTitle"));
				return;
			}
			if (userPanels.length == 2
					&& panelFP.getFormaPresentacion() == Enviroment.AUTH_CER
					&& !checkCertificates()) {
				return;
			}
			listaPresentar = true;

			FirmaBasicaDialog fbd = new FirmaBasicaDialog(this, certNif,
					certNombre, decla);
			fbd.showDialog();
			// A cancelled signing dialog stops here. listaPresentar stays true, but
			// nothing is sent.
			if (fbd.getResultado() == FirmaBasicaDialog.CANCELADO) {
				return;
			}

			ProgressDialog progreso = new ProgressDialog(this);
			// With neither neighbour the dialog submits on its own. The first dialog of a chain
			// only closes and defers its submission. The last one submits through the previous
			// dialog, whose setResultDialog later reaches this one.
			if ((siguiente == null) && (anterior == null)) {
				disableDialog();
				presentar(progreso);
			} else {
				if (siguiente != null) {
					closeDialog();
				} else {
					disableDialog();
					// The shared progress dialog is given the number 2 because the submission
					// passes through two chained dialogs.
					progreso.setNumToClose(2);
					anterior.presentar(progreso);
				}
			}
		}
	}

	private boolean checkCertificates() {
		return true;
	}

	/**
	 * Lanza la presentacion
	 * 
	 * @param progreso
	 *            : Dialogo de progreso en caso de usar uno anterior, para ser
	 *            cerrado al finalizar la presentacion.
	 */
	private void presentar(ProgressDialog progreso) {
		// The submission runs only after realizarPresentacion has passed its checks and set
		// listaPresentar. A neighbour calling this earlier gets no effect.
		if (listaPresentar) {
			if (progreso == null) {
				// A null argument creates a fresh progress dialog. Otherwise the one passed in is
				// reused, so a chain keeps a single progress window across both submissions.
				prgDialog = new ProgressDialog(this);
			} else {
				prgDialog = progreso;
			}
			prgDialog.showDialog();
			// The alias and PIN are always read from the first user panel only, even when more
			// panels exist.
			PTSender sender = new PTSender(this, userPanels[0].getAliasCert(), certNif, certNombre);
			sender.setData(decla, dir, userPanels[0].getPinID());
			sender.execute();
		}
	}

	/**
	 * Comprueba que los datos introducidos por el usuario son correctos.
	 * 
	 * @return true si son correctos, false si no.
	 */
	private boolean checkData() {
		for (int i = 0; i < userPanels.length; i++) {

			switch (panelFP.getFormaPresentacion()) {
			case Enviroment.AUTH_UNKNOWN:
				WarningDialog.showMessageDialog(this, env
						.getString("PTDialog.ErrForma"), env
						.getString("ContriPanel.ErrTitle"));
				return false;
			case Enviroment.AUTH_CER:
				// In certificate mode only the first panel must have a certificate alias. The
				// other panels are not checked for one.
				if ((userPanels[i].getAliasCert() == null) && i == 0) {
					WarningDialog
							.showMessageDialog(
									this,
									env.getString("ContriPanel.ErrNoCert")
											+ " "
											+ userPanels[i].getNIF(),
									env.getString("ContriPanel.ErrTitle"));
					return false;
				}
				break;
			case Enviroment.AUTH_PIN:
				// These trim calls assume the panel never returns null for the key, the PIN or the
				// reference.
				if (userPanels[i].getClave().trim().length() <= 0) {
					WarningDialog
							.showMessageDialog(
									this,
									env.getString("ContriPanel.ErrNoClave")
											+ " " + userPanels[i].getNIF(),
									env.getString("ContriPanel.ErrTitle"));
					return false;
				}
				if (userPanels[i].getPIN().trim().length() <= 0) {
					WarningDialog
							.showMessageDialog(
									this,
									env.getString("ContriPanel.ErrNoPIN")
											+ " " + userPanels[i].getNIF(),
									env.getString("ContriPanel.ErrTitle"));
					return false;
				}
				break;
			case Enviroment.AUTH_REF:
				if (userPanels[i].getNumRef().trim().length() <= 0) {
					WarningDialog
							.showMessageDialog(
									this,
									env.getString("ContriPanel.ErrNoRef")
											+ " " + userPanels[i].getNIF(),
									env.getString("ContriPanel.ErrTitle"));
					return false;
				}
				break;
			}
		}

		// The payment panel is checked only after every user panel has passed.
		return panelIngreso.checkData();

	}

	/**
	 * Asigna los datos a mostrar por el dialogo
	 * 
	 * @param nifs
	 *            Lista de NIFs.
	 * @param apeNom
	 *            Lista de apellidos y nombres.
	 * @param desc
	 *            Lista de descripciones.
	 * @param decla
	 *            Declaracion.
	 * @param dir
	 *            Directorio de trabajo.
	 */
	public void setData(String[] nifs, String[] apeNom, String[] desc,
			Declaracion decla, String dir) {
		this.dir = dir;

		// Guardamos la declaración para posteriormente presentarla.
		this.decla = decla;

		setTitle(env.getString("PTDialog.Title") + " " + this.decla.getModelo());

		// The nifs, apeNom and desc arrays must each have at least as many entries as there are
		// user panels, or an index exception is thrown.
		for (int i = 0; i < userPanels.length; i++) {
			userPanels[i].setNIF(nifs[i]);
			userPanels[i].setApeNom(apeNom[i]);
			userPanels[i].setDesc(desc[i]);
		}
		textPaneResultado.setText(decla.getResultadoTxt());
		fillResumen();
		panelIngreso.setDeclaracion(decla);
		// The warnings panel is hidden when it is empty.
		panelAvisos.setVisible(!panelAvisos.isEmpty());
		// The first panel's width is used to align the submission-mode panel.
		panelFP.setWidthIdPart(userPanels[0].getWidthIdPart());
	}

	/**
	 * Rellena el panel de resumen con las partidas de la declaración.
	 */
	private void fillResumen() {
		DecimalFormat df = new DecimalFormat("0.00");
		panelDatosResumen.setPartida(0, "Tipo ejercicio", "   -   ",
				decla.getTipoEjercicio());
		panelDatosResumen.setPartida(1,
				"Resultado de la cuenta de p\u00e9rdidas y\nganancias", "500",
				df.format(decla.getValuePartida(500)));
		panelDatosResumen.setPartida(2, "Base imponible", "552", df
				.format(decla.getValuePartida(552)));
		panelDatosResumen.setPartida(3, "Cuota \u00edntegra", "562", df
				.format(decla.getValuePartida(562)));
		panelDatosResumen.setPartida(4, "L\u00edquido Estado", "621", df
				.format(decla.getValuePartida(621)));
		panelDatosResumen.setPartida(5,
				"L\u00edquido D. Forales / Navarra", "622", df
						.format(decla.getValuePartida(622)));
	}

	/**
	 * Indica si la forma de presentacion seleccionada es por referencia.
	 * 
	 * @return true si la forma de presentacion es por referencia, false si no.
	 */
	public boolean isByRefSelected() {
		if (panelFP.getFormaPresentacion() != Enviroment.AUTH_REF) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Recupera la referencia asignada al NIF proporcionado, si existe.
	 * <p>
	 * 
	 * @return referencia del NIF proporcionado o <b>null</b>si no existe.
	 */
	public String getRefForNIF(String nif) {
		// The NIF match ignores case. The first matching panel wins, and null is returned when no
		// panel matches.
		for (int i = 0; i < userPanels.length; i++) {
			if (userPanels[i].getNIF().equalsIgnoreCase(nif)) {
				return userPanels[i].getNumRef().trim();
			}
		}
		return null;
	}

	/**
	 * Muestra en el dialogo de progeso el NIF del Contribuyente afectado
	 * 
	 * @param nif
	 *            NIF del Contribuyente
	 */
	public void updateProgress(String nif) {
		if (nif != null) {
			// CONJUNTA selects the joint-submission message. Any other value is
			// shown as a NIF, and null is ignored.
			if (nif.equals(PTSender.CONJUNTA)) {
				prgDialog.setText(env.getString("IngresoPanel.MsgEnv1"));
			} else {
				prgDialog.setText(env.getString("IngresoPanel.MsgEnv2") + " "
						+ nif + "...");
			}
		}
	}

	/**
	 * Almacena el dialogo resultado de la operacion realizada por el dialogo.
	 * 
	 * @param dialog
	 *            Dialogo resultado de la operacion
	 */
	public void setResultDialog(RentaDialog dialog) {
		// This method relies on prgDialog having been set by presentar, which always happens
		// before the sender runs. It is disposed here before any result dialog is shown.
		resultDialog = dialog;
		prgDialog.dispose();
		// A standalone dialog shows the result itself. A dialog in a chain either closes, so the
		// caller can read getResultDialog, or passes the same progress dialog on to the next step.
		if ((anterior == null) && (siguiente == null)) {
			if (dialog instanceof PTOkDialog) {
				((PTOkDialog) dialog).showDialog(true);
			} else {
				dialog.showDialog();
			}
			if (dialog instanceof PTOkDialog) {
				closeDialog();
			} else if (dialog instanceof PTLevesDialog) {
				PTLevesDialog ptl = (PTLevesDialog) dialog;
				if (ptl.getResult() == PTLevesDialog.CORREGIR) {
					enableDialog();
				} else {
					// Any PTLevesDialog result other than CORREGIR marks the minor errors as accepted
					// and starts the whole presentation again. That includes a new data check and the
					// signing dialog.
					decla.setErroresLeves(true);
					realizarPresentacion();
				}
			} else {
				enableDialog();
			}
		} else if (anterior != null) {
			if (dialog instanceof PTLevesDialog) {
				dialog.showDialog();
				PTLevesDialog ptl = (PTLevesDialog) dialog;
				if (ptl.getResult() == PTLevesDialog.CORREGIR) {
					// With CORREGIR the stored result is replaced by an error dialog. The caller
					// then reads that error rather than the PTLevesDialog.
					PTErrorDialog ptderr = new PTErrorDialog(this);
					ptderr
							.setErrores(new String[] { env
									.getString("PTLevesDialog.ErrLeve") });
					resultDialog = ptderr;
					closeDialog();
				} else {
					decla.setErroresLeves(true);
					presentar(prgDialog);
				}
			} else {
				closeDialog();
			}
		} else {
			if (dialog instanceof PTLevesDialog) {
				dialog.showDialog();
				PTLevesDialog ptl = (PTLevesDialog) dialog;
				if (ptl.getResult() == PTLevesDialog.CORREGIR) {
					PTErrorDialog ptderr = new PTErrorDialog(this);
					ptderr
							.setErrores(new String[] { env
									.getString("PTLevesDialog.ErrLeve") });
					resultDialog = ptderr;
					// The first dialog of a chain hands the shared progress dialog to the next
					// one. The final result is therefore decided by that next dialog's own
					// setResultDialog.
					siguiente.presentar(prgDialog);
				} else {
					decla.setErroresLeves(true);
					presentar(prgDialog);
				}
			} else {
				siguiente.presentar(prgDialog);
			}
		}
	}

	/**
	 * Recupera el dialogo resultado de la operacion realizada por el dialogo.
	 * 
	 * @return : Dialogo resultado.
	 */
	public RentaDialog getResultDialog() {
		return resultDialog;
	}

	/**
	 * Cambia el comportamiento del dialogo al cambio de metodo de
	 * identificacion.
	 * <p>
	 * El comportamiento viene dado por los paneles que se deben mostrar para el
	 * metodo de identificacion recibido
	 * 
	 * @param authMethod
	 *            : Nuevo metodo de autentificacion
	 */
	@Override
	public void authMethodChanged(int authMethod) {
		for (int i = 0; i < userPanels.length; i++) {
			// Modes other than certificate, PIN24H or reference, including AUTH_UNKNOWN, leave the
			// panels as they are. The dialog is still repacked.
			switch (authMethod) {
			case Enviroment.AUTH_CER:
				userPanels[i].showCert();
				break;
			case Enviroment.AUTH_PIN:
				userPanels[i].showPIN();
				break;
			case Enviroment.AUTH_REF:
				userPanels[i].showRef();
				break;
			}
		}
		panelIngreso.validate();

		this.validate();
		this.pack();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see es.gob.selbezo.dit.ov.sociedades.gui.RentaDialog#preShow()
	 */
	@Override
	public void preShow() {
		// The size at show time becomes the minimum, so the dialog cannot shrink below its packed
		// layout.
		this.setMinimumSize(this.getSize());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see es.gob.selbezo.dit.ov.sociedades.gui.CertificateSelectionListener#
	 * certificateSelected(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void certificateSelected(String alias, String nif, String certInfo) {
		// The lookup is repeated when the alias changes, and also when the same alias is chosen
		// again after an earlier lookup left the NIF null. Without the null check, a failed query
		// could not be retried by picking the same certificate.
		if (!alias.equals(aliasCert) || certNif == null) {
			aliasCert = alias;
			// The alias is stored in the key manager before the HTTP call. The
			// certificate-information request in getCertificateInfo therefore runs with the newly
			// selected alias.
			RentaKeyManager.getInstance().setAliasSSL(aliasCert);
			getCertificateInfo();
		}
	}

	private void getCertificateInfo() {
		String error = null;
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			HttpHandler hh = new HttpHandler(env.getURLCertInfo());
			hh.addRequestProperty("Referer", env.getURLCertInfo());
			HttpResponse resp = hh.doGet();
			// The content type is checked before the status code. A non-text reply is logged with
			// its body and reported as a wrong content type, whatever its status.
			if (resp.getContentTypeStr().indexOf("text/plain") < 0) {
				error = "Respuesta erronea ("
						+ resp.getContentTypeStr() + ")";
				env.getLog().logp(Level.SEVERE, this.getClass().getName(),
						"getCertificateInfo", resp.getContentAsText());
			} else if (resp.getResponseCode() != 200) {
				error = "Response code "
						+ resp.getResponseCode();
			} else {
				// Respuesta con formato "NIF|Nombre"
				String content = resp.getContentAsText();
				int ind = content.indexOf("|");
				// Only a reply with text both before and after the first "|" is accepted. For
				// "X|Y" the separator sits at index 1 of a length-3 string, so both parts are
				// kept. A reply of "|Y" or "X|" is reported as an error instead.
				if (ind > 0 && ind < (content.length() - 1)) {
					certNif = content.substring(0, ind)
							.trim();
					certNombre = content
							.substring(ind + 1).trim();
				} else {
					error = "Respuesta erronea ("
							+ content + ")";
				}
			}
		} catch (Exception e) {
			env.getLog().logp(Level.SEVERE, this.getClass().getName(),
					"getCertificateInfo", "Error llamando al servicio", e);
			error = "Error llamando al servicio ("
					+ e.getMessage() + ")";
		}
		
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		if (error != null) {
			// On any error the NIF and name are cleared and every user panel drops its certificate
			// selection. Reselecting even the same alias then triggers a new lookup.
			certNif = null;
			certNombre = null;
			for (int i = 0; i < userPanels.length; i++) {
				userPanels[i].resetCert();
			}
			String errorInfo = "<strong>No se pudo obtener la informaci\u00f3n del certificado seleccionado.</strong>";
			errorInfo += "<br/><br/>Esto puede deberse a que el certificado seleccionado no es v\u00e1lido para comunicarse con la Agencia Tributaria,";
			errorInfo += "<br/>o a que se produjo un error en la llamada al servicio de obtenci\u00f3n de la informaci\u00f3n.";			
			errorInfo += "<br/><br/><small>Informaci\u00f3n del error: " + error + "</small>";
			WarningDialog.showMessageDialog(this, errorInfo, env.getString("ContriPanel.ErrTitle"));
			return;
		}
	}
}
