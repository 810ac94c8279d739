package es.gob.selbezo.dit.ov.sociedades.pt;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Clase que representa una declaración del modelo 200.
 *
 */
public class Declaracion {

    /** Forma de pago no consta. */
    public static final int FORMA_PAGO_NO_CONSTA = 0;

    /** Forma de pago es efectivo. */
    public static final int FORMA_PAGO_EFECTIVO = 1;

    /** Forma de pago es adeudo. */
    public static final int FORMA_PAGO_ADEUDO = 2;

    /** Forma de pago es domiciliacion. */
    public static final int FORMA_PAGO_DOMICILIACION = 3;

    /** Cadena fin reg aux. */
    private static final String AUX_END = "</AUX>";

    /** Cadena fin de cabezon (inicio manual). */
    private static final String CABEZON_END_START = "</T";

    /** Cadena fin de cabezon (fin manual). */
    private static final String CABEZON_END_END = "0A0000>";

    /** Cadena de cabecera de registros datos de identificacion del modelo. */
    private static final String DID_START = "<T200DID>";
    
    /** Partidas: número, página (-1 para DID), posición, longitud y decimales. */
    private int[][] partidas = new int[][] {
    		{ 500,12,  11, 17, 2 },
    		{ 552,-1,  80, 17, 2 },
    		{ 562,-1,  97, 17, 2 },
            { 621,-1, 114, 17, 2 },
            { 622,14, 793, 17, 2 },
    };
    

    /** Formato para los valores decimales. */
    private DecimalFormat nf;

    /** Registros aux. */
    private String taux = null;

    /** Ejercicio. */
    private int ejercicio;

    /** Declaracion. */
    private String declaracion = null;

    /** Indica si la declaración tiene errores leves. */
    private boolean erroresLeves = false;

    /** Modelo de la declaración. */
    private int modelo = 200;

    /** Resultado del impuesto. */
    private double resultado = 0;

    /**
     * Crea un objeto con los datos de la declaracion.
     *
     * @param declaracion
     *        Cadena con el contenido de la declaracion
     * @param ejercicio
     *        Ejercicio
     */
    public Declaracion(String declaracion, int ejercicio) {
        this.ejercicio = ejercicio;
        // CR and LF are removed before anything else, because every field lookup counts character
        // offsets from the page tag and a line break would shift them.
        this.declaracion = removeCRLF(declaracion);
        this.erroresLeves = false;

        nf = new DecimalFormat("0.00");

        // The result starts as the amount at DID 254. Only when that reads as 0, including when it
        // is missing or unparseable, the amount at DID 200 is used and made negative, e.g. 150.00
        // becomes -150.00.
        this.resultado = getDoubleValue("DID", 254, 17, 2);

        if (this.resultado == 0) {
            this.resultado = getDoubleValue("DID", 200, 17, 2);
            if (this.resultado > 0) {
                this.resultado *= -1;
            }
        }

    }

    /**
     * Borrar los codigos <CR><LF> de la declaracion.
     *
     * @param declaracion
     *        Cadena con el contenido de la declaracion
     * @return Cadena con el contenido de la declaracion sin CR,LF.
     */
    private String removeCRLF(String declaracion) {

        char chars[] = { '\r', '\n' };

        String aux = declaracion;

        for (char c : chars) {
            int pos;
            // Removes one character per pass and rescans from the start, so it is quadratic in the
            // number of line breaks but leaves all other characters in order.
            while ((pos = aux.indexOf(c)) >= 0) {

                if (pos + 1 < aux.length()) {
                    aux = aux.substring(0, pos) + aux.substring(pos + 1, aux.length());
                } else {
                    aux = aux.substring(0, pos);
                }
            }
        }

        return aux;
    }

    /**
     * Devuelve el modelo de la declaración.
     *
     * @return El modelo del documento Int.
     */
    public int getModelo() {
        return this.modelo;
    }

