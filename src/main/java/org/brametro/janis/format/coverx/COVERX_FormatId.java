/*
 * Identifier of the COVERX format: it sends visitors to visitCOVERX, resolves to the shared
 * COVERX_Format, and returns true from needEvaluation.
 */
package org.brametro.janis.format.coverx;

import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.FormatIdVisitor;

/**
 * Format id named COVERX: SCALE covariance files in their text form.
 */
public final class COVERX_FormatId extends FormatId {

    /**
     * COVERX_Format passes this instance to its parent constructor.
     */
    public static final COVERX_FormatId INSTANCE = new COVERX_FormatId();

    public COVERX_FormatId() {
        super("COVERX");
    }

    @Override
    public void accept(FormatIdVisitor visitor) {
        visitor.visitCOVERX(this);
    }

    @Override
    public COVERX_Format getFormat() {
        return COVERX_Format.getInstance();
    }

    @Override
    public String getShortDescription() {
        return "COVERX (SCALE covariances)";
    }

    @Override
    public boolean needEvaluation() {
        return true;
    }
}
