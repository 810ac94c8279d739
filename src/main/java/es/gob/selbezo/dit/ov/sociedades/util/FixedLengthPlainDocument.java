package es.gob.selbezo.dit.ov.sociedades.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Documento personalizado para componentes JTextField
 * que limita el tamaño máximo de la cadena introducida.
 */
class FixedLengthPlainDocument extends PlainDocument
{
  /**
   * Upper bound on stored characters. It is checked against the text after filtering, not against
   * the raw input.
   */
  private int maxlength;

  /**
   * Constructor.
   * @param maxlength    Tamaño máximo del campo de entrada.
   */
  FixedLengthPlainDocument(int maxlength)
  {
    super();
    this.maxlength = maxlength;
  }

  /**
   * Función que intenta insertar un nuevo texto en el componente.
   * @param offset    Posición dentro del componente en la
   *                  que se intenta introducir el texto.
   * @param str    Texto a añadir al componente.
   * @param attributes   Atributos del componente.
   * @throws BadLocationException    Se produce un error al
   *                                 leer o modificar el texto del componente.
   */
  public void insertString(int offset, String str, AttributeSet attributes)
      throws BadLocationException
  {      
    // Removes every non-word character, keeping only letters, digits and underscore, before the
    // length check. Pasting "12-34" inserts "1234" and counts as 4.
    String myStr = str.replaceAll("\\W", "");
    
    // Se comprueba que no se supere el tamaño máximo
    if (getLength() + myStr.length() <= maxlength)
    {
      // The insert is all-or-nothing. With maxlength 4 and 3 characters held, pasting "ab" inserts
      // nothing rather than just "a".
      super.insertString(offset, myStr, attributes);
    }
  }
}
