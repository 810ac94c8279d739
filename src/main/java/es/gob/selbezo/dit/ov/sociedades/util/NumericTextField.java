package es.gob.selbezo.dit.ov.sociedades.util;

import javax.swing.JTextField;

/**
 * Campo de texto que solamente admite valores numéricos.
 */
public class NumericTextField extends JTextField
{
  public NumericTextField()
  {
    // Zero columns, so the width comes from the layout rather than from a character count.
    super(new NumericPlainDocument(),"", 0);
  }
}
