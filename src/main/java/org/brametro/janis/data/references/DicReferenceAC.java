/*
 * Conference reference built for types A and C: the conference entry is held as the generic code
 * of the volume base class, and visitors are routed to visitReferenceAC.
 */
package org.brametro.janis.data.references;

import org.brametro.janis.data.dictionaries.references.ConferenceCode;
import org.brametro.janis.data.dictionaries.references.ReferenceType;

/**
 * Reference to a conference: its code, volume, part, page and paper (null when not given).
 */
public class DicReferenceAC extends AbstractDicReferenceVolume<ConferenceCode> {

    public static final long serialVersionUID = 5350643909130537284L;

    public DicReferenceAC(ReferenceType referenceType, String referenceString, ConferenceCode code, String volume,
            String part, String page, String paper) {
        super(referenceType, referenceString, code, volume, part, page, paper);
    }

    public ConferenceCode getConferenceCode() {
        // Typed alias of getCode.
        return getCode();
    }

    @Override
    public void accept(DicReferenceVisitor visitor) {
        visitor.visitReferenceAC(this);
    }
}
