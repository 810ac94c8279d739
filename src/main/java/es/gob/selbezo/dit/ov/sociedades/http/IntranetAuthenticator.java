package es.gob.selbezo.dit.ov.sociedades.http;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.signature.RentaKeyManager;

import java.util.logging.Level;

import javax.swing.JDialog;

/**
 * Gestiona la autenticacion de los funcionarios en la Intranet con
 * certificado mediante id y cookie
 * 
 */
public class IntranetAuthenticator
{
  public final static int MAX_LENGTH_MOTIVO = 20;
  public final static String COOKIE_MOTIVO = "MOTIVO";
  public final static String COOKIE_ID = "idSesionDomino";
  
  private String error;

  /**
   * Autentica al usuario contra los servidores de intranet
   * @param alias
   *          Alias del certificado a utilizar para la autenticacion mediante SSL
   * @param owner Dialogo utilizado de origen
   * @return <code>true</code> si se autentica correctamente, <code>false</code>
   *         en otro caso
   */
  public boolean authenticate(String alias,
                              JDialog owner)
  {
    Enviroment env = Enviroment.getInstance();
    boolean authenticated = false;
    try
    {
      // Informamos el alias del certificado utilizado para la
      // autenticacion con el certificado
      if (alias != null)
      {
        RentaKeyManager.getInstance()
            .setAliasSSL(alias);
      }
      
      // Obtenemos el motivo. Evitamos problemas con longitud
      // superior a 20 caracteres
      if (env.getMotivo() == null)
      {
        MotivoDialog md = new MotivoDialog(owner);
        md.showDialog();
        env.setMotivo(md.getMotivo());
      }
      String motivoStr = env.getMotivo();
      // Truncated to 20 characters and then trimmed, e.g. a 25-character reason keeps its first 20
      // characters without trailing spaces.
      if (motivoStr.length() > MAX_LENGTH_MOTIVO)
      {
        motivoStr = motivoStr.substring(0,
                                        MAX_LENGTH_MOTIVO)
            .trim();
      }
      HttpHandler hh = new HttpHandler(env.getURL(Enviroment.LOGIN_INTRANET));
      // Incluimos los datos a pasar por POST
      String motivoEncoded = hh.addPOSTParam("motiv",
                                             motivoStr);
      // Sent as the literal text "&CAMPO3;", URL-encoded by addPOSTParam.
      hh.addPOSTParam("ShortName",
                      "&CAMPO3;");
      Enviroment.getInstance()
          .getLog()
          .logp(Level.INFO,
                getClass().getName(),
                "authenticate",
                hh.toString());
  
      // Enviamos la peticion
      HttpResponse resp = hh.doPost();
      // Miramos si encontramos el id y obtenemos la cookie
      AuthIntranetResponse air = new AuthIntranetResponse(resp);
      String cookie = air.getCookieIntranet();
      if (cookie == null)
      {
        // Eliminamos la cookie del objeto
        hh.setCookieIntranet(null);
        Enviroment.getInstance()
            .getLog()
            .logp(Level.SEVERE,
                  getClass().getName(),
                  "authenticate",
                  "Respuesta no esperada:\n" +
                      resp.getContentAsText());
        error = env.getString("DFRetriever.ErrResp") + " (" +
            env.getString("DFRetriever.ErrResp3") + ")";
        authenticated = false;
      }
      else
      {
        // The final header is "MOTIVO=<encoded reason>; idSesionDomino=<value>". It is stored by
        // host, so every later HttpHandler to the same host sends it.
        cookie = COOKIE_MOTIVO + "=" + motivoEncoded + "; " +
            COOKIE_ID + "=" + cookie;
        Enviroment.getInstance()
            .getLog()
            .logp(Level.INFO,
                  getClass().getName(),
                  "authenticate",
                  "Cookie de intranet obtenida");
        hh.setCookieIntranet(cookie);
        authenticated = true;
      }
    }
    catch (Exception e)
    {
      // Any failure leaves authenticated false. The error text is the exception message, which may
      // be null.
      error = e.getMessage();
      Enviroment.getInstance()
          .getLog()
          .logp(Level.SEVERE,
                getClass().getName(),
                "authenticate",
                "Error en comunicación",
                e);
    }

    return authenticated;
  }

  
  /**
   * Obtiene el texto del error
   * 
   * @return Error obtenido
   */
  public String getError()
  {
    return error;
  }

}
