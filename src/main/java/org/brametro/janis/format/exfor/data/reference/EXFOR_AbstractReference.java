package org.brametro.janis.format.exfor.data.reference;

import java.util.List;

import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;

/**
 * Coded information of REFERENCE: one reference or several references of the same work joined
 * with '='.
 */
public abstract class EXFOR_AbstractReference extends EXFOR_BIBAbstractCodedInformation
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * getComponents lets callers handle a single reference and an "=" list the same way.
     */
    protected EXFOR_AbstractReference(String exforString)
    {
        super(exforString);
    }

    /**
     * @return the single references, in file order
     */
    public abstract List<EXFOR_Reference> getComponents();
}
