/*
 * Identifies the automatic format-detection mode under the name "AUTO"; getFormat returns the
 * AUTO_Format singleton and visitors are dispatched to visitAUTO.
 */
package org.brametro.janis.format.auto;

import org.brametro.janis.format.Format;
import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.FormatIdVisitor;
import org.brametro.janis.format.FormatInputStream;

/**
 * The identifier for the automatic format detection of JANIS.
 * 
 *
 */
public class AUTO_FormatId extends FormatId {

    /**
     * Shared identifier; the public constructor still lets callers create other instances.
     */
    public static final AUTO_FormatId INSTANCE = new AUTO_FormatId();

    public AUTO_FormatId() {
        super("AUTO");
    }

    @Override
    public void accept(FormatIdVisitor visitor) {
        visitor.visitAUTO(this);
    }
    
    /**
     * Return the default instance of the AUTO format.
     */
    @Override
    public Format<? extends FormatInputStream> getFormat() {
        return AUTO_Format.getInstance();
    }

    @Override
    public String getShortDescription() {
        return "Automatic detection";
    }

    @Override
    public boolean needEvaluation() {
        return true;
    }

}
