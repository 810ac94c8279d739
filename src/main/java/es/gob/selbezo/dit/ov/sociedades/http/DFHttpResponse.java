package es.gob.selbezo.dit.ov.sociedades.http;

/**
 * Procesa la respuesta obtenida de una peticion de devolucion de los datos del
 * borrador
 * 
 */
public class DFHttpResponse
    extends HttpResponse
{

  private static final String ERROR_STR_START = "<E01>";
  private static final String ERROR_STR_END = "</E01>";
  private static final String OK_STR_START = "<FIC>";
  private static final String OK_STR_END = "</FIC>";


  /**
   * Construye un objeto con la informacion de la respuesta a una peticion de
   * devolucion de los datos del borrador
   * 
   * @param resp
   *          Respuesta obtenida al solicitar al servicio los datos del
   *          borrador
   */
  public DFHttpResponse(HttpResponse resp)
  {
    super(resp);
  }


  /**
   * Indica si se trata de una respuesta a error
   * 
   * @return boolean <code>true</code> si la respuesta es un error,
   *         <code>false</code> en otro caso
   */
  public boolean isError()
  {
    String text = getContentAsText();
    // Miramos si encontramos algun fragmento de codigo de error
    if (text.indexOf(ERROR_STR_START) < 0)
    {
      return false;
    }
    return true;
  }


  /**
   * Obtiene el mensaje de error en el caso de que la respuesta no sea correcta.
   * En otro caso devuelve una cadena con el texto NOERRORPAGE
   * 
   * @return Texto del error
   */
  public String getError()
  {
    String text = getContentAsText();
    int errStart = text.indexOf(ERROR_STR_START);
    // Without a closing tag, the text from after <E01> up to the end is returned trimmed.
    if (errStart > 0)
    {
      int errEnd = text.indexOf(ERROR_STR_END);
      if (errEnd > errStart){
    	  return text.substring(errStart + ERROR_STR_START.length(), errEnd).trim();
      }
      return text.substring(errStart + ERROR_STR_START.length()).trim();

    }
    return "NOERRORPAGE";
  }


  /**
   * Indica si se trata de una respuesta a OK
   * 
   * @return boolean <code>true</code> si la respuesta es correcta,
   *         <code>false</code> en otro caso
   */
  public boolean isOK()
  {
    String text = getContentAsText();
    // Miramos si encontramos el inicio del fichero
    if (text.indexOf(OK_STR_START) < 0)
    {
      return false;
    }
    return true;
  }


  /**
   * Obtiene el contenido del DF
   * 
   * @return Dfglobal (base64) o null si no se encuentra
   */
  public String getDF()
  {
    String text = getContentAsText();
    int okStart = text.indexOf(OK_STR_START);
    // The content between <FIC> tags is returned as is, not trimmed. A missing or misplaced
    // closing tag gives null.
    if (okStart > 0)
    {
      int okEnd = text.indexOf(OK_STR_END);
      if (okEnd > okStart)
      {
        return text.substring(okStart +
                                  OK_STR_START.length(),
                              okEnd);
      }
    }
    return null;
  }
}
