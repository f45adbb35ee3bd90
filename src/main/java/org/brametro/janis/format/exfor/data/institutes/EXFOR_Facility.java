/*
 * Pairs a FACILITY code with its dictionary 18 entry. getCode returns the text the object was
 * built with, and accept sends the object to visitCodeFacility of a code visitor.
 */
package org.brametro.janis.format.exfor.data.institutes;

import org.brametro.janis.data.dictionaries.institutes.FacilityCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodeVisitor;

/**
 * A facility of dictionary 18, e.g. CYCLO.
 */
public class EXFOR_Facility extends EXFOR_BIBAbstractCode
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Held apart from the entry so the code reads back exactly as it was passed in.
     */
    private final String code;
    private final FacilityCode facilityCode;

    public EXFOR_Facility(String code, FacilityCode facilityCode)
    {
        this.code = code;
        this.facilityCode = facilityCode;
    }

    public FacilityCode getFacilityCode()
    {
        return facilityCode;
    }

    @Override
    public String getCode()
    {
        return code;
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodeVisitor visitor)
    {
        visitor.visitCodeFacility(this);
    }
}
