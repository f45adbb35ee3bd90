package org.brametro.janis.database.local.gendf;

import org.brametro.janis.database.local.LocalBaseException;

/**
 * A fault met while reading or writing the GENDF part of a local base.
 */
public class GENDFBaseException extends LocalBaseException
{
	/**
	 * Keeps serialized instances readable; change it only when the serialized form changes.
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	public GENDFBaseException(String message)
	{
		super(message);
	}

	public GENDFBaseException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public GENDFBaseException(Throwable cause)
	{
		super(cause);
	}
}
