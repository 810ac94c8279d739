package es.gob.selbezo.dit.ov.sociedades.util;

import javax.swing.JPasswordField;

/**
 * Campo de Pasword con un tamaño máximo. 
 */
public class PinTextField extends JPasswordField
{
  /**
   * Constructor del campo de texto.
   * @param length    Tamaño máximo del PIN.
   */
  public PinTextField(int length)
  {
    // Uses the same filtering document, so a PIN loses every non-word character. It is rejected
    // whole if it would exceed length, and length is also the column count.
    super(new FixedLengthPlainDocument(length), "", length);
  }
}
