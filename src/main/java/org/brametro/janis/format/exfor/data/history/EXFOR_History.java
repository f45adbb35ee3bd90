package org.brametro.janis.format.exfor.data.history;

import java.util.Date;

import org.brametro.janis.data.dictionaries.codes.HistoryCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;

/**
 * Coded information of HISTORY: a date and an optional history code of dictionary 15, e.g.
 * "(20040120C)".
 */
public class EXFOR_History extends EXFOR_BIBAbstractCodedInformation
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final Date date;
    private final HistoryCode historyCode;

    /**
     * The parser always supplies a date; historyCode may be null.
     */
    public EXFOR_History(String exforString, Date date, HistoryCode historyCode)
    {
        super(exforString);
        this.date = date;
        this.historyCode = historyCode;
    }

    /**
     * Returns the stored Date itself, so callers must not modify it.
     */
    public Date getDate()
    {
        return date;
    }

    /**
     * @return the history code, <code>null</code> when only a date is given
     */
    public HistoryCode getHistoryCode()
    {
        return historyCode;
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        visitor.visitHistory(this);
    }
}
