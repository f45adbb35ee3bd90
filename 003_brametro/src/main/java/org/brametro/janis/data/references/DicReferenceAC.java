package org.brametro.janis.data.references;

import org.brametro.janis.data.dictionaries.references.ConferenceCode;
import org.brametro.janis.data.dictionaries.references.ReferenceType;

/**
 * Reference to a conference: its code, volume, part, page and paper (null when not given).
 */
public class DicReferenceAC extends AbstractDicReference {

    public static final long serialVersionUID = 5350643909130537284L;

    private final ConferenceCode code;
    private final String volume;
    private final String part;
    private final String page;
    private final String paper;

    public DicReferenceAC(ReferenceType referenceType, String referenceString, ConferenceCode code, String volume,
            String part, String page, String paper) {
        super(referenceType, referenceString);
        this.code = code;
        this.volume = volume;
        this.part = part;
        this.page = page;
        this.paper = paper;
    }

    public ConferenceCode getConferenceCode() {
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
        visitor.visitReferenceAC(this);
    }
}
