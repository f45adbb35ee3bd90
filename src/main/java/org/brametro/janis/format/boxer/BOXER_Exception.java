/*
 * Exception type for BOXER parsing errors, passing a message type and detail, and optionally a
 * cause, to FormatException.
 */
package org.brametro.janis.format.boxer;

import org.brametro.janis.format.FormatException;

/**
 * Exception class used by BOXER filters.
 *
 */
public class BOXER_Exception extends FormatException {

    public static final long serialVersionUID = 5350643909130537284L;

    public BOXER_Exception(String messageType, String messageDetail) {
        super(messageType, messageDetail);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public BOXER_Exception(String messageType, String messageDetail, Throwable cause) {
        super(messageType, messageDetail, cause);
    }
}