    /**
     * Devuelve el modelo de la declaración al que pertenece o correspondería según los datos del documento.
     *
     * @return El modelo de la declaración Int.
     */
    public int getModeloLogico() {

        final boolean casilla21 = "1".equals(getStringValue("010", 114, 1));
        final boolean casilla46 = "1".equals(getStringValue("010", 134, 1));

        if (casilla21 || casilla46) {
            return 206;
        } else {
            return 200;
        }

    }

    /**
     * Checks if is errores leves.
     *
     * @return true, if is errores leves
     */
    public boolean isErroresLeves() {
        return this.erroresLeves;
    }

    /**
     * Establece si tiene errores leves.
     *
     * @param erroresLeves
     *        Indica si tiene errores leves
     */
    public void setErroresLeves(boolean erroresLeves) {
        this.erroresLeves = erroresLeves;
    }

    /**
     * Devuelve la declaración completa para firmar o enviar al servidor.
     *
     * @return Cadena con el contenido de la declaracion
     */
    public String getDeclaracion() {

        String aux = declaracion;

        // Si tiene TAUX lo insertamos delante de DID
        if (taux != null) {
            int inicio = declaracion.indexOf(DID_START);
            // The auxiliary records are inserted only when the DID tag exists and is not at offset
            // 0; otherwise they are silently left out.
            if (inicio > 0) {
                aux = declaracion.substring(0, inicio) + taux + declaracion.substring(inicio);
            }
        }

        // Quitamos las páginas vacías que no son obligatorias

        final boolean casilla3 = "1".equals(getStringValue("010", 105, 1));
        final boolean casilla4 = "1".equals(getStringValue("010", 106, 1));
        final boolean casilla24 = "1".equals(getStringValue("010", 116, 1));
        final boolean casilla25 = "1".equals(getStringValue("010", 117, 1));
        final boolean casilla36 = "1".equals(getStringValue("010", 120, 1));
        final boolean casilla52 = "3".equals(getStringValue("010", 158, 1));
        final boolean casilla61 = "1".equals(getStringValue("010", 160, 1));

        final ArrayList<String> obligatorias = new ArrayList<String>();
        obligatorias.add("010");
        obligatorias.add("020");
        obligatorias.add("120");
        obligatorias.add("130");
        obligatorias.add("140");
        obligatorias.add("DID");

        // Each group of pages is mandatory only under its own combination of flags on page 010; a
        // page not listed here is dropped only if it is also empty.
        if (casilla24 && !casilla3 && !casilla4 && !casilla61) {
            obligatorias.add("250");
            obligatorias.add("260");
            obligatorias.add("270");
            obligatorias.add("280");
            obligatorias.add("290");
            obligatorias.add("300");
            obligatorias.add("310");
        }
        if (casilla25 && !casilla3 && !casilla4 && !casilla61) {
            obligatorias.add("320");
            obligatorias.add("330");
            obligatorias.add("340");
            obligatorias.add("350");
            obligatorias.add("360");
            obligatorias.add("370");
            obligatorias.add("380");
            obligatorias.add("390");
            obligatorias.add("400");
            obligatorias.add("410");
        }

        if (casilla36 && !casilla3 && !casilla4  && !casilla61) {
            obligatorias.add("470");
            obligatorias.add("480");
            obligatorias.add("490");
            obligatorias.add("500");
            obligatorias.add("510");
            obligatorias.add("520");
        }
        if ((casilla3 || casilla4 || casilla61) && !casilla24 && !casilla25 && !casilla36) {
            obligatorias.add("420");
            obligatorias.add("430");
            obligatorias.add("440");
            obligatorias.add("450");
            obligatorias.add("460");
        }
        // With none of the flags set, the general set of pages is mandatory; 090 joins it only
        // when the field at 010 position 158 is not "3".
        if (!casilla3 && !casilla4 && !casilla24 && !casilla25 && !casilla36 && !casilla61) {
            obligatorias.add("030");
            obligatorias.add("040");
            obligatorias.add("050");
            obligatorias.add("060");
            obligatorias.add("070");
            obligatorias.add("080");
            obligatorias.add("100");
            obligatorias.add("110");

            // Si la casilla 52 no vale 3, el 090 tambien es obligatorio
            if (!casilla52) {
                obligatorias.add("090");
            }

        }
        // Splitting on "><" strips those brackets from each piece, so a page piece begins with
        // "T200" and the closing tag of the previous page ends in its own piece. The pieces are
        // rejoined with "><" below, restoring the brackets.
        final String[] paginas = aux.split("><");

        for (int i = 0; i < paginas.length; i++) {

            // Es una pagina?
            if (paginas[i].startsWith("T200")) {

                // Quitar las paginas vacias
                final String pag = paginas[i].substring(4, 7);

                // Si no es obligatoria y está vacia, se elimina
                if (!obligatorias.contains(pag)) {
                    if (isPaginaVacia(paginas[i])) {
                        // Blanking an empty page also blanks its opening part, and the rejoin
                        // skips empty pieces so no stray "><" remains.
                        paginas[i] = "";
                    }
                }

            }

        }

        String sinVacios = "";

        for (int i = 0; i < paginas.length; i++) {

            if (paginas[i].length() > 0) {
                if (sinVacios.length() > 0) {
                    sinVacios += "><";
                }
                sinVacios += paginas[i];
            }
        }

        return sinVacios;
    }

