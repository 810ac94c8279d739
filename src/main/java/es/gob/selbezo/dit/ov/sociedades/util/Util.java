package es.gob.selbezo.dit.ov.sociedades.util;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;

import java.awt.Component;
import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Scanner;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Funciones y utilidades comunes.
 */
public class Util
{
	/**
	 * Command and script used only by callAteneo.
	 */
	private static final String ATENEO_CMD = "cscript";
	private static final String ATENEO_SCRIPT = "C:\\AEAT\\ATENEO\\OPERADOR\\SCRIPTS\\regDcl.wsf";
	/**
	 * Navegador no comprobado.
	 */
	public static final int UNINIT = -3;
	/**
	 * No se ha podido detectar el navegador.
	 */
	public static final int UNAVAILABLE = -2;
	/**
	 * Navegador desconocido.
	 */
	public static final int UNKNOWN = -1;
	/**
	 * Internet Explorer.
	 */
	public static final int MSIE = 0;
	/**
	 * Firefox.
	 */
	public static final int FIREFOX = 1;
	/**
	 * Chrome.
	 */
	public static final int CHROME = 2;
	/**
	 * Navegador de Apple.
	 */
	public static final int APPLE = 3;

	/**
	 * Convierte un array de bytes en un String cuyos caracteres son la expresi&oacute;n
	 * hexadecimal de esos bytes.
	 *
	 * @param bytes Array de bytes.
	 * @return String en hexadecimal.
	 */
	public static String toHexString(byte[] bytes)
	{
		// An empty array gives "".
		String hex = "";
		for (int i = 0; i < bytes.length; i++)
		{
			// Integer.toHexString sign-extends negative bytes. For example, -128 gives "ffffff80",
			// so only the last two digits are kept, and 5 gives "5", so it is padded to "05".
			String d = Integer.toHexString(bytes[i]);
			// Le añadimos un 0 delante
			if (d.length() == 1)
			{
				d = "0" + d;
			}
			// O nos servimos solo de los dos últimos
			else if (d.length() > 2)
			{
				d = d.substring(d.length() - 2);
			}
			hex += d.toUpperCase();
		}
		return hex;
	}

	/**
	 * Lee el contenido de un fichero.
	 *
	 * @param file Fichero.
	 * @return Contenido del fichero.
	 * @throws IOException
	 *             Cuando ocurre alg&uacute;n error al leer el fichero.
	 */
	public static byte[] readFile(final File file) throws IOException
	{
		final FileInputStream fin = new FileInputStream(file);
		final ByteArrayOutputStream bout = new ByteArrayOutputStream();

		// Reads in 10240-byte chunks until read returns -1. A zero-length read just loops again.
		final byte[] buffer = new byte[10240];
		int leidos;
		try
		{
			while ((leidos = fin.read(buffer)) >= 0)
			{
				bout.write(buffer, 0, leidos);
			}
		}
		finally
		{
			fin.close();
		}
		bout.close();

		return bout.toByteArray();
	}

