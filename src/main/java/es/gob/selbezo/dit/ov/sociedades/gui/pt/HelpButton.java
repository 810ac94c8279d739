/*
 * Builds a help button with the ayuda.png icon and a localized tooltip, optionally repeated as its
 * text, that opens a HelpDialog when clicked. Its content area is painted only while the pointer
 * is over it. The four-argument constructor supplies the owner dialog and the message for
 * HelpDialog and replaces the default tooltip. With the shorter constructors, both stay null.
 */
package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.gui.HelpDialog;

import java.awt.Dialog;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Botón de ayuda contextual.
 */
public class HelpButton extends JButton {

	/** Mensaje a mostrar por el botón. */
	private String message = null;
	/** Diálogo contenedor. */
	private Dialog owner = null;

	public HelpButton() {

		this(true);

	}

	public HelpButton(final boolean isText) {
		
		super();
		
		this.setContentAreaFilled(false);
		setBackground(Enviroment.COLOR_BASE);
		if(isText) {
			this.setText(Enviroment.getInstance().getString("Ayuda.Tip"));
		}
		this.setToolTipText(Enviroment.getInstance().getString("Ayuda.Tip"));
		this.setMargin(new Insets(2, 2, 2, 2));
		this.setIcon(new ImageIcon(HelpButton.class.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/ayuda.png")));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent event) {
				HelpButton.this.setContentAreaFilled(false);
			}
			@Override
			public void mouseEntered(MouseEvent event) {
				HelpButton.this.setContentAreaFilled(true);
			}
			@Override
			public void mouseClicked(MouseEvent event) {
				HelpButton.this.showHelpDialog();
			}
		});
	
	}
	
	public HelpButton(final Dialog owner, final String message,
			final String tip, final boolean isText) {
		
		this(isText);
		this.owner = owner;
		this.message = message;
		this.setToolTipText(tip);
	
	}
	
	public void showHelpDialog() {
		HelpDialog hd = new HelpDialog(owner);
		hd.showDialog(message);
	}
	
}
