package org.brametro.janis.database.local.exfor;

import org.brametro.janis.database.local.LocalBaseException;

/**
 * A fault of the local EXFOR base: an SQL or I/O failure, or stored content the base cannot use.
 */
public class EXFORBaseException extends LocalBaseException
{
    public static final long serialVersionUID = 5350643909130537284L;

    public EXFORBaseException(String message)
    {
        super(message);
    }

    public EXFORBaseException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Used by EXFORCategory to wrap an SQLException or an EXFOR_Exception, keeping it as the
     * cause.
     */
    public EXFORBaseException(Throwable cause)
    {
        super(cause);
    }
}
