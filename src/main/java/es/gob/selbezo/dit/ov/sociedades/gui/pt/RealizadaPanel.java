/*
 * Shows the outcome carried by a PTHttpResponse in one panel: a status label with an icon, a date
 * line, a warnings area, a PDF section and a verification text, stacked in five grid rows. The
 * constructor only builds and lays out the components and wires the caller's HyperlinkListener
 * into the HTML panes. setResponse then fills them. It replaces &amp;NAME; placeholders in
 * localized HTML templates from Enviroment with values read from the response's named variables.
 * The warnings area stays hidden unless at least one warning is added. The date text and the PDF
 * file stay in fields, so getDateText and showPDF can reach them later.
 */
package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.http.PTHttpResponse;
import es.gob.selbezo.dit.ov.sociedades.util.Util;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

/**
 * Callers holding only RealizadaPanelIF reach setResponse and getDateText; showPDF is public on
 * the class itself.
 */
public class RealizadaPanel extends JPanel implements RealizadaPanelIF {
	
	/**
	 * Filled date template; it stays null until setResponse sees both FEC and HOR.
	 */
	private String textDateStr;
	private JLabel lblOk;
	private JTextPane textPaneFecha;

	private AvisosPanel panelAvisos;
	
	private JPanel panelPdf;
	private JTextPane textPanePDF;
	private JButton btnVer;
	private JLabel lblPdf;

	/**
	 * A null value means there is no PDF: the button and path label are hidden, and setResponse
	 * shows the NoPDF message instead.
	 */
	private File pathPdf;

	private JTextPane textPaneCotejo;

	/**
	 * Only PIN24H and reference are told apart when building warnings: AUTH_PIN gives "PIN",
	 * AUTH_REF gives "REF", any other value gives "CER".
	 */
	private int authMethod;
	
