package org.brametro.janis.database.local.cinda;

import org.brametro.janis.database.local.LocalBaseException;

/**
 * A fault of the local CINDA base: an SQL or I/O failure, or stored content the base cannot use.
 */
public class CINDABaseException extends LocalBaseException
{
    /**
     * Changing this value makes instances serialized before the change unreadable.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    public CINDABaseException(String message)
    {
        super(message);
    }

    public CINDABaseException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Wraps an SQLException when no extra message is needed.
     */
    public CINDABaseException(Throwable cause)
    {
        super(cause);
    }
}
