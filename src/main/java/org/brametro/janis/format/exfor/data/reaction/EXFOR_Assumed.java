/*
 * Holds an ASSUMED entry: the raw string, the data heading and the parsed reaction. accept sends
 * the object to visitAssumed of a coded-information visitor.
 */
package org.brametro.janis.format.exfor.data.reaction;

import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;

/**
 * Coded information of ASSUMED: the data heading of the assumed value (e.g. ASSUM1) and its
 * reaction.
 */
public class EXFOR_Assumed extends EXFOR_BIBAbstractCodedInformation
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Trimmed text of the heading; it may not start with "ASSUM", since the parser only warns
     * about that.
     */
    private final String heading;
    private final EXFOR_Reaction reaction;

    public EXFOR_Assumed(String exforString, String heading, EXFOR_Reaction reaction)
    {
        super(exforString);
        this.heading = heading;
        this.reaction = reaction;
    }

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
        visitor.visitAssumed(this);
    }
}
