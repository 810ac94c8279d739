package es.gob.selbezo.dit.ov.sociedades.util;

/**
 * Obtención de la URL a la que realizar la llamada para la descarga de datos.
 */
public class RentaURL
{
  /** Indica que se quiere obtener la URL para la descarga de la información
   * fiscal. */
  public static final int DATOS_FISCALES = 0;
  /** Indica que se quiere obtener la URL para la presentación por vía
   * telemática del borrador. */
  public static final int PRESE_TELEMATI = 1;

  /** Identificador de entorno de producción. */
  private static final int PROD = 0;
  /** Identificador de entorno de preproducción interna. */
  private static final int PREI = 1;
  /** Identificador de entorno de preproducción externa. */
  private static final int PREE = 2;
  /** Identificador de entorno de desarrollo. */
  private static final int DESA = 3;

  /** Entorno de ejecución de la aplicación. */
  private static int ENTORNO = DESA;

  /** Indica que para descargar los datos fiscales se debe acceder
   * identificándose mediante un certificado. */
  public static final int CER = 0;
  /** Indica que para descargar los datos fiscales se debe acceder
   * identificándose mediante el uso de Cl@ve PIN. */
  public static final int PIN = 1;
  /** Indica que para descargar los datos fiscales se debe acceder
   * identificándose mediante el uso de Cl@ve Permanente. */
  public static final int REF = 2;

  /**
   * Array de los servicios para la descarga de los datos fiscales
   * que contiene los sufijos de los servicios para cada forma de acceso.
   */
  private static String[] SERVICES_DF = {"/es13/l/ewxoewlinkxo",
                                         "/es13/l/ewxoewlinkxo",
                                         "/es13/l/ewxoewlinkxo"
                                        };

  /**
   * Array de los servicios para la presentación del borrador por vía
   * telemática que contiene los sufijos de los servicios para cada
   * forma de acceso.
   */
  private static String[] SERVICES_IRPF = {"/es13/l/ewxsewlinkxs",
                                           "/es13/l/ewxsewlinkxs",
                                           "/es13/l/ewxsewlinkxs"
                                          };

  /**
   * Hosts de los servicios para la descarga de los datos fiscales para
   * cada forma de acceso y de cada entorno.
   */
  private static String[][] HOSTS_DF =
    {//PROD, PREI, PREE, DESA
      {"www4.agenciatributaria.gob.es","prewww1.agenciatributaria.gob.aeat","www7.aeat.es","www1.agenciatributaria.gob.aeat"},//CER
      {"www6.agenciatributaria.gob.es","prewww6.agenciatributaria.gob.aeat","www6.aeat.es","www6.agenciatributaria.gob.aeat"},//PIN
      {"www5.aeat.es","prewww2.agenciatributaria.gob.aeat","www6.aeat.es","www2.agenciatributaria.gob.aeat"}//REF
    };
  //  PROD, PREI, PREE, DESA
  private static String[][] HOSTS_IRPF =
    {{"www4.agenciatributaria.gob.es","prewww1.agenciatributaria.gob.aeat","www7.aeat.es","www1.agenciatributaria.gob.aeat"},//CER
     {"www6.agenciatributaria.gob.es","prewww6.agenciatributaria.gob.aeat","www6.aeat.es","www6.agenciatributaria.gob.aeat"},//PIN
     {"www5.aeat.es","prewww2.agenciatributaria.gob.aeat","www6.aeat.es","www2.agenciatributaria.gob.aeat"}//REF
    };

  /**
   * Función que devuelve la URL a la que realizar la llamada para la descarga
   * de la información fiscal u, opcionalmente, para la presentación por vía
   * telemática del borrador.
   * @param tipo     Indica el tipo de información que se necesita recuperar.
   *                 Los valores posibles los definen las constantes de esta
   *                 clase:
   *                 - RentaURL.DATOS_FISCALES = 0
   *                 - RentaURL.PRESE_TELEMATI = 1
   * @param formaEntrada    Indica la forma de entrada
   *                        que se va a utilizar en la descarga. Los valores
   *                        posibles los definen las constantes de esta clase:
   *                        - RentaURL.CER = 0
   *                        - RentaURL.PIN = 1
   *                        - RentaURL.REF = 2
   * @return Texto que contiene la URL a la que realizar la llamada
   * para la descarga de la información fiscal.
   */
  public static String getURL(int tipo, int formaEntrada)
  {
	 // Host table by [formaEntrada][entorno] and service suffix by formaEntrada, chosen by tipo.
	 String[][] HOSTS;
	 String[] SERVICES;
	 
	 // Any tipo other than DATOS_FISCALES, not only PRESE_TELEMATI, gets the IRPF tables.
	 if (tipo == DATOS_FISCALES) {
		 HOSTS= HOSTS_DF;
		 SERVICES = SERVICES_DF;
	 }
	 else {
		 HOSTS=HOSTS_IRPF;
		 SERVICES=SERVICES_IRPF;
	 }
	 
	 // formaEntrada indexes the row (CER=0, PIN=1, REF=2) and ENTORNO the column (PROD..DESA =
	 // 0..3). Values outside those ranges throw ArrayIndexOutOfBoundsException. Changing ENTORNO
	 // switches every host at once.
	 return "https://"+HOSTS[formaEntrada][ENTORNO]+SERVICES[formaEntrada];
  }
}
