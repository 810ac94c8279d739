/*
 * Holds a signature result: the signed text in Base64, the signature string and the signer's NIF,
 * which is upper-cased when present.
 */
package es.gob.selbezo.dit.ov.sociedades.signature;

public class OVSignature {

	private String signature;
	private String txtB64;
	private String nif;
	
	
	
	
	public OVSignature (String txtB64, String signature, String nif) {
		this.txtB64 = txtB64;
		this.signature = signature;
		this.nif = nif;
		// A null NIF stays null, so getNif and toString can show null.
		if (this.nif != null)
			this.nif = this.nif.toUpperCase();
	}
	
	
	public String getSignature() {
		return signature;
	}
	
	
	public String getNif() {
		return nif;
	}

	public String toString () {
		return "NIF: "+nif + System.getProperty ("line.separator") +
			   "FIRMA: "+signature + System.getProperty ("line.separator");
	}

	public String getTxtB64 () {
		return txtB64;
	}
	
	
	
}
