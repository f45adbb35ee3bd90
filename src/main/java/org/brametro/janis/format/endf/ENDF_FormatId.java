/*
 * Identifies the ENDF format under the code "ENDF": it sends visitors to their ENDF branch,
 * returns the shared ENDF_Format, gives the short label "ENDF-6" and reports that data of this
 * format needs evaluation.
 */
package org.brametro.janis.format.endf;

import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.FormatIdVisitor;

/**
 * Format id named ENDF (ENDF-6 evaluated data files).
 */
public final class ENDF_FormatId extends FormatId
{
    public static final ENDF_FormatId INSTANCE = new ENDF_FormatId();

    public ENDF_FormatId()
    {
        super("ENDF");
    }

    @Override
    public void accept(FormatIdVisitor visitor)
    {
        visitor.visitENDF(this);
    }

    @Override
    public ENDF_Format getFormat()
    {
        return ENDF_Format.getInstance();
    }

    @Override
    public String getShortDescription()
    {
        return "ENDF-6";
    }

    @Override
    public boolean needEvaluation()
    {
        return true;
    }
}
