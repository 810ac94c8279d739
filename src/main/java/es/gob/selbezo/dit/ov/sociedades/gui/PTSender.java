/*
 * Sends a declaration with the chosen certificate on a background thread and then hands a result
 * dialog to the owning PTDialog. setData must be called before the worker runs, because
 * doInBackground reads the declaration, target directory and PIN from it. The declarant's
 * identifier is published to the progress dialog, and the send result is turned into a success,
 * minor-error or error dialog. On the event thread, done passes that dialog back to the PTDialog.
 */
package es.gob.selbezo.dit.ov.sociedades.gui;

import es.gob.selbezo.dit.ov.sociedades.Enviroment;
import es.gob.selbezo.dit.ov.sociedades.PIN24HId;
import es.gob.selbezo.dit.ov.sociedades.SociedadesException;
import es.gob.selbezo.dit.ov.sociedades.gui.pt.PTErrorDialog;
import es.gob.selbezo.dit.ov.sociedades.gui.pt.PTLevesDialog;
import es.gob.selbezo.dit.ov.sociedades.gui.pt.PTOkDialog;
import es.gob.selbezo.dit.ov.sociedades.pt.Declaracion;
import es.gob.selbezo.dit.ov.sociedades.pt.DeclaracionSender;
import es.gob.selbezo.dit.ov.sociedades.util.Util;

import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingWorker;

public class PTSender extends SwingWorker<JDialog, String> {

	public static final String CONJUNTA = "conjunta";

	private PTDialog dlg;
	/**
	 * Written by doInBackground on the worker thread and read by done on the event thread once the
	 * work has finished.
	 */
	private RentaDialog result;

	private Declaracion decla;
	private String dir;
	private PIN24HId pinId;
	private String aliasCert;
	private String certNif;
	private String certNombre;

	public PTSender(final PTDialog dlg,
			        final String aliasCert,
			        final String certNif,
			        final String certNombre) {
		this.dlg = dlg;
		this.decla = null;
		this.dir = null;
		this.pinId = null;

		this.aliasCert = aliasCert;
		this.certNif = certNif;
		this.certNombre = certNombre;
	}

	/** Establece las informaciones necesarias para el env&iacute;o de la declaraci&oacute;n. */
	public void setData(final Declaracion decla, final String dir, final PIN24HId pinId) {
		// If decla is still null when the worker runs, the publish call outside the try throws,
		// and result stays null.
		this.decla = decla;
		this.dir = dir;
		this.pinId = pinId;
	}

	@Override
	protected JDialog doInBackground() throws Exception {

		final DeclaracionSender rs = new DeclaracionSender();
		final PTErrorDialog errDiag = new PTErrorDialog(dlg);
		final PTLevesDialog levesDiag = new PTLevesDialog(dlg);

		// Indicamos en la ventana de espera el NIF del declarante
		// de la declaracion
		publish(decla.getNifDeclarante());

		try {
			// Enviamos la declaracion
			rs.sendRentaByCert(dlg, decla, aliasCert, certNif, certNombre);
			// Preparamos la ventana de operacion exitosa
			final PTOkDialog okDiag = new PTOkDialog(dlg, Enviroment.AUTH_CER);
			File pathPdf = null;
			// A PDF is only fetched when the response says the declaration was not already filed;
			// otherwise pathPdf stays null.
			if (!rs.getResponse().isYaPresentada()) {
				pathPdf = downloadPdf(rs, decla.getNifDeclarante());
			}
			okDiag.setResponse(rs.getResponse(), pathPdf);
			if (Enviroment.getInstance().isIntranet()) {
				Util.callAteneo(rs.getResponse().getVariable("REG")); //$NON-NLS-1$
			}
			result = okDiag;

		} catch (final SociedadesException re) {
			// When the sender collected errors, the response's minor-error flag decides between
			// the minor-errors dialog and the plain error dialog.
			if (rs.getErrores() != null) {
				if (rs.getResponse() != null && rs.getResponse().isErrorLeve()) {
					levesDiag.setDeclarante(decla.getNifDeclarante(), decla.getApeNomDeclarante());
					levesDiag.setErrores(rs.getErrores());
					result = levesDiag;
				} else {
					errDiag.setErrores(rs.getErrores());
					result = errDiag;
				}

			} else {
				// When the sender collected no errors, the exception text is shown as the only
				// error.
				errDiag.setErrores(new String[] { re.toString() });
				result = errDiag;
			}
		} catch (final Throwable e) {
			e.printStackTrace();
			errDiag.setErrores(new String[] { e.getMessage() });
			result = errDiag;
		}
		return result;
	}

	@Override
	protected void process(final List<String> nifs) {
		// Several published values may be delivered in one batch; each is forwarded in order.
		for (final String nif : nifs) {
			dlg.updateProgress(nif);
		}
	}

	@Override
	protected void done() {
		dlg.setResultDialog(result);
	}

	private File downloadPdf(final DeclaracionSender rs, final String nif) {
	    final String csv = rs.getCsv() != null ? rs.getCsv().trim() : null;
	    if (csv != null && csv.length() > 0) {
	        // For example, dir "out", nif "N" and csv "C" give "out/N_C.pdf".
	        final File dest = new File(this.dir + "/" + nif + "_" + csv + ".pdf"); //$NON-NLS-1$ //$NON-NLS-2$
	        try {
	            rs.downloadPdfWithToken(dest);
	        }
	        catch (final SociedadesException e) {
	            // A failed download yields null, so the success dialog is shown without a file.
	            return null;
	        }
	        return dest;
	    }
	    return null;
	}
}
