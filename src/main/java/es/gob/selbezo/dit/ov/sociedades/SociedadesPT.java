package es.gob.selbezo.dit.ov.sociedades;

import es.gob.selbezo.dit.ov.sociedades.gui.PTDialog;
import es.gob.selbezo.dit.ov.sociedades.gui.pt.PTOkDialog;
import es.gob.selbezo.dit.ov.sociedades.pt.Declaracion;
import es.gob.selbezo.dit.ov.sociedades.signature.RentaKeyManager;
import es.gob.selbezo.dit.ov.sociedades.util.Util;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.logging.Level;

public class SociedadesPT 
{
	/**
	 * Version del módulo de Sociedades PT 
	 */
	public static final String 		MODULE_VERSION	= "1.02";

	
	/**
	 * Inicia la presentación telemática de la declaración indicada.
	 * @param owner Componente padre del diálogo (opcional)
	 * @param color Color base de la interfaz (opcional)
	 * @param nif NIF del declarante
	 * @param apeNom Apellidos y nombre o razón social
	 * @param desc Descripción de la presentación
	 * @param pathDecla Ruta al fichero de la declaración
	 * @param versionPADRE Versión de la aplicación principal
	 * @return true si la presentación terminó correctamente
	 * @throws IllegalArgumentException Si algún parámetro obligatorio es nulo o la declaración no es válida
	 */
	public boolean doPresentacion(Object owner, Color color, String nif,
			String apeNom, String desc, String pathDecla, String versionPADRE)
			throws IllegalArgumentException {
		// El color base es opcional
		if (color != null) {
			// The colour is applied before parameter validation, so it changes global state even
			// if the call then throws.
			Enviroment.setColorBase(color);
		}
		// Validar los parametros
		if (nif == null) {
			throw new IllegalArgumentException("Nif no puede ser nulo");
		}
		if (apeNom == null) {
			throw new IllegalArgumentException(
					"Apellidos o razón social no puede ser nulo");
		}
		if (pathDecla == null) {
			throw new IllegalArgumentException(
					"Path a la declaración no puede ser nulo");
		}
		/*
		 * Se fuerza el castellano como idioma.
		 */
		setIdioma("es");
		/*
		 * Los logs se guardan junto a la declaración
		 */
		File logDir = new File(pathDecla
				);
		// The log folder is created next to the declaration file, also for a bare relative name.
		setLogDir(logDir.getAbsoluteFile().getParentFile());

		// Loggear la entrada de los parámetros
		String info = "\n---- Version " + MODULE_VERSION;
		info += "\n  owner: " + owner;
		info += "\n color: " + color;
		info += "\n  nif: " + nif;
		info += "\napeNom: " + apeNom;
		info += "\n   desc: " + desc;
		info += "\n   pathDeclas: " + pathDecla;
		info += "\nversionPADRE: " + versionPADRE + "\n";
		// Logged before the file existence check, so invalid calls still leave a record of their
		// parameters.
		Enviroment.getInstance().getLog().log(Level.INFO, info);

		File f = new File(pathDecla);
		if (!f.exists() || !f.isFile()) {
			throw new IllegalArgumentException(
					"Fichero de declaración no exite: " + f.getAbsolutePath());
		}
		Declaracion declaracion;
		try {
			// The declaration file is decoded as ISO-8859-15, matching the encoding used by
			// urlEncode.
			declaracion = new Declaracion(
					new String(Util.readFile(f), "iso-8859-15"),
					Enviroment.EJERCICIO_PT);
			if (!declaracion.validate()) {
				throw new SociedadesException(
						"Declaración no cumple las validaciones mínimas.");
			}
		} catch (Exception e) {
			Enviroment.getInstance()
					.getLog()
					.logp(
							Level.SEVERE,
							this.getClass().getName(),
							"doPresentacion",
							"Error leyendo declaracion (" + f.getAbsolutePath()
									+ ")", e);
			// Every failure, including a failed validation, is turned into
			// IllegalArgumentException carrying the cause message.
			throw new IllegalArgumentException(
					"Fichero de declaración no válido: " + f.getAbsolutePath()
							+ ".\n\n" + e.getMessage());
		}

		/*
		 * Hacer visible el diálogo
		 */
		// Establecer el componente padre
		RentaKeyManager.getInstance().setParentComponent(owner);

		// Actualizar info
		String[] cNifs = { declaracion.getNifDeclarante() };
		// Names are taken from the declaration, not from the nif and apeNom arguments, which are
		// only validated and logged.
		String[] cApeNom = { declaracion.getApeNomDeclarante() };
		String[] cDesc = { desc };

		// Cargamos el dialogo en función del componente padre
		PTDialog diag = getDialogPT(owner, versionPADRE, 1);
		diag.setData(cNifs, cApeNom, cDesc, declaracion, f.getParentFile().getAbsolutePath());
		// Mostrar en pantalla
		diag.showDialog(PTDialog.MIDDLE_TOP);

		// Finalizado, devolver resultado
		boolean result = (diag.getResultDialog() instanceof PTOkDialog);

		// Loggear resultado
		Enviroment
				.getInstance()
				.getLog()
				.log(Level.INFO,
						"Resultado presentación 200: "
								+ result);

		// Only an OK result dialog counts as success; cancellation or any other dialog gives
		// false.
		return result;
	}

