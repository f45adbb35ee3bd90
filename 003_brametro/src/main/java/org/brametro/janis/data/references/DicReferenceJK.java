package org.brametro.janis.data.references;

import org.brametro.janis.data.dictionaries.references.JournalCode;
import org.brametro.janis.data.dictionaries.references.ReferenceType;

/**
 * Reference to a journal: its code, volume, issue, page and paper (null when not given).
 */
public class DicReferenceJK extends AbstractDicReference {

    public static final long serialVersionUID = 5350643909130537284L;

    private final JournalCode code;
    private final String volume;
    private final String issue;
    private final String page;
    private final String paper;

    public DicReferenceJK(ReferenceType referenceType, String referenceString, JournalCode code, String volume,
            String issue, String page, String paper) {
        super(referenceType, referenceString);
        this.code = code;
        this.volume = volume;
        this.issue = issue;
        this.page = page;
        this.paper = paper;
    }

    public JournalCode getJournalCode() {
        return code;
    }

    public String getVolume() {
        return volume;
    }

    public String getIssue() {
        return issue;
    }

    public String getPage() {
        return page;
    }

    public String getPaper() {
        return paper;
    }

    @Override
    public void accept(DicReferenceVisitor visitor) {
        visitor.visitReferenceJK(this);
    }
}
