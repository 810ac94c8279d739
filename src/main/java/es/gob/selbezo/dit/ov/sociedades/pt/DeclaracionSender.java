/*
 * Sends a company tax declaration as a form POST and keeps what the reply returned for later calls
 * on the same instance. The two public send methods each resolve the submission URL from the
 * shared Enviroment for their kind of access, then hand off to sendRentaWithSignature, which
 * builds the parameters and passes the reply to processResponse. processResponse stores the
 * response, CSV and a download link, which the getters and downloadPdfWithToken read afterwards.
 * Every failure reaches the caller as a SociedadesException.
 */
package es.gob.selbezo.dit.ov.sociedades.pt;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.PIN24HId;
import es.gob.selbezo.dit.ov.sociedades.SociedadesException;
import es.gob.selbezo.dit.ov.sociedades.http.HttpHandler;
import es.gob.selbezo.dit.ov.sociedades.http.HttpResponse;
import es.gob.selbezo.dit.ov.sociedades.http.PIN24HAuthenticator;
import es.gob.selbezo.dit.ov.sociedades.http.PTHttpResponse;
import es.gob.selbezo.dit.ov.sociedades.signature.RentaKeyManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.logging.Level;

public class DeclaracionSender {

	/**
	 * The two markers bracket the download URL inside the JavaScript redirect of a successful
	 * reply, and getLinkBajada cuts out the text between them.
	 */
	private static final String LINK_INI = "<script>window.location.replace('";
	private static final String LINK_FIN = "')</script>";
	private Enviroment env;
	private String csv = null;
	/**
	 * Set only when a reply reports errors, and processResponse does not clear it, so a value from
	 * an earlier send stays until another error reply replaces it.
	 */
	private String errores[] = null;
	private PTHttpResponse response;
	/**
	 * Null until a successful send whose reply contains the redirect, and downloadPdfWithToken
	 * does nothing while it is null.
	 */
	private String linkToken = null;
	
	
	public DeclaracionSender () {
		env = Enviroment.getInstance ();
	}

	
	
	/**
	 * The NIF, password and PIN are authenticated first, so a rejected PIN stops the send before
	 * any URL lookup or network POST.
	 */
	public void sendRentaByPIN24H(Object owner, Declaracion renta, PIN24HId pinId) throws SociedadesException {
		
		PIN24HAuthenticator pa = new PIN24HAuthenticator ();
		if (! pa.authenticate(pinId.getNif(), pinId.getClave(), pinId.getPin())) 
			throw new SociedadesException ("PIN24H: " + pa.getError ());
		
		String url;
		try {
			// servicio de envío, acceso por PIN
			url = env.getURL (Enviroment.PRESE_TELEMATI, Enviroment.AUTH_PIN, renta.getModelo());
		} catch (FileNotFoundException e) {
			// FileNotFoundException has to be caught before its supertype IOException, and any
			// other lookup failure is tagged PT_PIN.
			throw new SociedadesException(env.getString("Enviroment.ErrFileEnt1"));
		} catch (IOException e) {
			throw new SociedadesException (env.getString("Enviroment.ErrFileEnt2"), e.getMessage());
		} catch (Exception e) {
			throw new SociedadesException (env.getString("Enviroment.ErrFileEnt3"),"PT_PIN");
		} 
		
		sendRentaWithSignature(owner, renta, url, "", "");
	
	}


