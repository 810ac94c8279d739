/*
 * Reads NIF and holder name from the store certificates that RentaKeyManager looks up by alias,
 * and tells DNIe signing certificates apart from DNIe authentication ones.
 */
package es.gob.selbezo.dit.ov.sociedades.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CertificadosTest {

	private final RentaKeyManager rkm = RentaKeyManager.getInstance();

	@Test
	public void nifYNombreSegunLaFormaDelCn() throws Exception {
		// A company certificate and a personal one each give a NIF and a name; the DNIe signing
		// certificate's name carries the "(FIRMA)" suffix.
		assertEquals("B12345674", rkm.getNifFromCert("empresa"));
		assertEquals("EMPRESA EJEMPLO SL", rkm.getNombreFromCert("empresa"));
		assertEquals("12345678Z", rkm.getNifFromCert("persona"));
		assertEquals("ESPAÑOL ESPAÑOL JUAN", rkm.getNombreFromCert("persona"));
		assertEquals("12345678Z", rkm.getNifFromCert("dnie-firma"));
		assertEquals("ESPAÑOL ESPAÑOL JUAN (FIRMA)", rkm.getNombreFromCert("dnie-firma"));
		// A certificate without a NIF gives null and is not valid.
		assertNull(rkm.getNifFromCert("sin-nif"));
		assertFalse(rkm.isValidCertAEAT("sin-nif"));
	}

	@Test
	public void certificadosDelDnie() {
		// Each DNIe check accepts only its own kind, and a non-DNIe certificate passes neither.
		assertTrue(rkm.isCertDNIEFirma("dnie-firma"));
		assertFalse(rkm.isCertDNIEAuthentication("dnie-firma"));
		assertTrue(rkm.isCertDNIEAuthentication("dnie-autenticacion"));
		assertFalse(rkm.isCertDNIEFirma("dnie-autenticacion"));
		assertFalse(rkm.isCertDNIEFirma("empresa"));
		assertFalse(rkm.isCertDNIEAuthentication("empresa"));
	}
}
