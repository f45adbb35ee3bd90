package org.brametro.janis.format.cinda;

import org.brametro.janis.format.FormatException;

/**
 * A fault met while reading CINDA exchange lines. The type tells
 * what went wrong, the detail which text or value was wrong.
 */
public class CINDA_Exception extends FormatException
{
    /**
     * Changing this value stops exceptions serialized before the change from being read back.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    public CINDA_Exception(String messageType)
    {
        super(messageType);
    }

    public CINDA_Exception(String messageType, String messageDetail)
    {
        super(messageType, messageDetail);
    }

    public CINDA_Exception(String messageType, String messageDetail, Throwable cause)
    {
        super(messageType, messageDetail, cause);
    }

    /**
     * The detail is the wrong value itself, e.g. a sequence number.
     */
    public CINDA_Exception(String messageType, int value)
    {
        // The detail is the decimal text of the value, e.g. 12 gives "12".
        super(messageType, String.valueOf(value));
    }
}