    /**
     * Comprueba si una página está vacía (solo contiene ceros o espacios).
     *
     * @param pagina
     *        Texto de la página
     * @return true, if checks if is pagina vacia
     */
    private boolean isPaginaVacia(String pagina) {

        // Content is taken between the first '>' and the last '<' of the piece. A piece with no
        // '<' would make substring throw.
        String contenido = pagina.substring(pagina.indexOf(">") + 1, pagina.lastIndexOf("<"));

        // Zeros are turned into spaces so that a page holding only zeros and blanks counts as
        // empty.
        contenido = contenido.replace('0', ' ');

        if (contenido.trim().length() == 0) {
            return true;
        }

        return false;
    }

    /**
     * Establece los registros auxiliares que se insertan delante de la página DID.
     *
     * @param taux
     *        Registros auxiliares
     */
    public void setTAux(String taux) {
        this.taux = taux;
    }

    /**
     * Indica si la declaracion tiene formas de ingreso.
     *
     * @return true, if hay formas ingreso
     */
    public boolean hayFormasIngreso() {

        final String tipoIngreso = getStringValue("DID", 251, 1);
        final boolean cuotaCero = "1".equals(getStringValue("DID", 339, 1));

        // Si hay devolucion no hay ingreso
        final double cantidadDevolucion = getDoubleValue("DID", 200, 17, 2);
        final boolean solicitaDevolucion = cantidadDevolucion > 0;
        final boolean devolTransferencia = "D".equals(getStringValue("DID", 199, 1));
        final boolean conRenuncia = "R".equals(getStringValue("DID", 199, 1));

        final boolean paraDevolver = solicitaDevolucion || devolTransferencia || conRenuncia;

        // Si hay compensacion no hay ingreso
        final boolean cct = "1".equals(getStringValue("DID", 11, 1));

        boolean hayIngreso = false;

        // There is a payment only if it is not a refund, not a zero quota, not a compensation, and
        // the payment type is "I" or "H".
        if (!paraDevolver && !cuotaCero && ("I".equals(tipoIngreso) || "H".equals(tipoIngreso)) && !cct) {
            hayIngreso = true;
        }

        return hayIngreso;
    }

    /**
     * Devuelve el IBAN donde se va a ingresar en caso de realizar el ingreso en cuenta.
     *
     * @return the IBAN ingreso
     */
    public String getIBANIngreso() {
        return getStringValue("DID", 271, 24);
    }

    /**
     * Devuelve el anagrama del declarante si es persona física, o cadena vacía en otro caso.
     *
     * @return Anagrama Str
     */
    public String getAnagrama() {

        final String nif = getNifDeclarante();

        String letras = "";

        if (esPersonaFisica(nif)) {
            letras = getStringValue("DID", 40, 3);
        }

        return letras;
    }