	public void sendRentaByCert(Object owner, Declaracion renta, String alias, String certNif, String certNombre) throws SociedadesException {
		String url;
		try {
			// servicio de envío, acceso por certificado (intranet o internet)
			url = env.getURL (Enviroment.PRESE_TELEMATI, (env.isIntranet ())? Enviroment.AUTH_CER_INTRA: Enviroment.AUTH_CER, renta.getModelo());
		} catch (FileNotFoundException e) {
			throw new SociedadesException(env.getString("Enviroment.ErrFileEnt1"));
		} catch (IOException e) {
			throw new SociedadesException (env.getString("Enviroment.ErrFileEnt2"), e.getMessage());
		} catch (Exception e) {
			throw new SociedadesException (env.getString("Enviroment.ErrFileEnt3"),"PT_CER");
		} 
		
		// The alias is stored on the RentaKeyManager instance before sendRentaWithSignature runs,
		// so it is already in place when the POST is issued.
		RentaKeyManager.getInstance().setAliasSSL(alias);

		sendRentaWithSignature(owner, renta, url, certNif, certNombre); 
	}



	/**
	 * A null or blank declaration text is rejected before any connection, otherwise the fixed form
	 * fields are posted with the text in F01.
	 */
	private void sendRentaWithSignature(Object owner, Declaracion declaracion, String url, String certNif, String certNombre) throws SociedadesException {
	
		String declaracionStr = declaracion.getDeclaracion ();
		if (! isSet(declaracionStr))
			throw new SociedadesException (env.getString("RentaSender.ErrFicVacio"));

		try {
				HttpHandler hh = new HttpHandler (url);
				
				
				hh.addPOSTParam ("HID", "SOC4200A");
				// Empty for PIN24H sends; only the certificate path supplies the signer's NIF and
				// name.
				hh.addPOSTParam ("FIRNIF", certNif);
				hh.addPOSTParam ("FIRNOMBRE", certNombre);
				hh.addPOSTParam ("IDI", "ES");
				hh.addPOSTParam ("NRC", "");
				hh.addPOSTParam ("ENT", "");
				hh.addPOSTParam ("CMN", "PSoc2014");
				hh.addPOSTParam ("LOT", "0");
				// The two LEV values differ only in the first digit, which is set when
				// isErroresLeves() is true.
				hh.addPOSTParam ("LEV", declaracion.isErroresLeves()? "100000000000": "000000000000");
				hh.addPOSTParam ("F01", declaracionStr);
				hh.addPOSTParam ("PUN", "00000000");
				hh.addPOSTParam ("TXT", "");
				hh.addPOSTParam ("FIR", "FirmaBasica");
				hh.addPOSTParam ("FIN", "");
				
				
				
				
				env.getLog ().logp (Level.INFO, getClass ().getName(), "sendRentaWithSignature", hh.toString());
				
				HttpResponse resp = hh.doPost ();
				processResponse (new PTHttpResponse (resp));
			
		} catch (MalformedURLException e) {
			// The suffixes (-1), (-2) and (-3) tell a malformed URL, an I/O failure and any other
			// exception apart under the same message.
			throw new SociedadesException (env.getString("DFRetriever.ErrConexion") + " (-1)");
		} catch (UnknownHostException uhe) {
			// UnknownHostException is an IOException, so this branch must come first to report the
			// proxy message instead.
			env.getLog ().logp (Level.SEVERE, getClass ().getName(), "sendRentaWithSignature", "Error en comunicación" , uhe); 
			throw new SociedadesException (env.getString("DFRetriever.ErrProxy"), uhe.getMessage());
		} catch (IOException e) {
			env.getLog ().logp (Level.SEVERE, getClass ().getName(), "sendRentaWithSignature", "Error en comunicación" , e); 
			throw new SociedadesException (env.getString("DFRetriever.ErrConexion") + " (-2)", e.getMessage());
		} catch (SociedadesException e) {
			// Los errores de la respuesta (processResponse) llegan tal cual
			throw e;
		} catch (Exception e) {
			env.getLog ().logp (Level.SEVERE, getClass ().getName(), "sendRentaWithSignature", "Error desconocido" , e); 
			throw new SociedadesException (env.getString("DFRetriever.ErrConexion") + " (-3)");
		}
	}
	
	
	
	
	
	
	/**
	 * True only for a non-null string with at least one non-whitespace character, so "  " counts
	 * as unset.
	 */
	private boolean isSet (String param)  {
		if (param!=null && param.trim().length()>0)
			return true;
		else
			return false;
	}

	
	/**
	 * csv and linkToken are cleared first so any failed check leaves them null; checks then run in
	 * order: status 200, CICS error, minor errors, errors, OK, and the first match decides.
	 */
	private void processResponse (PTHttpResponse resp) throws SociedadesException {
		csv = null;
		linkToken = null;
		response = resp;
		
    	if (resp.getResponseCode() != 200)
    		throw new SociedadesException(env.getString("DFRetriever.ErrConexion"), "HTTP " + resp.getResponseCode());
			
	    if (resp.isCICSError()) 
	    	throw new SociedadesException(env.getString("DFRetriever.ErrResp"), "Error CICS: " + resp.getCICSError());
	    // Because minor errors are tested before plain errors, a reply flagged both ways is
	    // reported with the RentaSender.ErrLeve detail.
	    if (resp.isErrorLeve()) {
	    	errores = resp.getErrores ();
	    	throw new SociedadesException(resp.getError(), env.getString("RentaSender.ErrLeve"));
	    }
	    if (resp.isError()) {
	    	errores = resp.getErrores ();
	    	throw new SociedadesException(resp.getError());
	    }
	    if (resp.isOK()) {
	    	csv = resp.getCSV();
	    	linkToken = getLinkBajada (resp.getContentAsText ());
	    }else {
	    	
	    	env.getLog ().logp (Level.SEVERE, getClass ().getName(), "processResponse", resp.getContentAsText());
	    	throw new SociedadesException (env.getString ("DFRetriever.ErrResp"), env.getString("DFRetriever.ErrResp2") );
		}
	}

	
	/**
	 * It GETs the stored link and writes the body to dest only when the content type starts with
	 * application/pdf; any other body is logged and raises an exception.
	 */
	public void downloadPdfWithToken (File dest) throws SociedadesException {
		if (linkToken != null) {
			try {
				HttpHandler hh = new HttpHandler (linkToken);
				HttpResponse response = hh.doGet ();
				
				
				if (response.getContentTypeStr ().startsWith ("application/pdf")) { //pdf
				    FileOutputStream out = new FileOutputStream (dest);
				    try {
				    	out.write (response.getContent ());
				    } finally {
				    	out.close();
				    }
				} else  {
					env.getLog ().logp (Level.SEVERE, getClass ().getName(), "downloadPdfWithToken", response.getContentAsText());
					throw new SociedadesException ("No se pudo descargar el pdf", "Respuesta no es pdf");
				}
				
			} catch (MalformedURLException e) {
				env.getLog ().logp (Level.SEVERE, getClass ().getName(), "downloadPdfWithToken", "Url mal formada", e);
				throw new SociedadesException ("No se pudo descargar el pdf", e.getMessage ());
			} catch (IOException e) {
				env.getLog ().logp (Level.SEVERE, getClass ().getName(), "downloadPdfWithToken", "IO exception", e);
				throw new SociedadesException ("No se pudo descargar el pdf", e.getMessage ());
			}
		}
	}
	
	
	
	/**
	 * For "ab<script>window.location.replace('T')</script>", ini is 2, LINK_INI has 33 characters
	 * and fin is 36, so substring(35, 36) gives "T". An empty link (fin 35) or a start marker
	 * absent or at position 0 gives null.
	 */
	private String getLinkBajada (String content) {
		int ini = content.indexOf (LINK_INI);
		int fin = content.indexOf (LINK_FIN);
		
		//está mal formada
		if (ini <= 0 || fin <= ini + LINK_INI.length())
			return null;
		//correcto, me devuelve el link
		return content.substring(ini + LINK_INI.length(), fin);
		
	}

	public String getCsv() {
		return csv;
	}

	public String[] getErrores() {
		return errores;
	}

	public PTHttpResponse getResponse () {
		return response;
	}
}
