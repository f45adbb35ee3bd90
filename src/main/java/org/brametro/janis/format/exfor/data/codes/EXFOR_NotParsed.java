/*
 * Holds coded information that a parser rejected, so the entry keeps its text and the failure
 * instead of dropping it. Only the two message parts of the EXFOR_Exception are copied into
 * fields; the exception object itself is not kept. Visitors reach this case through
 * visitNotParsed.
 */
package org.brametro.janis.format.exfor.data.codes;

import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;

/**
 * Coded information that could not be decoded: its text and the reason are kept.
 */
public class EXFOR_NotParsed extends EXFOR_BIBAbstractCodedInformation
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final String messageType;
    private final String messageDetail;

    /**
     * cause must not be null, since its message type and detail are read at once.
     */
    public EXFOR_NotParsed(String exforString, EXFOR_Exception cause)
    {
        super(exforString);
        this.messageType = cause.getMessageType();
        this.messageDetail = cause.getMessageDetail();
    }

    /**
     * Returns true, so callers can tell this holder apart from decoded coded information without
     * needing a visitor.
     */
    @Override
    public boolean isNotParsed()
    {
        return true;
    }

    public String getMessageType()
    {
        return messageType;
    }

    public String getMessageDetail()
    {
        return messageDetail;
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        visitor.visitNotParsed(this);
    }
}
