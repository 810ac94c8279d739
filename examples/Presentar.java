import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.SociedadesPT;
import es.gob.selbezo.dit.ov.sociedades.pt.Declaracion;
import es.gob.selbezo.dit.ov.sociedades.util.Util;

import java.io.File;

/**
 * Ejemplo de programa padre: presenta la declaración indicada como argumento.
 * Uso: java Presentar fichero.200
 */
public class Presentar {

	public static void main(String[] args) throws Exception {
		// Without an argument this throws ArrayIndexOutOfBoundsException before any window opens.
		File fichero = new File(args[0]);
		// El programa padre conoce el NIF y el nombre del declarante: aquí se leen de la declaración
		Declaracion decla = new Declaracion(new String(Util.readFile(fichero), "iso-8859-15"), Enviroment.EJERCICIO_PT);
		boolean presentada = new SociedadesPT().doPresentacion(null, null, decla.getNifDeclarante(),
				decla.getApeNomDeclarante().trim(), "Modelo 200 - " + fichero.getName(), fichero.getAbsolutePath(), "1");
		System.out.println("Presentada: " + presentada);
		// Exit status is 0 only when the declaration was presented and 1 otherwise, so a calling
		// script can test it.
		System.exit(presentada ? 0 : 1);
	}
}
