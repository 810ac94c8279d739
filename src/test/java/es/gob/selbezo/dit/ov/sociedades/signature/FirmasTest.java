/*
 * Checks both signing paths. One is the CAdES signature made with a store key, verified with
 * spongycastle against the alias's certificate. The other is the PIN24H signature, a chain of
 * SHA-512 hex digests over the data, key and PIN.
 */
package es.gob.selbezo.dit.ov.sociedades.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import javax.security.cert.CertificateException;

import org.junit.Test;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

import es.gob.afirma.core.misc.Base64;
import es.gob.selbezo.dit.ov.sociedades.PIN24HId;
import es.gob.selbezo.dit.ov.sociedades.util.Util;

public class FirmasTest {

	private static final byte[] DATOS = "<T200DID>declaracion</T200DID>".getBytes();

	@Test
	public void firmaCadesConLaClaveDelAlmacen() throws Exception {
		final OVSignature firma = RentaKeyManager.getInstance().sign(null, DATOS, "empresa");
		assertEquals("B12345674", firma.getNif());
		assertEquals(Base64.encode(DATOS), firma.getTxtB64());

		// The data are given to CMSSignedData separately, and the first signer must verify with
		// the alias's end certificate.
		final CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(DATOS), Base64.decode(firma.getSignature()));
		final SignerInformation firmante = cms.getSignerInfos().getSigners().iterator().next();
		final X509Certificate cert = RentaKeyManager.getInstance().getCertificateChain("empresa")[0];
		assertTrue(firmante.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
		// The first argument is only the failure message; the OID checked is that of SHA-256.
		assertEquals("SHA-256", "2.16.840.1.101.3.4.2.1", firmante.getDigestAlgOID());
	}

	@Test
	public void certificadoSinNifNoFirma() throws Exception {
		try {
			RentaKeyManager.getInstance().sign(null, DATOS, "sin-nif");
			fail();
		}
		catch (final CertificateException e) {
			assertEquals("El certificado no contiene el NIF de su titular", e.getMessage());
		}
	}

	private static String sha(final String s) throws Exception {
		// Upper-case hex of SHA-512 over ISO-8859-15 bytes, so "ñ" hashes as one byte.
		return Util.toHexString(MessageDigest.getInstance("SHA-512").digest(s.getBytes("iso-8859-15")));
	}

	@Test
	public void firmaPin24hEsSha512DeDatosYToken() throws Exception {
		final OVSignature firma = new PIN24HSigner().sign("datos ñ", new PIN24HId("b12345674", "abcd", "123"));
		// The key was passed as "abcd" but is hashed upper-cased. The token hashes the joined key
		// and PIN digests, and the signature hashes the data digest joined with the token.
		final String token = sha(sha("ABCD") + sha("123"));
		assertEquals(sha(sha("datos ñ") + token), firma.getSignature());
		assertEquals("B12345674", firma.getNif());
	}
}