    /**
     * Indica si el NIF corresponde a una persona física o no.
     *
     * @param nif
     *        El nif Str
     * @return true, if es persona fisica
     */
    private boolean esPersonaFisica(String nif) {
        boolean fisica = false;
        if (nif.trim().length() > 0) {
            // A NIF starting with a digit or K, L, M, N, X, Y or Z is treated as a natural person;
            // a blank NIF is not. A null NIF would throw here.
            final char pLetra = nif.trim().toUpperCase().charAt(0);

            if ((pLetra >= '0' && pLetra <= '9') || pLetra == 'K' || pLetra == 'L' || pLetra == 'M' || pLetra == 'N' || pLetra == 'X' || pLetra == 'Y' || pLetra == 'Z') {
                fisica = true;
            }
        }

        return fisica;
    }

    /**
     * Dada el numero de página, la posición y la longitud devuelve el valor.
     *
     * @param page
     *        Identificador de la página
     * @param position
     *        Posición del campo
     * @param length
     *        Longitud del valor
     * @return Valor en formato texto
     */
    public String getStringValue(String page, int position, int length) {

        // The page tag is built from the model number, so every lookup assumes tags like
        // "<T200DID>"; a change to modelo changes which pages are found.
        final String startPage = "<T" + this.modelo + page + ">";

        // Obtener la pagina
        final int ini = declaracion.indexOf(startPage);
        // Requires ini > 0, not >= 0: a page tag at offset 0 counts as not found. Position is
        // 1-based from the '<' of the tag, so position 1 is the '<' itself.
        if (ini > 0) {

            // Obtener la posicion del dato
            final int datoIni = ini + position - 1;

            // Uses a strict less-than, so a field ending exactly at the last character of the text
            // is reported as not found and null is returned. Callers that compare with
            // "1".equals(...) treat null as false; callers that call methods on the result would
            // throw.
            if (datoIni + length < declaracion.length()) {
                return declaracion.substring(datoIni, datoIni + length);
            }

        }

        // No encontrado
        Enviroment.getInstance().getLog().logp(Level.SEVERE, getClass().getName(), "getStringValue", "No se encontro el valor: " + page + ", " + position + ", " + length);
        return null;
    }

    /**
     * Dada el numero de página, la posición, la longitud y número de decimales devuelve el valor numerico.
     *
     * @param page
     *        Identificador de la página
     * @param position
     *        Posición del campo
     * @param length
     *        Longitud del valor (incluyendo decimales)
     * @param numDecimals
     *        Números decimales
     * @return Valor en formato double
     */
    public double getDoubleValue(String page, int position, int length, int numDecimals) {

        final String startPage = "<T" + this.modelo + page + ">";

        // Obtener la pagina
        final int ini = declaracion.indexOf(startPage);
        if (ini > 0) {

            // Obtener la posicion del dato
            final int datoIni = ini + position - 1;

            if (datoIni + length < declaracion.length()) {
                String value = declaracion.substring(datoIni, datoIni + length);

                // Añadimos el punto decimal
                value = value.substring(0, value.length() - numDecimals) + "." + value.substring(value.length() - numDecimals);

                // Si empieza por N es un negativo, lo cambiamos por el guion para
                // convertirlo decimal correctamente.
                if (value.startsWith("N")) {
                    // A leading "N" marks a negative amount: "N0000000000012345" becomes
                    // "-0000000000123.45", parsed as -123.45.
                    value = "-" + value.substring(1);
                }

                try {
                    return Double.parseDouble(value);
                } catch (final NumberFormatException e) {
                    Enviroment.getInstance().getLog().logp(Level.SEVERE, getClass().getName(), "getDoubleValue", "No es decimal (" + value + "): " + page + ", " + position + ", " + length + ", " + numDecimals);
                    // An unparseable field, such as blanks, gives 0 after logging, so callers
                    // cannot tell it apart from a real zero.
                    return 0;
                }
            }

        }

        // No encontrado
        Enviroment.getInstance().getLog().logp(Level.SEVERE, getClass().getName(), "getDoubleValue", "No se encontro el valor decimal: " + page + ", " + position + ", " + length + ", " + numDecimals);
        return 0;
    }

