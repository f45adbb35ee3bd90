package org.brametro.janis.format.inter;

import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.FormatIdVisitor;

/**
 * Format id named INTER: the output listing of the BNL INTER code (integral values of ENDF cross
 * sections).
 */
public final class INTER_FormatId extends FormatId
{
    /**
     * Shared instance; getFormat returns the shared INTER_Format.
     */
    public static final INTER_FormatId INSTANCE = new INTER_FormatId();

    public INTER_FormatId()
    {
        super("INTER");
    }

    @Override
    public void accept(FormatIdVisitor visitor)
    {
        visitor.visitINTER(this);
    }

    @Override
    public INTER_Format getFormat()
    {
        return INTER_Format.getInstance();
    }

    @Override
    public String getShortDescription()
    {
        // The short text shown for this format.
        return "INTER (integral values)";
    }

    @Override
    public boolean needEvaluation()
    {
        return true;
    }
}
