/*
 * Shows one numbered entry as a dark, bordered label holding the number next to a read-only,
 * right-aligned text field holding its value. The field gets weight 1.0, so it takes any extra
 * width, while the label keeps its preferred size. The field cannot be edited or focused, so
 * keyboard navigation skips it. Both parts are filled together through setText.
 */
package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class PanelPartida extends JPanel {
	private static final long serialVersionUID = 1L;
	private JTextField textPartida;
	private JLabel lblNum;

	/**
	 * Create the panel.
	 */
	public PanelPartida() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		// The placeholder text is shown only until setText replaces it.
		lblNum = new JLabel("New label");
		lblNum.setOpaque(true);
		lblNum.setBackground(Enviroment.COLOR_DARK);
		lblNum.setHorizontalAlignment(SwingConstants.CENTER);
		lblNum.setBorder(new LineBorder(Color.BLACK));
		GridBagConstraints gbc_lblNum = new GridBagConstraints();
		gbc_lblNum.fill = GridBagConstraints.VERTICAL;
		gbc_lblNum.anchor = GridBagConstraints.EAST;
		gbc_lblNum.gridx = 0;
		gbc_lblNum.gridy = 0;
		add(lblNum, gbc_lblNum);
		
		textPartida = new JTextField();
		textPartida.setRequestFocusEnabled(false);
		textPartida.setFocusable(false);
		textPartida.setHorizontalAlignment(SwingConstants.RIGHT);
		textPartida.setEditable(false);
		GridBagConstraints gbc_textPartida = new GridBagConstraints();
		gbc_textPartida.fill = GridBagConstraints.HORIZONTAL;
		gbc_textPartida.gridx = 1;
		gbc_textPartida.gridy = 0;
		add(textPartida, gbc_textPartida);
		textPartida.setColumns(15);

	}
 
	public void setText(String numPartida , String value) {
		// The number is padded with one space on each side so it does not touch the label's black
		// border.
		lblNum.setText(" " + numPartida + " ");
		textPartida.setText(value);
	}
	
}
