package es.gob.selbezo.dit.ov.sociedades.http;

import java.util.ArrayList;

/**
 * Procesa la respuesta del servicio de presentacion telematica.
 * <p>
 * Formato de la pagina (cada valor va entre su etiqueta de apertura y la de cierre):
 * <ul>
 * <li>Errores graves: una etiqueta &lt;ERR&gt;texto&lt;/ERR&gt; por error. La
 * declaracion no se ha presentado.</li>
 * <li>Errores leves: una etiqueta &lt;LEV&gt;texto&lt;/LEV&gt; por error, sin
 * ningun &lt;ERR&gt;. El usuario puede aceptarlos y volver a enviar con
 * LEV=100000000000.</li>
 * <li>Justificante: sin &lt;ERR&gt; ni &lt;LEV&gt;, una etiqueta por variable con su
 * valor tal cual (sin recortar): &lt;CEL&gt; codigo de verificacion (CSV),
 * &lt;NDC&gt; NIF y &lt;NOM&gt; nombre del declarante, &lt;MOD&gt; modelo,
 * &lt;IDI&gt; idioma, &lt;FEI&gt; y &lt;FEF&gt; inicio y fin del periodo
 * (dd/mm/aaaa), &lt;FEC&gt; y &lt;HOR&gt; fecha y hora de presentacion,
 * &lt;REG&gt; asiento registral, &lt;REP&gt;, &lt;JUS&gt; numero de justificante,
 * &lt;NIU&gt;, &lt;CLQ&gt; clave de liquidacion, &lt;ICE&gt;, &lt;ICS&gt;, &lt;ICD&gt;,
 * &lt;ICC&gt; importes, &lt;ING&gt; importe ingresado, &lt;NIP&gt;, &lt;APP&gt; y
 * &lt;CAP&gt; NIF, nombre y calidad del presentador, &lt;MIN&gt; el registro
 * T200AUX enviado (desde detras de "&lt;T200AUX&gt; ") o ceros si no lo hubo,
 * &lt;MSG&gt; letras A-D de avisos sobre la cuenta, y &lt;YAP&gt;S&lt;/YAP&gt; si la
 * declaracion ya estaba presentada (el justificante es el de esa primera
 * presentacion). La direccion del PDF del justificante va en
 * &lt;script&gt;window.location.replace('DIRECCION')&lt;/script&gt;, nunca al
 * principio de la pagina.</li>
 * </ul>
 */
public class PTHttpResponse
    extends HttpResponse
{
  private static final String ERROR = "ERR";
  private static final String ERROR_LEVE = "LEV";
  private static final String YA_PRESENTADA = "YAP";
  private static final String CSV = "CEL";
  private static final String NDC = "NDC";

  /**
   * Construye un objeto con la informacion de la respuesta del servicio
   * de presentacion
   * 
   * @param resp
   *          Respuesta obtenida del servicio de presentacion
   */
  public PTHttpResponse(HttpResponse resp)
  {
    super(resp);
  }


  /**
   * Obtiene el valor de todas las etiquetas con un nombre dado
   * 
   * @param name Nombre de la etiqueta
   * @return Valores encontrados, en el orden de la pagina
   */
  private String[] getValues(String name)
  {
    // This is a plain substring scan, not an HTML parser. Tags must be exactly <NAME>:
    // case-sensitive and without attributes.
    String text = getContentAsText();
    String start = "<" + name + ">";
    String end = "</" + name + ">";
    ArrayList<String> values = new ArrayList<String>();
    int ini = text.indexOf(start);
    while (ini >= 0)
    {
      // The close tag is searched from the open tag. An open tag without a close ends the scan and
      // drops the remaining text.
      int fin = text.indexOf(end, ini);
      if (fin < 0)
      {
        break;
      }
      // The value is kept untrimmed. For example, <CEL> AB12 </CEL> gives " AB12 ".
      values.add(text.substring(ini + start.length(), fin));
      // The next search starts at the close tag, so values never overlap.
      ini = text.indexOf(start, fin);
    }
    return values.toArray(new String[values.size()]);
  }


  /**
   * Obtiene el valor de una variable de la respuesta
   * 
   * @param name Nombre de la variable (CEL, NDC, MIN...)
   * @return Valor de la variable o null si la pagina no la contiene
   */
  public String getVariable(String name)
  {
    String[] values = getValues(name);
    // Only the first occurrence counts, and later repeats of the tag are ignored.
    return values.length > 0 ? values[0] : null;
  }


  /**
   * Indica si la respuesta contiene errores graves
   * 
   * @return <code>true</code> si hay errores graves
   */
  public boolean isError()
  {
    return getValues(ERROR).length > 0;
  }


  /**
   * Indica si la respuesta solo contiene errores leves, que el usuario
   * puede aceptar
   * 
   * @return <code>true</code> si hay errores leves y ninguno grave
   */
  public boolean isErrorLeve()
  {
    // Any ERR makes this false, so serious errors take priority over LEV.
    return !isError() && getValues(ERROR_LEVE).length > 0;
  }


  /**
   * Obtiene los textos de los errores: los graves si los hay, si no los leves
   * 
   * @return Textos de los errores (vacio si no hay)
   */
  public String[] getErrores()
  {
    return isError() ? getValues(ERROR) : getValues(ERROR_LEVE);
  }


  /**
   * Obtiene el texto de error en una linea
   * 
   * @return Primer error, con el numero de errores si hay mas de uno, o
   *         NOERRORPAGE si no hay errores
   */
  public String getError()
  {
    String[] errores = getErrores();
    if (errores.length == 0)
    {
      // This is a fixed marker for the no-error case, so the result is never null.
      return "NOERRORPAGE";
    }
    String error = errores[0].trim();
    if (errores.length > 1)
    {
      // For example, three errors starting with "Falta X" give "Falta X (3 errores)".
      error += " (" + errores.length + " errores)";
    }
    return error;
  }


  /**
   * Indica si la respuesta es un justificante de presentacion
   * 
   * @return <code>true</code> si no hay errores y la respuesta contiene el CSV
   */
  public boolean isOK()
  {
    // LEV without ERR still means not OK, because the user has to accept those errors before
    // resending.
    return !isError() && getValues(ERROR_LEVE).length == 0 && getCSV() != null;
  }


  /**
   * Indica si la declaracion ya se habia presentado; el justificante es
   * entonces el de esa primera presentacion
   * 
   * @return <code>true</code> si ya estaba presentada
   */
  public boolean isYaPresentada()
  {
    // Only the exact value S counts. The value is not trimmed, so " S " gives false.
    return "S".equals(getVariable(YA_PRESENTADA));
  }


  /**
   * Obtiene el codigo seguro de verificacion del justificante
   * 
   * @return CSV (variable CEL) o null si no lo hay
   */
  public String getCSV()
  {
    return getVariable(CSV);
  }


  /**
   * Obtiene el NIF del declarante
   * 
   * @return NIF del declarante (variable NDC) o null si no lo hay
   */
  public String getNDC()
  {
    return getVariable(NDC);
  }
}
