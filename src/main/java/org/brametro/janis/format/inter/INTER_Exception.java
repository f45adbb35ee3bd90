package org.brametro.janis.format.inter;

import org.brametro.janis.format.FormatException;

/**
 * A fault met while reading the output of the BNL INTER code.
 */
public class INTER_Exception extends FormatException
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * messageType is the kind of fault; messageDetail is the text it was found in.
     */
    public INTER_Exception(String messageType, String messageDetail)
    {
        super(messageType, messageDetail);
    }
}
