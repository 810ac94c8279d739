/*
 * Lays out a section with a localized title in the left column and, in the right column, a heading
 * over a sub-panel of radio buttons for the presentation method (certificate, reference number,
 * PIN24H), with the certificate option selected at construction. The buttons share a ButtonGroup,
 * so at most one is selected. An action on any button makes notifySelection ask
 * getFormaPresentacion for the matching Enviroment authentication code and pass it to every
 * listener registered through addAuthMethodChangeListener. Callers can also read
 * getFormaPresentacion directly, and can change the title column width with setWidthIdPart.
 */
package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.gui.AuthMethodChangeListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel que muestra las formas de presentación disponibles para el modelo.
 */
public class FPPanel extends JPanel {
	
	
	private static final long serialVersionUID = 1L;
	/**
	 * Selecting one of the radio buttons clears the others, so getFormaPresentacion finds at most
	 * one selected button.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton rdbtnCertificado;
	private JRadioButton rdbtnNumReferencia;
	private JRadioButton rdbtnPin;
	/**
	 * notifySelection calls these listeners in the order they were added, and a listener added
	 * twice is called twice.
	 */
	private ArrayList<AuthMethodChangeListener> amcl = new ArrayList<AuthMethodChangeListener>();
	/** Recursos de internacionalización. */
	private Enviroment env = Enviroment.getInstance();

