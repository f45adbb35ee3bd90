package org.brametro.janis.xml;

import org.brametro.janis.JanisException;

/**
 * Thrown when an XML document of the program (session, settings) cannot be read back.
 */
public class JanisXMLException
    extends JanisException
{
    public static final long serialVersionUID = 5350643909130537284L;

    public JanisXMLException(String message)
    {
        super(message);
    }

    /**
     * Keeps the cause, so a converter can find this exception again inside a ConversionException
     * chain.
     */
    public JanisXMLException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
