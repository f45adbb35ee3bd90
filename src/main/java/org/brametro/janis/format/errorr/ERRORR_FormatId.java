/*
 * Identifies the ERRORR format to the format framework: a visitor is sent to its ERRORR method,
 * getFormat hands back the instance from ERRORR_Format.getInstance, and needEvaluation always
 * answers true.
 */
package org.brametro.janis.format.errorr;

import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.FormatIdVisitor;

/**
 * Format id named ERRORR: covariance files written by the ERRORR module of NJOY.
 */
public final class ERRORR_FormatId extends FormatId {

    /**
     * Shared instance, though the public constructor still lets callers create others.
     */
    public static final ERRORR_FormatId INSTANCE = new ERRORR_FormatId();

    public ERRORR_FormatId() {
        super("ERRORR");
    }

    @Override
    public void accept(FormatIdVisitor visitor) {
        // Double dispatch: the visitor sees the concrete type without a cast.
        visitor.visitERRORR(this);
    }

    @Override
    public ERRORR_Format getFormat() {
        return ERRORR_Format.getInstance();
    }

    @Override
    public String getShortDescription() {
        return "ERRORR (NJOY covariances)";
    }

    @Override
    public boolean needEvaluation() {
        return true;
    }
}
