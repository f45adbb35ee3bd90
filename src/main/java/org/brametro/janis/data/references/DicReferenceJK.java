/*
 * Journal reference built for types J and K: the issue is held in the part slot of the volume base
 * class, so getIssue and getPart return the same value. Visitors are routed to visitReferenceJK.
 */
package org.brametro.janis.data.references;

import org.brametro.janis.data.dictionaries.references.JournalCode;
import org.brametro.janis.data.dictionaries.references.ReferenceType;

/**
 * Reference to a journal: its code, volume, issue, page and paper (null when not given).
 */
public class DicReferenceJK extends AbstractDicReferenceVolume<JournalCode> {

    public static final long serialVersionUID = 5350643909130537284L;

    public DicReferenceJK(ReferenceType referenceType, String referenceString, JournalCode code, String volume,
            String issue, String page, String paper) {
        // The issue argument is passed to the base class as its part parameter.
        super(referenceType, referenceString, code, volume, issue, page, paper);
    }

    public JournalCode getJournalCode() {
        return getCode();
    }

    public String getIssue() {
        return getPart();
    }

    @Override
    public void accept(DicReferenceVisitor visitor) {
        visitor.visitReferenceJK(this);
    }
}
