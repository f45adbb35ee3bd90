/*
 * Signals a fault found in COVERX input; each of the three constructors hands its message type,
 * optional detail and optional cause straight to FormatException.
 */
package org.brametro.janis.format.coverx;

import org.brametro.janis.format.FormatException;

/**
 * A fault met while reading a COVERX (SCALE covariance) file.
 */
public class COVERX_Exception extends FormatException {

    /**
     * Fixed serialization version, so serialized instances stay readable while this value is
     * unchanged.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    public COVERX_Exception(String messageType) {
        super(messageType);
    }

    public COVERX_Exception(String messageType, String messageDetail) {
        super(messageType, messageDetail);
    }

    public COVERX_Exception(String messageType, String messageDetail, Throwable cause) {
        super(messageType, messageDetail, cause);
    }
}
