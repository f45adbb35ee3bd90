package org.brametro.janis.format.nubase;

import org.brametro.janis.format.Format;
import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.FormatIdVisitor;

/**
 * NUBASE table of nuclear properties (mass excesses, half-lives, spins, decay modes).
 */
public final class NUBASE_FormatId extends FormatId {

    /** shared instance of the format */
    public static final NUBASE_FormatId INSTANCE = new NUBASE_FormatId();

    public NUBASE_FormatId() {
        super("NUBASE");
    }

    @Override
    public void accept(FormatIdVisitor visitor) {
        // Dispatches to the NUBASE case of the visitor.
        visitor.visitNUBASE(this);
    }

    @Override
    public Format getFormat() {
        // Always the same shared NUBASE_Format.
        return NUBASE_Format.getInstance();
    }

    @Override
    public String getShortDescription() {
        // Same text as the name given to the super constructor.
        return "NUBASE";
    }

    /**
     * @return <code>true</code> : NUBASE is an evaluation
     */
    @Override
    public boolean needEvaluation() {
        return true;
    }
}
