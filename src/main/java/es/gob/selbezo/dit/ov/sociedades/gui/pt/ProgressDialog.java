/*
 * Shows a small message dialog during a long task. Its window close button is disabled, so only
 * code can close it. dispose is counted: setNumToClose sets how many dispose calls are needed
 * before the window really goes away, which lets several finishing tasks share one dialog.
 */
package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.gui.RentaDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class ProgressDialog extends RentaDialog {

	private static final long serialVersionUID = 1L;
	private JLabel lblTexto;
	/**
	 * Default 0 means the first dispose call closes the dialog.
	 */
	private int numToClose = 0;
	
	public ProgressDialog(JDialog owner) {
		super(owner);
		getContentPane().setBackground(Enviroment.COLOR_BASE);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setTitle(Enviroment.getInstance().getString("DFDialog.progress2"));

		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		getContentPane().setLayout(gridBagLayout);

		lblTexto = new JLabel();
		lblTexto.setText(Enviroment.getInstance().getString("IngresoPanel.MsgEnv"));
		GridBagConstraints gbc_lblTexto = new GridBagConstraints();
		gbc_lblTexto.insets = new Insets(20, 20, 20, 20);
		gbc_lblTexto.gridx = 0;
		gbc_lblTexto.gridy = 0;
		getContentPane().add(lblTexto, gbc_lblTexto);
	}
	
	public void setText(String text) {
		lblTexto.setText(text);
		// The dialog is re-packed so its size fits the new text.
		this.pack();
	}

	public void setNumToClose(int value) {
		this.numToClose = value;	
	}
	
	@Override
	public void dispose() {
		// With setNumToClose(2), the first call leaves 1 and the dialog stays open, and the second
		// call reaches 0 and closes it. Any later call also disposes, since the counter only goes
		// further below zero.
		this.numToClose--;
		if (this.numToClose <= 0) {
			super.dispose();
		}
	}
}
