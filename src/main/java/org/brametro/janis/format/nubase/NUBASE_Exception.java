package org.brametro.janis.format.nubase;

import org.brametro.janis.format.FormatException;

/**
 * A fault met while reading a NUBASE line. The type tells what went wrong, the detail which field
 * text was wrong.
 */
public class NUBASE_Exception extends FormatException {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * A fault with a type only and no field text.
     */
    public NUBASE_Exception(String messageType) {
        super(messageType);
    }

    public NUBASE_Exception(String messageType, String messageDetail) {
        super(messageType, messageDetail);
    }

    /**
     * Keeps the lower-level failure as the cause.
     */
    public NUBASE_Exception(String messageType, String messageDetail, Throwable cause) {
        super(messageType, messageDetail, cause);
    }
}
