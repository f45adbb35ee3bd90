/*
 * Exception type for GENDF processing. It can be built from a single message, from a type and
 * detail pair with an optional cause, or from an ENDF_Exception.
 */
package org.brametro.janis.format.gendf;

import org.brametro.janis.format.FormatException;
import org.brametro.janis.format.endf.problems.ENDF_Exception;

public class GENDF_Exception extends FormatException {
	public static final long serialVersionUID = 5350643909130537284L;
	
	public GENDF_Exception(String message) {
		super(message);
	}
	
	public GENDF_Exception(String messageType, String messageDetail) {
		super(messageType, messageDetail);
	}
	
	public GENDF_Exception(String messageType, String messageDetail, Throwable cause) {
		super(messageType, messageDetail, cause);
	}
	
	/**
	 * Copies the ENDF exception's type, detail and cause instead of wrapping it, so the
	 * ENDF_Exception itself does not appear in the cause chain.
	 */
	public GENDF_Exception(ENDF_Exception e) {
		super(e.getMessageType(),e.getMessageDetail(),e.getCause());
	}

}
