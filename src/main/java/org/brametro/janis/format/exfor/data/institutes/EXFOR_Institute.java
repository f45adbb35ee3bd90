/*
 * Wraps a dictionary 3 institute entry as a BIB code. getCode reads the code text back from the
 * entry rather than storing its own copy, and accept sends the object to visitCodeInstitute.
 */
package org.brametro.janis.format.exfor.data.institutes;

import org.brametro.janis.data.dictionaries.institutes.InstituteCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodeVisitor;

/**
 * An institute of dictionary 3, e.g. 1USABNL.
 */
public class EXFOR_Institute extends EXFOR_BIBAbstractCode
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * getCode dereferences this, so it must not be null.
     */
    private final InstituteCode instituteCode;

    public EXFOR_Institute(InstituteCode instituteCode)
    {
        this.instituteCode = instituteCode;
    }

    public InstituteCode getInstituteCode()
    {
        return instituteCode;
    }

    @Override
    public String getCode()
    {
        return instituteCode.getInstituteCode();
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodeVisitor visitor)
    {
        visitor.visitCodeInstitute(this);
    }
}
