package es.gob.selbezo.dit.ov.sociedades;

/**
 * Identificador PIN24H
 * 
 */
public class PIN24HId
{
	private String	nif;
	private String	clave;
	private String	pin;

	/**
	 * Constructor a partir de los atributos de la clase.
	 * 
	 * @param nif
	 *            String con el NIF asociado al identificador
	 * @param clave
	 *            String con la Clave asociado al identificador
	 * @param pin
	 *            String con el PIN asociado al identificador
	 */
	public PIN24HId(String nif, String clave, String pin)
	{
		// All three values are upper-cased and trimmed so comparisons ignore case and surrounding
		// spaces; a null argument throws NullPointerException.
		this.nif = nif.toUpperCase().trim();
		this.clave = clave.toUpperCase().trim();
		this.pin = pin.toUpperCase().trim();
	}

	/**
	 * Devuelve el valor del NIF asociado
	 * 
	 * @return String con el NIF asociado
	 */
	public String getNif()
	{
		return nif;
	}

	/**
	 * Devuelve el valor del identificador clave asociado
	 * 
	 * @return String con la clave asociada
	 */
	public String getClave()
	{
		return clave;
	}

	/**
	 * Devuelve el valor del identificador pin asociado
	 * 
	 * @return String con el pin asociado
	 */
	public String getPin()
	{
		return pin;
	}

}
