package org.brametro.janis.database.local.coverx;

import org.brametro.janis.database.local.LocalBaseException;

/**
 * A fault met while reading or writing the COVERX part of a local base.
 */
public class COVERXBaseException extends LocalBaseException
{
	/**
	 * Kept fixed so that serialized instances stay readable after the class is recompiled.
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	public COVERXBaseException(String message)
	{
		super(message);
	}

	public COVERXBaseException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public COVERXBaseException(Throwable cause)
	{
		super(cause);
	}
}
