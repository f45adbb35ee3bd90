package org.brametro.janis.format.exfor.data.reaction;

import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;

/**
 * Coded information of MONITOR: an optional data heading (e.g. MONIT1) and a reaction.
 */
public class EXFOR_Monitor extends EXFOR_BIBAbstractCodedInformation
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final String heading;
    private final EXFOR_Reaction reaction;

    /**
     * The heading is null when the text starts with the reaction; the parser trims it when
     * present.
     */
    public EXFOR_Monitor(String exforString, String heading, EXFOR_Reaction reaction)
    {
        super(exforString);
        this.heading = heading;
        this.reaction = reaction;
    }

    /**
     * @return the data heading the monitor applies to, <code>null</code> when not given
     */
    public String getHeading()
    {
        return heading;
    }

    public EXFOR_Reaction getReaction()
    {
        return reaction;
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        // Dispatches to the MONITOR visitor method, not to the reaction one.
        visitor.visitMonitor(this);
    }
}
