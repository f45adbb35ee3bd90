package org.brametro.janis.format.endf.problems;

import org.brametro.janis.format.FormatException;

/**
 * A fault met while reading ENDF records or building data from them. The type tells what went
 * wrong, the detail where (usually "At line N") or which value was wrong.
 */
public class ENDF_Exception extends FormatException {
    /**
     * A fixed value keeps the serialized form stable across builds.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    public ENDF_Exception(String messageType) {
        super(messageType);
    }

    public ENDF_Exception(String messageType, String messageDetail) {
        super(messageType, messageDetail);
    }

    public ENDF_Exception(String messageType, String messageDetail, Throwable cause) {
        super(messageType, messageDetail, cause);
    }

    /**
     * The detail is the wrong value itself, e.g. an unknown flag.
     */
    public ENDF_Exception(String messageType, int value) {
        super(messageType, String.valueOf(value));
    }

    /**
     * String.valueOf turns a null value into the text "null" rather than throwing.
     */
    public ENDF_Exception(String messageType, Object value) {
        super(messageType, String.valueOf(value));
    }
}
