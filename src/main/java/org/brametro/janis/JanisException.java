package org.brametro.janis;

/**
 * Base class of the checked exceptions of the application.
 */
public class JanisException
    extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Checked, so callers must catch or declare it. The cause forms keep the original stack trace.
     */
    public JanisException(String message)
    {
        super(message);
    }

    public JanisException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public JanisException(Throwable cause)
    {
        super(cause);
    }
}
