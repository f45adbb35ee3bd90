package org.brametro.janis.format.endf.problems;

/**
 * The input ended (or a line was too short) where a record was still expected.
 */
public class ENDF_UnexpectedEOFException extends ENDF_Exception {
    public static final long serialVersionUID = 5350643909130537285L;

    /**
     * Thrown by ENDFLike_InputStream.lookAtNextLine when no line is left, with the stream position
     * in the message.
     */
    public ENDF_UnexpectedEOFException(String messageType) {
        super(messageType);
    }
}
