package org.brametro.janis.data.references;

import org.brametro.janis.data.dictionaries.references.ReferenceType;

/**
 * Reference to a thesis, a private communication or a preprint: its author and page (null when
 * not given).
 */
public class DicReferenceTWX extends AbstractDicReference {

    public static final long serialVersionUID = 5350643909130537284L;

    private final String author;
    private final String page;

    /**
     * The author is the first field and never null when built by the parser. The page is the
     * second field as read, with no paper split.
     */
    public DicReferenceTWX(ReferenceType referenceType, String referenceString, String author, String page) {
        super(referenceType, referenceString);
        this.author = author;
        this.page = page;
    }

    public String getAuthor() {
        return author;
    }

    public String getPage() {
        return page;
    }

    @Override
    public void accept(DicReferenceVisitor visitor) {
        // Double dispatch to the thesis, private communication and preprint branch.
        visitor.visitReferenceTWX(this);
    }
}
