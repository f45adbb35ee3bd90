package org.brametro.janis.data;

import org.brametro.janis.JanisException;

/**
 * Exception à lever en cas de problème avec la gestion des données.
 */
public class DataException
	extends
		JanisException
{

	/**
	 * serial id
	 */
	static public final long	serialVersionUID	= 5350643909130537284L;

	/**
	 * Message-only form, used when there is no underlying cause.
	 */
	public				DataException			(String message)
	{
		super(message);
	}

	public				DataException			(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Wraps another failure; the message comes from the cause.
	 */
	public				DataException			(Throwable cause)
	{
		super(cause);
	}

}
