package es.gob.selbezo.dit.ov.sociedades.http;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;

/**
 * Procesa la respuesta obtenida de la autenticacion en la intranet
 * para obtener la cookie si es correcta y gestionar el error en
 * otro caso
 * 
 */
public class AuthIntranetResponse extends HttpResponse
{
  /**
   * The cookie value is the text between these two markers, e.g. onLoad="cargarCookie('abc')"
   * gives abc.
   */
  private static final String COOKIE_START = "onLoad=\"cargarCookie('";
  private static final String COOKIE_END = "')\"";
  
  /**
   * Construye un objeto con la informacion de la respuesta a una peticion de
   * autenticacion en intranet
   * 
   * @param resp
   *          Respuesta obtenida al solicitar la autenticacion en intranet
   */
  public AuthIntranetResponse(HttpResponse resp)
  {
    super(resp);
  }


  /**
   * Obtiene la cookie utilizada para autenticarse en intranet
   * 
   * @return Cookie utilizada para autenticarse en intranet
   */
  public String getCookieIntranet()
  {
    String cookie = null;
    String text = getContentAsText();
    // Miramos si encontramos el valor de la cookie

    int start = text.indexOf(COOKIE_START);
    if (start >= 0)
    {
      // The end marker is searched from the start marker onwards, so an earlier "')\"" in the page
      // is not taken as the end.
      int end = text.indexOf(COOKIE_END, start);
      if (end > start + 1)
      {
        cookie = text.substring(start +
                                    COOKIE_START.length(),
                                end);
        // An empty value between the markers is reported as null, the same as when there is no
        // cookie.
        if (cookie.length() <= 0)
        {
          cookie = null;
        }
        else
        {
          // Creamos la cookie con formato "encoded"
          cookie = Enviroment.urlEncode(cookie);
          cookie = cookie.replaceAll("%20",
                                     "+");
          cookie = cookie.replaceAll("%2A",
                                     "*");
          cookie = cookie.replaceAll("%40",
                                     "@");
          cookie = cookie.replaceAll("%2D",
                                     "-");
          // From here on an encoded plus and an encoded space both read "+", so the two cannot be
          // told apart in the result.
          cookie = cookie.replaceAll("%2B",
                                     "+");
          cookie = cookie.replaceAll("%5F",
                                     "_");
          cookie = cookie.replaceAll("%2E",
                                     ".");
          cookie = cookie.replaceAll("%2F",
                                     "/");
        }
      }
    }

    return cookie;
  }
}
