package org.brametro.janis.format.own.filters;

import org.brametro.janis.JanisException;

/**
 * Exception thrown when pasted data are not in a readable format.
 */
public class OwnDataException
    extends JanisException
{
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Message is shown as is; no cause is attached, so callers get only this text.
	 */
	public OwnDataException(String message)
    {
        super(message);
    }

}
