/*
 * Holds one decoded DECAY-DATA entry: an optional flag taken from a leading parenthesis, plus the
 * nuclide, half-life and radiation list held in an EXFOR_DecayCommon. EXFOR_DecayMon uses the same
 * common-part type, so code that reads decay details can treat both keywords alike through
 * getCommonPart.
 */
package org.brametro.janis.format.exfor.data.decay;

import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;

/**
 * Coded information of DECAY-DATA: "((flag)nuclide,half-life,radiation,energy,abundance,...)".
 */
public class EXFOR_DecayData extends EXFOR_BIBAbstractCodedInformation
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Plain text from inside the leading parentheses, e.g. "DG1"; it is not checked against any
     * dictionary.
     */
    private final String flag;
    private final EXFOR_DecayCommon commonPart;

    public EXFOR_DecayData(String exforString, String flag, EXFOR_DecayCommon commonPart)
    {
        super(exforString);
        this.flag = flag;
        this.commonPart = commonPart;
    }

    /**
     * @return the flag linking the decay to data lines, <code>null</code> when not given
     */
    public String getFlag()
    {
        return flag;
    }

    public EXFOR_DecayCommon getCommonPart()
    {
        return commonPart;
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        visitor.visitDecayData(this);
    }
}
