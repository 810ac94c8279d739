/*
 * SUSTITUTO (stand-in) de las utilidades del almacén de certificados: contraseñas tomadas
 * de la configuración (propiedad "almacen.clave") y un diálogo modal real para elegir
 * el certificado por el CN de su titular.
 */
package es.gob.afirma.keystores.main.common;

import es.gob.afirma.core.AOCancelledOperationException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.callback.PasswordCallback;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/** Utilidades del almacén de certificados. */
public final class KeyStoreUtilities {

	private KeyStoreUtilities() {
	}

	/** Contraseña del almacén, tomada de la configuración.
	 * @param type Tipo de almacén.
	 * @param parent Componente padre (no se usa).
	 * @return Contraseña del almacén. */
	public static PasswordCallback getPreferredPCB(final AOKeyStore type, final Object parent) {
		return getCertificatePC(type, parent);
	}

	/** Contraseña de las entradas del almacén, tomada de la configuración.
	 * @param type Tipo de almacén.
	 * @param parent Componente padre (no se usa).
	 * @return Contraseña de las entradas. */
	public static PasswordCallback getCertificatePC(final AOKeyStore type, final Object parent) {
		final PasswordCallback pc = new PasswordCallback("Contraseña del almacén " + type, false);
		final String clave = System.getProperty(AOKeyStoreManagerFactory.PROP_CLAVE, "");
		pc.setPassword(clave.toCharArray());
		return pc;
	}

	/** Muestra un diálogo modal con el CN de cada certificado y devuelve el alias elegido.
	 * @return Alias del certificado seleccionado.
	 * @throws AOCertificatesNotFoundException Si no hay certificados.
	 * @throws AOCancelledOperationException Si el usuario cancela. */
	public static String showCertSelectionDialog(final String[] aliases, final AOKeyStoreManager ksm,
			final Object parentComponent, final boolean checkPrivateKeys, final boolean checkValidity,
			final boolean showExpiredCertificates, final List<?> certFilters, final boolean mandatoryCertificate)
			throws AOCertificatesNotFoundException {
		if (aliases == null || aliases.length == 0) {
			throw new AOCertificatesNotFoundException("No hay certificados en el almacén");
		}
		final String[] nombres = new String[aliases.length];
		for (int i = 0; i < aliases.length; i++) {
			try {
				final X509Certificate cert = (X509Certificate) ksm.getKeyEntry(aliases[i],
						getCertificatePC(null, parentComponent)).getCertificate();
				nombres[i] = getCN(cert.getSubjectX500Principal().getName());
			}
			catch (final Exception e) {
				nombres[i] = aliases[i];
			}
		}

		Window owner = null;
		if (parentComponent instanceof Window) {
			owner = (Window) parentComponent;
		}
		else if (parentComponent instanceof Component) {
			owner = SwingUtilities.getWindowAncestor((Component) parentComponent);
		}
		final JDialog dlg = new JDialog(owner, "Selección de certificado", Dialog.ModalityType.APPLICATION_MODAL);
		final JList<String> lista = new JList<String>(nombres);
		lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lista.setSelectedIndex(0);
		final String[] elegido = new String[1];
		final JButton btnAceptar = new JButton("Aceptar");
		btnAceptar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (lista.getSelectedIndex() >= 0) {
					elegido[0] = aliases[lista.getSelectedIndex()];
				}
				dlg.dispose();
			}
		});
		final JButton btnCancelar = new JButton("Cancelar");
		btnCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				dlg.dispose();
			}
		});
		final JPanel botones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		botones.add(btnAceptar);
		botones.add(btnCancelar);
		dlg.getContentPane().add(new JScrollPane(lista), BorderLayout.CENTER);
		dlg.getContentPane().add(botones, BorderLayout.SOUTH);
		dlg.pack();
		dlg.setLocationRelativeTo(owner);
		dlg.setVisible(true);

		if (elegido[0] == null) {
			throw new AOCancelledOperationException("Selección de certificado cancelada");
		}
		return elegido[0];
	}

	private static String getCN(final String dn) throws Exception {
		for (final Rdn rdn : new LdapName(dn).getRdns()) {
			if ("CN".equalsIgnoreCase(rdn.getType())) {
				return rdn.getValue().toString();
			}
		}
		return dn;
	}
}
