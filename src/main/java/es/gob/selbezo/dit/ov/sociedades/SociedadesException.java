package es.gob.selbezo.dit.ov.sociedades;

/**
 * Errores producidos por la aplicación.
 * 
 */

public class SociedadesException extends Exception
{
	/**
	 * Optional extra information, shown in brackets by toString only when it is not null.
	 */
	private String detail = null;
	
    public SociedadesException()
    {
        super();
        detail = null;
    }
    
	/**
	 * Constructor de la clase.
	 * 
	 * @param msg String con el mensaje de error
	 */
	public SociedadesException(String msg)
	{
		super(msg);
		detail = null;
	}
	
	public SociedadesException( String msg
							  , String det
							  )
	{
		super(msg);
		detail = det;
	}
	
	public String getDetail()
	{
		return detail;
	}
	

	/**
	 * Devuelve el mensaje de error de la excepcion.
	 * 
	 * @return String con el mensaje de error
	 */
	@Override
	public String toString()
	{
		// Example: message "Error" with detail "x" gives "Error (x)"; without detail just "Error".
		return getMessage() + (detail != null ? " ("+detail+")" : "");
	}
}
