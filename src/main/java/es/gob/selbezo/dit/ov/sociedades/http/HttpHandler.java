package es.gob.selbezo.dit.ov.sociedades.http;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.signature.RentaKeyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Permite crear peticiones http con parametros POST, asi como indicar las keys
 * a usar en el caso de peticiones SSL.
 * 
 */
public class HttpHandler
{

  private static final int BUFFER_SIZE = 32768;

  private static final String COOKIE_PIN24H_START_H = "pin24H=";
  private static final String COOKIE_PIN24H_START_V = "pin24V=";
  private static final String COOKIE_DOMAIN_START = "domain=";

  /**
   * Cookies utilizadas para el PIN24H. Ambas cookies, pin24H y pin24V se
   * almacenan en el mismo objeto: asociada a un dominio y concatenada mediante
   * "; ".
   */
  private static Hashtable<String, String> COOKIES_PIN24H;

  static
  {
    COOKIES_PIN24H = new Hashtable<String, String>();
  }

  /**
   * Cookie de intranet. En este caso la cookie se almacena con el host
   * correspondiente.
   */
  private static Hashtable<String, String> COOKIES_INTRANET;

  static
  {
    COOKIES_INTRANET = new Hashtable<String, String>();
  }

  private URL url;
  private String postParams;
  private Hashtable<String, String> requestProperties;
  private SSLSocketFactory sslsf;


  /**
   * Crea un manejador de peticiones contra la url indicada. En esta version
   * solo se soportan peticiones http.
   * 
   * @param urlStr
   *          Url contra la que realizar los peticions
   * @throws MalformedURLException
   *           En caso de que la url no sea valida
   */
  public HttpHandler(String urlStr)
      throws MalformedURLException
  {
    url = new URL(urlStr);
    // The prefix check accepts both http and https.
    if (!url.getProtocol().startsWith("http"))
    {
      throw new MalformedURLException("La url no es http");
    }
    postParams = "";
    requestProperties = new Hashtable<String, String>();
  }


  /**
   * Establece el socket factory a utilizar para peticiones SSL
   * 
   * @param sslsf
   *          SocketFactory creada para las claves que se quieren utilizar
   */
  public void setSSLSocketFactory(SSLSocketFactory sslsf)
  {
    this.sslsf = sslsf;
  }


  /**
   * Agrega un parametro a la solicitud POST
   * 
   * @param key Clave del parametro
   * @param value Valor del parametro
   * @return Valor codificado
   */
  public String addPOSTParam(String key, String value)
  {
    String _key = key.trim();
    String _value = null;

    // A key that is empty after trimming is ignored and null is returned. The key is trimmed
    // before encoding but the value is not.
    if (_key.length() > 0)
    {
      if (postParams.length() > 0)
      {
        postParams += "&";
      }
      _value = Enviroment.urlEncode(value);
      postParams += Enviroment.urlEncode(_key) + "=" + _value;
    }

    // The encoded value is returned so callers can reuse it, e.g. inside a cookie.
    return _value;
  }


  /**
   * Agrega una propiedad de la peticion http.
   * 
   * @param key
   *          Clave de la propiedad
   * @param value
   *          Valor de la propiedad
   */
  public void addRequestProperty(String key, String value)
  {
    // Null or blank keys and values are skipped silently. A repeated key replaces the earlier
    // value.
    if (key != null && value != null)
    {
      String _key = key.trim();
      String _value = value.trim();
      if (_key.length() > 0 && _value.length() > 0)
      {
        requestProperties.put(_key, _value);
      }
    }
  }


  /**
   * Realiza una peticion via POST.
   * 
   * @return Respuesta de la peticion
   * @throws IOException
   *           En caso de error de comunicaciones
   */
  public HttpResponse doPost()
      throws IOException
  {
    return send("POST");
  }


  /**
   * Realiza una peticion via GET
   * 
   * @return Respuesta de la peticion
   * @throws IOException
   *           En caso de error de comunicaciones
   */
  public HttpResponse doGet()
      throws IOException
  {
    return send("GET");
  }


  /**
   * Realiza una peticion POST o GET
   * 
   * @return Respuesta obtenida
   * @throws IOException
   *           En caso de error de comunicaciones
   */
  private HttpResponse send(String method)
      throws IOException
  {
    HttpURLConnection httpConnection = null;
    URLConnection connection = url.openConnection();
    if (method.equals("POST"))
    {
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type",
                                    "application/x-www-form-urlencoded");
    }

    // Agregamos las propiedades explicitas que haya que utilizar
    Enumeration<String> properties = requestProperties.keys();
    while (properties.hasMoreElements())
    {
      String prop = properties.nextElement();
      connection.setRequestProperty(prop,
                                    requestProperties.get(prop));
    }

