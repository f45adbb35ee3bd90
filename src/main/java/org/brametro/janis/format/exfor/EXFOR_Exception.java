package org.brametro.janis.format.exfor;

import org.brametro.janis.format.FormatException;

/**
 * A fault met while reading EXFOR records or decoding their coded information. The type tells
 * what went wrong, the detail which text or value was wrong.
 */
public class EXFOR_Exception extends FormatException
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Type only, with no detail.
     */
    public EXFOR_Exception(String messageType)
    {
        super(messageType);
    }

    public EXFOR_Exception(String messageType, String messageDetail)
    {
        super(messageType, messageDetail);
    }

    public EXFOR_Exception(String messageType, String messageDetail, Throwable cause)
    {
        super(messageType, messageDetail, cause);
    }

    /**
     * The detail is the wrong value itself, e.g. a sequence number.
     */
    public EXFOR_Exception(String messageType, int value)
    {
        super(messageType, String.valueOf(value));
    }

    public EXFOR_Exception(String messageType, Object value)
    {
        // String.valueOf turns a null value into the detail "null" instead of throwing.
        super(messageType, String.valueOf(value));
    }
}
