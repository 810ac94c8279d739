/*
 * Derives a PIN-based signature for a text. The SHA-512 hex digests of the password and PIN are
 * concatenated and hashed into a token, and the hex digest of the data plus that token is hashed
 * again to give the signature. The result is returned with the Base64 of the data and the NIF.
 */
package es.gob.selbezo.dit.ov.sociedades.signature;

import es.gob.selbezo.dit.ov.sociedades.PIN24HId;
import es.gob.selbezo.dit.ov.sociedades.util.Util;
import es.gob.afirma.core.misc.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PIN24HSigner {

	public OVSignature sign (String data, PIN24HId pinId) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		

		
		MessageDigest md = MessageDigest.getInstance ("sha-512");
		byte [] digest;
		
		
		//clave sha
		digest = md.digest(pinId.getClave().getBytes("iso-8859-15"));
		String claveSHA = Util.toHexString (digest);
		md.reset();
		
		//pin sha
		digest = md.digest(pinId.getPin().getBytes("iso-8859-15"));
		String pinSHA = Util.toHexString (digest);
		md.reset();
		
	   //token = sha (sha(clave)+sha(pin))
		digest = md.digest((claveSHA + pinSHA).getBytes());
		String token = Util.toHexString(digest);
		md.reset();

		
		//firma = sha (sha(data)+token)
		byte[] dataBytes = data.getBytes("iso-8859-15");
		digest = md.digest(dataBytes);
		String origenFirma = Util.toHexString(digest);	
		md.reset();
		
		digest = md.digest((origenFirma + token).getBytes());
		String firma = Util.toHexString(digest);
		md.reset();

		String txtB64  = Base64.encode(dataBytes);
		
		return new OVSignature(txtB64, firma, pinId.getNif());
		
	}
	
	
}
