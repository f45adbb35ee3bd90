/*
 * Identifies the EXFOR format, leads to its single shared EXFOR_Format and marks EXFOR as
 * experimental data that needs no evaluation.
 */
package org.brametro.janis.format.exfor;

import org.brametro.janis.format.Format;
import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.FormatIdVisitor;

/**
 * EXFOR exchange format.
 */
public final class EXFOR_FormatId extends FormatId
{
    /** shared instance of the format */
    public static final EXFOR_FormatId INSTANCE = new EXFOR_FormatId();

    public EXFOR_FormatId()
    {
        super("EXFOR");
    }

    @Override
    public void accept(FormatIdVisitor visitor)
    {
        // Double dispatch: the visitor gets its EXFOR-specific callback with this id.
        visitor.visitEXFOR(this);
    }

    @Override
    public Format getFormat()
    {
        // Every id, INSTANCE or any other, returns the same shared format object.
        return EXFOR_Format.getInstance();
    }

    @Override
    public String getShortDescription()
    {
        return "EXFOR";
    }

    /**
     * Experimental data.
     * 
     * @return <code>false</code>
     */
    @Override
    public boolean needEvaluation()
    {
        return false;
    }
}