	/**
	 * Create the panel.
	 */
	public RealizadaPanel(HyperlinkListener linkListener, int authMethod) {
		// The link listener goes to the warnings, PDF and verification panes, so clicks on links
		// in their HTML reach the caller.
		this.authMethod = authMethod;
		
		setOpaque(false);
		
		Enviroment env = Enviroment.getInstance();
		
		// One column that takes all extra width, and five rows: 0 label, 1 date, 2 warnings, 3
		// PDF, 4 verification; each array has one entry more than the cells used.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		lblOk = new JLabel();
		lblOk.setForeground(SystemColor.textHighlight);
		lblOk.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblOk.setText(env.getString("PTOkDialog.Info"));
		lblOk.setIcon(new ImageIcon(PTOkDialog.class.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/continuar.png"))); //$NON-NLS-1$
		
		GridBagConstraints gbc_lblOk = new GridBagConstraints();
		gbc_lblOk.fill = GridBagConstraints.VERTICAL;
		gbc_lblOk.insets = new Insets(10, 0, 0, 0);
		gbc_lblOk.gridx = 0;
		gbc_lblOk.gridy = 0;
		add(lblOk, gbc_lblOk);
		
		JPanel panelFecha = new JPanel();
		panelFecha.setOpaque(false);
		GridBagConstraints gbc_panelFecha = new GridBagConstraints();
		gbc_panelFecha.insets = new Insets(5, 0, 10, 0);
		gbc_panelFecha.fill = GridBagConstraints.BOTH;
		gbc_panelFecha.gridx = 0;
		gbc_panelFecha.gridy = 1;
		add(panelFecha, gbc_panelFecha);
		GridBagLayout gbl_panelFecha = new GridBagLayout();
		gbl_panelFecha.columnWidths = new int[]{0, 0};
		gbl_panelFecha.rowHeights = new int[]{0, 0};
		gbl_panelFecha.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_panelFecha.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelFecha.setLayout(gbl_panelFecha);
		
		textPaneFecha = new JTextPane();
		// The date pane is display-only and never takes keyboard focus.
		textPaneFecha.setEditable(false);
		textPaneFecha.setRequestFocusEnabled(false);
		textPaneFecha.setFocusable(false);
		textPaneFecha.setFocusCycleRoot(false);
		
		
		// Defino tipo HTML
		textPaneFecha.setContentType("text/html"); //$NON-NLS-1$
		// Defino estilos usando el definido para la etiqueta normal
		((HTMLDocument)textPaneFecha.getDocument()).getStyleSheet().addRule(
				"body{font-family: " + textPaneFecha.getFont().getFamily() + //$NON-NLS-1$
				"; font-size: " + textPaneFecha.getFont().getSize() + ";}"); //$NON-NLS-1$ //$NON-NLS-2$
		
		textPaneFecha.setOpaque(false);
		GridBagConstraints gbc_textPaneFecha = new GridBagConstraints();
		gbc_textPaneFecha.fill = GridBagConstraints.VERTICAL;
		gbc_textPaneFecha.gridx = 0;
		gbc_textPaneFecha.gridy = 0;
		panelFecha.add(textPaneFecha, gbc_textPaneFecha);
		
		// Starts hidden at a fixed 400x225 size; setResponse makes it visible only when it adds a
		// warning.
		panelAvisos = new AvisosPanel();
		panelAvisos.addHyperlinkListener(linkListener);
		panelAvisos.setVisible(false);
		panelAvisos.setMinimumSize(new Dimension(400, 225));
		panelAvisos.setPreferredSize(new Dimension(400, 225));
		
		GridBagConstraints gbc_panelAvisos = new GridBagConstraints();
		gbc_panelAvisos.insets = new Insets(0, 0, 10, 0);
		gbc_panelAvisos.fill = GridBagConstraints.BOTH;
		gbc_panelAvisos.gridx = 0;
		gbc_panelAvisos.gridy = 2;
		add(panelAvisos, gbc_panelAvisos);
		
		panelPdf = new JPanel();
		panelPdf.setOpaque(false);
		GridBagConstraints gbc_panelPdf = new GridBagConstraints();
		gbc_panelPdf.insets = new Insets(5, 0, 5, 0);
		gbc_panelPdf.fill = GridBagConstraints.BOTH;
		gbc_panelPdf.gridx = 0;
		gbc_panelPdf.gridy = 3;
		add(panelPdf, gbc_panelPdf);
		GridBagLayout gbl_panelPdf = new GridBagLayout();
		// Row 0 holds the text pane across both columns; row 1 holds the button in column 0 and
		// the path label in column 1, which takes the extra width.
		gbl_panelPdf.columnWidths = new int[]{0, 0, 0};
		gbl_panelPdf.rowHeights = new int[]{0, 0, 0};
		gbl_panelPdf.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_panelPdf.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panelPdf.setLayout(gbl_panelPdf);
		
		textPanePDF = new JTextPane();
		textPanePDF.setOpaque(false);
		textPanePDF.setEditable(false);
		textPanePDF.addHyperlinkListener(linkListener);
		// Defino tipo HTML
		textPanePDF.setContentType("text/html"); //$NON-NLS-1$
		// Defino estilos usando el definido para la etiqueta normal
		((HTMLDocument)textPanePDF.getDocument()).getStyleSheet().addRule(
				"body{font-family: " + textPanePDF.getFont().getFamily() + //$NON-NLS-1$
				"; font-size: " + textPanePDF.getFont().getSize() + ";}"); //$NON-NLS-1$ //$NON-NLS-2$
		
		GridBagConstraints gbc_textPanePDF = new GridBagConstraints();
		gbc_textPanePDF.anchor = GridBagConstraints.NORTH;
		gbc_textPanePDF.fill = GridBagConstraints.HORIZONTAL;
		gbc_textPanePDF.gridwidth = 2;
		gbc_textPanePDF.insets = new Insets(0, 0, 10, 5);
		gbc_textPanePDF.gridx = 0;
		gbc_textPanePDF.gridy = 0;
		panelPdf.add(textPanePDF, gbc_textPanePDF);
		
		btnVer = new JButton();
		btnVer.setText(env.getString("PTOkDialog.PDFVer")); //$NON-NLS-1$
		btnVer.setMnemonic('P');
		btnVer.setBackground(Enviroment.COLOR_BASE);
		btnVer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Also guarded inside showPDF, though the button is hidden whenever there is no
				// file.
				showPDF();
			}
		});
		GridBagConstraints gbc_btnVer = new GridBagConstraints();
		gbc_btnVer.anchor = GridBagConstraints.SOUTHWEST;
		gbc_btnVer.insets = new Insets(0, 5, 5, 0);
		gbc_btnVer.gridx = 0;
		gbc_btnVer.gridy = 1;
		panelPdf.add(btnVer, gbc_btnVer);
		
