/*
 * Checks the Util formatting helpers and two Swing document filters for text fields, inserting
 * strings into a PlainDocument the way typing would.
 */
package es.gob.selbezo.dit.ov.sociedades.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.text.PlainDocument;

import org.junit.Test;

public class UtilTest {

	private static String teclear(final PlainDocument doc, final String... entradas) throws Exception {
		for (final String e : entradas) {
			// Each string is a separate insertion at the end, so the filter judges it against the
			// text already there.
			doc.insertString(doc.getLength(), e, null);
		}
		return doc.getText(0, doc.getLength());
	}

	@Test
	public void longitudFijaQuitaSignosYNoCorta() throws Exception {
		// Non-digit signs are removed. An insertion that would pass the length is dropped whole,
		// not cut: "de" after "abc" is lost, while "d" and then "e" fill to 4 and stop.
		assertEquals("1234", teclear(new FixedLengthPlainDocument(4), "12-34"));
		assertEquals("abc", teclear(new FixedLengthPlainDocument(4), "abc", "de"));
		assertEquals("abcd", teclear(new FixedLengthPlainDocument(4), "abc", "d", "e"));
	}

	@Test
	public void numericoConComaYDosDecimales() throws Exception {
		// "." becomes a comma and only two decimals are kept; letters, a second comma and a
		// leading comma are dropped.
		assertEquals("12,34", teclear(new NumericPlainDocument(), "1", "2", ".", "3", "4", "5"));
		assertEquals("12,3", teclear(new NumericPlainDocument(), "1a2", ",", "3", ","));
		assertEquals("5", teclear(new NumericPlainDocument(), ",", "5"));
	}

	@Test
	public void hexadecimal() {
		// Each byte gives two upper-case hex digits, with negatives taken as unsigned: -128 gives
		// 80.
		assertEquals("0005807F", Util.toHexString(new byte[] { 0, 5, -128, 127 }));
		assertEquals("", Util.toHexString(new byte[0]));
	}

	@Test
	public void rellenoDeCamposDeTextoYNumericos() {
		// Text is trimmed, then padded with spaces on the right or cut to length. Numbers are
		// trimmed, padded with zeros on the left, or keep the rightmost digits: "12345" at 3 gives
		// "345". Null in gives null out.
		assertEquals("ab  ", Util.fillTextData(" ab ", 4));
		assertEquals("abcd", Util.fillTextData("abcdef", 4));
		assertNull(Util.fillTextData(null, 4));
		assertEquals("0012", Util.fillNumericData(" 12", 4));
		assertEquals("345", Util.fillNumericData("12345", 3));
		assertNull(Util.fillNumericData(null, 4));
	}

	@Test
	public void formatoNumerico() {
		// The value is rounded to the given decimals with a comma: 3.456 gives 3,46 and 7.4 at 0
		// gives 7. A comma input is read as the decimal point, and "3,5" is not padded to two
		// decimals.
		assertEquals("3,46", Util.formatNumericData("3.456", 2));
		assertEquals("7", Util.formatNumericData("7.4", 0));
		assertEquals("3,5", Util.formatNumericData("3,5", 2));
	}
}
