/*
 * Report reference built for types P, R and S. The parser splits "code-number" into a report
 * dictionary entry and the number, then reads an optional volume/part, page and work. Only the
 * number is always set; the other fields may be null. Visitors are routed to visitReferencePRS.
 */
package org.brametro.janis.data.references;

import org.brametro.janis.data.dictionaries.references.ReferenceType;
import org.brametro.janis.data.dictionaries.references.ReportCode;

/**
 * Reference to a report: its code, number, volume or part, page and work (null when not
 * given, but the number).
 */
public class DicReferencePRS extends AbstractDicReference {

    public static final long serialVersionUID = 5350643909130537284L;

    private final ReportCode reportCode;
    private final String number;
    private final String volumePart;
    private final String page;
    private final String work;

    public DicReferencePRS(ReferenceType referenceType, String referenceString, ReportCode reportCode, String number,
            String volumePart, String page, String work) {
        super(referenceType, referenceString);
        this.reportCode = reportCode;
        // This is the text after the hyphen that ends the report code; the parser rejects an empty
        // one, so when it builds the object the number is never empty.
        this.number = number;
        this.volumePart = volumePart;
        this.page = page;
        this.work = work;
    }

    public ReportCode getReportCode() {
        return reportCode;
    }

    public String getNumber() {
        return number;
    }

    public String getVolumePart() {
        return volumePart;
    }

    public String getPage() {
        return page;
    }

    public String getWork() {
        return work;
    }

    @Override
    public void accept(DicReferenceVisitor visitor) {
        visitor.visitReferencePRS(this);
    }
}
