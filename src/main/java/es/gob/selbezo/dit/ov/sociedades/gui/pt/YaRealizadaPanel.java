/*
 * Builds a read-only summary panel for a submission that is already on record, and fills it from a
 * PTHttpResponse. The constructor lays out a heading, an intro text, three bordered boxes
 * (registry, presenter, declaration) and a closing HTML pane for links. At first, each value pane
 * shows only its localized label from Enviroment. setResponse then rewrites the value panes as
 * label, line break and bold value taken from response variables. It also cuts two figures out of
 * fixed positions in the MIN string and fills the link pane from a template. The date text it
 * builds is kept in a field for getDateText, so that getter returns null until setResponse has run
 * with a date and time.
 */
package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.http.PTHttpResponse;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

/**
 * Swing panel behind RealizadaPanelIF: setResponse pushes a server response into the panes built
 * here, and getDateText hands back the date line derived from it.
 */
public class YaRealizadaPanel extends JPanel implements RealizadaPanelIF{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Heading label at the top row. Its text is set once in the constructor and not changed
	 * afterwards.
	 */
	private JLabel lblOk;
	/**
	 * HTML pane for the closing block. It is empty after construction and only gets content in
	 * setResponse, from the PTOkDialog.Cotejo template.
	 */
	private JTextPane textPaneCotejo;
	
	/**
	 * Value panes of the three boxes. Each starts with just its label text and is overwritten in
	 * setResponse with that label plus the bold value, so the label key used in both places must
	 * match for the pane to look consistent.
	 */
	private JTextPane textRegInfo, textRegReg, textRegCSV, textPreNIF, textPreNombre, textPreCalidad, textDecNIF, textDecNombre, textDecImporte, textDecJustificante, textDecPeriodoImp, textDecImpAplaza, textDecEjercicio, textDecPeriodo, textDecNRC;
	/**
	 * Filled date text from the last setResponse call that had both FEC and HOR. It stays null
	 * before that.
	 */
	private String textDateStr;
	
