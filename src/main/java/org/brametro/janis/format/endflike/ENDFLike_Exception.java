package org.brametro.janis.format.endflike;

import org.brametro.janis.format.FormatException;

/**
 * A fault met while reading a file of an ENDF-like format (ERRORR, GENDF...), i.e. a file made of
 * ENDF records but with its own layout of sections.
 */
public class ENDFLike_Exception extends FormatException {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Detail and cause are optional. ERRORR_Exception passes the same three forms through.
     */
    public ENDFLike_Exception(String messageType) {
        super(messageType);
    }

    public ENDFLike_Exception(String messageType, String messageDetail) {
        super(messageType, messageDetail);
    }

    public ENDFLike_Exception(String messageType, String messageDetail, Throwable cause) {
        super(messageType, messageDetail, cause);
    }
}
