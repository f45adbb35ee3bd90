/*
 * Identifies the BOXER format under the name "BOXER", sends visitors to their BOXER branch and
 * maps back to the shared BOXER_Format instance.
 */
package org.brametro.janis.format.boxer;

import org.brametro.janis.format.Format;
import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.FormatIdVisitor;

public final class BOXER_FormatId extends FormatId
{

    public static final BOXER_FormatId INSTANCE = new BOXER_FormatId();

    // BOXER_FormatId is an immutable object.

    public BOXER_FormatId()
    {
        super("BOXER");
    }

    @Override
    public void accept(FormatIdVisitor visitor)
    {
        visitor.visitBOXER(this);
    }

    @Override
    public Format getFormat()
    {
        return BOXER_Format.getInstance();
    }

    @Override
    public String getShortDescription()
    {
        return "BOXER";
    }

    @Override
    public boolean needEvaluation()
    {
        // Returns true for every BOXER source, with no check of its content.
        return true;
    }

}