    connection.setDoInput(true);
    connection.setUseCaches(false);
    connection.setAllowUserInteraction(true);
    // Set after the explicit properties, so this value always wins over one given through
    // addRequestProperty.
    connection.setRequestProperty("connection",
                                  "close");

    // Valores de cookies
    putCookiePIN24H(connection);
    // Both methods set the same "Cookie" header. The intranet cookie is set last, so when both
    // apply it replaces the PIN24H one.
    putCookieIntranet(connection);

    // Si es una conexion http
    if (connection instanceof HttpURLConnection)
    {
      httpConnection = (HttpURLConnection) connection;
      httpConnection.setRequestMethod(method);

      // Si es https
      if (connection instanceof HttpsURLConnection)
      {
        SSLSocketFactory mySslsf = null;
        // Without an explicit factory, the one from RentaKeyManager is used. If that is null too,
        // the connection keeps its default factory.
        if (sslsf == null)
        {
          mySslsf = RentaKeyManager.getInstance().getSocketFactory();
        }
        else
        {
          mySslsf = sslsf;
        }

        if (mySslsf != null)
        {
          ((HttpsURLConnection) connection).setSSLSocketFactory(mySslsf);
        }
      }

      // Obtenemos el stream de salida para POST o conectamos si es GET
      if (method.equals("POST"))
      {
        OutputStream out = connection.getOutputStream();
        out.write(postParams.getBytes());
        out.flush();
        out.close();
      }
      else
      // GET
      {
        connection.connect();
      }

      // Codigo y tipo de contenido
      int responseCode = httpConnection.getResponseCode();
      String contentType = httpConnection.getContentType();
      // The cookies are read right after the response code, so they are stored even when the
      // response turns out to be an error.
      processCookiePIN24H(httpConnection);

      byte[] content = null;
      InputStream in = null;
      try
      {
        in = connection.getInputStream();
      }
      catch (Exception e)
      {
        in = httpConnection.getErrorStream();
      }

      // Leemos el stream de entrada
      if (in != null)
      {
        content = fullRead(in);
        in.close();
        if (httpConnection != null)
        {
          httpConnection.disconnect();
        }
        return new HttpResponse(responseCode,
                                contentType,
                                content);
      }
      else
      {
        throw new IOException("Contenido de " + url + " nulo (????)");
      }
    }
    else
    {
      throw new MalformedURLException("La url no es http");
    }

  }


  /**
   * Lee por completo un stream.
   * 
   * @param in
   *          Stream a leer
   * @return Contenido del stream
   * @throws IOException
   *           En caso de error de lectura
   */
  private byte[] fullRead(InputStream in)
      throws IOException
  {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    byte[] data = new byte[BUFFER_SIZE];
    // Starts at 1 so the loop runs at least once. read returns -1 at end of stream, which ends it.
    int leidos = 1;

    while (leidos >= 0)
    {
      leidos = in.read(data);
      if (leidos > 0)
      {
        bout.write(data,
                   0,
                   leidos);
      }
    }

    bout.close();

    return bout.toByteArray();
  }


  /**
   * Extrae las cookies PIN24H que haya en los parametros de retorno y las
   * guarda asociadas a su dominio para usarlas en peticiones posteriores.
   * 
   * @param con
   *          Conexion utilizada
   */
  private void processCookiePIN24H(URLConnection con)
  {
    // Si utilizamos pin24h guardamos la cookie
    Map<String, List<String>> headers = con.getHeaderFields();
    // Only the exact header name "Set-Cookie" is looked up.
    List<String> cookies = headers.get("Set-Cookie");
    if (cookies != null)
    {
      String cookiePin24V = null;
      String cookiePin24H = null;
      String domain = null;
      int i;
      for (i = 0; i < cookies.size(); i++)
      {
        // Para cada cookie pin24H o pin24V con dominio:
        // 1. Se extrae el valor de la cookie (hasta el primer ';')
        //
        // 2. El nombre de la cookie lo obtenemos del inicio del String
        //
        // Como no sabemos de antemano en que orden llegan hay que guardar
        // ambos resultados y, al final, solo si tenemos la cookie pin24H y
        // el dominio, la almacenamos en la coleccion

        // No se incluye una comprobacion mas exhaustiva
        if ((cookies.get(i).startsWith(COOKIE_PIN24H_START_V) ||
                 cookies.get(i).startsWith(COOKIE_PIN24H_START_H)) &&
                cookies.get(i).toLowerCase().indexOf(COOKIE_DOMAIN_START) >= 0)
        {
          int start = 0;
          int end = cookies.get(i).indexOf(";",
                                           start);
          // Keeps "name=value" up to the first ';'. A cookie with no ';' after its value is
          // skipped entirely.
          if (end > start)
          {
            String cookie = cookies.get(i).substring(start,
                                                     end);

            // El atributo domain se busca en minusculas para no depender
            // del case con el que llegue
            start = cookies.get(i).toLowerCase().indexOf(COOKIE_DOMAIN_START) +
                COOKIE_DOMAIN_START.length();
            // The domain runs up to the next ';'. If domain is the last attribute with no ';'
            // after it, no domain is taken from that cookie.
            end = cookies.get(i).indexOf(";",
                                         start);

            if (cookies.get(i).startsWith(COOKIE_PIN24H_START_V))
            {
              cookiePin24V = cookie;
            }
            else
            {
              cookiePin24H = cookie;
            }
            // When several cookies carry a domain, the last one read wins, whichever of pin24H or
            // pin24V it came from.
            if (end > start)
            {
              domain = cookies.get(i).substring(start,
                                                end);
            }
          }
        }
      }

      // Si son correctos lo guardamos
      if (cookiePin24H != null && domain != null)
      {
        String cookie = cookiePin24H;
        if (cookiePin24V != null)
        {
          cookie += "; "+cookiePin24V;
        }
        COOKIES_PIN24H.put(domain,
                           cookie);
      }
    }
  }


  /**
   * Establece la cookie de intranet para la url de esta clase
   * 
   * @param cookie
   *          Cookie de intranet
   */
  public void setCookieIntranet(String cookie)
  {
    if (cookie != null)
    {
      COOKIES_INTRANET.put(url.getHost(),
                           cookie);
    }
    else
    {
      COOKIES_INTRANET.remove(url.getHost());
    }
  }


  /**
   * Anade la cookie de intranet para la conexion http si es necesario
   * 
   * @param connection
   *          Conexion donde se obtiene la url
   */
  private void putCookieIntranet(URLConnection connection)
  {
    String cookie = getCookieIntranet(connection.getURL()
        .getHost());
    if (cookie != null)
    {
      connection.setRequestProperty("Cookie",
                                    cookie);
    }
  }


  /**
   * Obtiene la cookie de intranet para un host
   * 
   * @param host Host para el cual hay que obtener la cookie
   * @return Cookie solicitada
   */
  private String getCookieIntranet(String host)
  {
    if (COOKIES_INTRANET.containsKey(host))
    {
      return COOKIES_INTRANET.get(host);
    }
    return null;
  }

  /**
   * Anade la cookie PIN24H a una conexion si es necesario
   * 
   * @param connection Conexion 
   */
  private void putCookiePIN24H(URLConnection connection)
  {
    Enumeration<String> domains = COOKIES_PIN24H.keys();
    while (domains.hasMoreElements())
    {
      String domain = domains.nextElement();
      // A domain matches when it appears anywhere in the host, e.g. ".aeat.es" matches
      // "www1.agenciatributaria.aeat.es". If several match, the one set last in enumeration order
      // is used.
      if (url.getHost().indexOf(domain) >= 0)
      {
        connection.setRequestProperty("Cookie",
                                      COOKIES_PIN24H.get(domain));
      }
    }
  }


  /**
   * Obtiene la cookie de PIN24H adecuada a un host
   * 
   * @param host
   *          Host donde se quiere usar la cookie
   * @return Cookie solicitada o null si no es necesario utilizarla
   */
  private String getCookiePIN24H(String host)
  {
    Enumeration<String> domains = COOKIES_PIN24H.keys();
    String cookie = null;
    while (domains.hasMoreElements())
    {
      String domain = domains.nextElement();
      if (host.indexOf(domain) >= 0)
      {
        cookie = COOKIES_PIN24H.get(domain);
      }
    }

    return cookie;
  }


  /**
   * Presenta informacion de la llamada concreta
   * 
   * @return Informacion de la llamada concreta
   */
  @Override
  public String toString()
  {
    String str = url.toString() + "\n";
    // Parameters are shown still URL-encoded, one name=value per line.
    String[] params = postParams.split("&");
    for (int i = 0; i < params.length; i++)
    {
      String[] parts = params[i].split("=");
      if (parts.length > 0)
      {
        str += parts[0] + "=";
        if (parts.length > 1)
        {
          str += parts[1];
        }
        str += "\n";
      }
    }

    // Cookie de intranet
    String cookieIntranet = getCookieIntranet(url.getHost());
    if (cookieIntranet != null)
    {
      str += "Cookie Intranet: " + cookieIntranet + "\n";
    }

    // Cookie de PIN24H
    String cookiePIN24H = getCookiePIN24H(url.getHost());
    if (cookiePIN24H != null)
    {
      str += "Cookie PIN24H: " + cookiePIN24H + "\n";
    }

    str += "\n";

    return str;
  }
}
