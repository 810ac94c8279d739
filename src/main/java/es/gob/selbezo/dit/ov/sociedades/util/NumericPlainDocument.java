package es.gob.selbezo.dit.ov.sociedades.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Documento que extiende PlainDocument y que comprueba que los caracteres
 * introducidos en un campo de texto son numéricos(Dígitos y punto de coma).
 */
class NumericPlainDocument extends PlainDocument
{
  /**
   * Inserta una nueva cadena en el componente Document
   * de forma que esta contenga solamente números, el
   * separador decimal y a lo sumo dos decimales.
   * @param offset    Posición dentro del componente en la
   *                  que se intenta introducir el texto.
   * @param str    Texto a añadir al componente.
   * @param attributes    Atributos del componente.
   * @throws BadLocationException Se produce un error al
   *                              leer o modificar el texto del componente.
   */
  public void insertString(int offset, String str, AttributeSet attributes)
      throws BadLocationException
  {
    // Separator shown to the user. The text is handled with '.' internally and converted back
    // before inserting.
    char separator = ',';
    // Keeps only digits, '.' and ','. Both separators are then unified to '.'.
    String myStr = str.replaceAll("[^\\d\\.,]", "");
    myStr = myStr.replaceAll(",", ".");
    // Existing content, normalised to '.', so that the separator can be located.
    String content = getText(0,getLength()).replace(separator,'.');
    int pos = content.indexOf(".");
    // If a separator already exists, only digits are accepted, and none once two decimals are
    // present. Otherwise, a leading separator typed into an empty field is dropped.
    if (pos >= 0)
    {
      // Rebuilt from the original str, keeping only digits, so a second separator can never be
      // inserted.
      myStr = str.replaceAll("[^\\d]", "");
      // True when at least two characters follow the separator. For "12,34", pos is 2 and the
      // length is 5, so any further input is discarded, whatever the offset.
      if (pos < content.length()-2)
    	  myStr = "";
    }
    else
    if (myStr.startsWith(".") && content.length() <= 0)
      myStr = myStr.substring(1);
    // Every '.' is stored as ',', so the document only ever holds commas.
    myStr = myStr.replace('.',separator);
    super.insertString(offset,myStr,attributes);
  }
}
