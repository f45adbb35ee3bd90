package org.brametro.janis.format.exfor.data.institutes;

import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;

/**
 * Coded information of FACILITY giving a facility and the institute where it stands, e.g.
 * "(CYCLO,1USABNL)".
 */
public class EXFOR_FacilityInstitute extends EXFOR_BIBAbstractCodedInformation
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final EXFOR_Facility facility;
    private final EXFOR_Institute institute;

    public EXFOR_FacilityInstitute(String exforString, EXFOR_Facility facility, EXFOR_Institute institute)
    {
        super(exforString);
        this.facility = facility;
        this.institute = institute;
    }

    public EXFOR_Facility getFacility()
    {
        return facility;
    }

    public EXFOR_Institute getInstitute()
    {
        return institute;
    }

    /**
     * @return the coded information as written, e.g. "CYCLO,1USABNL"
     */
    public String getCode()
    {
        // Returns the raw coded text, blanks included, not a string rebuilt from the facility and
        // institute codes.
        return getExforString();
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        // Visited as one item, unlike a facility list, which is a plain coded information of
        // codes.
        visitor.visitFacilityInstitute(this);
    }
}
