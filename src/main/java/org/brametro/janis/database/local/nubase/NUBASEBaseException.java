package org.brametro.janis.database.local.nubase;

import org.brametro.janis.database.local.LocalBaseException;

/**
 * A fault of the local NUBASE base: an SQL or I/O failure, or stored content the base cannot use.
 */
public class NUBASEBaseException extends LocalBaseException
{
    /**
     * Each class has its own serialVersionUID, so sharing the value with other classes has no
     * effect.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    public NUBASEBaseException(String message)
    {
        super(message);
    }

    public NUBASEBaseException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public NUBASEBaseException(Throwable cause)
    {
        super(cause);
    }
}