		lblPdf = new JLabel();
		lblPdf.setHorizontalTextPosition(SwingConstants.RIGHT);
		lblPdf.setIcon(new ImageIcon(PTOkDialog.class.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/pdflogo.png"))); //$NON-NLS-1$
		lblPdf.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		GridBagConstraints gbc_lblPdf = new GridBagConstraints();
		gbc_lblPdf.anchor = GridBagConstraints.WEST;
		gbc_lblPdf.insets = new Insets(0, 5, 0, 5);
		gbc_lblPdf.gridx = 1;
		gbc_lblPdf.gridy = 1;
		panelPdf.add(lblPdf, gbc_lblPdf);
		
		// The constraints are built before the pane exists; both are joined by the add at the end
		// of the constructor.
		GridBagConstraints gbc_textPaneCotejo = new GridBagConstraints();
		gbc_textPaneCotejo.insets = new Insets(10, 0, 0, 0);
		gbc_textPaneCotejo.fill = GridBagConstraints.BOTH;
		gbc_textPaneCotejo.gridx = 0;
		gbc_textPaneCotejo.gridy = 4;
		textPaneCotejo = new JTextPane();
		textPaneCotejo.addHyperlinkListener(linkListener);
		textPaneCotejo.setOpaque(false);
		textPaneCotejo.setEditable(false);
		// Defino tipo HTML
		textPaneCotejo.setContentType("text/html"); //$NON-NLS-1$
		// Defino estilos usando el definido para la etiqueta normal
		((HTMLDocument)textPaneCotejo.getDocument()).getStyleSheet().addRule(
				"body{font-family: " + textPaneCotejo.getFont().getFamily() + //$NON-NLS-1$
				"; font-size: " + textPaneCotejo.getFont().getSize() + ";}"); //$NON-NLS-1$ //$NON-NLS-2$
		
		add(textPaneCotejo, gbc_textPaneCotejo);
	}
	

	public void setResponse(PTHttpResponse response, File pathPdf) {
		// Must run first: it clears the PDF text when there is no file, and the NoPDF message
		// below then overwrites that empty text.
		setPathPdf(pathPdf);
		
		Enviroment env = Enviroment.getInstance();
		// Queda vacía si getURLDistribuidor falla
		String urlCotejo = "";
		try {
			urlCotejo = env.getURLDistribuidor();
		} catch (Exception e) {

		}
		
		// replaceAll treats its second argument as a replacement pattern, so a '$' or '\' in the
		// URL or CSV would be read as a group reference or escape.
		String txtCotejo = env.getString("PTOkDialog.Cotejo").replaceAll("&amp;URL;", urlCotejo); //$NON-NLS-1$ //$NON-NLS-2$
		txtCotejo = txtCotejo.replaceAll("&amp;CSV;", response.getCSV());
		// The whole "CSV=" + value pair is URL-encoded as one string before it is inserted.
		txtCotejo = txtCotejo.replaceAll("&amp;PARAM;", Enviroment.urlEncode("CSV="+response.getCSV()));
		textPaneCotejo.setText(txtCotejo);
		
		// Checks the field that setPathPdf has just set.
		if (this.pathPdf == null) {
			String message = Enviroment.getInstance().getString("PTOkDialog.NoPDF"); //$NON-NLS-1$
			message = message.replaceAll("&amp;URL;", urlCotejo);
			message = message.replaceAll("&amp;PARAM;", Enviroment.urlEncode("CSV="+response.getCSV()));
			textPanePDF.setText(message);
		}
		String mod = response.getVariable("MOD");
		String cll = response.getVariable("CLQ");
		String ndc = response.getVariable("NDC");
		String msg = response.getVariable("MSG");
		String fec = response.getVariable("FEC");
		String hor = response.getVariable("HOR");
		String min = response.getVariable("MIN");

		String ico = "";
		String tia = "";
		// MIN is read as a fixed-width record. When it holds anything other than '0' and spaces,
		// characters 348–364 become ico and character 71 becomes tia. An all-zero value such as
		// "000" becomes blank after replace and trim, so ico and tia stay empty and no tia warning
		// is added.
		if (min.replace('0',' ').trim().length()>0) {
			ico = min.substring(348, 365);
			tia = min.substring(71, 72);
			
			if (ico.replace('0',' ').trim().length()>0) {
				// Stops at three characters, so the string always keeps one integer digit and two
				// decimals for the comma step.
				while (ico.startsWith("0") && ico.length() > 3) 
					ico = ico.substring(1);
				// Strips leading zeros and puts a comma before the last two digits, e.g.
				// "00000000000012345" becomes "123,45" and "00000000000000005" becomes "0,05".
				ico = ico.substring(0,ico.length()-2)+","+ico.substring(ico.length()-2);
			}
			else
				ico = "";
		}
		
		// The date line is set only when both FEC and HOR are present; otherwise the pane and
		// getDateText keep their previous values.
		if (fec!=null && hor!=null) {
			String fecha = env.getString("PTOkDialog.Fecha");
			fecha = fecha.replaceAll("&amp;FEC;", fec);
			fecha = fecha.replaceAll("&amp;HOR;", hor);
			textDateStr = fecha;
			textPaneFecha.setText(fecha);
		}
		
		// Avisos
		if (tia!=null && tia.trim().length()>0) {
			// Only the first character of tia, upper-cased, selects the template; getTiaMsg
			// returns null for letters it does not map, and then no warning is added.
			String message = getTiaMsg(mod.trim(), tia.trim().toUpperCase().charAt(0));
			if (message!=null) {
				String urlDeuda = "";
				try {
					urlDeuda = Enviroment.getInstance().getURLDistribuidor();
				} catch (Exception e) {
					// When the lookup throws, the exception message is put where the URL would go.
					urlDeuda = e.getMessage();
				}
				
				String auth = "CER";
				if (authMethod == Enviroment.AUTH_PIN)
					auth = "PIN";
				else if (authMethod == Enviroment.AUTH_REF)
					auth = "REF";
				message = message.replaceAll("&amp;AUT;", auth);				
				// For example, NDC "X" and CLQ "Y" give "nif=X&liq=Y", which is URL-encoded as a
				// whole for &amp;PARAM;.
				String ext = "nif="+ndc+"&liq="+cll;
				message = message.replaceAll("&amp;PARAM;", Enviroment.urlEncode(ext));
				message = message.replaceAll("&amp;ICO;", ico);	
				message = message.replaceAll("&amp;CLL;", cll);
				message = message.replaceAll("&amp;IDI;", env.getIdioma());
				message = message.replaceAll("&amp;URL;", urlDeuda);
				
				panelAvisos.addWarning(message);
				panelAvisos.setVisible(true);
			}
		}
		if (msg!=null) {
			// Each letter is searched for anywhere in MSG, so "AC" adds both the CTA_A and the
			// CTA_C warnings.
			if (msg.indexOf("A")>=0) {
				panelAvisos.addWarning(env.getString("PTOkDialog.CTA_A"));
				panelAvisos.setVisible(true);
			}
			if (msg.indexOf("B")>=0) { 
				panelAvisos.addWarning(env.getString("PTOkDialog.CTA_B"));
				panelAvisos.setVisible(true);
			}
			if (msg.indexOf("C")>=0) { 
				panelAvisos.addWarning(env.getString("PTOkDialog.CTA_C"));
				panelAvisos.setVisible(true);
			}
			if (msg.indexOf("D")>=0) { 
				panelAvisos.addWarning(env.getString("PTOkDialog.CTA_D"));
				panelAvisos.setVisible(true);
			}
			
			// The rectification link is added only when MSG is exactly one of "A", "B" or "C";
			// "AB" or "D" get none.
			if (msg.equals("A")||msg.equals("B")||msg.equals("C")) {
				String msgRect = env.getString("PTOkDialog.CTA_Rec");
				String urlRectCCC = getUrlRectCCC(response);
				msgRect = msgRect.replaceAll("&amp;URL;", urlRectCCC);
				panelAvisos.addWarning(msgRect);	
				panelAvisos.setVisible(true);
			}
		}
	}
	
	/**
	 * Shows or hides the PDF controls together, so the button and the path label always match the
	 * presence of a file.
	 */
	private void setPathPdf(File pathPdf) {
		this.pathPdf = pathPdf;
		
		if (pathPdf != null) {
			textPanePDF.setText(Enviroment.getInstance().getString("PTOkDialog.PDFInfo")); //$NON-NLS-1$
			lblPdf.setText(pathPdf.getAbsolutePath());
			lblPdf.setToolTipText(pathPdf.getAbsolutePath());
			
			lblPdf.setVisible(true);
			btnVer.setVisible(true);
		}
		else {
			textPanePDF.setText(""); //$NON-NLS-1$
			
			lblPdf.setVisible(false);
			btnVer.setVisible(false);
		}
	}
	
	/**
	 * Passes the file's absolute path to Util.showPDF, with this panel as the parent; it does
	 * nothing when no file was given.
	 */
	public void showPDF() {
		if (pathPdf != null)
			Util.showPDF(this, pathPdf.getAbsolutePath());
	}
	
	/**
	 * Maps pairs of letters to one template key each (M/F, A/E, P/Z, H/J); any other character
	 * gives null.
	 */
	private String getTiaMsg(String modelo, char tia) {

		switch (tia) {
		case 'M':
		case 'F':
			return Enviroment.getInstance().getString("PTOkDialog.TIA_MF");
		case 'A':
		case 'E':
			return Enviroment.getInstance().getString("PTOkDialog.TIA_AE");
		case 'P':
		case 'Z':
			return Enviroment.getInstance().getString("PTOkDialog.TIA_PZ");
		case 'H':
		case 'J':
			return Enviroment.getInstance().getString("PTOkDialog.TIA_HJ");
		default:
			return null;
		}		
	}
	
	/**
	 * Builds a GET URL on the rectification base, which is always looked up with AUTH_CER whatever
	 * authMethod is. FEI is cut from index 6 on, so a 10-character value gives its last four
	 * characters. NOM, CEL, JUS, NIU, FEC and REG are URL-encoded; IDI, MOD, NDC, EJF and the IC*
	 * values are appended as they are.
	 */
	private String getUrlRectCCC(PTHttpResponse response) {
		
		Enviroment env = Enviroment.getInstance(); 
		String mod = response.getVariable("MOD");
		String idi = response.getVariable("IDI");
		String ndc = response.getVariable("NDC");
		String nom = response.getVariable("NOM");
		String ejf = response.getVariable("FEI").substring(6);
		String cel = response.getVariable("CEL");
		String jus = response.getVariable("JUS");
		String niu = response.getVariable("NIU");
		String fec = response.getVariable("FEC");
		String exp = response.getVariable("REG");
		String ice = response.getVariable("ICE");
		String ics = response.getVariable("ICS");
		String icd = response.getVariable("ICD");
		String icc = response.getVariable("ICC");
		
		String urlRectCCC = "";
		try {
			urlRectCCC = env.getURLRectCCC(Enviroment.AUTH_CER);
		} catch (Exception e) {
			// On failure, the exception message becomes the base, and the query string is still
			// appended to it.
			urlRectCCC = e.getMessage();
		}

		urlRectCCC += "?HID=IE5RECMC";
		urlRectCCC += "&IDI="+idi;
		urlRectCCC += "&MOD="+mod;
		urlRectCCC += "&NIF="+ndc;
		urlRectCCC += "&APE="+Enviroment.urlEncode(nom);
		urlRectCCC += "&EJF="+ejf;
		urlRectCCC += "&PER=0A";
		urlRectCCC += "&CEL="+Enviroment.urlEncode(cel);
		urlRectCCC += "&JUS="+Enviroment.urlEncode(jus);
		urlRectCCC += "&NIU="+Enviroment.urlEncode(niu);
		urlRectCCC += "&ICE="+ice;
		urlRectCCC += "&ICS="+ics;
		urlRectCCC += "&ICD="+icd;
		urlRectCCC += "&ICC="+icc;
		urlRectCCC += "&FEC="+Enviroment.urlEncode(fec);
		urlRectCCC += "&EXP="+Enviroment.urlEncode(exp);
		
		return urlRectCCC;
	}
	

	/**
	 * Returns null until setResponse has filled the date template.
	 */
	public String getDateText() {
		return textDateStr;
	}
}