	/**
	 * Create the panel.
	 */
	public YaRealizadaPanel(HyperlinkListener linkListener) {
		
		// Singleton that supplies every localized string used below through getString.
		Enviroment env = Enviroment.getInstance();
		
		// Non-opaque, so the parent's background shows through around the boxes.
		setOpaque(false);
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		// One stretching column (weight 1.0) and six content rows (0 to 5). The trailing zero
		// width and Double.MIN_VALUE weight are the usual extra slot after the last real column or
		// row. All six rows have weight 0, so extra height is not shared out among them.
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		{
			
			// Neither focusable nor able to request focus, so keyboard traversal skips the
			// heading.
			lblOk = new JLabel();
			lblOk.setRequestFocusEnabled(false);
			lblOk.setFocusable(false);
			lblOk.setForeground(SystemColor.textHighlight);
			lblOk.setFont(new Font("Tahoma", Font.BOLD, 14));
			lblOk.setText(env.getString("PTOkDialog.InfoYa"));
			GridBagConstraints gbc_lblOk = new GridBagConstraints();
			gbc_lblOk.insets = new Insets(10, 0, 5, 0);
			gbc_lblOk.fill = GridBagConstraints.VERTICAL;
			gbc_lblOk.insets.bottom = 5;
			gbc_lblOk.gridx = 0;
			gbc_lblOk.gridy = 0;
			add(lblOk, gbc_lblOk);
		}
		{
			
			// Left as plain text rather than HTML, so the YaRealizada.Info string is shown
			// literally. It is a local variable and is never updated after construction.
			JTextPane textInfoResumen = new JTextPane();
			textInfoResumen.setFocusable(false);
			textInfoResumen.setFocusCycleRoot(false);
			textInfoResumen.setRequestFocusEnabled(false);
			textInfoResumen.setText(env.getString("YaRealizada.Info"));
			textInfoResumen.setOpaque(false);
			textInfoResumen.setEditable(false);
			GridBagConstraints gbc_textInfoResumen = new GridBagConstraints();
			gbc_textInfoResumen.insets = new Insets(5, 0, 5, 0);
			gbc_textInfoResumen.insets.bottom = 5;
			gbc_textInfoResumen.fill = GridBagConstraints.BOTH;
			gbc_textInfoResumen.gridx = 0;
			gbc_textInfoResumen.gridy = 1;
			add(textInfoResumen, gbc_textInfoResumen);
		}
		{
			
			// Registry box on row 2. It has two equally weighted columns: the title and the date
			// line span both, and row 2 holds the registry number on the left and the CSV on the
			// right.
			JPanel panelRegistro = new JPanel();
			panelRegistro.setBackground(Enviroment.COLOR_LIGHT);
			panelRegistro.setBorder(new LineBorder(Enviroment.COLOR_DARK));
			GridBagConstraints gbc_panelRegistro = new GridBagConstraints();
			gbc_panelRegistro.insets = new Insets(0, 0, 5, 0);
			gbc_panelRegistro.fill = GridBagConstraints.BOTH;
			gbc_panelRegistro.gridx = 0;
			gbc_panelRegistro.gridy = 2;
			GridBagLayout gbl_panelRegistro = new GridBagLayout();
			gbl_panelRegistro.columnWidths = new int[]{0, 0, 0};
			gbl_panelRegistro.rowHeights = new int[]{0, 0, 0, 0};
			gbl_panelRegistro.columnWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
			gbl_panelRegistro.rowWeights = new double[]{0.0, 1.0, 1.0, Double.MIN_VALUE};
			panelRegistro.setLayout(gbl_panelRegistro);
			add(panelRegistro, gbc_panelRegistro);
			
			// LabelTitle is only used here through setText, and it spans both columns via
			// gridwidth 2.
			LabelTitle lblRegistro = new LabelTitle();
			lblRegistro.setText(env.getString("YaRealizada.Registro"));
			GridBagConstraints gbc_lblRegistro = new GridBagConstraints();
			gbc_lblRegistro.gridwidth = 2;
			gbc_lblRegistro.insets = new Insets(0, 0, 5, 0);
			gbc_lblRegistro.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblRegistro.gridx = 0;
			gbc_lblRegistro.gridy = 0;
			panelRegistro.add(lblRegistro, gbc_lblRegistro);
			
			textRegInfo = new JTextPane();
			textRegInfo.setRequestFocusEnabled(false);
			textRegInfo.setFocusable(false);
			textRegInfo.setFocusCycleRoot(false);
			textRegInfo.setOpaque(false);
			textRegInfo.setEditable(false);
			// The content type must be switched to text/html before the next line. That swap
			// installs an HTML editor kit and an HTMLDocument, and without it the cast to
			// HTMLDocument would throw ClassCastException.
			textRegInfo.setContentType("text/html");
			((HTMLDocument)textRegInfo.getDocument()).getStyleSheet().addRule("body{font-family: " + textRegInfo.getFont().getFamily() + "; font-size: "+textRegInfo.getFont().getSize()+";}");
			// Shows the raw FechaYa template, placeholders included, until setResponse replaces
			// them. If a response lacks FEC or HOR, this template stays visible.
			textRegInfo.setText(env.getString("YaRealizada.FechaYa"));
			GridBagConstraints gbc_textRegInfo = new GridBagConstraints();
			gbc_textRegInfo.gridwidth = 2;
			gbc_textRegInfo.fill = GridBagConstraints.BOTH;
			gbc_textRegInfo.gridx = 0;
			gbc_textRegInfo.gridy = 1;
			panelRegistro.add(textRegInfo, gbc_textRegInfo);
			
			textRegReg = new JTextPane();
			textRegReg.setFocusCycleRoot(false);
			textRegReg.setFocusable(false);
			textRegReg.setRequestFocusEnabled(false);
			textRegReg.setOpaque(false);
			textRegReg.setEditable(false);
			textRegReg.setContentType("text/html");
			((HTMLDocument)textRegReg.getDocument()).getStyleSheet().addRule("body{font-family: " + textRegReg.getFont().getFamily() + "; font-size: "+textRegReg.getFont().getSize()+";}");
			textRegReg.setText(env.getString("YaRealizada.RegRegistro"));
			GridBagConstraints gbc_textRegReg = new GridBagConstraints();
			gbc_textRegReg.anchor = GridBagConstraints.WEST;
			// The right inset of 15 keeps the registry number from running into the CSV pane in
			// the next column.
			gbc_textRegReg.insets = new Insets(0, 0, 0, 15);
			gbc_textRegReg.fill = GridBagConstraints.VERTICAL;
			gbc_textRegReg.gridx = 0;
			gbc_textRegReg.gridy = 2;
			panelRegistro.add(textRegReg, gbc_textRegReg);
			
			textRegCSV = new JTextPane();
			textRegCSV.setRequestFocusEnabled(false);
			textRegCSV.setOpaque(false);
			textRegCSV.setFocusable(false);
			textRegCSV.setFocusCycleRoot(false);
			textRegCSV.setEditable(false);
			textRegCSV.setContentType("text/html");
			((HTMLDocument)textRegCSV.getDocument()).getStyleSheet().addRule("body{font-family: " + textRegCSV.getFont().getFamily() + "; font-size: "+textRegCSV.getFont().getSize()+";}");
			textRegCSV.setText(env.getString("YaRealizada.RegCSV"));
			GridBagConstraints gbc_textRegCSV = new GridBagConstraints();
			gbc_textRegCSV.anchor = GridBagConstraints.WEST;
			gbc_textRegCSV.fill = GridBagConstraints.VERTICAL;
			gbc_textRegCSV.gridx = 1;
			gbc_textRegCSV.gridy = 2;
			panelRegistro.add(textRegCSV, gbc_textRegCSV);
		}
		{
			
			// Presenter box on row 3, with the same two-column scheme: NIF and name side by side
			// on row 1, and the capacity line spanning both columns on row 2.
			JPanel panelPresentador = new JPanel();
			panelPresentador.setBackground(Enviroment.COLOR_LIGHT);
			panelPresentador.setBorder(new LineBorder(Enviroment.COLOR_DARK));
			GridBagConstraints gbc_panelPresentador = new GridBagConstraints();
			gbc_panelPresentador.insets = new Insets(0, 0, 5, 0);
			gbc_panelPresentador.fill = GridBagConstraints.BOTH;
			gbc_panelPresentador.gridx = 0;
			gbc_panelPresentador.gridy = 3;
			GridBagLayout gbl_panelPresentador = new GridBagLayout();
			gbl_panelPresentador.columnWidths = new int[]{0, 0, 0};
			gbl_panelPresentador.rowHeights = new int[]{0, 0, 0, 0};
			gbl_panelPresentador.columnWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
			gbl_panelPresentador.rowWeights = new double[]{0.0, 1.0, 1.0, Double.MIN_VALUE};
			panelPresentador.setLayout(gbl_panelPresentador);
			add(panelPresentador, gbc_panelPresentador);
			
			LabelTitle lblPresentador = new LabelTitle();
			lblPresentador.setText(env.getString("YaRealizada.Presentador"));
			GridBagConstraints gbc_lblPresentador = new GridBagConstraints();
			gbc_lblPresentador.gridwidth = 2;
			gbc_lblPresentador.insets = new Insets(0, 0, 5, 0);
			gbc_lblPresentador.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblPresentador.gridx = 0;
			gbc_lblPresentador.gridy = 0;
			panelPresentador.add(lblPresentador, gbc_lblPresentador);
			
			textPreNIF = new JTextPane();
			textPreNIF.setRequestFocusEnabled(false);
			textPreNIF.setOpaque(false);
			textPreNIF.setFocusable(false);
			textPreNIF.setFocusCycleRoot(false);
			textPreNIF.setEditable(false);
			textPreNIF.setContentType("text/html");
			((HTMLDocument)textPreNIF.getDocument()).getStyleSheet().addRule("body{font-family: " + textPreNIF.getFont().getFamily() + "; font-size: "+textPreNIF.getFont().getSize()+";}");
			textPreNIF.setText(env.getString("YaRealizada.PreNIF"));
			GridBagConstraints gbc_textPreNIF = new GridBagConstraints();
			// The right inset of 5 separates the left column from the right one. The same pattern
			// is repeated for each left-column pane in the declaration box.
			gbc_textPreNIF.insets = new Insets(0, 0, 0, 5);
			gbc_textPreNIF.fill = GridBagConstraints.BOTH;
			gbc_textPreNIF.gridx = 0;
			gbc_textPreNIF.gridy = 1;
			panelPresentador.add(textPreNIF, gbc_textPreNIF);
			
			textPreNombre = new JTextPane();
			textPreNombre.setOpaque(false);
			textPreNombre.setRequestFocusEnabled(false);
			textPreNombre.setFocusable(false);
			textPreNombre.setFocusCycleRoot(false);
			textPreNombre.setEditable(false);
			textPreNombre.setContentType("text/html");
			((HTMLDocument)textPreNombre.getDocument()).getStyleSheet().addRule("body{font-family: " + textPreNombre.getFont().getFamily() + "; font-size: "+textPreNombre.getFont().getSize()+";}");
			textPreNombre.setText(env.getString("YaRealizada.PreNombre"));
			GridBagConstraints gbc_textPreNombre = new GridBagConstraints();
			gbc_textPreNombre.fill = GridBagConstraints.BOTH;
			gbc_textPreNombre.gridx = 1;
			gbc_textPreNombre.gridy = 1;
			panelPresentador.add(textPreNombre, gbc_textPreNombre);
			
			textPreCalidad = new JTextPane();
			textPreCalidad.setEditable(false);
			textPreCalidad.setFocusCycleRoot(false);
			textPreCalidad.setFocusable(false);
			textPreCalidad.setRequestFocusEnabled(false);
			textPreCalidad.setOpaque(false);
			textPreCalidad.setContentType("text/html");
			((HTMLDocument)textPreCalidad.getDocument()).getStyleSheet().addRule("body{font-family: " + textPreCalidad.getFont().getFamily() + "; font-size: "+textPreCalidad.getFont().getSize()+";}");
			textPreCalidad.setText(env.getString("YaRealizada.PreCalidad"));
			GridBagConstraints gbc_textPreCalidad = new GridBagConstraints();
			gbc_textPreCalidad.gridwidth = 2;
			gbc_textPreCalidad.fill = GridBagConstraints.BOTH;
			gbc_textPreCalidad.gridx = 0;
			gbc_textPreCalidad.gridy = 2;
			panelPresentador.add(textPreCalidad, gbc_textPreCalidad);
		}
		{
			
			// Declaration box on row 4, with five value rows: NIF and name, NRC and amount, the
			// full-width receipt line, tax period and deferred amount, and finally year and
			// period.
			JPanel panelDeclaracion = new JPanel();
			panelDeclaracion.setBackground(Enviroment.COLOR_LIGHT);
			panelDeclaracion.setBorder(new LineBorder(Enviroment.COLOR_DARK));
			GridBagConstraints gbc_panelDeclaracion = new GridBagConstraints();
			gbc_panelDeclaracion.insets = new Insets(0, 0, 5, 0);
			gbc_panelDeclaracion.fill = GridBagConstraints.BOTH;
			gbc_panelDeclaracion.gridx = 0;
			gbc_panelDeclaracion.gridy = 4;
			GridBagLayout gbl_panelDeclaracion = new GridBagLayout();
			gbl_panelDeclaracion.columnWidths = new int[]{0, 0, 0};
			gbl_panelDeclaracion.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0};
			gbl_panelDeclaracion.columnWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
			gbl_panelDeclaracion.rowWeights = new double[]{0.0, 1.0, 1.0, 1.0, 1.0, 1.0, Double.MIN_VALUE};
			panelDeclaracion.setLayout(gbl_panelDeclaracion);
			add(panelDeclaracion, gbc_panelDeclaracion);
			
			LabelTitle lblDeclaracion = new LabelTitle();
			lblDeclaracion.setText(env.getString("YaRealizada.Declaracion"));
			GridBagConstraints gbc_lblDeclaracion = new GridBagConstraints();
			gbc_lblDeclaracion.gridwidth = 2;
			gbc_lblDeclaracion.insets = new Insets(0, 0, 5, 0);
			gbc_lblDeclaracion.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblDeclaracion.gridx = 0;
			gbc_lblDeclaracion.gridy = 0;
			panelDeclaracion.add(lblDeclaracion, gbc_lblDeclaracion);
			
			textDecNIF = new JTextPane();
			textDecNIF.setEditable(false);
			textDecNIF.setFocusCycleRoot(false);
			textDecNIF.setFocusable(false);
			textDecNIF.setRequestFocusEnabled(false);
			textDecNIF.setOpaque(false);
			textDecNIF.setContentType("text/html");
			((HTMLDocument)textDecNIF.getDocument()).getStyleSheet().addRule("body{font-family: " + textDecNIF.getFont().getFamily() + "; font-size: "+textDecNIF.getFont().getSize()+";}");
			textDecNIF.setText(env.getString("YaRealizada.DecNIF"));
			GridBagConstraints gbc_textDecNIF = new GridBagConstraints();
			gbc_textDecNIF.insets = new Insets(0, 0, 0, 5);
			gbc_textDecNIF.fill = GridBagConstraints.BOTH;
			gbc_textDecNIF.gridx = 0;
			gbc_textDecNIF.gridy = 1;
			panelDeclaracion.add(textDecNIF, gbc_textDecNIF);
			
			// This pane reuses the YaRealizada.PreNombre label key, the same key as the presenter
			// name, here and again in setResponse.
			textDecNombre = new JTextPane();
			textDecNombre.setEditable(false);
			textDecNombre.setFocusCycleRoot(false);
			textDecNombre.setFocusable(false);
			textDecNombre.setRequestFocusEnabled(false);
			textDecNombre.setOpaque(false);
			textDecNombre.setContentType("text/html");
			((HTMLDocument)textDecNombre.getDocument()).getStyleSheet().addRule("body{font-family: " + textDecNombre.getFont().getFamily() + "; font-size: "+textDecNombre.getFont().getSize()+";}");
			textDecNombre.setText(env.getString("YaRealizada.PreNombre"));
			GridBagConstraints gbc_textDecNombre = new GridBagConstraints();
			gbc_textDecNombre.fill = GridBagConstraints.BOTH;
			gbc_textDecNombre.gridx = 1;
			gbc_textDecNombre.gridy = 1;
			panelDeclaracion.add(textDecNombre, gbc_textDecNombre);
			
			textDecNRC = new JTextPane();
			textDecNRC.setRequestFocusEnabled(false);
			textDecNRC.setOpaque(false);
			textDecNRC.setFocusable(false);
			textDecNRC.setFocusCycleRoot(false);
			textDecNRC.setEditable(false);
			textDecNRC.setContentType("text/html");
			((HTMLDocument)textDecNRC.getDocument()).getStyleSheet().addRule("body{font-family: " + textDecNRC.getFont().getFamily() + "; font-size: "+textDecNRC.getFont().getSize()+";}");
			textDecNRC.setText(env.getString("YaRealizada.DecNRC"));
			GridBagConstraints gbc_textDecNRC = new GridBagConstraints();
			gbc_textDecNRC.insets = new Insets(0, 0, 0, 5);
			gbc_textDecNRC.fill = GridBagConstraints.BOTH;
			gbc_textDecNRC.gridx = 0;
			gbc_textDecNRC.gridy = 2;
			panelDeclaracion.add(textDecNRC, gbc_textDecNRC);
			
			textDecImporte = new JTextPane();
			textDecImporte.setRequestFocusEnabled(false);
			textDecImporte.setOpaque(false);
			textDecImporte.setFocusable(false);
			textDecImporte.setFocusCycleRoot(false);
			textDecImporte.setEditable(false);
			textDecImporte.setContentType("text/html");
			((HTMLDocument)textDecImporte.getDocument()).getStyleSheet().addRule("body{font-family: " + textDecImporte.getFont().getFamily() + "; font-size: "+textDecImporte.getFont().getSize()+";}");
			textDecImporte.setText(env.getString("YaRealizada.DecImporte"));
			GridBagConstraints gbc_textDecImporte = new GridBagConstraints();
			gbc_textDecImporte.fill = GridBagConstraints.BOTH;
			gbc_textDecImporte.gridx = 1;
			gbc_textDecImporte.gridy = 2;
			panelDeclaracion.add(textDecImporte, gbc_textDecImporte);
			
			textDecJustificante = new JTextPane();
			textDecJustificante.setRequestFocusEnabled(false);
			textDecJustificante.setOpaque(false);
			textDecJustificante.setFocusable(false);
			textDecJustificante.setFocusCycleRoot(false);
			textDecJustificante.setEditable(false);
			textDecJustificante.setContentType("text/html");
			((HTMLDocument)textDecJustificante.getDocument()).getStyleSheet().addRule("body{font-family: " + textDecJustificante.getFont().getFamily() + "; font-size: "+textDecJustificante.getFont().getSize()+";}");
			textDecJustificante.setText(env.getString("YaRealizada.DecJusti"));
			GridBagConstraints gbc_textDecJustificante = new GridBagConstraints();
			gbc_textDecJustificante.gridwidth = 2;
			gbc_textDecJustificante.fill = GridBagConstraints.BOTH;
			gbc_textDecJustificante.gridx = 0;
			gbc_textDecJustificante.gridy = 3;
			panelDeclaracion.add(textDecJustificante, gbc_textDecJustificante);
			
			textDecPeriodoImp = new JTextPane();
			textDecPeriodoImp.setRequestFocusEnabled(false);
			textDecPeriodoImp.setOpaque(false);
			textDecPeriodoImp.setFocusable(false);
			textDecPeriodoImp.setFocusCycleRoot(false);
			textDecPeriodoImp.setEditable(false);
			textDecPeriodoImp.setContentType("text/html");
			((HTMLDocument)textDecPeriodoImp.getDocument()).getStyleSheet().addRule("body{font-family: " + textDecPeriodoImp.getFont().getFamily() + "; font-size: "+textDecPeriodoImp.getFont().getSize()+";}");
			textDecPeriodoImp.setText(env.getString("YaRealizada.DecPeriodoImp"));
			GridBagConstraints gbc_textDecPeriodoImp = new GridBagConstraints();
			gbc_textDecPeriodoImp.insets = new Insets(0, 0, 0, 5);
			gbc_textDecPeriodoImp.fill = GridBagConstraints.BOTH;
			gbc_textDecPeriodoImp.gridx = 0;
			gbc_textDecPeriodoImp.gridy = 4;
			panelDeclaracion.add(textDecPeriodoImp, gbc_textDecPeriodoImp);
			
			textDecImpAplaza = new JTextPane();
			textDecImpAplaza.setRequestFocusEnabled(false);
			textDecImpAplaza.setOpaque(false);
			textDecImpAplaza.setFocusable(false);
			textDecImpAplaza.setFocusCycleRoot(false);
			textDecImpAplaza.setEditable(false);
			textDecImpAplaza.setContentType("text/html");
			((HTMLDocument)textDecImpAplaza.getDocument()).getStyleSheet().addRule("body{font-family: " + textDecImpAplaza.getFont().getFamily() + "; font-size: "+textDecImpAplaza.getFont().getSize()+";}");
			textDecImpAplaza.setText(env.getString("YaRealizada.DecImpAplaza"));
			GridBagConstraints gbc_textDecImpAplaza = new GridBagConstraints();
			gbc_textDecImpAplaza.fill = GridBagConstraints.BOTH;
			gbc_textDecImpAplaza.gridx = 1;
			gbc_textDecImpAplaza.gridy = 4;
			panelDeclaracion.add(textDecImpAplaza, gbc_textDecImpAplaza);
			
			textDecEjercicio = new JTextPane();
			textDecEjercicio.setRequestFocusEnabled(false);
			textDecEjercicio.setOpaque(false);
			textDecEjercicio.setFocusable(false);
			textDecEjercicio.setFocusCycleRoot(false);
			textDecEjercicio.setEditable(false);
			textDecEjercicio.setContentType("text/html");
			((HTMLDocument)textDecEjercicio.getDocument()).getStyleSheet().addRule("body{font-family: " + textDecEjercicio.getFont().getFamily() + "; font-size: "+textDecEjercicio.getFont().getSize()+";}");
			textDecEjercicio.setText(env.getString("YaRealizada.DecEjercicio"));
			GridBagConstraints gbc_textDecEjercicio = new GridBagConstraints();
			gbc_textDecEjercicio.insets = new Insets(0, 0, 0, 5);
			gbc_textDecEjercicio.fill = GridBagConstraints.BOTH;
			gbc_textDecEjercicio.gridx = 0;
			gbc_textDecEjercicio.gridy = 5;
			panelDeclaracion.add(textDecEjercicio, gbc_textDecEjercicio);
			
			textDecPeriodo = new JTextPane();
			textDecPeriodo.setRequestFocusEnabled(false);
			textDecPeriodo.setOpaque(false);
			textDecPeriodo.setFocusable(false);
			textDecPeriodo.setFocusCycleRoot(false);
			textDecPeriodo.setEditable(false);
			textDecPeriodo.setContentType("text/html");
			((HTMLDocument)textDecPeriodo.getDocument()).getStyleSheet().addRule("body{font-family: " + textDecPeriodo.getFont().getFamily() + "; font-size: "+textDecPeriodo.getFont().getSize()+";}");
			textDecPeriodo.setText(env.getString("YaRealizada.DecPeriodo"));
			GridBagConstraints gbc_textDecPeriodo = new GridBagConstraints();
			gbc_textDecPeriodo.fill = GridBagConstraints.BOTH;
			gbc_textDecPeriodo.gridx = 1;
			gbc_textDecPeriodo.gridy = 5;
			panelDeclaracion.add(textDecPeriodo, gbc_textDecPeriodo);
		}
		{
			
			// GridBagConstraints creates its own Insets for each instance, so setting only top to
			// 10 changes no other component's spacing.
			GridBagConstraints gbc_textPaneCotejo = new GridBagConstraints();
			gbc_textPaneCotejo.insets.top = 10;
			gbc_textPaneCotejo.fill = GridBagConstraints.BOTH;
			gbc_textPaneCotejo.gridx = 0;
			gbc_textPaneCotejo.gridy = 5;
			textPaneCotejo = new JTextPane();
			// Link clicks in this pane go to the caller's listener. It is the only pane here that
			// keeps focusability, and JEditorPane fires hyperlink events only while it is not
			// editable, so the setEditable(false) call below is needed for the links to work.
			textPaneCotejo.addHyperlinkListener(linkListener);
			textPaneCotejo.setOpaque(false);
			textPaneCotejo.setEditable(false);
			textPaneCotejo.setContentType("text/html");
			((HTMLDocument)textPaneCotejo.getDocument()).getStyleSheet().addRule("body{font-family: " + textPaneCotejo.getFont().getFamily() + "; font-size: "+textPaneCotejo.getFont().getSize()+";}");
			add(textPaneCotejo, gbc_textPaneCotejo);
		}
	}
	
	@Override
	public void setResponse(PTHttpResponse response, File pathPdf){
		
		// Each value below is the localized label, then <br/>, then the value in <strong>. Values
		// are concatenated as they are, so a null variable shows up as the text null.
		Enviroment env = Enviroment.getInstance();
		
		// This stays empty if the environment cannot provide the URL.
		String urlCotejo = "";
		
		// A failure to obtain the distributor URL is swallowed, so the panel is still filled.
		// urlCotejo then stays empty.
		try{
			// The URL comes from Enviroment and is substituted into the link template below.
			urlCotejo = env.getURLDistribuidor();
		}
		catch (Exception e) { /* No es posible obtener la URL */ }
		
		// replaceAll treats each placeholder as a regular expression and the replacement as a
		// pattern where '$' and '\' are special. A URL or CSV containing those characters would be
		// altered in the output. If the URL lookup above failed, urlCotejo is still empty when it
		// reaches this call.
		String txtCotejo = env.getString("PTOkDialog.Cotejo").replaceAll("&amp;URL;",urlCotejo);
		// The CSV is placed both as plain text and, on the next line, inside an encoded CSV=value
		// parameter string from Enviroment.urlEncode, for use inside a link.
		txtCotejo = txtCotejo.replaceAll("&amp;CSV;",response.getCSV());
		txtCotejo = txtCotejo.replaceAll("&amp;PARAM;",Enviroment.urlEncode("CSV="+response.getCSV()));
		textPaneCotejo.setText(txtCotejo);
		textRegCSV.setText(env.getString("YaRealizada.RegCSV")+"<br/><strong>"+response.getCSV()+"</strong>");
		textRegReg.setText(env.getString("YaRealizada.RegRegistro")+"<br/><strong>"+response.getVariable("REG")+"</strong>");
		textPreNIF.setText(env.getString("YaRealizada.PreNIF")+"<br/><strong>"+response.getVariable("NIP")+"</strong>");
		textPreNombre.setText(env.getString("YaRealizada.PreNombre")+"<br/><strong>"+response.getVariable("APP")+"</strong>");
		textPreCalidad.setText(env.getString("YaRealizada.PreCalidad")+"<br/><strong>"+response.getVariable("CAP")+"</strong>");
		
		// MIN is a fixed-layout string, and two fields are taken from it by position.
		String min = response.getVariable("MIN");
		String nrc = "", ico = "";
		// Checks whether MIN holds anything but zeros and blanks. For example, "0000" becomes four
		// spaces, trims to length 0, and leaves nrc and ico as empty strings. A non-blank MIN must
		// be at least 365 characters long, or the substring calls below throw.
		if(min.replace('0',' ').trim().length()>0){
			// The NRC is the 22 characters at positions 92 to 113.
			nrc = min.substring(92,114);
			// The deferred amount is the 17 characters at positions 348 to 364, as digits with two
			// implied decimals. An all-zero field is shown as an empty string by the else branch.
			ico = min.substring(348,365);
			if(ico.replace('0',' ').trim().length()>0){
				while(ico.startsWith("0") && ico.length() > 3) ico = ico.substring(1);
				// Inserts a comma before the last two digits. With the examples above, 12345
				// becomes 123,45 and 005 becomes 0,05.
				ico = ico.substring(0, ico.length()-2) + "," + ico.substring(ico.length()-2); 
			}
			else
				ico = "";
		}
		
		textDecNIF.setText(env.getString("YaRealizada.DecNIF")+"<br/><strong>"+response.getVariable("NDC")+"</strong>");
		textDecNombre.setText(env.getString("YaRealizada.PreNombre")+"<br/><strong>"+response.getVariable("NOM")+"</strong>");
		textDecNRC.setText(env.getString("YaRealizada.DecNRC")+"<br/><strong>"+nrc+"</strong>");
		textDecImporte.setText(env.getString("YaRealizada.DecImporte")+"<br/><strong>"+response.getVariable("ING")+"</strong>");
		textDecJustificante.setText(env.getString("YaRealizada.DecJusti")+ "<br/><strong>"+response.getVariable("JUS")+"</strong>");
		// The period line puts FEI and FEF into the literal Spanish wording del ... al ..., each
		// value in bold.
		textDecPeriodoImp.setText(env.getString("YaRealizada.DecPeriodoImp")+"<br/>del <strong>"+response.getVariable("FEI")+"</strong> al <strong>"+response.getVariable("FEF")+"</strong>");
		textDecImpAplaza.setText(env.getString("YaRealizada.DecImpAplaza")+"<br/><strong>"+ico+"</strong>");
		// Keeps everything from the seventh character of FEI onward. For a ten-character value
		// laid out as dd/mm/yyyy, that is the four-digit year. A FEI shorter than six characters
		// would make substring throw.
		textDecEjercicio.setText(env.getString("YaRealizada.DecEjercicio")+"<br/><strong>"+response.getVariable("FEI").substring(6)+"</strong>");
		// The period value is a fixed literal and does not depend on the response.
		textDecPeriodo.setText(env.getString("YaRealizada.DecPeriodo")+"<br/><strong>0A</strong>");
		
		String fec = response.getVariable("FEC");
		String hor = response.getVariable("HOR");
		
		// Both date and time are needed. If either is missing, textRegInfo and textDateStr keep
		// whatever they held before, which on the first call is the raw template and null.
		if(fec!=null && hor!=null){
			String fecha = env.getString("YaRealizada.FechaYa");
			fecha = fecha.replaceAll("&amp;FEC;", fec);
			fecha = fecha.replaceAll("&amp;HOR;", hor);
			// Stored so that getDateText can return the same filled sentence that is shown in the
			// registry box.
			textDateStr = fecha;
			textRegInfo.setText(fecha);
		}
	}
	
	@Override
	public String getDateText(){
		// Returns null until setResponse has seen both FEC and HOR. After that it returns the
		// latest filled FechaYa text.
		return textDateStr;
	}

}
