package es.gob.selbezo.dit.ov.sociedades;

import es.gob.selbezo.dit.ov.sociedades.http.HttpHandler;
import es.gob.selbezo.dit.ov.sociedades.http.HttpResponse;

import java.awt.Color;
import java.awt.SystemColor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Enviroment
 * Utilidades varias para el entorno de la aplicación, accesibles como singleton
 * 
 */
public class Enviroment {

	// TODO Definir los colores
	public static Color COLOR_BASE = SystemColor.info;
	/**
	 * COLOR_DARK and COLOR_LIGHT start equal to COLOR_BASE and only diverge once setColorBase
	 * derives them from a given base colour.
	 */
	public static Color COLOR_DARK = SystemColor.info;
	public static Color COLOR_LIGHT = SystemColor.info;
	
	/**
	 * Constante para indicar el ejercicio de los datos fiscales
	 */
	public static final int			EJERCICIO_DF = 2014;

	/**
	 * Constante para indicar el ejercicio de la presentación telemática
	 */
	public static final int			EJERCICIO_PT = 2014;

	/**
	 * Nombre del fichero de log
	 */
	private static final String		LOG_FILE				= "pt.log";	
	
	/**
	 * Motivo asociado, si lo hubiera
	 */
	private String motivo = null;
	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}


	
	/**
	 * 
	 * Indica si la aplicación está o no funcionando dentro de la intranet
	 */
	private boolean intranet = false;
	
	public boolean isIntranet() {
		return intranet;
	}

	public void setIntranet(boolean intranet) {
		this.intranet = intranet;
	}

	/**
	 * 
	 * Constantes para definir el tipo de petición
	 */
	public static final int			DATOS_FISCALES 			= 0;
	/**
	 * Only DATOS_FISCALES selects HOSTS_DF in getHost; every other request type, including these,
	 * falls through to HOSTS_PT there.
	 */
	public static final int			PRESE_TELEMATI 			= 1;
	public static final int			LOGIN_PIN24H 			= 2;
	public static final int			NEW_PIN24H 				= 3;
	public static final int			RECT_CCC_SERVICE		= 10;
	public static final int			LOGIN_INTRANET			= 11;
	public static final int			CERT_INFO				= 12;
	/**
	 * 
	 * Constantes para definir el tipo de pago
	 */
	public static final int			PAGO_UNKNOWN	= -1;
	public static final int			PAGO_CUENTA 	= 0;
	public static final int			PAGO_TARJETA 	= 1;
	public static final int			PAGO_REFERENCIA = 2;
	/**
	 * 
	 * Constantes para los métodos de acceso
	 */
	public static final int			AUTH_UNKNOWN	= -1;
	/**
	 * These values index HOSTS_DF and HOSTS_PT directly, so they must stay within 0..3;
	 * AUTH_UNKNOWN (-1) passed as an index throws ArrayIndexOutOfBoundsException.
	 */
	public static final int			AUTH_CER 	= 0;
	public static final int			AUTH_PIN 	= 1;
	public static final int			AUTH_REF 	= 2;
	public static final int			AUTH_CER_INTRA 	= 3;
	/**
	 * 
	 * Constantes para los tipos de conexión HTTP
	 */
	public static final int			INTERNET	= 0;
	public static final int			INTRANET 	= 1;
	
	/**
	 * Servidores destino en función del entorno; por defecto se usa el de producción
	 */	
	private static final String 	HOST_INTER_DESA 			= "inter-dev.example";
	private static final String 	HOST_INTER_PREE 			= "www6.aeat.es";
	private static final String 	HOST_INTER_PREI				= "inter-preprod.example";
	private static final String 	HOST_INTER_PROD 			= "www2.agenciatributaria.gob.es";
	
	private static final String 	HOST_INTRA_DESA 			= "intra-dev.example";
	private static final String 	HOST_INTRA_PROD 			= "intra-prod.example";


	private static final String 	FILE_INTER_URLS 			= "/static_files/common/internet/dep/aplicaciones/ov/soci2014.txt";
	private static final String 	FILE_INTRA_URLS 			= "/static_files/common/intranet/dep/aplicaciones/ov/soci2014.txt";

	/**
	 * Ruta del fichero de configuración de entorno a utilizar
	 */
	private static final String 	FILE_CONF 					= "/es/gob/selbezo/dit/ov/sociedades/resources/env.conf";	
	/**
	 * Ruta base de los ficheros de mensajes para los distintos idiomas
	 */
	private static final String 	FILE_IDIS					= "/es/gob/selbezo/dit/ov/sociedades/resources/messages";	
	
	/**
	 * Slot 0 holds the internet service path and slot 1 the intranet one; getURL picks slot 1 only
	 * for AUTH_CER_INTRA.
	 */
	private String []				SERVICES_DF = new String [2];
	/**
	 * A single slot, so PT requests always use index 0 whatever the authentication method.
	 */
	private  String[] SERVICES_PT_200 = new String [1];
	private static final String		SERVICE_AUTH_PIN24H			= "/es12/l/es02genp24h1";
	private static final String		SERVICE_NEW_PIN24H			= "/es13/h/p24obp01.html";
	private static final String		SERVICE_AUTH_INTRANET		= "/ES98/L/GEN2GENPRO20";
	/**
	 * Ruta al servicio que implementa el rectificado online del CCC
	 */
	private String					SERVICE_RECT_CCC;
	/**
	 * Ruta al servicio que obtiene la información del certificado
	 */
	private String					SERVICE_CERT_INFO;							
	
	/**
	 * Hosts de datos fiscales y de presentación telemática, indexados por forma de autenticación
	 */
	private String					[] HOSTS_DF = new String [4];
	/**
	 * Four slots matching AUTH_CER, AUTH_PIN, AUTH_REF and AUTH_CER_INTRA; a slot stays null if
	 * the downloaded list lacks its key.
	 */
	private String					[] HOSTS_PT = new String [4];
	private String					HOST_AUTH_PIN24H;
	private String					HOST_NEW_PIN24H;
	
	/**
	 * Indica si las URLs ya han sido cargadas o no 
	 */
	private boolean					loadedURLS;
	
	/**
	 * Idioma que se utilizará en la aplicación.
	 */
	private String					idioma;
	
	/**
	 * Mensajes multi idioma
	 */
	private Properties 				messages;
	
	
	/**
	 * Objeto de log
	 */
	private Logger 					log;
	
	/**
	 * Devuelve el log del programa
	 * @return Log de la aplicación
	 */
	public Logger getLog() 
	{
	    return log;
	}

    /**
     * Establece el directorio de los logs.
	 * @param dir Directorio de salida de los logs
     */
    public void setLogDir(String dir) 
	{
       	if (dir != null) 
		{
       		// Backslashes become forward slashes so the trailing-slash check and the appended
       		// "log/" work the same on every platform.
       		dir = dir.replace('\\', '/');
       		if(!dir.endsWith("/"))
			{
       			dir = dir + "/";
			}
			dir += "log/";
			File dirFile = new File(dir);
			if(!dirFile.exists()) 
			{
				// mkdir creates only the last level; if the parent is missing it fails without an
				// exception and FileHandler then cannot open the file.
				dirFile.mkdir();
			}

			// All existing handlers are removed and closed first so repeated calls do not write
			// each record to several log files and the new handler reuses the same file.
			Handler[] handlers = getLog().getHandlers();
			if (handlers != null) 
			{
				for (int i = 0; i < handlers.length; i++) 
				{
					try 
					{
						log.removeHandler(handlers[i]);
						handlers[i].close();
					} catch (SecurityException e) 
					{
						e.printStackTrace();
					}
				}
			}

			
        	try 
			{
        		// El log crece hasta 1 MB en 2 ficheros rotativos, añadiendo a los existentes
	        	FileHandler fh = new FileHandler(dir+LOG_FILE+".%g", 1048576, 2, true);
				fh.setFormatter(new SimpleFormatter());
				log.addHandler(fh);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		} 
    }

	
    /**
	 * Instancia unica de la clase
	 */
	private static Enviroment	instance;

	/**
	 * Devolvemos una instancia en caso de ser necesario
	 * @return Enviroment	Instancia única de la clase
	 */
	public static Enviroment getInstance() 
	{
		// Lazy creation without synchronisation: two threads calling this at once for the first
		// time can each build an instance.
		if (instance == null) 
		{
			instance = new Enviroment();
		}
		return instance;
	}

	/**
	 * Construimos el objeto privadamente
	 */
	private Enviroment() 
	{
		loadedURLS 	= false;
		idioma		= "es";
		messages	= new Properties();
		log			= Logger.getLogger("SociPT");
		// Records go only to the handlers added by setLogDir, not to the console through the root
		// logger.
		log.setUseParentHandlers(false);
			
		// Messages are loaded eagerly in Spanish so getString works before any setIdioma call.
		loadIdiomas(idioma);
	}

	/**
	 * Configura el idioma actual. Los valores posibles son:
	 * <ul>
	 * 	<li>es		Castellano
	 *  <li>ca		catalán
	 *  <li>gl	 	gallego
	 *  <li>va		valenciano
	 * </ul>
	 * Cualquier otro valor se sustituye por el castellano.
	 * @param idioma	Cadena con el idioma (es, ca, gl, va)
	 */
	public void setIdioma(String idioma) 
	{
		// Arreglamos el valor de idioma
		if (idioma == null) 
		{
		    idioma = "es";
		} else 
		{
		    idioma = idioma.trim().toLowerCase();
		}

		// Only the first two characters count, so "es_ES" becomes "es"; shorter input falls back
		// to "es".
		if (idioma.length() < 2) 
		{
		    idioma = "es";
		} else 
		{
		    idioma = idioma.substring(0, 2);
		}

		if (!idioma.equals("es") && !idioma.equals("ca") && !idioma.equals("gl") && !idioma.equals("va")) 
		{
		    idioma = "es";
		}
		
		// Reloading is skipped when the language is unchanged; after a failed load this.idioma is
		// "-", so any later valid value reloads.
		if (!this.idioma.equals(idioma)) 
		{
		    // Assigned before loadIdiomas, which leaves the failure marker "-" in its place
		    this.idioma = idioma.toLowerCase();
		    loadIdiomas(idioma);
		}
	}

	/**
	 * Devuelve el idioma actual del aplicativo.
	 * 
	 * @return	Cadena con el idioma
	 */
	public String getIdioma() 
	{
	    return idioma;
	}
	
	
	/**
	 * Devuelve el mensaje a mostrar por la aplicación
	 * @param txt Clave del mensaje
	 * @return Cadena con el mensaje
	 */
	public String getString(String txt) 
	{
		// "-" is the marker loadIdiomas leaves when the message file could not be read; a missing
		// key returns null.
		return idioma.equals("-") ? "Idioma no establecido":messages.getProperty(txt);
	}
	
	/**
	 * Devuelve el host desde donde descargar en concreto
	 * @param tipoPeticion		Descarga de datos fiscales o presentación telemática
	 * @param formaAutenticacion	Forma de autenticación a utilizar
	 * @return Host
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public String getHost(int tipoPeticion, int formaAutenticacion) throws FileNotFoundException, IOException 
	{
		// The URL list is fetched over HTTP on first use; a failed fetch leaves loadedURLS false
		// so the next call retries.
		if ( !loadedURLS )
		{
			loadURLS();
		}
		String [] hosts = null;

	    switch (tipoPeticion)
		{
			case DATOS_FISCALES:
				hosts = HOSTS_DF;
				break;
	
			default:
				hosts = HOSTS_PT;
				break;
	    }
		// formaAutenticacion is used unchecked as an array index; the result can be null when the
		// list did not define that slot.
		return hosts[formaAutenticacion];
	}


	/**
	 * Devuelve la URL del servicio indicado por el tipo de petición.
	 */
	public String getURL(int tipoPeticion) throws FileNotFoundException, IOException, Exception
	{
		if ( !loadedURLS )
		{
			loadURLS();
		}
		
		switch (tipoPeticion)
		{
			case LOGIN_PIN24H:
				if ( HOST_AUTH_PIN24H == null )
					throw new Exception(getString("Enviroment.Err01"));
				return "https://" + HOST_AUTH_PIN24H + SERVICE_AUTH_PIN24H;
			case NEW_PIN24H:
				if ( HOST_NEW_PIN24H == null )
					throw new Exception(getString("Enviroment.Err01"));
				return "https://" + HOST_NEW_PIN24H + SERVICE_NEW_PIN24H + "?idi=" + getIdioma()+"&";
			case LOGIN_INTRANET:
				// The intranet host of HOSTS_DF (key DF_INT) is reused here for the intranet login
				// service.
				return "https://" + HOSTS_DF[AUTH_CER_INTRA] + SERVICE_AUTH_INTRANET;
			default:
				throw new Exception("Clave solicitada no valida");
		}
    }
	/**
	 * Obtenemos la información para descargar los ficheros
	 * @param tipoPeticion			Descarga de DF o de PT
	 * @param formaDescarga			Forma de descarga a utilizar para saber el formato del certificado y si la conexion es internet o intranet.
	 * @param modelo				Modelo a recibir
	 * @return URL para descargar 
	 * @throws SociedadesException 
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public String getURL(int tipoPeticion, int formaDescarga, int modelo) throws FileNotFoundException, IOException, SociedadesException 
	{
		if ( !loadedURLS )
		{
			loadURLS();
		}
		
		// Obtenemos los host en función de como vamos a hacer la descarga
		String [] hosts = null;
		// Any other request type leaves hosts null, but the following check throws first, so hosts
		// is never dereferenced while null.
		switch (tipoPeticion)
		{
			case DATOS_FISCALES:
				hosts = HOSTS_DF;
				break;
	
			case PRESE_TELEMATI:
				hosts = HOSTS_PT;
				break;
		}
		
		
		// Obtenemos el servicio concreto
		String[] services;
		if ( tipoPeticion == DATOS_FISCALES )
		{
			services = SERVICES_DF;
		} 
		else if ( tipoPeticion == PRESE_TELEMATI )
		{
			services = SERVICES_PT_200;
		}
		else
		{
			throw new SociedadesException(getString("Enviroment.ErrFileEnt4") + " (" + tipoPeticion + ")");				
		}

									
		// Obtenemos el dominio
		String dominio = hosts[formaDescarga];
		if ( dominio == null )
		{
			throw new SociedadesException(getString("Enviroment.ErrFileEnt4") + " (" + tipoPeticion + ", " + formaDescarga+")");				
		}

		
		// Obtenemos el servicio
		String service = services[formaDescarga==AUTH_CER_INTRA && tipoPeticion==DATOS_FISCALES?INTRANET:INTERNET];

		
		return "https://"+dominio+service;
	}


	/**
	 * Obtiene la URL para realizar el rectificado online del CCC
	 * @param authMethod Forma de autenticación
	 * @return URL del servicio.
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws SociedadesException
	 */
	public String getURLRectCCC(int authMethod) throws FileNotFoundException, IOException, SociedadesException {

		if (!loadedURLS) {
			loadURLS();
		}

		String service = SERVICE_RECT_CCC;
		if ( service == null ) {
			throw new SociedadesException(getString("Enviroment.Err01"));
		}

		return "https://" + HOSTS_PT[authMethod] + service;
	}
	
	public String getURLCertInfo() throws FileNotFoundException, IOException, SociedadesException {
		if (!loadedURLS) {
			loadURLS();
		}
		String service = SERVICE_CERT_INFO;
		if ( service == null ) {
			throw new SociedadesException(getString("Enviroment.Err01"));
		}
		return "https://" + HOSTS_PT[AUTH_CER] + service;
	}

	
	public String getURLPago () throws FileNotFoundException, IOException, SociedadesException
	{
		if ( !loadedURLS )
		{
			loadURLS();
		}
		
		// The distributor URL already carries a query string, so further parameters are appended
		// with "&".
		return getURLDistribuidor() + "&HID=PAGO200&EXT=";
	}
	
	
	/**
	 * Carga las URLS de descarga de ficheros y prepara con ellas los diferentes los host DF y PT 
	 * @throws IOException Cuando no se puede cargar el fichero de configuración
	 * @throws FileNotFoundException Cuando no se encuentra el fichero de configuración
	 */
	private void loadURLS() throws FileNotFoundException, IOException  
	{
		// Obtenemos el entorno desde el fichero de configuración
        Properties envProp = new Properties();
        // The resource must be on the classpath; if it is absent, getResourceAsStream returns null
        // and Properties.load fails with a NullPointerException, not FileNotFoundException.
        try (InputStream in = this.getClass().getResourceAsStream(FILE_CONF)) {
        	envProp.load(in);
        }
        String entorno = envProp.getProperty("ENV");

        String url = "https://" + HOST_INTER_PROD + FILE_INTER_URLS;
        // Intranet only distinguishes DESA from production; PREE and PREI apply to internet only.
        // Any unknown or missing ENV means production.
        if ( intranet )
        {
            url = "https://" + HOST_INTRA_PROD + FILE_INTRA_URLS;
            if ( "DESA".equals(entorno) )
            {	
            	url = "https://" + HOST_INTRA_DESA + FILE_INTRA_URLS;
            }
        } 
        else
        {
            url = "https://" + HOST_INTER_PROD + FILE_INTER_URLS;
	        if ( "DESA".equals(entorno) )
	        {	
	        	url = "https://"+HOST_INTER_DESA+FILE_INTER_URLS;
	        }
	        else if ( "PREE".equals(entorno) )
	        {	
	        	url = "https://"+HOST_INTER_PREE+FILE_INTER_URLS;
	        }
	        else
	        if ( "PREI".equals(entorno) )
	        {	
	        	url = "https://" + HOST_INTER_PREI + FILE_INTER_URLS;
	        }
        }


        HttpHandler hh = new HttpHandler(url);
        HttpResponse resp = hh.doGet();

        // Cualquier código distinto de 200 se considera un error
        if ( resp.getResponseCode() != 200 )
        {
        	throw new IOException(getString("Enviroment.ErrFileEnt2"));
        }
        else
        {
            // Cargamos el texto de las URL extraídas
            Properties conf = new Properties();
			// The response body is parsed in Properties format: key=value lines, '#' comments.
			conf.load(new StringReader(resp.getContentAsText()));

            // Verificamos si tenemos o no algún valor
			if ( conf.containsKey("DF_CER") ) HOSTS_DF[AUTH_CER] = conf.getProperty("DF_CER").trim();
			if ( conf.containsKey("DF_PIN") ) HOSTS_DF[AUTH_PIN] = conf.getProperty("DF_PIN").trim();
			if ( conf.containsKey("DF_REF") ) HOSTS_DF[AUTH_REF] = conf.getProperty("DF_REF").trim();
			if ( conf.containsKey("DF_INT") ) HOSTS_DF[AUTH_CER_INTRA] = conf.getProperty("DF_INT").trim();
			if ( conf.containsKey("PT_CER") ) HOSTS_PT[AUTH_CER] = conf.getProperty("PT_CER").trim();
			if ( conf.containsKey("PT_PIN") ) HOSTS_PT[AUTH_PIN] = conf.getProperty("PT_PIN").trim();
			if ( conf.containsKey("PT_REF") ) HOSTS_PT[AUTH_REF] = conf.getProperty("PT_REF").trim();
			if ( conf.containsKey("PT_INT") ) HOSTS_PT[AUTH_CER_INTRA] = conf.getProperty("PT_INT").trim();
			
			
			if ( conf.containsKey("DF_INTERNET") )		SERVICES_DF[INTERNET] = conf.getProperty("DF_INTERNET").trim();
			if ( conf.containsKey("DF_INTRANET") )		SERVICES_DF[INTRANET] = conf.getProperty("DF_INTRANET").trim();
			if ( conf.containsKey("200_INTERNET") )		SERVICES_PT_200[INTERNET] = conf.getProperty("200_INTERNET").trim();

			if ( conf.containsKey("PIN_AUTH") )			HOST_AUTH_PIN24H = conf.getProperty("PIN_AUTH").trim();
			if ( conf.containsKey("PIN_NEW") )			HOST_NEW_PIN24H  = conf.getProperty("PIN_NEW").trim();
			if ( conf.containsKey("SERVICE_RECT_CCC") )	SERVICE_RECT_CCC = conf.getProperty("SERVICE_RECT_CCC").trim();
			if ( conf.containsKey("SERVICE_CERT_INFO") ) {
				SERVICE_CERT_INFO = conf.getProperty("SERVICE_CERT_INFO").trim();
			}
			
			// Todo ha cargado correctamente
			loadedURLS = true;
        }
    }
	
	/**
	 * Con idioma seleccionado cargamos el fichero .messages para su idioma
	 * @param idioma	Idioma seleccionado
	 */
	private void loadIdiomas(String idioma) 
	{
		// A fresh Properties is created before loading so keys from the previous language never
		// leak into the new one.
		messages = new Properties();
		// A missing language file gives a null stream and a NullPointerException, handled like a
		// read error.
		try (InputStream in = this.getClass().getResourceAsStream(FILE_IDIS + '.' + idioma))
		{
			messages.load(in);
		} catch (IOException | NullPointerException e)
		{
			log.logp(Level.SEVERE, this.getClass().getName(), "loadIdiomas",
					"No se cargaron los idiomas", e);
			this.idioma = "-";
		}
	}
	
	
    public static void setColorBase(Color color) 
	{
		COLOR_BASE = color;
		int r, g, b;

		// Light is base plus 10 % per channel, capped at 255; e.g. red 200 gives 200 + 20 = 220,
		// red 240 gives 264 and is capped to 255.
		r = color.getRed() + (int) (color.getRed() * 0.1);
		g = color.getGreen() + (int) (color.getGreen() * 0.1);
		b = color.getBlue() + (int) (color.getBlue() * 0.1);
		if (r > 255) 
		{
			r = 255;
		}
		if (g > 255) 
		{
			g = 255;
		}
		if (b > 255) 
		{
			b = 255;
		}

		int rD, gD, bD;
		// Dark is base minus 30 % per channel, truncated; e.g. 200 gives 200 - 60 = 140. Values
		// never go below 0 for inputs 0..255, so the clamps are only a guard.
		rD = color.getRed() - (int) (color.getRed() * 0.3);
		gD = color.getGreen() - (int) (color.getGreen() * 0.3);
		bD = color.getBlue() - (int) (color.getBlue() * 0.3);
		if (rD < 0) 
		{
		    rD = 0;
		}
		if (gD < 0) 
		{
		    gD = 0;
		}
		if (bD < 0) 
		{
		    bD = 0;
		}

		COLOR_DARK = new Color(rD, gD, bD);
		COLOR_LIGHT = new Color(r, g, b);
	}

	/**
	 * Obtiene el host en el que se encuentra el distribuidor de presentación telemática.
	 * @return String con la información
	 * @throws IOException Cuando no se puede cargar el fichero de configuración
	 * @throws FileNotFoundException Cuando no se encuentra el fichero de configuración
	 */
	public String getHostDistribuidor() throws FileNotFoundException, IOException
	{
		// The distributor is served from the PT host registered for reference access (AUTH_REF,
		// slot 2).
		return getHost(PRESE_TELEMATI, AUTH_REF);
	}

	/**
	 * Obtiene la URL en la que se encuentra el distribuidor de presentación telemática.
	 * @return String con la información
	 * @throws IOException Cuando no se puede cargar el fichero de configuración
	 * @throws FileNotFoundException Cuando no se encuentra el fichero de configuración
	 */
	public String getURLDistribuidor() throws FileNotFoundException, IOException
	{
		return "https://" + getHostDistribuidor() + "/static_files/common/internet/dep/aplicaciones/ov/dismodpt.html?IDI="+ getIdioma() +"&EJE="+EJERCICIO_PT;
	}
	
	
	/**
	 * Codifica una url en ISO-8859-15
	 * @param txt	Url a codificar
	 * @return String con la codificación de la URL
	 */
	public static String urlEncode(String txt) {
		String ret;
		try {
			// Encoded in ISO-8859-15 rather than UTF-8, so non-ASCII characters become single-byte
			// percent escapes; on failure the text is returned unencoded.
			ret = URLEncoder.encode(txt, "ISO-8859-15");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			ret = txt;
		}
		return ret;
	}

}
