package es.gob.selbezo.dit.ov.sociedades.http;

/**
 * Procesa la respuesta obtenida de la autenticacion con certificado
 * para obtener el PIN de 24 horas y poder construir la cookie si es
 * correcta y gestionar el error en otro caso
 * 
 */
public class AuthPIN24HResponse
    extends HttpResponse
{
  private static final String ERROR_STR_START = "<error>";
  private static final String ERROR_STR_END = "</error>";
  private static final String ERROR_CODE_START = "<codigo>";
  private static final String ERROR_CODE_END = "</codigo>";
  private static final String ERROR_DESC_START = "<descripcion>";
  private static final String ERROR_DESC_END = "</descripcion>";

  private static final String OK_STR_START = "<status>";
  private static final String OK_STR_END = "</status>";


  /**
   * Construye un objeto con la informacion de la respuesta a una peticion de
   * autenticacion con certificado
   * 
   * @param resp
   *          Respuesta obtenida al solicitar la autenticacion
   */
  public AuthPIN24HResponse(HttpResponse resp)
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
    if (text.indexOf(ERROR_STR_START) < 0 ||
        text.indexOf(ERROR_STR_END) < 0)
    {
      return false;
    }
    return true;
  }


  /**
   * Obtiene el mensaje de error en el caso de que la respuesta no
   * sea correcta. En otro caso devuelve una cadena con el texto
   * NOERRORPAGE. En el texto del error se muestra (en caso de que
   * exista) la descripcion del error y su código en paréntesis.
   * 
   * @return Texto del error
   */
  public String getError()
  {
    String text = getContentAsText();
    int errStart = text.indexOf(ERROR_CODE_START);
    String errorCode = null;
    // Only a tag found after the first character counts. The code is read up to its closing tag,
    // or to the end of the text when that tag comes before it or is missing.
    if (errStart > 0)
    {
      int errEnd = text.indexOf(ERROR_CODE_END);
      if (errEnd > errStart){
    	  errorCode = text.substring(errStart + ERROR_CODE_START.length(), errEnd).trim();
      }
      else {
    	  errorCode = text.substring(errStart + ERROR_CODE_START.length()).trim();
      }

    }
    
    // The description is extracted the same way as the code.
    errStart = text.indexOf(ERROR_DESC_START);
    String errorDesc = null;
    if (errStart > 0)
    {
      int errEnd = text.indexOf(ERROR_DESC_END);
      if (errEnd > errStart){
    	  errorDesc = text.substring(errStart + ERROR_DESC_START.length(), errEnd).trim();
      }
      else {
    	  errorDesc = text.substring(errStart + ERROR_DESC_START.length()).trim();
      }
      
    }

    // The result is "description (code)", e.g. "Bad PIN (12)". With only a code it is " (12)",
    // with a leading space. With neither, NOERRORPAGE is returned.
    String out = null;
    if (errorDesc != null)
    {
      out = errorDesc;
    }
    if (errorCode != null)
    {
      if (out == null)
      {
        out = "";
      }
      out += " (" + errorCode + ")";
    }
    
    if (out == null)
    {
      out = "NOERRORPAGE";
    }
    return out;
  }
  

  /**
   * Indica si se trata de una respuesta correcta
   * 
   * @return boolean <code>true</code> si la respuesta es correcto,
   *         <code>false</code> en otro caso
   */
  public boolean isOK()
  {
    String text = getContentAsText();
    // La respuesta es correcta si el estado esta formado solo por ceros
    int begin = text.indexOf(OK_STR_START);
    int end = text.indexOf(OK_STR_END);
    if(end>begin){
    	String status = text.substring(begin+OK_STR_START.length(), end);
    	boolean isZero = true;
    	for(int i = 0; i< status.length(); i++){
    		isZero = isZero && (status.substring(i, i+1).equals("0"));
    	}
    	return isZero;
    }
    
    return false;
  }
  
}