    /**
     * Devuelve un string con información del resultado: importe e IBAN.
     *
     * @return the resultado txt
     */
    public String getResultadoTxt() {

        final String tipoIngreso = getStringValue("DID", 251, 1);
        final boolean cuotaCero = "1".equals(getStringValue("DID", 339, 1));

        // Si hay devolucion no hay ingreso
        final double cantidadDevolucion = getDoubleValue("DID", 200, 17, 2);
        final boolean solicitaDevolucion = cantidadDevolucion > 0;
        final boolean devolTransferencia = "D".equals(getStringValue("DID", 199, 1));
        final boolean conRenuncia = "R".equals(getStringValue("DID", 199, 1));
        final boolean paraDevolver = solicitaDevolucion || devolTransferencia || conRenuncia;

        // Si hay compensacion no hay ingreso
        final boolean cct = "1".equals(getStringValue("DID", 11, 1));

        String ibanIngreso = getIBANIngreso();
        // Splits the 24-character IBAN into groups of four for display. It throws if the field was
        // not found, since getStringValue then returns null.
        ibanIngreso = ibanIngreso.substring(0, 4) + " " + ibanIngreso.substring(4, 8) + " " + ibanIngreso.substring(8, 12) + " " + ibanIngreso.substring(12, 16) + " " + ibanIngreso.substring(16, 20) + " " + ibanIngreso.substring(20);

        String ibanDevol = getStringValue("DID", 217, 24);
        ibanDevol = ibanDevol.substring(0, 4) + " " + ibanDevol.substring(4, 8) + " " + ibanDevol.substring(8, 12) + " " + ibanDevol.substring(12, 16) + " " + ibanDevol.substring(16, 20) + " " + ibanDevol.substring(20);

        String tipo = "";

        // Throws if the DID page or field is missing (null). A type other than I, H or U leaves
        // tipo empty.
        switch (tipoIngreso.charAt(0)) {
        case 'I':
        case 'H':
            tipo = "A ingresar - Importe: <strong>" + nf.format(resultado) + "</strong>";
            break;
        case 'U':
            tipo = "A ingresar con domiciliación - Importe: <strong>" + nf.format(resultado) + "</strong>";
            break;
        }

        // Later checks override the earlier text in order: a zero quota replaces the payment text,
        // and a refund with an amount replaces both.
        if (cuotaCero) {
            tipo = "Cuota cero";
        }

        // Solicitud de devolucion
        if (paraDevolver && cantidadDevolucion > 0) {
            if (cct) {
                tipo = "Devolución";
            } else {
                if (devolTransferencia) {
                    tipo = "Solicitud de devolución por transferencia";
                } else if (conRenuncia) {
                    tipo = "Renuncia a la devolución";
                } else {
                    tipo = "Solicitud de devolución por cheque";
                }
            }

            tipo += " - Importe: <strong>" + nf.format(cantidadDevolucion) + "</strong>";
        }

        // A compensation note is appended unless the quota is zero; without compensation the
        // payment IBAN is shown for types "I" and "U", otherwise the refund IBAN for a transfer.
        if (cct && !cuotaCero) {
            tipo += "<br />Solicitud de anotación en cuenta corriente tributaria";
        } else if (!cct) {
            // Ingreso en cuenta
            if ("I".equals(tipoIngreso) || "U".equals(tipoIngreso)) {
                tipo += "<br />IBAN: <strong>" + ibanIngreso + "</strong>";
            } else if (devolTransferencia) {
                tipo += "<br />IBAN: <strong>" + ibanDevol + "</strong>";
            }
        }

        return tipo;
    }

