package org.brametro.janis.data.references;

import org.brametro.janis.data.dictionaries.references.ReferenceType;

/**
 * Reference to a publication of a coded series (a journal, a conference, a book): its code,
 * volume, part (or issue), page and paper (null when not given).
 */
public abstract class AbstractDicReferenceVolume<C> extends AbstractDicReference {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * C is the dictionary code class of the series: journal, conference or book.
     */
    private final C code;
    private final String volume;
    /**
     * For journals this holds the issue, which DicReferenceJK exposes as getIssue.
     */
    private final String part;
    private final String page;
    private final String paper;

    /**
     * Fields are stored as given. From the parser they are trimmed, with empty ones null.
     */
    protected AbstractDicReferenceVolume(ReferenceType referenceType, String referenceString, C code, String volume,
            String part, String page, String paper) {
        super(referenceType, referenceString);
        this.code = code;
        this.volume = volume;
        this.part = part;
        this.page = page;
        this.paper = paper;
    }

    public C getCode() {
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
}
