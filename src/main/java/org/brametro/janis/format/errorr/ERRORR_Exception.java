package org.brametro.janis.format.errorr;

import org.brametro.janis.format.endflike.ENDFLike_Exception;

/**
 * A fault met while reading an ERRORR (NJOY covariance) file.
 */
public class ERRORR_Exception extends ENDFLike_Exception {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Same three forms as ENDFLike_Exception, so callers can catch either level.
     */
    public ERRORR_Exception(String messageType) {
        super(messageType);
    }

    public ERRORR_Exception(String messageType, String messageDetail) {
        super(messageType, messageDetail);
    }

    public ERRORR_Exception(String messageType, String messageDetail, Throwable cause) {
        super(messageType, messageDetail, cause);
    }
}
