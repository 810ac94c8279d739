/*
 * Shows the result of a successful submission in a modal dialog. Rows 1 to 3 are built in the
 * constructor: two read-only HTML panes and a close button. Row 0 stays empty until setResponse
 * picks a panel based on whether the response was already submitted. setResponse also fills both
 * panes with links built from the response data. setResponse must run before showDialog,
 * getDateText or getPanelData, because until then panelData is null and both panes are empty.
 * Clicks on links in either pane are sent to hyperlinkUpdate, which opens them in the browser.
 */
package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.gui.RentaDialog;
import es.gob.selbezo.dit.ov.sociedades.http.PTHttpResponse;
import es.gob.selbezo.dit.ov.sociedades.util.Util;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

public class PTOkDialog extends RentaDialog implements HyperlinkListener {
	
	private static final long serialVersionUID = 1L;
	private RealizadaPanelIF panelData;
	private int authMethod;
	private boolean esDuplicada;
	private JTextPane textPaneDocumentacion;
	private JTextPane textPaneDescargaFichero;
	
	/**
	 * The authMethod value is kept only so setResponse can pass it to a RealizadaPanel.
	 * esDuplicada starts false until a response says otherwise.
	 */
	public PTOkDialog(Dialog owner, int authMethod) {
		super(owner);
		this.authMethod = authMethod;
		esDuplicada = false;
		
		Enviroment env = Enviroment.getInstance();
		
		this.setTitle(env.getString("PTOkDialog.Title"));
		this.setModal(true);
		this.setResizable(false);
		this.getContentPane().setBackground(Enviroment.COLOR_BASE);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		// There are five row entries: four component rows plus the MIN_VALUE filler. Row 0 is
		// reserved for the result panel added later in setResponse.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		this.getContentPane().setLayout(gridBagLayout);
		
		GridBagConstraints gbc_textPaneDocu = new GridBagConstraints();
		gbc_textPaneDocu.insets = new Insets(0, 5, 5, 5);
		gbc_textPaneDocu.fill = GridBagConstraints.BOTH;
		gbc_textPaneDocu.gridx = 0;
		gbc_textPaneDocu.gridy = 1;

		textPaneDocumentacion = new JTextPane();
		textPaneDocumentacion.addHyperlinkListener(this);
		textPaneDocumentacion.setOpaque(false);
		textPaneDocumentacion.setEditable(false);
		// The HTML content type must be set before the stylesheet rule below, because the
		// HTMLDocument cast relies on the document that setContentType installs. The rule makes
		// the HTML body use the pane's own Swing font family and size.
		textPaneDocumentacion.setContentType("text/html");
		
		((HTMLDocument)textPaneDocumentacion.getDocument()).getStyleSheet().addRule("body{font-family: " + textPaneDocumentacion.getFont().getFamily() + "; font-size: " + textPaneDocumentacion.getFont().getSize() +";}"); 
		this.getContentPane().add(textPaneDocumentacion, gbc_textPaneDocu);
		
		GridBagConstraints gbc_textPaneDes = new GridBagConstraints();
		gbc_textPaneDes.insets = new Insets(0, 5, 5, 5);
		gbc_textPaneDes.fill = GridBagConstraints.BOTH;
		gbc_textPaneDes.gridx = 0;
		gbc_textPaneDes.gridy = 2;

		textPaneDescargaFichero = new JTextPane();
		textPaneDescargaFichero.addHyperlinkListener(this);
		textPaneDescargaFichero.setOpaque(false);
		textPaneDescargaFichero.setEditable(false);
		textPaneDescargaFichero.setContentType("text/html");
		
		((HTMLDocument)textPaneDescargaFichero.getDocument()).getStyleSheet().addRule("body{font-family: " + textPaneDescargaFichero.getFont().getFamily() + "; font-size: " + textPaneDescargaFichero.getFont().getSize() +";}"); 
		this.getContentPane().add(textPaneDescargaFichero, gbc_textPaneDes);
		
		JButton btnCerrar = new JButton(env.getString("PTOkDialog.Aceptar"));
		btnCerrar.setIconTextGap(8);
		// Closing only disposes the dialog. DISPOSE_ON_CLOSE gives the window's close button the
		// same effect.
		btnCerrar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PTOkDialog.this.dispose();
			}
		});
		
		btnCerrar.setMnemonic(KeyEvent.VK_F);
		btnCerrar.setOpaque(false);
		btnCerrar.setIcon(new ImageIcon(PTOkDialog.class.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/finish.png")));
		GridBagConstraints gbc_btnCerrar = new GridBagConstraints();
		gbc_btnCerrar.insets = new Insets(0, 0, 5, 5);
		gbc_btnCerrar.anchor = GridBagConstraints.EAST;
		gbc_btnCerrar.gridx = 0;
		gbc_btnCerrar.gridy = 3;
		this.getContentPane().add(btnCerrar, gbc_btnCerrar);
		
		this.setFocusComponent(btnCerrar);
	}
	
	@Override
	public JPanel getPanelData() {
		return (JPanel)panelData;
	}

	/**
	 * Picks YaRealizadaPanel for an already submitted response and RealizadaPanel otherwise. It
	 * then substitutes data from the response into the two HTML message templates, places the
	 * panel in row 0 and hands it the response and PDF file.
	 */
	public void setResponse(PTHttpResponse response, File pathPdf) {
		Enviroment env = Enviroment.getInstance();
		esDuplicada = response.isYaPresentada();
		if (esDuplicada) {
			panelData = new YaRealizadaPanel(this);
		}
		else { 
			panelData = new RealizadaPanel(this, authMethod);
		}
		
		// Only the characters after the sixth are kept; a ten-character value keeps its last four.
		// A non-null value shorter than six characters makes substring throw.
		String ejeIni = response.getVariable("FEI").substring(6);
		String reg = response.getVariable("REG");
		String rep = response.getVariable("REP");
		String nif = response.getNDC();
		
		String urlDocu = "";
		try {
			urlDocu = env.getURLDistribuidor();
			
			// If getURLDistribuidor throws, urlDocu stays empty.
			urlDocu = urlDocu + "&EJFINI=" +ejeIni + "&CEL=" + response.getCSV() + "&amp;REG=" + reg + "&REP=" + rep + "&NIF=" +nif;
		}
		catch (Exception ex) {
		}
		
		// Every literal "&amp;URL;" marker in the message template is replaced with the
		// distributor URL plus the query built above.
		String txtDocu = env.getString("PTOkDialog.Documen").replaceAll("&amp;URL;", urlDocu);
		textPaneDocumentacion.setText(txtDocu);
		String msgDes = env.getString("PTOkDialog.DesFic");
		String urlDes = "";
		// If the lookup fails, the exception's message is put into the template instead of a URL.
		try {
			 urlDes = Enviroment.getInstance().getURLDistribuidor();
		} catch (Exception ex) {
			urlDes = ex.getMessage();
		}
		// For NIF "A" and ejeIni "B" this gives "NIF=A&EJF=B". That string is passed through
		// Enviroment.urlEncode before it replaces the "&amp;PARAM;" marker.
		String ext = new StringBuilder("NIF=").append(nif).append("&EJF=").append(ejeIni).toString();
		msgDes = msgDes.replaceAll("&amp;PARAM;", Enviroment.urlEncode(ext));
		msgDes = msgDes.replaceAll("&amp;URL;", urlDes); 
		textPaneDescargaFichero.setText(msgDes);
		
		GridBagConstraints gbc_panelData = new GridBagConstraints();
		gbc_panelData.gridx = 0;
		gbc_panelData.gridy = 0;
		gbc_panelData.insets = new Insets(5, 5, 5, 5);
		// The panel is added to the layout before it receives the response, which is passed in the
		// next step.
		this.getContentPane().add((JPanel)panelData, gbc_panelData);
		
		panelData.setResponse(response, pathPdf);
	}

	/**
	 * Meaningful only after setResponse; before that it is false.
	 */
	public boolean esDuplicada() {
		return esDuplicada;
	}

	public String getDateText() {
		// Delegates to the panel, so calling it before setResponse fails with a
		// NullPointerException.
		return panelData.getDateText();
	}
	
    private void showURL(String url) {
        Util.showLinkInBrowser(this, url);
    }

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks, not hover enter or exit events, open a link. Events whose href could not be
        // turned into a URL carry a null URL and are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
            showURL(e.getURL().toString());
        }
	}

	/**
	 * With showPdf the PDF opens when the panel is a RealizadaPanel, before the modal dialog
	 * blocks.
	 */
	public void showDialog(boolean showPdf) {
		if (showPdf && panelData instanceof RealizadaPanel) {
			// Se muestra el PDF
			((RealizadaPanel) panelData).showPDF();
		}
		super.showDialog();
	}
}
