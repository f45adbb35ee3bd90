/*
 * Book reference built for type B: the book entry is held as the generic code of the volume base
 * class, and visitors are routed to visitReferenceB.
 */
package org.brametro.janis.data.references;

import org.brametro.janis.data.dictionaries.references.BookCode;
import org.brametro.janis.data.dictionaries.references.ReferenceType;

/**
 * Reference to a book: its code, volume, part, page and paper (null when not given).
 */
public class DicReferenceB extends AbstractDicReferenceVolume<BookCode> {

    public static final long serialVersionUID = 5350643909130537284L;

    public DicReferenceB(ReferenceType referenceType, String referenceString, BookCode code, String volume,
            String part, String page, String paper) {
        super(referenceType, referenceString, code, volume, part, page, paper);
    }

    public BookCode getBookCode() {
        // Typed alias of getCode.
        return getCode();
    }

    @Override
    public void accept(DicReferenceVisitor visitor) {
        visitor.visitReferenceB(this);
    }
}
