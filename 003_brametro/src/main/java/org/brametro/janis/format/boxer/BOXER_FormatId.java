package org.brametro.janis.format.boxer;

import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.FormatIdVisitor;

/**
 * The identifier of the BOXER format within the JANIS format.
 */
public final class BOXER_FormatId extends FormatId {

    public static final BOXER_FormatId INSTANCE = new BOXER_FormatId();
    
    /**
     * Constructor. Use {@link BOXER_FormatId#INSTANCE} to get the shared instance of the BOXER format identifier.
     */
    public BOXER_FormatId() {
        super("BOXER");
    }

    @Override
    public void accept(FormatIdVisitor visitor) {
        // Double dispatch: the visitor gets the BOXER-specific callback.
        visitor.visitBOXER(this);
    }

    @Override
    public BOXER_Format getFormat() {
        return BOXER_Format.getInstance();
    }

    @Override
    public String getShortDescription() {
        return "BOXER";
    }

    @Override
    public boolean needEvaluation() {
        return true;
    }
}
