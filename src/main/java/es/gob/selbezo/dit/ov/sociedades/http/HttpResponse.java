package es.gob.selbezo.dit.ov.sociedades.http;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Permite almacenar la respuesta obtenida al realizar peticiones con la clase
 * de manejo de llamadas http.
 * 
 */
public class HttpResponse
{

  private static final String ERROR_10_CICS_START =
      "CODIGO_ERROR_10:</TD><TD><B>";
  private static final String ERROR_10_CICS_END = "</B>";
  private static final String ERROR_10_CICS_START_INTRANET =
      "CODIGO_ERROR_10:</td><td width=\"121\"><b>";
  private static final String ERROR_10_CICS_END_INTRANET = "</b>";

  private static final String ERROR_CWS = "<title>AEAT-Error en CWS</title>";
  private static final String ERROR_CWS_START = "<li>";
  private static final String ERROR_CWS_END = "</li>";

  public static final int TEXT = 0;
  public static final int BINARY = 1;

  private int responseCode;
  private int contentType;
  private String charset;
  private String contentTypeStr;
  private byte[] content;


  /**
   * Crea una respuesta con la informacion de otra
   * 
   * @param resp
   *          Respuesta anterior
   */
  public HttpResponse(HttpResponse resp)
  {
    // The content array is shared, not copied, between the two responses.
    responseCode = resp.responseCode;
    content = resp.content;
    charset = resp.charset;
    contentType = resp.contentType;
    contentTypeStr = resp.contentTypeStr;
  }


  /**
   * Crea un objeto con los datos de una respuesta http
   * 
   * @param responseCode
   *          Código de respuesta http
   * @param contentType
   *          Tipo del mensaje
   * @param content
   *          Contenido del mensaje
   */
  public HttpResponse(int responseCode, String contentType, byte[] content)
  {
    this.responseCode = responseCode;
    this.content = content;
    // Defaults when there is no Content-Type: UTF-8 and TEXT.
    this.charset = "UTF-8";
    this.contentType = TEXT;
    this.contentTypeStr = null;

    if (contentType != null)
    {
      String cs = null;
      String ct = contentType.toLowerCase();
      contentTypeStr = ct;

      // Each ';' part is parsed as a properties line, so " charset=iso-8859-1" gives the key
      // charset. The whole header is lowercased first, so the charset name is lowercased too.
      String[] parts = ct.split(";");
      for (int i = 0; i < parts.length; i++)
      {
        Properties props = new Properties();
        try
        {
          props.load(new StringReader(parts[i]));
        }
        catch (IOException e)
        {
        }

        if (props.containsKey("charset"))
        {
          cs = (String) props.get("charset");
        }
      }
      
      if (cs != null)
      {
        this.charset = cs;
      }
      if (ct.trim().startsWith("text/"))
      {
        this.contentType = TEXT;
      }
      else
      {
        this.contentType = BINARY;
      }
    }
  }


  /**
   * Obtiene el código de respuesta http
   * 
   * @return El código de respuesta http
   */
  public int getResponseCode()
  {
    return responseCode;
  }


  /**
   * Obtiene el tipo del mensaje
   * 
   * @return El tipo del mensaje
   */
  public int getContentType()
  {
    return contentType;
  }


  /**
   * Obtiene el tipo del mensaje en formato de texto completo
   * 
   * @return El tipo del mensaje
   */
  public String getContentTypeStr()
  {
    return contentTypeStr;
  }


  /**
   * Obtiene el conjunto de caracteres del mensaje
   * 
   * @return El conjunto de caracteres del mensaje
   */
  public String getCharset()
  {
    return charset;
  }


  /**
   * Obtiene el contenido del mensaje
   * 
   * @return Contenido del mensaje
   */
  public byte[] getContent()
  {
    return content;
  }


  /**
   * Obtiene el contenido del mensaje en forma de texto
   * 
   * @return Contenido del mensaje
   */
  public String getContentAsText()
  {
    String text = null;
    try
    {
      text = new String(content, charset);
    }
    catch (Exception e)
    {
      // If the charset name is not supported, the platform default charset is used instead.
      text = new String(content);
    }
    return text;
  }


  /**
   * Indica si el mensaje corresponde a una respuesta de error en CWS o CICS
   * 
   * @return <code>true</code> si el mensaje es de error, <code>false</code> en
   *         otro caso
   */
  public boolean isCICSError()
  {
    String text = getContentAsText();
    // Miramos si encontramos alguno de los siguientes patrones de texto
    if (text.indexOf(ERROR_10_CICS_START) < 0 &&
        text.indexOf(ERROR_CWS) < 0 &&
        text.indexOf(ERROR_10_CICS_START_INTRANET) < 0)
    {
      return false;
    }
    return true;
  }


  /**
   * Obtiene el error contenido en la página de respuesta. Si aparece el
   * codigo de error CICS (en cualquiera de sus dos formatos) se devuelve
   * este; si no, si la pagina es de error de CWS, se devuelve el texto del
   * primer elemento de la lista.
   * 
   * @return El mensaje de error, o bien un error de que no se ha encontrado
   *         alguno de los campos necesarios para obtenerlo
   */
  public String getCICSError()
  {
    String text = getContentAsText();
    int errCicsStart = text.indexOf(ERROR_10_CICS_START);
    int errCicsStartIntranet = text.indexOf(ERROR_10_CICS_START_INTRANET);
    int errCWS = text.indexOf(ERROR_CWS);

    // Each CICS form is tried in turn. The internet form takes precedence when both appear, and
    // CWS pages are checked only when neither CICS marker is found.
    if (errCicsStart >= 0 || errCicsStartIntranet >= 0)
    {
      int errCicsEnd = text.indexOf(ERROR_10_CICS_END,
                                    errCicsStart);
      int errCicsEndIntranet = text.indexOf(ERROR_10_CICS_END_INTRANET,
                                            errCicsStartIntranet);
      if (errCicsEnd > errCicsStart && errCicsStart >= 0)
      {
        return text.substring(errCicsStart + ERROR_10_CICS_START.length(),
                              errCicsEnd).trim();
      }
      if (errCicsEndIntranet > errCicsStartIntranet && errCicsStartIntranet >= 0)
      {
        return text.substring(errCicsStartIntranet + ERROR_10_CICS_START_INTRANET.length(),
                              errCicsEndIntranet).trim();
      }
      return "Cics error not found";
    }
    else if (errCWS >= 0)
    {
      // The first <li>...</li> in the page is taken, not necessarily one after the title.
      int errCWSStart = text.indexOf(ERROR_CWS_START);
      int errCWSEnd = text.indexOf(ERROR_CWS_END);
      if (errCWSStart >= 0 && errCWSEnd > errCWSStart)
      {
        return text.substring(errCWSStart + ERROR_CWS_START.length(),
                              errCWSEnd).trim();
      }
      return "CWS error not found";
    }

    return "NOCICSERROR";
  }


  @Override
  public String toString()
  {
    String out = "Response Code: " + responseCode + "\n";
    out += "Content Type: " + ((contentType == TEXT) ? "Text" : "Binary") +
        "\n";
    out += "Charset: " + charset + "\n";
    if (contentType == TEXT)
    {
      out += "\n" + getContentAsText();
    }

    return out;
  }
}
