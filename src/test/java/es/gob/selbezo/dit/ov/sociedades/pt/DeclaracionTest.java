/*
 * Checks Declaracion on fixed-width return text built in memory: an outer tag holds pages, each a
 * <T200xxx> tag whose body is a space-padded field layout. The helpers put values at set
 * positions, so each test supplies only the fields it needs over fixed defaults. The tests cover
 * required pages and the fiscal year, removal of empty optional pages, placement of the auxiliary
 * record, the result text, and the reading of amounts and boxes.
 */
package es.gob.selbezo.dit.ov.sociedades.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class DeclaracionTest {

	/** Página con los valores en sus posiciones (1 es el '&lt;' de la etiqueta). */
	private static String pagina(final String cod, final int longitud, final Object... posValor) {
		// The 9-character opening tag takes positions 1 to 9, so position p lands at index p - 10
		// of the body; for example, position 10 is index 0.
		final char[] c = new char[longitud];
		java.util.Arrays.fill(c, ' ');
		for (int i = 0; i < posValor.length; i += 2) {
			final String v = (String) posValor[i + 1];
			// Each value must fit within longitud, or getChars throws IndexOutOfBoundsException;
			// for example, 17 characters at 793 fill indexes 783 to 799 of 820.
			v.getChars(0, v.length(), c, (Integer) posValor[i] - 10);
		}
		return "<T200" + cod + ">" + new String(c) + "</T200" + cod + ">";
	}

	private static String importe(final long centimos) {
		// Amounts are 17 zero-padded digits in cents; 123456 becomes "00000000000123456", which is
		// read with 2 decimals as 1234.56.
		return String.format("%017d", centimos);
	}

	/** Declaración con las páginas 010, 120, 140, las indicadas y DID. */
	private static Declaracion decla(final String nif, final Map<Integer, String> p010, final Map<Integer, String> did, final String... otras) {
		// Page 010 defaults are dates, NIF and name; the caller's fields are merged afterwards, so
		// they override these.
		final Map<Integer, String> c010 = new TreeMap<Integer, String>();
		c010.put(11, "20140101");
		c010.put(19, "20141231");
		c010.put(32, nif);
		c010.put(41, "DECLARANTE DE PRUEBA");
		c010.putAll(p010);
		final Map<Integer, String> cdid = new TreeMap<Integer, String>();
		// DID positions 200 and 254 default to zero; the result tests use them as the refund and
		// payment amounts.
		cdid.put(200, importe(0));
		cdid.put(254, importe(0));
		cdid.putAll(did);
		// The outer tag must agree with the year given to the constructor; the same text validated
		// for 2015 fails.
		final StringBuilder sb = new StringBuilder("<T200020140A0000>");
		sb.append(pagina("010", 170, aplanar(c010)));
		sb.append(pagina("120", 100, 11, importe(500000)));
		// The leading N makes this amount negative, and the later tests read it as -123.45.
		sb.append(pagina("140", 820, 793, "N0000000000012345"));
		// Extra pages go between 140 and DID in the order given.
		for (final String o : otras) {
			sb.append(o);
		}
		sb.append(pagina("DID", 400, aplanar(cdid)));
		// getDeclaracion returns the text without this CRLF, as the endsWith check shows.
		sb.append("</T200020140A0000>\r\n");
		return new Declaracion(sb.toString(), 2014);
	}

	/**
	 * Turns the map into alternating position and value entries, in ascending position order, as
	 * pagina expects.
	 */
	private static Object[] aplanar(final Map<Integer, String> m) {
		final Object[] o = new Object[m.size() * 2];
		int i = 0;
		for (final Map.Entry<Integer, String> e : m.entrySet()) {
			o[i++] = e.getKey();
			o[i++] = e.getValue();
		}
		return o;
	}

	private static Map<Integer, String> campos(final Object... posValor) {
		// A repeated position keeps its last value.
		final Map<Integer, String> m = new TreeMap<Integer, String>();
		for (int i = 0; i < posValor.length; i += 2) {
			m.put((Integer) posValor[i], (String) posValor[i + 1]);
		}
		return m;
	}

	private static final String IBAN = "ES9121000418450200051332";
	private static final String IBAN_DEVOL = "ES7921000813610123456789";

	@Test
	public void validaPaginasObligatoriasYEjercicio() {
		// The default text is valid; each later case breaks one rule: DID left unclosed, page 120
		// renamed so it is missing, and a different year.
		final Declaracion d = decla("B12345674", campos(), campos());
		assertTrue(d.validate());
		final String texto = d.getDeclaracion();
		assertFalse(new Declaracion(texto.replace("</T200DID>", ""), 2014).validate());
		assertFalse(new Declaracion(texto.replace("<T200120>", "<T200121>"), 2014).validate());
		assertFalse(new Declaracion(texto, 2015).validate());
	}

	@Test
	public void quitaLasPaginasVaciasNoObligatoriasSegunLasCasillas() {
		// All zeros count as empty, so page 250 is dropped unless required; page 150 has a nonzero
		// digit, so it is kept as data.
		final String vacia250 = pagina("250", 40, 10, "0000000000");
		final String vacia030 = pagina("030", 40);
		final String llena150 = pagina("150", 40, 10, "0000000001");
		// Sin casillas marcadas: 030 es obligatoria, 250 no; la 150 tiene datos
		String texto = decla("B12345674", campos(), campos(), vacia250, vacia030, llena150).getDeclaracion();
		assertFalse(texto.contains("<T200250>"));
		assertTrue(texto.contains("<T200030>"));
		assertTrue(texto.contains("<T200150>"));
		assertTrue(texto.startsWith("<T200020140A0000><T200010>") && texto.endsWith("</T200DID></T200020140A0000>"));
		// Casilla 24 (010/116): la 250 pasa a ser obligatoria y la 030 deja de serlo
		texto = decla("B12345674", campos(116, "1"), campos(), vacia250, vacia030).getDeclaracion();
		assertTrue(texto.contains(vacia250));
		assertFalse(texto.contains("<T200030>"));
	}

	@Test
	public void elRegistroAuxiliarVaDelanteDeDid() {
		final Declaracion d = decla("B12345674", campos(), campos());
		// The auxiliary record is inserted right after the last page, just before DID.
		d.setTAux("<T200AUX> DATOS</T200AUX>");
		assertTrue(d.getDeclaracion().contains("</T200140><T200AUX> DATOS</T200AUX><T200DID>"));
	}

	@Test
	public void textoDelResultadoSegunIngresoODevolucion() {
		// Amounts use a comma for decimals, and the IBAN is shown in groups of four. DID 251 "I"
		// or "U" chooses plain payment or direct debit, 339 "1" gives Cuota cero, and 199 "D" or
		// "R" gives transfer or renunciation, with cheque when it is blank. DID 11 "1" adds the
		// current-account note.
		assertEquals("A ingresar - Importe: <strong>1234,56</strong><br />IBAN: <strong>ES91 2100 0418 4502 0005 1332</strong>",
				decla("B12345674", campos(), campos(251, "I", 254, importe(123456), 271, IBAN)).getResultadoTxt());
		assertEquals("A ingresar con domiciliación - Importe: <strong>10,00</strong><br />IBAN: <strong>ES91 2100 0418 4502 0005 1332</strong>",
				decla("B12345674", campos(), campos(251, "U", 254, importe(1000), 271, IBAN)).getResultadoTxt());
		assertEquals("Cuota cero", decla("B12345674", campos(), campos(339, "1")).getResultadoTxt());
		assertEquals("Solicitud de devolución por transferencia - Importe: <strong>850,75</strong><br />IBAN: <strong>ES79 2100 0813 6101 2345 6789</strong>",
				decla("B12345674", campos(), campos(199, "D", 200, importe(85075), 217, IBAN_DEVOL)).getResultadoTxt());
		assertEquals("Renuncia a la devolución - Importe: <strong>5,00</strong>",
				decla("B12345674", campos(), campos(199, "R", 200, importe(500))).getResultadoTxt());
		assertEquals("Solicitud de devolución por cheque - Importe: <strong>5,00</strong>",
				decla("B12345674", campos(), campos(200, importe(500))).getResultadoTxt());
		assertEquals("Devolución - Importe: <strong>5,00</strong><br />Solicitud de anotación en cuenta corriente tributaria",
				decla("B12345674", campos(), campos(11, "1", 199, "D", 200, importe(500))).getResultadoTxt());
	}

	@Test
	public void hayFormasDeIngresoSoloSiSeIngresaSinDevolucionNiCompensacion() {
		// Payment methods are offered only when 251 is "I" and none of U, 339, 199 "D" or DID 11
		// is set.
		assertTrue(decla("B12345674", campos(), campos(251, "I", 254, importe(100))).hayFormasIngreso());
		assertFalse(decla("B12345674", campos(), campos(251, "U", 254, importe(100))).hayFormasIngreso());
		assertFalse(decla("B12345674", campos(), campos(251, "I", 339, "1")).hayFormasIngreso());
		assertFalse(decla("B12345674", campos(), campos(251, "I", 199, "D")).hayFormasIngreso());
		assertFalse(decla("B12345674", campos(), campos(251, "I", 11, "1")).hayFormasIngreso());
	}

	@Test
	public void importesNegativosEnBlancoYResultado() {
		// A blank amount and a page that is not there both read as 0. With nothing to pay, the
		// result is the refund negated: 15000 cents gives -150.0.
		final Declaracion d = decla("B12345674", campos(), campos(200, importe(15000), 254, "                 "));
		assertEquals(-123.45, d.getDoubleValue("140", 793, 17, 2), 0.001);
		assertEquals(0, d.getDoubleValue("DID", 254, 17, 2), 0.001);
		assertEquals(0, d.getDoubleValue("999", 11, 17, 2), 0.001);
		// Sin importe a ingresar, el resultado es la devolución en negativo
		assertEquals(-150.0, d.getImporteResultado(), 0.001);
	}

	@Test
	public void partidasDeLasPaginas120140YDid() {
		// Boxes map to fields: 500 is page 120 at 11 (500000 cents, 5000.0); 552, 562 and 621 are
		// DID at 80, 97 and 114; 622 is page 140 at 793. An unknown box such as 999 gives 0.
		final Declaracion d = decla("B12345674", campos(), campos(80, importe(2000000), 97, importe(500000), 114, importe(4000)));
		assertEquals(5000.0, d.getValuePartida(500), 0.001);
		assertEquals(20000.0, d.getValuePartida(552), 0.001);
		assertEquals(5000.0, d.getValuePartida(562), 0.001);
		assertEquals(40.0, d.getValuePartida(621), 0.001);
		assertEquals(-123.45, d.getValuePartida(622), 0.001);
		assertEquals(0, d.getValuePartida(999), 0.001);
	}

	@Test
	public void modeloLogicoYAnagrama() {
		// The model is 206 when page 010 has "1" at 114 or 134, and 200 otherwise. The anagram
		// from DID 40 appears for NIF 12345678Z but is empty for B12345674.
		assertEquals(200, decla("B12345674", campos(), campos()).getModeloLogico());
		assertEquals(206, decla("B12345674", campos(114, "1"), campos()).getModeloLogico());
		assertEquals(206, decla("B12345674", campos(134, "1"), campos()).getModeloLogico());
		assertEquals("ESP", decla("12345678Z", campos(), campos(40, "ESP")).getAnagrama());
		assertEquals("", decla("B12345674", campos(), campos(40, "ESP")).getAnagrama());
	}
}