    /**
     * Devuelve el valor de una partida numérica.
     *
     * @param numPartida
     *        Número de la partida
     * @return Valor de la partida.
     */
    public double getValuePartida(int numPartida) {
    	
        if (partidas != null) {
            int index = -1;
            // Stops at the first row whose number matches, so duplicate part numbers would use the
            // first row.
            for (int i = 0; i < partidas.length && index == -1; i++) {
            	if (partidas[i][0] == numPartida) {
            		index = i;
            	}
            }
            
            if (index >= 0) {
                // A page number is padded to two digits and given a trailing "0", e.g. 12 becomes
                // "120" and 5 becomes "050"; -1 maps to "DID". Unknown part numbers return 0.
                String pagina = partidas[index][1] + "";
                if (partidas[index][1] == -1) {
                	pagina = "DID";                	
                }
                else {
                    // Añadir el 0 a la página
                    if (pagina.length() == 1) {
                        pagina = "0" + pagina;
                    }

                    pagina = pagina + "0";
                }

                return getDoubleValue(pagina, partidas[index][2], partidas[index][3], partidas[index][4]);
            }
        }

        return 0;
    }

    /**
     * Devuelve el NIF del declarante.
     *
     * @return the nif declarante
     */
    public String getNifDeclarante() {
        return getStringValue("010", 32, 9);
    }

    /**
     * Devuelve el Apellidos y Nombre o Razon social del declarante.
     *
     * @return the ape nom declarante
     */
    public String getApeNomDeclarante() {
        return getStringValue("010", 41, 40);
    }

    /**
     * Valida la estructura y contenido del documento.
     *
     * @return true, if successful
     */
    public boolean validate() {

        boolean valid = declaracion.indexOf("<T200010>") >= 0;
        valid = valid && declaracion.indexOf("</T200010>") >= 0;
        valid = valid && declaracion.indexOf("<T200120>") >= 0;
        valid = valid && declaracion.indexOf("</T200120>") >= 0;
        valid = valid && declaracion.indexOf("<T200140>") >= 0;
        valid = valid && declaracion.indexOf("</T200140>") >= 0;
        valid = valid && declaracion.indexOf("<T200DID>") >= 0;
        valid = valid && declaracion.indexOf("</T200DID>") >= 0;
        // The header end tag is checked only by its suffix, the tax year followed by
        // CABEZON_END_END.
        valid = valid && declaracion.indexOf(ejercicio + CABEZON_END_END) >= 0;

        return valid;
    }

    /**
     * Devuelve el importe de la cuota diferencial o el total a devolver.
     *
     * @return the double
     */
    public double getImporteResultado() {

        return resultado;
    }

    /**
     * Devuelve el importe a ingresar en formato de texto.
     *
     * @return the string
     */
    public String getImporteIngresarTxt() {

        return getStringValue("DID", 254, 17);

    }

    @Override
    public String toString() {

        String str = "";
        str += "        NIF: " + getNifDeclarante();
        str += "\n  Apellidos: " + getApeNomDeclarante();

        str += "\n   Anagrama: " + getAnagrama();
        str += "\n      Leves: " + this.isErroresLeves();
        str += "\n  Resultado: " + resultado;

        return str;
    }

    /**
     * Devuelve la forma de pago elegida (Efectivo, adeudo, domiciliación).
     *
     * @return the forma pago
     */
    public int getFormaPago() {

        final String tipoIngreso = getStringValue("DID", 251, 1);

        if ("I".equals(tipoIngreso)) {
            return FORMA_PAGO_ADEUDO;
        }
        if ("H".equals(tipoIngreso)) {
            return FORMA_PAGO_EFECTIVO;
        }
        if ("U".equals(tipoIngreso)) {
            return FORMA_PAGO_DOMICILIACION;
        }

        return FORMA_PAGO_NO_CONSTA;
    }

    /**
     * Obtiene el año de inicio del periodo impositivo.
     *
     * @return the anioInicioPeriodo
     */
    public String getAnioInicioPeriodo() {
        return getStringValue("010", 11, 4);
    }

    /**
     * Obtiene la fecha final del periodo impositivo.
     *
     * @return the fechaFinal
     */
    public String getFechaFinal() {
        // Fields 010 at 25, 23 and 19 are joined in that order, so the two 2-character fields come
        // first and the 4-character field last.
        return getStringValue("010", 25, 2) + getStringValue("010", 23, 2) + getStringValue("010", 19, 4);
    }

    /**
     * Obtiene el tipo de ejercicio.
     * @return the tipoEjercicio
     */
    public String getTipoEjercicio() {
        return getStringValue("010", 27, 1);
    }
}
