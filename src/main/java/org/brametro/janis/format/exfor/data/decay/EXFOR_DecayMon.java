/*
 * Holds one decoded DECAY-MON entry: the monitor heading from a leading parenthesis, and the decay
 * details in an EXFOR_DecayCommon of the same form as DECAY-DATA. Instances come from
 * EXFOR_DecayMonParser and reach visitors through visitDecayMon.
 */
package org.brametro.janis.format.exfor.data.decay;

import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;

/**
 * Coded information of DECAY-MON: decay data of a monitor, "((MONIT1)nuclide,half-life,...)".
 */
public class EXFOR_DecayMon extends EXFOR_BIBAbstractCodedInformation
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Kept as the raw text from the parentheses, e.g. "MONIT1"; unlike the MISC-COL heading, it is
     * not looked up in the data-heading dictionary.
     */
    private final String heading;
    private final EXFOR_DecayCommon commonPart;

    public EXFOR_DecayMon(String exforString, String heading, EXFOR_DecayCommon commonPart)
    {
        super(exforString);
        this.heading = heading;
        this.commonPart = commonPart;
    }

    /**
     * @return the monitor data heading, <code>null</code> when not given
     */
    public String getHeading()
    {
        return heading;
    }

    public EXFOR_DecayCommon getCommonPart()
    {
        return commonPart;
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        visitor.visitDecayMon(this);
    }
}
