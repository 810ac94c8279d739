/*
 * Contract for a panel filled from a response and an optional PDF, and for reading back its date
 * text.
 */
package es.gob.selbezo.dit.ov.sociedades.gui.pt;

import es.gob.selbezo.dit.ov.sociedades.http.PTHttpResponse;

import java.io.File;

public interface RealizadaPanelIF {

	public void setResponse(PTHttpResponse response, File pathPdf);
	
	public String getDateText();
}