	public FPPanel ( ){
		this.setOpaque(false);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Column 0 holds the title and column 1 the presentation options. These widths act as
		// minimum column widths, and only column 1 has weight, so it takes any extra horizontal
		// space.
		gridBagLayout.columnWidths = new int[]{400, 410, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		// Row 2 stays empty with weight 1.0, so spare vertical space collects below the content
		// and keeps it at the top.
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
		this.setLayout(gridBagLayout);
		
		LabelTitle lblDatosIdentificativos = new LabelTitle();
		lblDatosIdentificativos.setText(env.getString("DFDialog.jLBlabel0"));
		GridBagConstraints gbc_lblDatosIdentificativos = new GridBagConstraints();
		gbc_lblDatosIdentificativos.anchor = GridBagConstraints.NORTH;
		gbc_lblDatosIdentificativos.fill = GridBagConstraints.HORIZONTAL;
		// Spans rows 0 and 1 so the title sits beside both the heading and the button sub-panel in
		// column 1.
		gbc_lblDatosIdentificativos.gridheight = 2;
		gbc_lblDatosIdentificativos.insets = new Insets(5, 0, 0, 5);
		gbc_lblDatosIdentificativos.gridx = 0;
		gbc_lblDatosIdentificativos.gridy = 0;
		this.add(lblDatosIdentificativos, gbc_lblDatosIdentificativos);
		
		LabelTitle lblFormaDePresentacion = new LabelTitle();
		lblFormaDePresentacion.setText(env.getString("PTDialog.FormaPres"));
		GridBagConstraints gbc_lblFormaDePresentacion = new GridBagConstraints();
		gbc_lblFormaDePresentacion.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblFormaDePresentacion.insets = new Insets(5, 0, 0, 0);
		gbc_lblFormaDePresentacion.anchor = GridBagConstraints.SOUTH;
		gbc_lblFormaDePresentacion.gridx = 1;
		gbc_lblFormaDePresentacion.gridy = 0;
		
		this.add(lblFormaDePresentacion, gbc_lblFormaDePresentacion);
		
		JPanel panelFormaPresen = new JPanel();
		panelFormaPresen.setOpaque(false);
		GridBagConstraints gbc_panelFormaPresen = new GridBagConstraints();
		gbc_panelFormaPresen.fill = GridBagConstraints.BOTH;
		gbc_panelFormaPresen.gridx = 1;
		gbc_panelFormaPresen.gridy = 1;
		this.add(panelFormaPresen, gbc_panelFormaPresen);
		GridBagLayout gbl_panelFormaPresen = new GridBagLayout();
		gbl_panelFormaPresen.columnWidths = new int[]{0, 0, 0, 0};
		gbl_panelFormaPresen.rowHeights = new int[]{0, 0};
		gbl_panelFormaPresen.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelFormaPresen.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelFormaPresen.setLayout(gbl_panelFormaPresen);
		
		
		rdbtnCertificado = new JRadioButton(env.getString("ContriPanel.jRBBCERT")); //$NON-NLS-1$
		// Swing fires action events for user clicks but not for setSelected calls, so only user
		// choices reach the listeners.
		rdbtnCertificado.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				notifySelection();
			}
		} ); 
		buttonGroup.add(rdbtnCertificado);
		rdbtnCertificado.setOpaque(false);
		GridBagConstraints gbc_rdbtnCertificado = new GridBagConstraints();
		gbc_rdbtnCertificado.anchor = GridBagConstraints.SOUTH;
		gbc_rdbtnCertificado.insets = new Insets(0, 0, 0, 5);
		gbc_rdbtnCertificado.gridx = 0;
		gbc_rdbtnCertificado.gridy = 0;
		panelFormaPresen.add(rdbtnCertificado, gbc_rdbtnCertificado);
		
		rdbtnNumReferencia = new JRadioButton(env.getString("ContriPanel.jRBBREF")); //$NON-NLS-1$
		rdbtnNumReferencia.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				notifySelection();
			}
		} ); 
		buttonGroup.add(rdbtnNumReferencia);
		// Disabled at construction, and nothing in this class enables it.
		rdbtnNumReferencia.setEnabled(false); 
		rdbtnNumReferencia.setOpaque(false);
		GridBagConstraints gbc_rdbtnNumReferencia = new GridBagConstraints();
		gbc_rdbtnNumReferencia.anchor = GridBagConstraints.SOUTH;
		gbc_rdbtnNumReferencia.insets = new Insets(0, 0, 0, 5);
		gbc_rdbtnNumReferencia.gridx = 1;
		gbc_rdbtnNumReferencia.gridy = 0;

		rdbtnPin = new JRadioButton("PIN24H"); //$NON-NLS-1$
		rdbtnPin.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				notifySelection();
			}
		}); 
		buttonGroup.add(rdbtnPin);
		rdbtnPin.setEnabled(false);
		rdbtnPin.setOpaque(false);
		GridBagConstraints gbc_rdbtnPin = new GridBagConstraints();
		gbc_rdbtnPin.anchor = GridBagConstraints.SOUTH;
		gbc_rdbtnPin.gridx = 2;
		gbc_rdbtnPin.gridy = 0;

		
		// The certificate is the default choice. setSelected fires no action event, so listeners
		// are not told of this default and must read it through getFormaPresentacion.
		rdbtnCertificado.setSelected(true);
	}
	
	public void addAuthMethodChangeListener(AuthMethodChangeListener listener){
		amcl.add(listener);
	}

	/**
	 * Checks certificate, then reference number, then PIN, and returns the Enviroment code of the
	 * first selected one. It returns AUTH_UNKNOWN only when none is selected.
	 */
	public int getFormaPresentacion() {
		if(rdbtnCertificado.isSelected())
			return Enviroment.AUTH_CER;
		else if(rdbtnNumReferencia.isSelected())
			return Enviroment.AUTH_REF;
		else if(rdbtnPin.isSelected())
			return Enviroment.AUTH_PIN;
		else 
			return Enviroment.AUTH_UNKNOWN;
	}
	
	/**
	 * Calls getFormaPresentacion once for each listener and passes the code to it.
	 */
	private void notifySelection(){
		for(int i=0; i<amcl.size(); i++){
			amcl.get(i).authMethodChanged(getFormaPresentacion());
		}
	}
	
	/**
	 * Overwrites the first entry of the layout's columnWidths array, which is the minimum width of
	 * the title column. GridBagLayout reads the new value the next time the panel is laid out.
	 */
	public void setWidthIdPart(int width){
		((GridBagLayout)this.getLayout()).columnWidths[0] = width;
	}

}
