package org.brametro.janis.format.exfor.data.reference;

import java.util.Collections;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;
import org.brametro.janis.data.dictionaries.references.ReferenceType;
import org.brametro.janis.data.references.AbstractDicReference;
import org.brametro.janis.data.references.DicReferenceAC;
import org.brametro.janis.data.references.DicReferenceB;
import org.brametro.janis.data.references.DicReferenceDataLibrary;
import org.brametro.janis.data.references.DicReferenceJK;
import org.brametro.janis.data.references.DicReferencePRS;
import org.brametro.janis.data.references.DicReferenceTWX;
import org.brametro.janis.data.references.DicReferenceVisitor;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;

/**
 * A single reference "type,code,...,date", e.g. "J,PR,100,1,1955", with its decoded dictionary
 * part and its date.
 */
public class EXFOR_Reference extends EXFOR_AbstractReference
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final AbstractDicReference dicReference;
    private final EXFOR_ReferenceDate referenceDate;

    public EXFOR_Reference(String exforString, AbstractDicReference dicReference, EXFOR_ReferenceDate referenceDate)
    {
        super(exforString);
        this.dicReference = dicReference;
        this.referenceDate = referenceDate;
    }

    public AbstractDicReference getDicReference()
    {
        return dicReference;
    }

    public EXFOR_ReferenceDate getReferenceDate()
    {
        return referenceDate;
    }

    public ReferenceType getReferenceType()
    {
        return dicReference.getReferenceType();
    }

    /**
     * The reference without its type and date: "PR,100,1" for "J,PR,100,1,1955" (the local base
     * stores it beside the type, and joins them again to read it back).
     */
    public String getReferenceString()
    {
        return dicReference.getReferenceString();
    }

    /**
     * The dictionary entry of the code of the reference: journal, conference, book, report or
     * data library; <code>null</code> for theses and private communications, which have none.
     */
    private ArcDicEntryAdapter getReferenceCodeEntry()
    {
        // A one-element array lets the anonymous visitor store its result, because a captured
        // local variable must be effectively final.
        final ArcDicEntryAdapter[] result = new ArcDicEntryAdapter[1];
        dicReference.accept(new DicReferenceVisitor()
        {
            @Override
            public void visitReferenceAC(DicReferenceAC reference)
            {
                result[0] = reference.getConferenceCode();
            }

            @Override
            public void visitReferenceB(DicReferenceB reference)
            {
                result[0] = reference.getBookCode();
            }

            @Override
            public void visitReferenceJK(DicReferenceJK reference)
            {
                result[0] = reference.getJournalCode();
            }

            @Override
            public void visitReferencePRS(DicReferencePRS reference)
            {
                result[0] = reference.getReportCode();
            }

            @Override
            public void visitReferenceTWX(DicReferenceTWX reference)
            {
                result[0] = null;
            }

            @Override
            public void visitReferenceDataLibrary(DicReferenceDataLibrary reference)
            {
                result[0] = reference.getDataLibrary();
            }
        });
        // Null when the visited reference type has no code entry.
        return result[0];
    }

    /**
     * The dictionary code of the reference: journal, conference, book, report or data library
     * code; <code>null</code> for theses and private communications, which have none.
     */
    public String getReferenceCodeString()
    {
        final ArcDicEntryAdapter entry = getReferenceCodeEntry();
        // Only the key of the entry is returned here; getTableTooltip uses the expansion instead.
        return entry == null ? null : entry.getKey();
    }

    /**
     * A reference of a type rarely used is rarely used.
     */
    public boolean isRarelyUsed()
    {
        return getReferenceType().isRarelyUsed();
    }

    /**
     * The type of the reference, its source in full and its date, e.g. "Journal : Physical Review
     * (PR,100,1), 1955".
     */
    public String getTableTooltip()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(getReferenceType().getExpansion()).append(" : ");
        // The code entry is looked up again on every call; nothing is cached.
        final ArcDicEntryAdapter entry = getReferenceCodeEntry();
        // Without an entry or an expansion, the bare reference string is shown, e.g. "Journal :
        // PR,100,1, 1955".
        if (entry != null && entry.getExpansion() != null)
        {
            sb.append(entry.getExpansion()).append(" (").append(dicReference.getReferenceString()).append(')');
        }
        else
        {
            sb.append(dicReference.getReferenceString());
        }
        sb.append(", ").append(referenceDate);
        return sb.toString();
    }

    /**
     * A single reference is its own only component.
     */
    @Override
    public List<EXFOR_Reference> getComponents()
    {
        // An immutable list holding this object.
        return Collections.singletonList(this);
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        visitor.visitReference(this);
    }
}
