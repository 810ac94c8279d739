/*
 * Asks for a free-text reason in a modal window and hands it back through getMotivo once the
 * window is gone. Aceptar, and Enter through the default button, run aceptar, which closes the
 * dialog only when the trimmed text is not empty. Cancelar and the close box leave motivo null.
 * Callers must read getMotivo after the modal display returns.
 */
package es.gob.selbezo.dit.ov.sociedades.http;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.gui.RentaDialog;
import es.gob.selbezo.dit.ov.sociedades.gui.WarningDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialogo modal en el que el funcionario de la intranet indica el motivo
 * de su actuacion.
 */
public class MotivoDialog extends RentaDialog
{
  private static final long serialVersionUID = 1L;

  private JTextField textMotivo;

  /** Motivo aceptado; null si el usuario cancela */
  private String motivo;

  public MotivoDialog(JDialog owner)
  {
    super(owner);
    final Enviroment env = Enviroment.getInstance();
    setTitle(env.getString("MotivoDialog.Title"));
    setModal(true);
    setResizable(false);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    getContentPane().setBackground(Enviroment.COLOR_BASE);

    GridBagLayout gridBagLayout = new GridBagLayout();
    gridBagLayout.columnWidths = new int[]{0, 0};
    gridBagLayout.rowHeights = new int[]{0, 0, 0, 0};
    gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
    gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
    getContentPane().setLayout(gridBagLayout);

    JLabel lblMotivo = new JLabel(env.getString("MotivoDialog.Info"));
    GridBagConstraints gbc_lblMotivo = new GridBagConstraints();
    gbc_lblMotivo.anchor = GridBagConstraints.WEST;
    gbc_lblMotivo.insets = new Insets(15, 15, 5, 15);
    gbc_lblMotivo.gridx = 0;
    gbc_lblMotivo.gridy = 0;
    getContentPane().add(lblMotivo, gbc_lblMotivo);

    // The constructor argument only sets the field's width in columns. It does not stop longer
    // input, and aceptar does not check the length either.
    textMotivo = new JTextField(IntranetAuthenticator.MAX_LENGTH_MOTIVO);
    GridBagConstraints gbc_textMotivo = new GridBagConstraints();
    gbc_textMotivo.fill = GridBagConstraints.HORIZONTAL;
    gbc_textMotivo.insets = new Insets(0, 15, 5, 15);
    gbc_textMotivo.gridx = 0;
    gbc_textMotivo.gridy = 1;
    getContentPane().add(textMotivo, gbc_textMotivo);

    JPanel panelBotones = new JPanel();
    panelBotones.setOpaque(false);
    GridBagConstraints gbc_panelBotones = new GridBagConstraints();
    gbc_panelBotones.insets = new Insets(5, 15, 15, 15);
    gbc_panelBotones.gridx = 0;
    gbc_panelBotones.gridy = 2;
    getContentPane().add(panelBotones, gbc_panelBotones);

    // Reuses the PTErrorDialog and PTDialog label entries from the bundle, so changing those
    // entries also changes these buttons.
    JButton btnAceptar = new JButton(env.getString("PTErrorDialog.Aceptar"));
    btnAceptar.setMnemonic('A');
    btnAceptar.setIcon(new ImageIcon(MotivoDialog.class.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/apply.png")));
    btnAceptar.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        aceptar();
      }
    });
    panelBotones.add(btnAceptar);

    JButton btnCancelar = new JButton(env.getString("PTDialog.ButCancel"));
    btnCancelar.setMnemonic('C');
    btnCancelar.setIcon(new ImageIcon(MotivoDialog.class.getResource("/es/gob/selbezo/dit/ov/sociedades/resources/cancel.png")));
    btnCancelar.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Clearing here means a cancel reads back as null even if the dialog is shown again after
        // an earlier accept.
        motivo = null;
        dispose();
      }
    });
    panelBotones.add(btnCancelar);

    // Lets Enter trigger Aceptar, which goes through the same empty check.
    getRootPane().setDefaultButton(btnAceptar);
    setFocusComponent(textMotivo);
  }

  /**
   * Sin motivo no se acepta: se avisa y el dialogo sigue abierto
   */
  private void aceptar()
  {
    // Trimming first means input made only of spaces counts as empty, e.g. "   " becomes "" with
    // length 0. The value stored is the trimmed text.
    String texto = textMotivo.getText().trim();
    if (texto.length() <= 0)
    {
      WarningDialog.showMessageDialog(this,
                                      Enviroment.getInstance().getString("MotivoDialog.ErrVacio"),
                                      Enviroment.getInstance().getString("ContriPanel.ErrTitle"));
      // Returning without dispose keeps the dialog open with the typed text so the user can
      // correct it.
      return;
    }
    motivo = texto;
    dispose();
  }

  /**
   * Obtiene el motivo indicado
   * 
   * @return Motivo, o null si el usuario cancelo
   */
  public String getMotivo()
  {
    // Returns null both after Cancelar and after closing the window, since motivo starts as null.
    return motivo;
  }
}
