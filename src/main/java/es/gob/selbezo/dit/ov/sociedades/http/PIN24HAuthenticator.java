package es.gob.selbezo.dit.ov.sociedades.http;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;

import java.util.logging.Level;

/**
 * Gestiona la autenticacion con PIN24H (NIF, clave y PIN). Las cookies
 * pin24H y pin24V que devuelve el servicio las guarda HttpHandler y se
 * envian en las peticiones posteriores a su dominio.
 */
public class PIN24HAuthenticator
{
  /**
   * This is set only on failure. A successful call leaves any earlier text in place.
   */
  private String error;

  /**
   * Autentica al contribuyente contra el servicio de PIN24H
   * 
   * @param nif NIF del contribuyente
   * @param clave Clave del PIN24H
   * @param pin PIN del PIN24H
   * @return <code>true</code> si se autentica correctamente, <code>false</code>
   *         en otro caso
   */
  public boolean authenticate(String nif, String clave, String pin)
  {
    Enviroment env = Enviroment.getInstance();
    boolean authenticated = false;
    try
    {
      HttpHandler hh = new HttpHandler(env.getURL(Enviroment.LOGIN_PIN24H));
      hh.addPOSTParam("NIF", nif);
      hh.addPOSTParam("CLAVE", clave);
      hh.addPOSTParam("PIN", pin);

      HttpResponse resp = hh.doPost();
      AuthPIN24HResponse apr = new AuthPIN24HResponse(resp);
      if (apr.isOK())
      {
        env.getLog().logp(Level.INFO, getClass().getName(), "authenticate", "PIN24H autenticado");
        authenticated = true;
      }
      else
      {
        env.getLog().logp(Level.SEVERE, getClass().getName(), "authenticate",
                          "Respuesta no esperada:\n" + resp.getContentAsText());
        // The service's own message is used when the response carries one; otherwise a generic
        // text is used.
        error = apr.isError() ? apr.getError() : env.getString("DFRetriever.ErrResp");
      }
    }
    catch (Exception e)
    {
      // getMessage may be null, so getError can return null after a communication failure.
      error = e.getMessage();
      env.getLog().logp(Level.SEVERE, getClass().getName(), "authenticate", "Error en comunicación", e);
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
