package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.gui.AuthMethodChangeListener;
import es.gob.selbezo.dit.ov.sociedades.gui.PTDialog;
import es.gob.selbezo.dit.ov.sociedades.gui.WarningDialog;
import es.gob.selbezo.dit.ov.sociedades.pt.Declaracion;
import es.gob.selbezo.dit.ov.sociedades.util.FixedLengthTextField;
import es.gob.selbezo.dit.ov.sociedades.util.NumericTextField;
import es.gob.selbezo.dit.ov.sociedades.util.Util;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.util.logging.Level;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.html.HTMLDocument;

public class IngresoPanel extends JPanel implements AuthMethodChangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Contiene el texto del tipo de ingreso o información sobre ello que
	 * se le muestra al usuario.
	 */
	private JLabel lblInfo;

	/**
	 * Contiene el importe total a ingresar de la declaración.
	 */
	private JTextField txtImporte;

	/**
	 * Campo de texto para asignar un único NRC al ingreso.
	 */
	private FixedLengthTextField txtNRC;
	
	/**
	 * Campos de texto para asignar varios NRC a los ingresos parciales.<br>
	 * Máximo 7 parciales al mismo tiempo.
	 */
	private FixedLengthTextField[] txtNRCParciales = new FixedLengthTextField[7];

	/**
	 * Etiqueta <i>NRC</i> a mostrar al lado del campo de edición para un único
	 * NRC.
	 */
	private LabelRayado lblNrc;

	/**
	 * Etiquetas <i>NRC</i> de cada uno de los 7 ingresos parciales.
	 */
	private JLabel[] lblNrcParciales = new JLabel[7];
	
	/**
	 * Etiqueta para indicar el importe indicado por el usuario.
	 */
	private LabelRayado lblImporteIngresado;

	/**
	 * Etiquetas para indicar el valor de cada importe de los ingresos
	 * parciales a introducir.
	 */
	private LabelRayado[] lblImporteIngresadoParciales = new LabelRayado[7];

	/**
	 * Etiqueta para indicar al usuario el importe a reconocer.
	 */
	private LabelRayado lblReco;

	/**
	 * Campo con el importe a ingresar que se debe rellenar por parte del
	 * usuario (cuando se trata de un único ingreso).
	 */
	private NumericTextField txtIngresado;
	
	/**
	 * Array de campos de texto con los importes de los ingresos parciales a 
	 * introducir por parte del usuario.
	 */
	private NumericTextField[] txtIngresadoParciales = new NumericTextField[7];

	/**
	 * Campo con el importe a reconocer que se visualizará calculado al introducir
	 * el valor del importe a ingresar.
	 */
	private JTextField txtReco;

	/**
	 * Botón de radio de reconocimiento de la deuda (tipo <i>M</i>).
	 */
	private JRadioButton rdbtnRIP;
	/**
	 * Botón de radio de reconocimiento de la deuda (tipo <i>A</i>).
	 */
	private JRadioButton rdbtnRSA;
	/**
	 * Botón de radio de reconocimiento de la deuda (tipo <i>P</i>).
	 */
	private JRadioButton rdbtnRSC;
	/**
	 * Botón de radio de reconocimiento de la deuda (tipo <i>H</i>).
	 */
	private JRadioButton rdbtnRPH;
	/**
	 * Botón de radio de ingreso de un importe indicado por el usuario
	 * (tipo <i>F</i>).
	 */
	private JRadioButton rdbtnIRIP;
	/**
	 * Botón de radio de ingreso de un importe indicado por el usuario
	 * (tipo <i>E</i>).
	 */
	private JRadioButton rdbtnIRSA;
	/**
	 * Botón de radio de ingreso de un importe indicado por el usuario
	 * (tipo <i>Z</i>).
	 */
	private JRadioButton rdbtnIRSC;
	/**
	 * Botón de radio de ingreso de un importe indicado por el usuario
	 * (tipo <i>J</i>).
	 */
	private JRadioButton rdbtnIRPH;
	/**
	 * Botón de radio para asignar ingresos parciales a la declaración.
	 */
	private JRadioButton rdbtnIParciales;
	/**
	 * Botón de radio para asignar el ingreso de la cantidad únicamente
	 * como adeudo en cuenta.
	 */
	private JRadioButton rdbtnAdeudo;
	/**
	 * Botón de radio para asignar el ingreso de la cantidad como un único
	 * ingreso realizado en efectivo.
	 */
	private JRadioButton rdbtnEfectivo;

	// Contenedores
	/**
	 * Panel que contiene los campos de texto con la información de los ingresos
	 * o el importe a reconocer en el caso de que se haya elegido reconocer la
	 * deuda.
	 */
	private JPanel panelIngreso;
	/**
	 * Panel de texto HTML para mostrar mensajes de error.
	 */
	private JTextPane tpw;
	
	/**
	 * Propietario de este panel (el diálogo de declaración).
	 */
	private PTDialog owner;

	/**
	 * Entorno con referencias a las localizaciones y otros objetos comunes
	 * a toda la aplicación. 
	 */
	private Enviroment env;
	
	
	/**
	 * Botón para obtener el NRC para un único ingreso. Este botón lanzará
	 * la URL contenida en el entorno para el proceso Web de obtención del
	 * NRC.
	 */
	private JButton btnObtenerNrc;
	/**
	 * Array de botones para obtener los NRC para cada ingreso parcial. 
	 * Estos botones lanzan la URL contenida en el entorno para el 
	 * proceso Web de obtención del NRC.
	 */
	private JButton[] btnObtenerNrcParciales = new JButton[7];

	/**
	 * Declaración que se está editando.
	 */
	private Declaracion decla;
	
	/**
	 * Modo de autenticación activo en la aplicación
	 */
	private int authMethod = Enviroment.AUTH_UNKNOWN;

	/**
	 * Crea el panel de elección y control para el ingreso o reconocimiento
	 * de la deuda tributaria.
	 */
	public IngresoPanel() {
		
		// Everything starts hidden. setDeclaracion shows the panel only when the declaration has
		// payment options.
		this.env = Enviroment.getInstance();
		setOpaque(false);
		setVisible(false);

		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[17];
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		
		LabelTitle lblTipoDeIngreso = new LabelTitle();
		lblTipoDeIngreso.setText(env.getString("IngresoPanel.Title"));
		GridBagConstraints gbc_lblTipoDeIngreso = new GridBagConstraints();
		gbc_lblTipoDeIngreso.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblTipoDeIngreso.insets = new Insets(0, 0, 5, 0);
		gbc_lblTipoDeIngreso.gridx = 0;
		gbc_lblTipoDeIngreso.gridy = 0;
		add(lblTipoDeIngreso, gbc_lblTipoDeIngreso);
		
		ButtonGroup buttonGroup = new ButtonGroup();
		
		rdbtnEfectivo = new JRadioButton();
		rdbtnEfectivo.setText(env.getString("IngresoPanel.Efectivo"));
		rdbtnEfectivo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mostrarSelección();
			}
		});
		buttonGroup.add(rdbtnEfectivo);
		rdbtnEfectivo.setMargin(new Insets(0, 2, 0, 2));
		rdbtnEfectivo.setVisible(false);
		rdbtnEfectivo.setOpaque(false);
		
		GridBagConstraints gbc_rdbtnEfectivo = new GridBagConstraints();
		gbc_rdbtnEfectivo.anchor = GridBagConstraints.WEST;
		gbc_rdbtnEfectivo.gridx = 0;
		gbc_rdbtnEfectivo.gridy = 1;
		add(rdbtnEfectivo, gbc_rdbtnEfectivo);
		
		rdbtnAdeudo = new JRadioButton();
		rdbtnAdeudo.setText(env.getString("IngresoPanel.Adeudo"));
		rdbtnAdeudo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mostrarSelección();
			}
		});
		buttonGroup.add(rdbtnAdeudo);
		rdbtnAdeudo.setMargin(new Insets(0, 2, 0, 2));
		rdbtnAdeudo.setVisible(false);
		rdbtnAdeudo.setOpaque(false);
		
		GridBagConstraints gbc_rdbtnAdeudo = new GridBagConstraints();
		gbc_rdbtnAdeudo.anchor = GridBagConstraints.WEST;
		gbc_rdbtnAdeudo.gridx = 0;
		gbc_rdbtnAdeudo.gridy = 2;
		add(rdbtnAdeudo, gbc_rdbtnAdeudo);
		
		rdbtnRIP = new JRadioButton();
		rdbtnRIP.setVisible(false);
		rdbtnRIP.setText(env.getString("IngresoPanel.RecoImp"));
		rdbtnRIP.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lblInfo.setText(rdbtnRIP.getText());
				mostrarSelección();
			}
		});
		buttonGroup.add(rdbtnRIP);
		rdbtnRIP.setMargin(new Insets(0, 2, 0, 2));
		rdbtnRIP.setOpaque(false);
		
		GridBagConstraints gbc_rdbtnRIP = new GridBagConstraints();
		gbc_rdbtnRIP.anchor = GridBagConstraints.WEST;
		gbc_rdbtnRIP.gridx = 0;
		gbc_rdbtnRIP.gridy = 3;
		add(rdbtnRIP, gbc_rdbtnRIP);
		
		rdbtnRSA = new JRadioButton();
		rdbtnRSA.setVisible(false);
		rdbtnRSA.setText(env.getString("IngresoPanel.RecoApla"));
		rdbtnRSA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lblInfo.setText(rdbtnRSA.getText());
				mostrarSelección();
			}
		});
		buttonGroup.add(rdbtnRSA);
		rdbtnRSA.setMargin(new Insets(0, 2, 0, 2));
		rdbtnRSA.setOpaque(false);
		
		GridBagConstraints gbc_rdbtnRSA = new GridBagConstraints();
		gbc_rdbtnRSA.anchor = GridBagConstraints.WEST;
		gbc_rdbtnRSA.gridx = 0;
		gbc_rdbtnRSA.gridy = 4;
		add(rdbtnRSA, gbc_rdbtnRSA);
		
		rdbtnRSC = new JRadioButton();
		rdbtnRSC.setVisible(false);
		rdbtnRSC.setText(env.getString("IngresoPanel.RecoComp"));
		rdbtnRSC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lblInfo.setText(rdbtnRSC.getText());
				mostrarSelección();
			}
		});
		buttonGroup.add(rdbtnRSC);
		rdbtnRSC.setMargin(new Insets(0, 2, 0, 2));
		rdbtnRSC.setOpaque(false);
		
		GridBagConstraints gbc_rdbtnRSC = new GridBagConstraints();
		gbc_rdbtnRSC.anchor = GridBagConstraints.WEST;
		gbc_rdbtnRSC.gridx = 0;
		gbc_rdbtnRSC.gridy = 5;
		add(rdbtnRSC, gbc_rdbtnRSC);
		
		rdbtnRPH = new JRadioButton();
		rdbtnRPH.setVisible(false);
		rdbtnRPH.setText(env.getString("IngresoPanel.RecoPatr"));
		rdbtnRPH.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lblInfo.setText(rdbtnRPH.getText());
				mostrarSelección();
			}
		});
		buttonGroup.add(rdbtnRPH);
		rdbtnRPH.setMargin(new Insets(0, 2, 0, 2));
		rdbtnRPH.setOpaque(false);
		
		GridBagConstraints gbc_rdbtnRPH = new GridBagConstraints();
		gbc_rdbtnRPH.anchor = GridBagConstraints.WEST;
		gbc_rdbtnRPH.gridx = 0;
		gbc_rdbtnRPH.gridy = 6;
		add(rdbtnRPH, gbc_rdbtnRPH);
		
		rdbtnIRIP = new JRadioButton();
		rdbtnIRIP.setVisible(false);
		rdbtnIRIP.setText(env.getString("IngresoPanel.IngImp"));
		rdbtnIRIP.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mostrarSelección();
			}
		});
		buttonGroup.add(rdbtnIRIP);
		rdbtnIRIP.setMargin(new Insets(0, 2, 0, 2));
		rdbtnIRIP.setOpaque(false);
		
		GridBagConstraints gbc_rdbtnIRIP = new GridBagConstraints();
		gbc_rdbtnIRIP.anchor = GridBagConstraints.WEST;
		gbc_rdbtnIRIP.gridx = 0;
		gbc_rdbtnIRIP.gridy = 7;
		add(rdbtnIRIP, gbc_rdbtnIRIP);
		
		rdbtnIRSA = new JRadioButton();
		rdbtnIRSA.setVisible(false);
		rdbtnIRSA.setText(env.getString("IngresoPanel.IngApla"));
		rdbtnIRSA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mostrarSelección();
			}
		});
		buttonGroup.add(rdbtnIRSA);
		rdbtnIRSA.setMargin(new Insets(0, 2, 0, 2));
		rdbtnIRSA.setOpaque(false);
		
		GridBagConstraints gbc_rdbtnIRSA = new GridBagConstraints();
		gbc_rdbtnIRSA.anchor = GridBagConstraints.WEST;
		gbc_rdbtnIRSA.gridx = 0;
		gbc_rdbtnIRSA.gridy = 8;
		add(rdbtnIRSA, gbc_rdbtnIRSA);
		
		rdbtnIRSC = new JRadioButton();
		rdbtnIRSC.setVisible(false);
		rdbtnIRSC.setText(env.getString("IngresoPanel.IngComp"));
		rdbtnIRSC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mostrarSelección();
			}
		});
		buttonGroup.add(rdbtnIRSC);
		rdbtnIRSC.setMargin(new Insets(0, 2, 0, 2));
		rdbtnIRSC.setOpaque(false);
		
		GridBagConstraints gbc_rdbtnIRSC = new GridBagConstraints();
		gbc_rdbtnIRSC.anchor = GridBagConstraints.WEST;
		gbc_rdbtnIRSC.gridx = 0;
		gbc_rdbtnIRSC.gridy = 9;
		add(rdbtnIRSC, gbc_rdbtnIRSC);
		
		rdbtnIRPH = new JRadioButton();
		rdbtnIRPH.setVisible(false);
		rdbtnIRPH.setText(env.getString("IngresoPanel.IngPatr"));
		rdbtnIRPH.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mostrarSelección();
			}
		});
		buttonGroup.add(rdbtnIRPH);
		rdbtnIRPH.setMargin(new Insets(0, 2, 0, 2));
		rdbtnIRPH.setOpaque(false);
		
		GridBagConstraints gbc_rdbtnIRPH = new GridBagConstraints();
		gbc_rdbtnIRPH.anchor = GridBagConstraints.WEST;
		gbc_rdbtnIRPH.gridx = 0;
		gbc_rdbtnIRPH.gridy = 10;
		add(rdbtnIRPH, gbc_rdbtnIRPH);
		
		rdbtnIParciales = new JRadioButton();
		rdbtnIParciales.setVisible(false);
		rdbtnIParciales.setText(env.getString("IngresoPanel.IngParci"));
		rdbtnIParciales.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mostrarSelección();
			}
		});
		buttonGroup.add(rdbtnIParciales);
		rdbtnIParciales.setMargin(new Insets(0, 2, 0, 2));
		rdbtnIParciales.setOpaque(false);
		
		GridBagConstraints gbc_rdbtnIParciales = new GridBagConstraints();
		gbc_rdbtnIParciales.anchor = GridBagConstraints.WEST;
		gbc_rdbtnIParciales.gridx = 0;
		gbc_rdbtnIParciales.gridy = 11;
		add(rdbtnIParciales, gbc_rdbtnIParciales);
		
		LabelTitle lblIngreso = new LabelTitle();
		lblIngreso.setText(env.getString("IngresoPanel.Ingreso"));
		GridBagConstraints gbc_lblIngreso = new GridBagConstraints();
		gbc_lblIngreso.insets = new Insets(5, 0, 5, 0);
		gbc_lblIngreso.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblIngreso.gridx = 0;
		gbc_lblIngreso.gridy = 12;
		add(lblIngreso, gbc_lblIngreso);
		

		lblInfo = new JLabel();
		lblInfo.setText(env.getString("IngresoPanel.NoTipoIngr"));
		GridBagConstraints gbc_lblInfo = new GridBagConstraints();
		gbc_lblInfo.insets = new Insets(0, 0, 5, 0);
		gbc_lblInfo.anchor = GridBagConstraints.WEST;
		gbc_lblInfo.gridx = 0;
		gbc_lblInfo.gridy = 13;
		add(lblInfo, gbc_lblInfo);
		
		panelIngreso = new JPanel();
		panelIngreso.setVisible(false);
		panelIngreso.setOpaque(false);
		GridBagConstraints gbc_panelIngreso = new GridBagConstraints();
		gbc_panelIngreso.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelIngreso.gridx = 0;
		gbc_panelIngreso.gridy = 14;
		add(panelIngreso, gbc_panelIngreso);
		
		GridBagLayout gbl_panelIngreso = new GridBagLayout();
		gbl_panelIngreso.columnWidths = new int[]{0, 0, 0};
		gbl_panelIngreso.rowHeights = new int[]{0, 0};
		gbl_panelIngreso.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_panelIngreso.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelIngreso.setLayout(gbl_panelIngreso);
		
		JPanel panelImportes = new JPanel();
		panelImportes.setOpaque(false);
		GridBagConstraints gbc_panelImportes = new GridBagConstraints();
		gbc_panelImportes.anchor = GridBagConstraints.NORTH;
		gbc_panelImportes.insets = new Insets(0, 0, 0, 5);
		gbc_panelImportes.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelImportes.gridx = 0;
		gbc_panelImportes.gridy = 0;
		panelIngreso.add(panelImportes, gbc_panelImportes);
		
		GridBagLayout gbl_panelImportes = new GridBagLayout();
		gbl_panelImportes.columnWidths = new int[]{170, 0, 0, 0, 0, 0, 0};
		gbl_panelImportes.rowHeights = new int[12];
		gbl_panelImportes.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelImportes.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panelImportes.setLayout(gbl_panelImportes);
		
		LabelRayado lblImporte = new LabelRayado();
		lblImporte.setText(env.getString("IngresoPanel.Importe"));
		GridBagConstraints gbc_lblImporte = new GridBagConstraints();
		gbc_lblImporte.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblImporte.insets = new Insets(0, 0, 5, 5);
		gbc_lblImporte.gridx = 0;
		gbc_lblImporte.gridy = 1;
		panelImportes.add(lblImporte, gbc_lblImporte);
		
		txtImporte = new JTextField();
		txtImporte.setRequestFocusEnabled(false);
		txtImporte.setFocusable(false);
		txtImporte.setHorizontalAlignment(SwingConstants.RIGHT);
		txtImporte.setEditable(false);
		GridBagConstraints gbc_txtImporte = new GridBagConstraints();
		gbc_txtImporte.anchor = GridBagConstraints.WEST;
		gbc_txtImporte.insets = new Insets(0, 0, 5, 5);
		gbc_txtImporte.gridx = 1;
		gbc_txtImporte.gridy = 1;
		panelImportes.add(txtImporte, gbc_txtImporte);
		txtImporte.setColumns(15);
		
		lblImporteIngresado = new LabelRayado();
		lblImporteIngresado.setText(env.getString("IngresoPanel.ImpIngre"));
		GridBagConstraints gbc_lblImporteIngresado = new GridBagConstraints();
		gbc_lblImporteIngresado.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblImporteIngresado.insets = new Insets(0, 0, 5, 5);
		gbc_lblImporteIngresado.gridx = 0;
		gbc_lblImporteIngresado.gridy = 2;
		panelImportes.add(lblImporteIngresado, gbc_lblImporteIngresado);
		
		txtIngresado = new NumericTextField();
		txtIngresado.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				importeUnicoIngresadoFocusLost();
			}
		});
		txtIngresado.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gbc_textIngresado = new GridBagConstraints();
		gbc_textIngresado.anchor = GridBagConstraints.WEST;
		gbc_textIngresado.insets = new Insets(0, 0, 5, 5);
		gbc_textIngresado.gridx = 1;
		gbc_textIngresado.gridy = 2;
		panelImportes.add(txtIngresado, gbc_textIngresado);
		txtIngresado.setColumns(18);
		
		lblNrc = new LabelRayado();
		lblNrc.setText("NRC");
		GridBagConstraints gbc_lblNrc = new GridBagConstraints();
		gbc_lblNrc.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblNrc.insets = new Insets(0, 0, 5, 5);
		gbc_lblNrc.gridx = 0;
		gbc_lblNrc.gridy = 3;
		panelImportes.add(lblNrc, gbc_lblNrc);
		
		txtNRC = new FixedLengthTextField(22);
		GridBagConstraints gbc_txtNRC = new GridBagConstraints();
		gbc_txtNRC.insets = new Insets(0, 0, 5, 5);
		gbc_txtNRC.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtNRC.gridx = 1;
		gbc_txtNRC.gridy = 3;
		panelImportes.add(txtNRC, gbc_txtNRC);
		txtNRC.setColumns(22);
		
		btnObtenerNrc = new JButton();
		btnObtenerNrc.setBackground(Enviroment.COLOR_BASE);
		btnObtenerNrc.setText(env.getString("IngresoPanel.ButNRC"));
		btnObtenerNrc.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent arg0) {
				obtenerNRC(null);
			}
		});
		GridBagConstraints gbc_btnObtenerNrc = new GridBagConstraints();
		gbc_btnObtenerNrc.insets = new Insets(0, 0, 5, 0);
		gbc_btnObtenerNrc.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnObtenerNrc.gridx = 2;
		gbc_btnObtenerNrc.gridy = 3;
		panelImportes.add(btnObtenerNrc, gbc_btnObtenerNrc);
		String urlDist="";
		// If the distributor URL cannot be read, the exception message is put into the help text
		// in place of the URL.
		try{urlDist=env.getURLDistribuidor();}catch (Exception e1) {urlDist=e1.getMessage();}
		String msg = env.getString("Ayuda.Pago");
		msg=msg.replaceAll("&amp;URL;", urlDist);
		
		// owner is still null at this point, because setOwner is called after construction, so the
		// help buttons get a null parent.
		btnHelp = new HelpButton(owner, msg, env.getString("Ayuda.TipPI"), false);
		
		GridBagConstraints gbc_btnHelp = new GridBagConstraints();
		gbc_btnHelp.insets = new Insets(0, 0, 5, 5);
		gbc_btnHelp.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnHelp.gridx = 3;
		gbc_btnHelp.gridy = 3;
		panelImportes.add(btnHelp, gbc_btnHelp);
		
		for (int i=0; i<7; i++) {
			lblImporteIngresadoParciales[i] = new LabelRayado();
			lblImporteIngresadoParciales[i].setText(env.getString("IngresoPanel.ImpIngre")+" "+(i+1));
			GridBagConstraints gbc_lblImporteIngresadoParcial = new GridBagConstraints();
			gbc_lblImporteIngresadoParcial.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblImporteIngresadoParcial.insets = new Insets(0, 0, 5, 5);
			gbc_lblImporteIngresadoParcial.gridx = 0;
			gbc_lblImporteIngresadoParcial.gridy = 4+i;
			panelImportes.add(lblImporteIngresadoParciales[i], gbc_lblImporteIngresadoParcial);
			
			txtIngresadoParciales[i] = new NumericTextField();
			txtIngresadoParciales[i].setColumns(18);
			txtIngresadoParciales[i].addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					importeParcialIngresadoFocusLost(e.getComponent());
				}
			});
			txtIngresadoParciales[i].setHorizontalAlignment(SwingConstants.RIGHT);
			GridBagConstraints gbc_textIngresadoParcial = new GridBagConstraints();
			gbc_textIngresadoParcial.anchor = GridBagConstraints.WEST;
			gbc_textIngresadoParcial.insets = new Insets(0, 0, 5, 5);
			gbc_textIngresadoParcial.gridx = 1;
			gbc_textIngresadoParcial.gridy = 4+i;
			panelImportes.add(txtIngresadoParciales[i], gbc_textIngresadoParcial);


			lblNrcParciales[i] = new JLabel("NRC "+(i+1)+": ");
			GridBagConstraints gbc_lblNrcParciales = new GridBagConstraints();
			gbc_lblNrcParciales.anchor = GridBagConstraints.WEST;
			gbc_lblNrcParciales.insets = new Insets(0, 10, 5, 0);
			gbc_lblNrcParciales.gridx = 2;
			gbc_lblNrcParciales.gridy = 4+i;
			panelImportes.add(lblNrcParciales[i], gbc_lblNrcParciales);

			txtNRCParciales[i] = new FixedLengthTextField(22);
			GridBagConstraints gbc_textNRCParciales = new GridBagConstraints();
			gbc_textNRCParciales.insets = new Insets(0, 0, 5, 5);
			gbc_textNRCParciales.fill = GridBagConstraints.HORIZONTAL;
			gbc_textNRCParciales.gridx = 3;
			gbc_textNRCParciales.gridy = 4+i;
			panelImportes.add(txtNRCParciales[i], gbc_textNRCParciales);
			txtNRCParciales[i].setColumns(22);
			
			// Each button keeps its own row index, so it asks for the NRC of its own row.
			final Integer numBoton = i;
			btnObtenerNrcParciales[i] = new JButton();
			btnObtenerNrcParciales[i].setBackground(Enviroment.COLOR_BASE);
			btnObtenerNrcParciales[i].setText(env.getString("IngresoPanel.ButNRC"));
			btnObtenerNrcParciales[i].addActionListener(new ActionListener() {			
				public void actionPerformed(ActionEvent arg0) {
					obtenerNRC(numBoton);
				}
			});
			GridBagConstraints gbc_btnObtenerNrcParciales = new GridBagConstraints();
			gbc_btnObtenerNrcParciales.insets = new Insets(0, 0, 5, 0);
			gbc_btnObtenerNrcParciales.fill = GridBagConstraints.HORIZONTAL;
			gbc_btnObtenerNrcParciales.gridx = 4;
			gbc_btnObtenerNrcParciales.gridy = 4+i;
			panelImportes.add(btnObtenerNrcParciales[i], gbc_btnObtenerNrcParciales);
		}
		
		btnHelp2 = new HelpButton(owner, msg, env.getString("Ayuda.TipPI"), false);
		
		gbc_btnHelp = new GridBagConstraints();
		gbc_btnHelp.insets = new Insets(0, 0, 5, 5);
		gbc_btnHelp.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnHelp.gridx = 5;
		gbc_btnHelp.gridy = 4;
		panelImportes.add(btnHelp2, gbc_btnHelp);

		lblReco = new LabelRayado();
		lblReco.setText(env.getString("IngresoPanel.ImpReco"));
		GridBagConstraints gbc_lblReco = new GridBagConstraints();
		gbc_lblReco.insets = new Insets(0, 0, 0, 5);
		gbc_lblReco.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblReco.gridx = 0;
		gbc_lblReco.gridy = 11;
		panelImportes.add(lblReco, gbc_lblReco);
		
		txtReco = new JTextField();
		txtReco.setRequestFocusEnabled(false);
		txtReco.setFocusable(false);
		txtReco.setHorizontalAlignment(SwingConstants.RIGHT);
		txtReco.setEditable(false);
		GridBagConstraints gbc_textReco = new GridBagConstraints();
		gbc_textReco.insets = new Insets(0, 0, 0, 5);
		gbc_textReco.anchor = GridBagConstraints.WEST;
		gbc_textReco.gridx = 1;
		gbc_textReco.gridy = 11;
		panelImportes.add(txtReco, gbc_textReco);
		txtReco.setColumns(18);
		
		tpw = new JTextPane();
		tpw.setContentType("text/html");
		((HTMLDocument) tpw.getDocument()).getStyleSheet().addRule("body{font-family: "+tpw.getFont().getFamily()+"; font-size: "+tpw.getFont().getSize()+";}");
		tpw.setOpaque(false);
		tpw.setEditable(false);
	}
	
	private JButton btnHelp;
	private JButton btnHelp2;
	
	/**
	 * Muestra la página Web de obtención del NRC.
	 */
	private void obtenerNRC(Integer botonNRCParcial) {
		
		// Builds the query for the payment web page. The partial buttons pass their row index, and
		// the single button passes null.
		String params = "";
		params += "mod="+decla.getModeloLogico();
		params += "&ejf="+decla.getAnioInicioPeriodo();
		params += "&per=0A";
		params += "&nif="+decla.getNifDeclarante();
		if (botonNRCParcial == null) {
			// When the user pays a chosen amount, that amount is sent, and it must be valid before
			// the browser opens. Cash and direct debit send the full amount of the declaration.
			if (isIngresoParcial()) {
				if (!checkImporteIngresado())
					return;
				params += "&imp="+formateaPago(txtIngresado.getText());
			}
			else
				params += "&imp="+formateaPago(txtImporte.getText());
		}
		else{
			double ingresado=getImporteParcial(botonNRCParcial);
			// A partial row that is empty or cannot be parsed gives 0, which is rejected here. The
			// message is shown with a one-based row number.
			if (ingresado<=0){
				WarningDialog.showMessageDialog(owner, "Rellene el importe "+(botonNRCParcial.intValue()+1)+" para obtener el NRC.", env.getString("ContriPanel.ErrTitle"));
				return;
			}
			params+="&imp="+formateaPago(txtIngresadoParciales[botonNRCParcial.intValue()].getText());
		}
		params+="&let="+decla.getAnagrama();
		params+="&fec="+decla.getFechaFinal();
		String IBANIngreso=decla.getIBANIngreso();
		if (IBANIngreso!=null && IBANIngreso.trim().length()>0)
			params+="&ccc="+IBANIngreso;
		
		params+="&men=s";
		
		try {
			String url = env.getURLPago();
			// Only the parameter string is encoded, not the base URL. Browser errors are logged
			// and not shown to the user.
			url += Enviroment.urlEncode(params);
			Util.showLinkInBrowser(null, url);
		}
		catch (Exception e) {
			env.getLog().logp(Level.SEVERE, getClass().getName(), "obtenerNRC", "No se pudo abrir el navegador", e);
		}
		
	}
	
	/**
	 * Gestión del evento de pérdida del foco sobre el campo que tiene el importe
	 * de un único ingreso.
	 */
	private void importeUnicoIngresadoFocusLost() {
		// The value is normalised to two decimals first, so the parsing that follows works on
		// formatted text. An empty result clears the remaining amount and stops here.
		txtIngresado.setText(Util.formatNumericData(txtIngresado.getText().replace(',', '.'), 2));
		if (txtIngresado.getText().length() <= 0) {
			txtReco.setText("");
			return;
		}
		double ingresado = Double.parseDouble(txtIngresado.getText().replace(',', '.'));
		// This assumes txtImporte holds a number formatted by setDeclaracion. If it is empty,
		// parseDouble throws.
		double deuda = Double.parseDouble(txtImporte.getText().replace(',', '.'));
		if (ingresado==0) {
			WarningDialog.showMessageDialog(owner, env.getString("IngresoPanel.ErrIng0"), env.getString("ContriPanel.ErrTitle"));
			txtIngresado.setText("");	
			txtReco.setText("");
		}
		else {
			// A chosen amount has to be strictly below the debt. Paying the full debt belongs to
			// the cash or direct-debit options. The remainder shown is the debt minus the amount;
			// for example, 100.00 minus 30.00 gives 70.00.
			if (ingresado >= deuda) {
				WarningDialog.showMessageDialog(owner, env.getString("IngresoPanel.ErrIng"), env.getString("ContriPanel.ErrTitle"));
				txtIngresado.setText("");
				txtReco.setText("");
			}
			else
				txtReco.setText(Util.formatNumericData(""+(deuda-ingresado), 2));
		}
	}

	private void importeParcialIngresadoFocusLost(Component comp) {
		if (!(comp instanceof NumericTextField))
			return;
		NumericTextField field = (NumericTextField)comp;
		
		// The value is reformatted before the empty check, so text that formatting turns into
		// empty is treated as if nothing were entered.
		field.setText(Util.formatNumericData(field.getText().replace(',', '.'), 2));
		if (field.getText().length() <= 0) 
			return;
		// The total includes the field that was just edited, because it was formatted before the
		// sum was taken. Only going over the debt is reported here; a total below the debt is
		// caught by checkData.
		double totalIngresado = getTotalIngresadoParciales();
		double ingresado = Double.parseDouble(field.getText().replace(',', '.'));
		double deuda = Double.parseDouble(txtImporte.getText().replace(',', '.'));
		if (ingresado==0) {
			WarningDialog.showMessageDialog(owner, env.getString("IngresoPanel.ErrIng0"), env.getString("ContriPanel.ErrTitle"));
			field.setText("");	
		}
		else {
			// Margen de medio céntimo por el redondeo de la suma en coma flotante
			if (totalIngresado - deuda > 0.005) {
				WarningDialog.showMessageDialog(owner, env.getString("IngresoPanel.ErrIng"), env.getString("ContriPanel.ErrTitle"));
				field.setText("");
			}
		}
		
	}

	private double getTotalIngresadoParciales() {
		double totalIngresado = 0;
		for (int i=0; i<7; i++) {
			totalIngresado += getImporteParcial(i);
		}
		return totalIngresado;
	}

	private double getImporteParcial(int i) {
		double ingresado = 0;
		// Text that is empty or cannot be parsed counts as 0, so the sums and the NRC checks
		// ignore it instead of throwing.
		String parcial = txtIngresadoParciales[i].getText().trim(); 
		if (parcial.length()>0) {
			try {
				ingresado = Double.parseDouble(parcial.replace(',', '.'));
			}
			catch (NumberFormatException e) {
				ingresado = 0;
			}
		}
		return ingresado;
	}

	/**
	 * Comprueba la validez de los datos de la página
	 * <ul>
	 * <li>Se haya seleccionado algún ingreso o reconocimiento</li>
	 * <li>Se haya asignado o no NRC</li>
	 * </ul>
	 * @return <strong>true</strong> si los datos son válidos o<br>
	 *         <strong>false</strong> en otro caso
	 */
	public boolean checkData() {
		// If there are no payment options the panel stays hidden, so there is nothing to check and
		// the data is accepted.
		if (!isVisible())
			return true;
		// Each button counts only when it is both visible and selected, so a selection left on a
		// hidden option does not pass the check. The error is shown only if no visible option is
		// selected.
		if ((!rdbtnAdeudo.isVisible() || (rdbtnAdeudo.isVisible() && !rdbtnAdeudo.isSelected()))
		&& (!rdbtnEfectivo.isVisible() || (rdbtnEfectivo.isVisible() && !rdbtnEfectivo.isSelected()))
		&& (!rdbtnIRIP.isVisible() || (rdbtnIRIP.isVisible() && !rdbtnIRIP.isSelected()))
		&& (!rdbtnIParciales.isVisible() || (rdbtnIParciales.isVisible() && !rdbtnIParciales.isSelected()))
		&& (!rdbtnIRSA.isVisible() || (rdbtnIRSA.isVisible() && !rdbtnIRSA.isSelected()))
		&& (!rdbtnIRSC.isVisible() || (rdbtnIRSC.isVisible() && !rdbtnIRSC.isSelected()))
		&& (!rdbtnIRPH.isVisible() || (rdbtnIRPH.isVisible() && !rdbtnIRPH.isSelected()))

		&& (!rdbtnRIP.isVisible() || (rdbtnRIP.isVisible() && !rdbtnRIP.isSelected()))
		&& (!rdbtnRSA.isVisible() || (rdbtnRSA.isVisible() && !rdbtnRSA.isSelected()))
		&& (!rdbtnRSC.isVisible() || (rdbtnRSC.isVisible() && !rdbtnRSC.isSelected()))
		&& (!rdbtnRPH.isVisible() || (rdbtnRPH.isVisible() && !rdbtnRPH.isSelected()))) {
			WarningDialog.showMessageDialog(owner, env.getString("IngresoPanel.ErrNoSelec"), env.getString("ContriPanel.ErrTitle"));
			return false;
		}
		else {
			if (panelIngreso.isVisible()) {
				if (txtIngresado.isVisible() && !checkImporteIngresado())
					return false;
				if (txtNRC.isVisible()) {
					String nrc = txtNRC.getText().trim();
					if (nrc.length() <= 0) {
						tpw.setText(env.getString("IngresoPanel.ErrVoidNRC"));
						WarningDialog.showMessageDialog(owner, tpw, env.getString("ContriPanel.ErrTitle"));
						return false;
					}
					// A single NRC must have at least 22 characters and must start with the
					// logical model. Partial NRCs below are checked only for length.
					if (nrc.length() < 22 || !nrc.startsWith(""+decla.getModeloLogico())) {
						WarningDialog.showMessageDialog(owner, env.getString("IngresoPanel.ErrNRC"), env.getString("ContriPanel.ErrTitle"));
						return false;
					}
				}
				if (txtIngresadoParciales[0].isVisible()) {
					double totalIngresado = getTotalIngresadoParciales();
					double deuda = Double.parseDouble(txtImporte.getText().replace(',', '.'));
					// Margen de medio céntimo por el redondeo de la suma en coma flotante
					if (Math.abs(totalIngresado - deuda) > 0.005) {
						WarningDialog.showMessageDialog(owner, env.getString("IngresoPanel.ErrParci"), env.getString("ContriPanel.ErrTitle"));
						return false;
					}
					for (int i=0; i<7; i++) {
						double ingresado = getImporteParcial(i);
						// An NRC is only required for rows with an amount greater than zero. Rows
						// that are empty or cannot be parsed are counted as 0 and skipped.
						if (ingresado > 0) {
							String nrc = txtNRCParciales[i].getText().trim();
							String msg=null;
							if (nrc.length() <= 0) {
								msg=env.getString("IngresoPanel.ErrVoidNRCParcial");
								msg=msg.replaceAll("&NUM;", ""+(i+1));
							}
							else if (nrc.length() < 22) {
								msg=env.getString("IngresoPanel.ErrNRCParcial");
								msg=msg.replaceAll("&NUM;", ""+(i+1));
							}
							if (msg!=null) {
								tpw.setText(msg);
								WarningDialog.showMessageDialog(owner, tpw, env.getString("ContriPanel.ErrTitle"));
								return false;
							}
						}
					}
				}
				return true;
			}
			return true;
		}
		
	}

	private boolean checkImporteIngresado() {
		if (txtIngresado.getText().length() <= 0) {
			WarningDialog.showMessageDialog(owner, env.getString("IngresoPanel.ErrIng1"), env.getString("ContriPanel.ErrTitle"));
			return false;
		}
		// Text that cannot be parsed counts as 0 and gets the same message as an amount of zero or
		// less.
		Double valueIng=0.0;
		try{
			valueIng=Double.parseDouble(txtIngresado.getText().trim().replace(',', '.'));
		}catch (NumberFormatException e) {valueIng=0.0;}
		if(valueIng<=0){
			WarningDialog.showMessageDialog(owner, env.getString("IngresoPanel.ErrIng0"), env.getString("ContriPanel.ErrTitle"));
			return false;
		}
		return true;
	}

	/**
	 * Asigna el propietario de este panel, que debe ser el diálogo de declaración.
	 * @param diag Diálogo de declaración que guarda todos los paneles y que
	 *             actuará de padre para los diálogos que genere tales como 
	 *             confirmaciones y errores.
	 */
	public void setOwner(PTDialog diag) {
		owner = diag;
	}
	
	/**
	 * Configura este panel con la declaración que se está editando. Si contiene
	 * formas de ingreso añadirá tales opciones a su panel para que el usuario 
	 * pueda editar tal información
	 * @param decla Declaración que se está editando.
	 */
	public void setDeclaracion(Declaracion decla) {
		this.decla = decla; 
		if (decla.hayFormasIngreso()) {
			DecimalFormat df = new DecimalFormat("0.00");
			// "0.00" uses the default locale, so the separator may be a comma. That is why every
			// parse replaces ',' with '.'.
			txtImporte.setText(df.format(decla.getImporteResultado()));
			setVisible(true);
			// Cash and direct debit are shown and preselected when the declaration says so. Any
			// other form of payment shows neither option.
			if (decla.getFormaPago()==Declaracion.FORMA_PAGO_EFECTIVO) {
				rdbtnEfectivo.setVisible(true);
				rdbtnEfectivo.setSelected(true);
			}
			else if (decla.getFormaPago()==Declaracion.FORMA_PAGO_ADEUDO) {
				rdbtnAdeudo.setVisible(true);
				rdbtnAdeudo.setSelected(true);
			}
			
			rdbtnIRIP.setVisible(true);
			rdbtnIParciales.setVisible(true);
			rdbtnIRSA.setVisible(true);
			rdbtnIRSC.setVisible(true);
			rdbtnIRPH.setVisible(true);
			
			rdbtnRIP.setVisible(true);
			rdbtnRSA.setVisible(true);
			rdbtnRSC.setVisible(true);
			rdbtnRPH.setVisible(true);
		}
		// This runs even when there are no payment options, so the visibility of the inner panel
		// matches whatever is selected.
		mostrarSelección();
	}

	/**
	 * Updates visibility for the selected option. Acknowledgement shows only the info label; cash
	 * or debit shows a single NRC; the partial option shows seven rows; a chosen amount shows the
	 * amount, the remainder and the NRC.
	 */
	private void mostrarSelección() {
		
		// Reconocimiento directo
		if (rdbtnRIP.isSelected() || rdbtnRSA.isSelected() || rdbtnRSC.isSelected() || rdbtnRPH.isSelected()) {
			lblInfo.setVisible(true);
			panelIngreso.setVisible(false);
		}
		// Ingreso directo
		else if (rdbtnAdeudo.isSelected() || rdbtnEfectivo.isSelected()) {
			lblImporteIngresado.setVisible(false);
			txtIngresado.setVisible(false);
			lblReco.setVisible(false);
			txtReco.setVisible(false);
			lblNrc.setVisible(true);
			txtNRC.setVisible(true);
			btnObtenerNrc.setVisible(true);
			btnHelp.setVisible(true);
			btnHelp2.setVisible(false);
			for (int i=0; i<7; i++) {
				lblImporteIngresadoParciales[i].setVisible(false);
				txtIngresadoParciales[i].setVisible(false);
				lblNrcParciales[i].setVisible(false);
				txtNRCParciales[i].setVisible(false);
				btnObtenerNrcParciales[i].setVisible(false);
			}
			lblInfo.setVisible(false);
			panelIngreso.setVisible(true);
		}
		else {
			if (rdbtnIParciales.isSelected()) {
				lblImporteIngresado.setVisible(false);
				txtIngresado.setVisible(false);
				lblReco.setVisible(false);
				txtReco.setVisible(false);
				lblNrc.setVisible(false);
				txtNRC.setVisible(false);
				btnObtenerNrc.setVisible(false);
				btnHelp.setVisible(false);
				btnHelp2.setVisible(true);
				for (int i=0; i<7; i++) {
					lblImporteIngresadoParciales[i].setVisible(true);
					txtIngresadoParciales[i].setVisible(true);
					lblNrcParciales[i].setVisible(true);
					txtNRCParciales[i].setVisible(true);
					btnObtenerNrcParciales[i].setVisible(true);
				}
			}
			else {
				lblImporteIngresado.setVisible(true);
				txtIngresado.setVisible(true);
				lblReco.setVisible(true);
				txtReco.setVisible(true);
				lblNrc.setVisible(true);
				txtNRC.setVisible(true);
				btnObtenerNrc.setVisible(true);
				btnHelp.setVisible(true);
				btnHelp2.setVisible(false);
				for (int i=0; i<7; i++) {
					lblImporteIngresadoParciales[i].setVisible(false);
					txtIngresadoParciales[i].setVisible(false);
					lblNrcParciales[i].setVisible(false);
					txtNRCParciales[i].setVisible(false);
					btnObtenerNrcParciales[i].setVisible(false);
				}
			}
			lblInfo.setVisible(false);
			panelIngreso.setVisible(true);
		}
		// The owner dialog is packed again so its size follows the rows that were shown or hidden.
		// The owner may not be set yet when this is called from setDeclaracion.
		validate();
		if (owner != null) {
			owner.validate();
			owner.pack();
		}
		
	}

	/**
	 * Indica si el ingreso es parcial o no.
	 * @return <strong>true</strong> si se indica un ingreso determinado o parcial o<br>
	 *         <strong>false</strong> en otro caso
	 */
	private boolean isIngresoParcial() {
		if (rdbtnIRIP.isSelected() || rdbtnIRSA.isSelected() || rdbtnIRSC.isSelected() || rdbtnIRPH.isSelected())
			return true;
		return false;
	}

	/**
	 * Indica si el ingreso contiene cantidades parciales o no.
	 * @return <strong>true</strong> si el ingreso tiene cantidades que son parciales
	 *         sobre el importe total o<br>
	 *         <strong>false</strong> en otro caso
	 */
	private boolean isIngresosParciales() {
		return rdbtnIParciales.isSelected();
	}

	/**
	 * Indica si el ingreso es el importe total o no.
	 * @return <strong>true</strong> si se indica el ingreso completo
	 *         de la deuda o<br>
	 *         <strong>false</strong> en otro caso
	 */
	private boolean isIngresoTotal() {
		if (rdbtnAdeudo.isSelected() || rdbtnEfectivo.isSelected())
			return true;
		return false;
	}

	/**
	 * Indica si la declaración sólo se considera de reconocimiento de la deuda y
	 * no de ingreso.
	 * @return <strong>true</strong> si la deuda se reconoce en lugar de ingresar
	 *         ella o<br>
	 *         <strong>false</strong> en otro caso
	 */
	private boolean isReconocimiento() {
		if (rdbtnRIP.isSelected() || rdbtnRSA.isSelected() || rdbtnRSC.isSelected() || rdbtnRPH.isSelected())
			return true;
		return false;
	}

	/*
	 * Realiza un formateo de los decimales a dos y
	 * el número de dígitos enteros que sean necesarios.
	 */
	private String formateaPago(String texto){
		try{
			Double valueIng=Double.parseDouble(texto.trim().replace(',', '.'));
			// Forces a point as the separator and exactly two decimals, for example 1234.5 becomes
			// "1234.50". Text that cannot be parsed gives "". The decimal symbol follows the
			// default locale of DecimalFormat.
			DecimalFormat df = new DecimalFormat("##############0.00");
			return df.format(valueIng);
		}catch(NumberFormatException e){}
		return "";
	}
	
	/**
	 * Obtiene el tipo de ingreso de acuerdo con el seleccionado.
	 * @return Identificador del tipo de ingreso o nulo si el panel no es
	 *         visible o no hay ninguna opción seleccionada.
	 */
	private String getTIA() {
		// Letters are checked in order and the last match wins. Cash and direct debit both map to
		// "I". The buttons are grouped, so at most one condition is true.
		String TIA = null;
		if(this.isVisible()){
			if (rdbtnRIP.isVisible() && rdbtnRIP.isSelected())  TIA = "M";
			if (rdbtnRSA.isVisible() && rdbtnRSA.isSelected())  TIA = "A";
			if (rdbtnRSC.isVisible() && rdbtnRSC.isSelected())  TIA = "P";
			if (rdbtnRPH.isVisible() && rdbtnRPH.isSelected())  TIA = "H";
			
			if (rdbtnIRIP.isVisible() && rdbtnIRIP.isSelected()) TIA = "F";
			if (rdbtnIRSA.isVisible() && rdbtnIRSA.isSelected()) TIA = "E";
			if (rdbtnIRSC.isVisible() && rdbtnIRSC.isSelected()) TIA = "Z";
			if (rdbtnIRPH.isVisible() && rdbtnIRPH.isSelected()) TIA = "J";
			if (rdbtnIParciales.isVisible() && rdbtnIParciales.isSelected()) TIA = "Y";
			
			if (rdbtnAdeudo.isVisible() && rdbtnAdeudo.isSelected()) TIA = "I";
			if (rdbtnEfectivo.isVisible() && rdbtnEfectivo.isSelected()) TIA = "I";
		}
		return TIA;
	}
	
	/**
	 * Asigna el nuevo modo de autenticación.<br>
	 * Hasta este punto no se sabría el modo de autenticación seleccionado al cargar el formulario
	 * @param newAuthMethod Modo de autenticación seleccionado
	 */
	public void authMethodChanged(int newAuthMethod) {
		// The value is only stored here. The dialog is packed again so the layout follows the new
		// mode.
		authMethod = newAuthMethod;
		if (owner != null) {
			owner.validate();
			owner.pack();
		}
	}

	/**
	 * Genera el registro auxiliar <i>T200AUX</i> con los datos de ingreso
	 * o reconocimiento de la deuda.
	 * @return Registro auxiliar generado
	 */
	public String getTAux() {
		// Builds the fixed-width record: seven slots of amount (17) plus NRC (22), then a
		// remainder (17) and padding. Slots that are not used are filled with empty strings so
		// every slot is always written, which keeps the record length fixed.
		String ingresos[] = new String[7];
		String nrcs[] = new String[7];
		String resto = "";
		int contador=0;
		
		// Datos de ingreso parcial
		if (isIngresosParciales()) {
			for (int i=0; i<7; i++) {
				// The comma is removed rather than turned into a point. For "1234,56" this gives
				// "123456", so the value is sent in cents without a decimal separator.
				String ingreso = txtIngresadoParciales[i].getText().trim().replaceAll(",", "");
				String nrc = txtNRCParciales[i].getText().trim();
				// Only rows with an amount or an NRC are kept, and they are packed to the front.
				// If rows 2 and 5 are filled they go to slots 0 and 1, so row numbers in the
				// record need not match the row numbers on screen.
				if(ingreso.length()>0 || nrc.length()>0){
					ingresos[contador] = ingreso;
					nrcs[contador] = nrc;
					contador++;
				}
			}
		}
		for(int i=contador;i<7;i++){
			ingresos[i]="";
			nrcs[i]="";
		}
		
		// Datos de ingreso único o de reconocimiento
		if (isIngresoParcial()) {
			ingresos[0] = txtIngresado.getText().trim().replaceAll(",", "");
			nrcs[0] = txtNRC.getText().trim();
			resto = txtReco.getText().trim().replaceAll(",", "");
		}
		else if (isIngresoTotal()) {
			ingresos[0] = txtImporte.getText().trim().replaceAll(",", "");
			nrcs[0] = txtNRC.getText().trim();
		}
		else if (isReconocimiento()) {
			// When the debt is acknowledged, the remainder is the full amount to pay from the
			// declaration and no amount is paid.
			resto = decla.getImporteIngresarTxt(); 
		}
		
		// Generación del registro
		String datos = "";
		datos += "<T200AUX> ";
		datos += Util.fillTextData(decla.getNifDeclarante(), 9);
		datos += Util.fillTextData(decla.getApeNomDeclarante(), 40);
		datos += Util.fillNumericData(decla.getAnioInicioPeriodo(), 4);
		datos += Util.fillTextData(decla.getTipoEjercicio(), 1);
		datos += Util.fillNumericData(decla.getImporteIngresarTxt(), 17);
		// getTIA returns null when the panel is hidden or nothing is selected. String
		// concatenation then writes the four letters "null" into the record, so callers should
		// only ask for the record after checkData has passed.
		datos += this.getTIA();
		datos += decla.getModeloLogico();
		for (int i=0; i<7; i++) {
			datos += Util.fillNumericData(ingresos[i], 17);
			datos += Util.fillTextData(nrcs[i], 22);
		}
		datos += Util.fillNumericData(resto, 17);
		datos += Util.fillTextData("", 22);
		datos += Util.fillTextData("", 637);
		datos += "</T200AUX>";
		return datos;	
	}
	
	
}
