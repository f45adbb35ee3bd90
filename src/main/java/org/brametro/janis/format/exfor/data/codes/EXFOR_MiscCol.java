package org.brametro.janis.format.exfor.data.codes;

import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;

/**
 * Coded information of MISC-COL: the data heading of a miscellaneous column, e.g. "(MISC1)".
 */
public class EXFOR_MiscCol extends EXFOR_AbstractColumnDescription
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The heading is expected to come from lookupHeading, so it is a known data heading.
     */
    public EXFOR_MiscCol(String exforString, DataHeadingCode heading)
    {
        super(exforString, heading);
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        visitor.visitMiscCol(this);
    }
}
