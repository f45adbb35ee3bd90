package org.brametro.janis.data.dictionaries;

import org.brametro.janis.JanisException;

/**
 * Thrown when a dictionary cannot be built or read.
 */
public class ArcDicException
    extends JanisException
{
    public static final long serialVersionUID = 5350643909130537284L;

    public ArcDicException(String message)
    {
        super(message);
    }

    /**
     * Keeps the cause, so the underlying read error stays in the stack trace.
     */
    public ArcDicException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
