package es.gob.selbezo.dit.ov.sociedades.util;

import javax.swing.JTextField;

/**
 * Campo de texto con un tamaño máximo fijo. 
 */
public class FixedLengthTextField extends JTextField
{
  /**
   * Constructor del campo de texto.
   * @param length    Tamaño máximo del campo.
   */
  public FixedLengthTextField(int length)
  {
    // The length argument also sets the column count, so the preferred width matches the maximum
    // length.
    super(new FixedLengthPlainDocument(length), "", length);
  }
}