	/**
	 * Muestra una URL en el navegador.
	 *
	 * @param parent Ventana sobre la que se mostrar&aacute;n los errores.
	 * @param urlStr URL a mostrar.
	 */
	public static void showLinkInBrowser(final Component parent, final String urlStr)
	{
		try
		{
			// Parsing first means a malformed URL falls into the same error dialog as a launch
			// failure.
			final URL url = new URL(urlStr);

			// Intentamos utilizar java.awt.Desktop
			if (Desktop.isDesktopSupported())
			{
				// Lo mas limpio es crear una URI desde la URL (bien formada) para usar el desktop
				Desktop.getDesktop().browse(new URI(url.getProtocol(), url.getAuthority(),
						url.getPath(), url.getQuery(), null));
			}
			// Si no se admite java.awt.Desktop y estamos en Windows
			else if (Util.isWindows())
			{
				// Fallbacks for when Desktop is unsupported. The URL is concatenated into a single
				// command string.
				Runtime.getRuntime().exec(
						"rundll32.exe url.dll,FileProtocolHandler " + url);
			}
			// Si no se admite java.awt.Desktop y estamos en Linux
			else if (Util.isLinux())
			{
				Runtime.getRuntime().exec("xdg-open " + url);
			}
			// En caso de macOS
			else if (Util.isMacintosh())
			{
				Runtime.getRuntime().exec("open " + url);
			}
			else
			{
				throw new Exception("Plataforma desconocida");
			}
		}
		catch (final Exception ex)
		{
			// Every failure, including an unknown platform or a malformed URL, shows the same
			// message.
			JOptionPane.showMessageDialog(
					parent,
					Enviroment.getInstance().getString("ContriPanel.ShowNav"),
					Enviroment.getInstance().getString("ContriPanel.ErrTitle"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Muestra un PDF en el visor del sistema.
	 *
	 * @param parent Ventana sobre la que se mostrar&aacute;n los errores.
	 * @param filename Nombre/Ruta del PDF
	 */
	public static void showPDF(final Component parent, final String filename)
	{
		// Unlike showLinkInBrowser, this never tries java.awt.Desktop and goes straight to the OS
		// command.
		try
		{
			// Si estamos en Windows
			if (Util.isWindows())
			{
				Runtime.getRuntime().exec(new String[] {
						"rundll32.exe", "url.dll,FileProtocolHandler", filename });
			}
			// Si estamos en Linux
			else if (Util.isLinux())
			{
				Runtime.getRuntime().exec(new String[] { "xdg-open", filename });
			}
			// En caso de macOS
			else if (Util.isMacintosh())
			{
				Runtime.getRuntime().exec(new String[] { "open", filename });
			}
			else
			{
				throw new Exception("Plataforma desconocida");
			}
		}
		catch (final Exception ex)
		{
			JOptionPane.showMessageDialog(
					parent,
					Enviroment.getInstance().getString("ContriPanel.ShowNav"),
					Enviroment.getInstance().getString("ContriPanel.ErrTitle"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Comprueba si el SO es Windows.
	 *
	 * @return {@code true}, si el SO es Windows. {@code false} en caso contrario
	 */
	public static boolean isWindows()
	{
		// Requires "indows" after position 0. For example, "windows 10" has it at index 1.
		if (System.getProperty("os.name").toLowerCase().indexOf("indows") > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Comprueba si el SO es GNU/Linux.
	 *
	 * @return {@code true}, si el SO es GNU/Linux. {@code false} en caso contrario
	 */
	public static boolean isLinux()
	{
		if (System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Comprueba si el SO es macOS.
	 *
	 * @return {@code true}, si el SO es macOS. {@code false} en caso contrario
	 */
	public static boolean isMacintosh()
	{
		return System.getProperty("os.name").toLowerCase().startsWith("mac");
	}

	/**
	 * Aplica el formato indicado a los caracteres introducidos.
	 *
	 * @param texto Texto a formatear.
	 * @param numDecimales N&uacute;mero de decimales a establecer.
	 * @return Datos formateados seg&uacute;n la m&aacute;scara fijada.
	 */
	public static String formatNumericData(String texto, int numDecimales)
	{
		// Builds the DecimalFormat pattern. 2 decimals gives "0.00", and 0 gives "0", which rounds
		// to an integer with no separator.
		String format = "0";
		if (numDecimales > 0)
		{
			format = format + ".";
		}
		for (int i = 0; i < numDecimales; i++)
		{
			format = format + "0";
		}
		final DecimalFormat df = new DecimalFormat(format);
		try
		{
			// parseDouble only accepts '.' as the decimal point, so "3,5" is returned unchanged.
			// Output uses the default locale's symbols and HALF_EVEN rounding.
			final double value = Double.parseDouble(texto);
			return df.format(value);
		}
		catch (final NumberFormatException e)
		{
			return texto;
		}
	}

	/**
	 * Aplica el formato indicado a una cadena de caracteres.
	 *
	 * @param dato Datos a formatear.
	 * @param tamano Tama&ntilde;o del campo resultante.
	 * @return Datos formateados.
	 */
	public static String fillTextData(final String dato, final int tamano)
	{
		// Null in gives null out. Otherwise the value is trimmed, right-padded with spaces and cut
		// from the right. "ab" with 4 gives "ab  ", and "abcdef" with 4 gives "abcd".
		String aux = null;
		if (dato != null)
		{
			aux = dato.trim();
			while (aux.length() < tamano)
			{
				aux = aux + " ";
			}
			if (aux.length() > tamano)
			{
				aux = aux.substring(0, tamano);
			}
		}
		return aux;
	}

	/**
	 * Aplica el formato indicado a caracteres num&eacute;ricos.
	 *
	 * @param dato Datos a formatear.
	 * @param tamano Tama&ntilde;o del campo resultante.
	 * @return Datos formateados.
	 */
	public static String fillNumericData(final String dato, final int tamano)
	{
		// Null in gives null out. Otherwise the value is trimmed, left-padded with '0' and keeps
		// the rightmost digits. "12" with 4 gives "0012", and "12345" with 3 gives "345".
		String aux = null;
		if (dato != null)
		{
			aux = dato.trim();
			while (aux.length() < tamano)
			{
				aux = "0" + aux;
			}
			if (aux.length() > tamano)
			{
				aux = aux.substring(aux.length() - tamano);
			}
		}
		return aux;
	}

	/**
	 * Recupera el navegador por defecto:
	 * <ol>
	 * <li>Si el SO es windows: se realiza una llamada al Registro de Windows para
	 * obtener cual es el navegador seleccionado o instalado.</li>
	 * <li>Si el SO es linux: se establece FIREFOX como default.</li>
	 * <li>Si el SO es macOS: se consultan los LaunchServices del usuario.</li>
	 * </ol>
	 *
	 * @return C&oacute;digo del navegador seleccionado. Las opciones son:
	 *         <ul>
	 *         <li>FIREFOX</li>
	 *         <li>Internet Explorer</li>
	 *         <li>CHROME</li>
	 *         <li>APPLE</li>
	 *         <li>UNAVAILABLE</li>
	 *         <li>UNKNOWN</li>
	 *         </ul>
	 */
	public static int getDefaultBrowser()
	{
		// On Windows the UserChoice key is tried first, then the http open command if that gives
		// UNKNOWN or UNAVAILABLE. Other systems stay UNKNOWN.
		int browser = UNKNOWN;
		if (Util.isWindows())
		{
			browser = getDefaultBrowserAssociations();
			if ((browser == UNKNOWN) || (browser == UNAVAILABLE))
			{
				browser = getDefaultBrowserCommand();
			}
		}
		else if (Util.isLinux())
		{
			// FIREFOX por defecto en Linux
			browser = FIREFOX;
		}
		else if (Util.isMacintosh())
		{
			browser = getDefaultBrowserMac();
		}
		return browser;
	}

	/**
	 * Recupera un navegador por defecto de macOS.
	 *
	 * @return Navegador (constantes) o variable de error (int).
	 */
	public static int getDefaultBrowserMac()
	{
		// Tries the older plist location first, then the secure one.
		int browser = getDefaultBrowserMac("com.apple.LaunchServices.plist");
		if ((browser == UNKNOWN) || (browser == UNAVAILABLE))
		{

			browser = getDefaultBrowserMac("com.apple.LaunchServices/com.apple.launchservices.secure.plist");
		}
		return browser;
	}

	/**
	 * Recupera un navegador por defecto de macOS ejecutando una llamada al sistema y
	 * parseando el resultado.
	 *
	 * @param locationLaunchServices Ubicaci&oacute;n del fichero de consulta
	 * @return Navegador (constantes) o variable de error (int).
	 */
	private static int getDefaultBrowserMac(final String locationLaunchServices)
	{
		int browser = UNKNOWN;
		try
		{
			// convertimos la lista de servicios de lanzamiento a xml para su lectura
			final File tempF = new File("services.xml");
			// Writes services.xml to the current working directory, relative to where the
			// application runs.
			final String cmd = "plutil -convert xml1 "
					+ System.getProperty("user.home") + "/Library/Preferences/"
					+ locationLaunchServices + " -o " + tempF.getName();

			final Process p = Runtime.getRuntime().exec(cmd);
			try
			{
				// Waits so the file exists before it is read. The exit value is ignored, so a
				// failed conversion shows up as empty content.
				p.waitFor();
				p.exitValue();
			}
			catch (final Exception e)
			{
				// Nada
			}

			// se lee el fichero temporal como cadena para servir de input
			final String fileContent = readLaunchServices(tempF);

			// Empty or unreadable content gives UNAVAILABLE.
			if (fileContent.length() > 0)
			{
				final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setValidating(false);
				dbf.setIgnoringElementContentWhitespace(true);
				// no se resuelven entidades externas
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setExpandEntityReferences(false);
				final DocumentBuilder db = dbf.newDocumentBuilder();
				final Document doc = db.parse(new InputSource(new StringReader(fileContent)));

				// buscamos entre todos los nodos key, el que contenga LSHandlers
				final NodeList listKeys = doc.getElementsByTagName("key");
				Node handlers = null;
				for (int i = 0; (i < listKeys.getLength()) && (handlers == null); i++)
				{
					// Relies on lines being trimmed and joined in readLaunchServices. That leaves
					// no whitespace text nodes, so the next sibling of a key is its value.
					if (listKeys.item(i).getFirstChild().getNodeValue().equals("LSHandlers"))
					{
						// el valor para el key LSHandlers es su nodo del mismo nivel
						handlers = listKeys.item(i).getNextSibling();
					}
				}

				if (handlers != null)
				{
					// recuperamos todos los nodos que marcan lanzadores por defecto
					final NodeList listDict = handlers.getChildNodes();
					String browserStr = null;
					for (int i = 0; (i < listDict.getLength()) && (browserStr == null); i++)
					{
						// The cast holds only because whitespace between dict elements was removed
						// when the file was read.
						final Element dict = (Element) listDict.item(i);

						String LSHandlerRoleAll = null;
						String LSHandlerURLScheme = null;

						final NodeList keys = dict.getElementsByTagName("key");
						for (int j = 0; j < keys.getLength(); j++)
						{
							// el valor para cada key es el nodo del mismo nivel
							if (keys.item(j).getFirstChild().getNodeValue().equals("LSHandlerRoleAll"))
							{
								LSHandlerRoleAll = keys.item(j).getNextSibling().getFirstChild().getNodeValue();
							}
							else if (keys.item(j).getFirstChild().getNodeValue().equals("LSHandlerURLScheme"))
							{
								LSHandlerURLScheme = keys.item(j).getNextSibling().getFirstChild().getNodeValue();
							}
						}

						// se detecta el navegador buscando por su esquema "http"
						if ((LSHandlerRoleAll != null) && (LSHandlerURLScheme != null)
								&& LSHandlerURLScheme.equals("http"))
						{
							// The first handler whose scheme is "http" wins.
							browserStr = LSHandlerRoleAll;
						}
					}

					// Anything not containing "firefox" counts as APPLE, including the case where
					// no http handler is found.
					if ((browserStr != null) && (browserStr.indexOf("firefox") >= 0))
					{
						browser = FIREFOX;
					}
					else
					{
						browser = APPLE;
					}
				}
			}
			else
			{
				Enviroment
				.getInstance()
				.getLog()
				.logp(Level.SEVERE, "Util",
						"getDefaultBrowserMac('" + locationLaunchServices + "')",
						"LaunchServices vacio");
				browser = UNAVAILABLE;
			}
		}
		catch (final Throwable e)
		{
			Enviroment
			.getInstance()
			.getLog()
			.logp(Level.SEVERE, "Util",
					"getDefaultBrowserMac('" + locationLaunchServices + "')",
					"Error obteniendo LaunchServices", e);
			browser = UNAVAILABLE;
		}

		return browser;
	}

	/**
	 * Lee el fichero de configuraciones de servicios de arranque al sistema.
	 *
	 * @param tempF Fichero a leer (plist[services.xml]).
	 * @return Cadena con el contenido del fichero.
	 */
	private static String readLaunchServices(final File tempF)
	{
		String content = "";
		// The DOCTYPE line is dropped so the parser does not try to resolve the DTD.
		try (final BufferedReader br = new BufferedReader(new FileReader(tempF)))
		{
			String line;
			while ((line = br.readLine()) != null)
			{
				// se descarta la declaración DOCTYPE para que no intervenga en el parseo
				if (line.indexOf("<!DOCTYPE") == -1)
				{
					content += line.trim();
				}
			}
		}
		catch (final Exception e)
		{
			Enviroment.getInstance().getLog().logp(Level.SEVERE, "Util", "readLaunchServices", "Error leyendo fichero services.xml", e);
		}

		return content;
	}

	/**
	 * Recupera el navegador por defecto. Para ello se realiza una llamada para
	 * obtener el comando que se debe de ejecutar al solicitar una petici&oacute;n
	 * HTTP.
	 *
	 * @return C&oacute;digo del navegador. Las opciones son:
	 *         <ul>
	 *         <li>FIREFOX</li>
	 *         <li>Internet Explorer</li>
	 *         <li>CHROME</li>
	 *         <li>UNAVAILABLE</li>
	 *         <li>UNKNOWN</li>
	 *         </ul>
	 */
	private static int getDefaultBrowserCommand()
	{
		int browser = UNKNOWN;
		try
		{
			// Backslashes become '/'. The first line naming a known executable decides the result.
			final Process process = Runtime.getRuntime().exec(
					"REG QUERY HKEY_CLASSES_ROOT\\http\\shell\\open\\command");
			final Scanner kb = new Scanner(process.getInputStream());
			while (kb.hasNextLine() && (browser == UNKNOWN))
			{
				final String registry = kb.nextLine().replaceAll("\\\\", "/").trim();
				if (registry.indexOf("/iexplore.exe") >= 0)
				{
					browser = MSIE;
				}
				else if (registry.indexOf("/chrome.exe") >= 0)
				{
					browser = CHROME;
				}
				else if (registry.indexOf("/firefox.exe") >= 0)
				{
					browser = FIREFOX;
				}
			}
			kb.close();
		}
		catch (final Throwable e)
		{
			browser = UNAVAILABLE;
		}
		return browser;
	}

	/**
	 * Recupera el navegador por defecto. Para ello se revisa el registro de Windows.
	 *
	 * @return C&oacute;digo del navegador. Las opciones son:
	 *         <ul>
	 *         <li>FIREFOX</li>
	 *         <li>Internet Explorer</li>
	 *         <li>UNAVAILABLE</li>
	 *         <li>UNKNOWN</li>
	 *         </ul>
	 */
	private static int getDefaultBrowserAssociations()
	{
		int browser = UNKNOWN;
		try
		{
			final Process process = Runtime
					.getRuntime()
					.exec("REG QUERY HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\Shell\\Associations\\UrlAssociations\\http\\UserChoice");
			final Scanner kb = new Scanner(process.getInputStream());
			// Stops at the first ProgId line. Any ProgId without "firefox", Chrome included, is
			// reported as MSIE.
			while (kb.hasNextLine() && (browser == UNKNOWN))
			{
				final String registry = kb.nextLine().replaceAll("\\\\", "/").trim();
				if (registry.toLowerCase().indexOf("progid") >= 0)
				{
					if (registry.toLowerCase().indexOf("firefox") >= 0)
					{
						browser = FIREFOX;
					}
					else
					{
						browser = MSIE;
					}
				}
			}
			kb.close();
		}
		catch (final Throwable e)
		{
			browser = UNAVAILABLE;
		}
		return browser;
	}

	/**
	 * Recupera el navegador por defecto como cadena. Para ello se llama a
	 * {@link #getDefaultBrowser()} y se devuelve el nombre del c&oacute;digo
	 * del navegador.
	 *
	 * @return Nombre del navegador por defecto.
	 * @see #getDefaultBrowser()
	 */
	public static String getDefaultBrowserString()
	{
		// UNINIT and UNKNOWN both map to "UNKNOWN".
		switch (getDefaultBrowser())
		{
		case UNAVAILABLE:
			return "UNAVAILABLE";
		case MSIE:
			return "MSIE";
		case FIREFOX:
			return "FIREFOX";
		case CHROME:
			return "CHROME";
		case APPLE:
			return "APPLE";
		default:
			return "UNKNOWN";
		}
	}

	/**
	 * Arranca ATENEO.
	 *
	 * @param id Id de la transacci&oacute;n
	 */
	public static void callAteneo(final String id)
	{
		try
		{
			final File f = new File(ATENEO_SCRIPT);
			// The script is only run if it exists. The id is appended unquoted into the command
			// line.
			if (f.exists())
			{
				Runtime.getRuntime().exec(ATENEO_CMD + " " + ATENEO_SCRIPT + " /tipo:Inm /id:" + id);
			}
			else
			{
				Enviroment.getInstance().getLog().logp(Level.SEVERE, "Util", "callAteneo", "No existe el script");
			}
		}
		catch (final Throwable ex)
		{
			Enviroment.getInstance().getLog().logp(Level.SEVERE, "Util", "callAteneo", "Error llamando a ATENEO", ex);
		}
	}
}
