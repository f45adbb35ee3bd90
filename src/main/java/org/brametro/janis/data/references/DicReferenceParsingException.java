package org.brametro.janis.data.references;

import org.brametro.janis.JanisException;

/**
 * Thrown when a reference cannot be decoded: a kind of error and the text at fault.
 */
public class DicReferenceParsingException extends JanisException {

    public static final long serialVersionUID = 5350643909130537284L;

    private final String messageType;
    private final String messageDetail;

    /**
     * The message reads "type : detail". The detail is either the offending code or the caller's
     * errMsg.
     */
    public DicReferenceParsingException(String messageType, String messageDetail) {
        super(messageType + " : " + messageDetail);
        this.messageType = messageType;
        this.messageDetail = messageDetail;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMessageDetail() {
        return messageDetail;
    }
}
