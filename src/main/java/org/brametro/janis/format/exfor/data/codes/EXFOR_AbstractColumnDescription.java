package org.brametro.janis.format.exfor.data.codes;

import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;

/**
 * Coded information describing a column of the COMMON or DATA sections through its data heading
 * (MISC-COL, ERR-ANALYS, ANG-SEC, EN-SEC, MOM-SEC).
 */
public abstract class EXFOR_AbstractColumnDescription extends EXFOR_BIBAbstractCodedInformation
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final DataHeadingCode heading;

    /**
     * The heading comes from the data heading dictionary through
     * EXFOR_MiscColParser.lookupHeading, for both MISC-COL and ERR-ANALYS.
     */
    protected EXFOR_AbstractColumnDescription(String exforString, DataHeadingCode heading)
    {
        super(exforString);
        this.heading = heading;
    }

    /**
     * @return the data heading of the described column
     */
    public DataHeadingCode getHeading()
    {
        return heading;
    }
}