	/**
	 * Instancia el objeto PTDialog con los parámetros que se le pasen, según
	 * el tipo del componente padre.
	 * 
	 * @param owner
	 *            Padre del diálogo
	 * @param versionPADRE
	 *            Versión de la aplicación principal
	 * @param dim
	 *            Dimensión de la aplicación
	 * @return PTDialog
	 */
	private PTDialog getDialogPT(Object owner, String versionPADRE, int dim) {
		PTDialog diag;

		// Dialog is tested before Window because Frame and Dialog are both Windows; any other
		// owner type gets an ownerless dialog.
		if (owner == null) {
			diag = new PTDialog(dim, versionPADRE);
		} else if (owner instanceof Frame) {
			diag = new PTDialog((Frame) owner, dim, versionPADRE);
		} else if (owner instanceof Dialog) {
			diag = new PTDialog((Dialog) owner, dim, versionPADRE);
		} else if (owner instanceof Window) {
			diag = new PTDialog((Window) owner, dim, versionPADRE);
		} else {
			diag = new PTDialog(dim, versionPADRE);
		}

		return diag;
	}

	/**
	 * Configura el idioma para los diálogos. El idioma solo es cambiado si es
	 * un idioma disponible (es, ca, gl o va, admitiendo ct y ga como
	 * equivalentes de ca y gl). Si no lo es se establece el español.
	 * 
	 * @param idioma
	 *            Idioma que debe usarse
	 */
	private void setIdioma(String idioma) {
		// A null idioma throws NullPointerException here; the result passes through
		// Enviroment.setIdioma, which applies its own filter.
		String idi = idioma.toLowerCase().trim();
		/*
		 * Conversiones [ct -> ca] [ga -> gl]
		 */
		if (idi.equals("ct")) {
			idi = "ca";
		}
		if (idi.equals("ga")) {
			idi = "gl";
		}
		/*
		 * Filtro sobre los idiomas soportados.
		 */
		if (!idi.equals("es") && !idi.equals("ca") && !idi.equals("gl")
				&& !idi.equals("va")) {
			idi = "es";
		}
		Enviroment.getInstance().setIdioma(idi);
	}

	/**
	 * Establece el directorio para los logs a partir del path que le llega como
	 * parametro.
	 * 
	 * @param dir
	 *            Directorio de los logs
	 * @throws NullPointerException Si el parametro es null
	 */
	private void setLogDir(File dir) {
		// Enviroment appends "log/" to this path, so logs end up in a log subfolder of this
		// directory.
		Enviroment.getInstance().setLogDir(dir.getAbsolutePath());
	}

}
