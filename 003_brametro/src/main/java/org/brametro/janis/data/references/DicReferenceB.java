package org.brametro.janis.data.references;

import org.brametro.janis.data.dictionaries.references.BookCode;
import org.brametro.janis.data.dictionaries.references.ReferenceType;

/**
 * Reference to a book: its code, volume, part, page and paper (null when not given).
 */
public class DicReferenceB extends AbstractDicReference {

    public static final long serialVersionUID = 5350643909130537284L;

    private final BookCode code;
    private final String volume;
    private final String part;
    private final String page;
    private final String paper;

    public DicReferenceB(ReferenceType referenceType, String referenceString, BookCode code, String volume,
            String part, String page, String paper) {
        super(referenceType, referenceString);
        this.code = code;
        this.volume = volume;
        this.part = part;
        this.page = page;
        this.paper = paper;
    }

    public BookCode getBookCode() {
        return code;
    }

    public String getVolume() {
        return volume;
    }

    public String getPart() {
        return part;
    }

    public String getPage() {
        return page;
    }

    public String getPaper() {
        return paper;
    }

    @Override
    public void accept(DicReferenceVisitor visitor) {
        visitor.visitReferenceB(this);
    }
}
