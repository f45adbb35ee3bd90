package org.brametro.janis.data.doi;

import org.brametro.janis.JanisException;

/**
 * Thrown when a DOI cannot be checked.
 */
public class DOIException
    extends JanisException
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DOIException(String message)
    {
        // Only a message is kept; no cause exception is attached.
        super(message);
    }
}
