package org.brametro.janis.format.exfor.data.reference;

import org.brametro.janis.data.dictionaries.references.RelatedReferenceCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;
import org.brametro.janis.format.exfor.data.codes.EXFOR_Author;

/**
 * Coded information of REL-REF: "(code,subaccession#,author,reference)", a reference related to
 * the data, the kind of relation given by a code of dictionary 17.
 */
public class EXFOR_RelatedReference extends EXFOR_BIBAbstractCodedInformation
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The code comes from dictionary 17. The other four fields may each be null.
     */
    private final RelatedReferenceCode code;
    private final String accessionNumber;
    /**
     * Set only together with accessionNumber, when the subaccession field had 8 characters.
     */
    private final Integer subaccessionNumber;
    private final EXFOR_Author author;
    private final EXFOR_AbstractReference reference;

    public EXFOR_RelatedReference(String exforString, RelatedReferenceCode code, String accessionNumber, Integer subaccessionNumber,
            EXFOR_Author author, EXFOR_AbstractReference reference)
    {
        super(exforString);
        this.code = code;
        this.accessionNumber = accessionNumber;
        this.subaccessionNumber = subaccessionNumber;
        this.author = author;
        this.reference = reference;
    }

    public RelatedReferenceCode getCode()
    {
        return code;
    }

    /**
     * @return the accession number of the related EXFOR entry, <code>null</code> when not given
     */
    public String getAccessionNumber()
    {
        return accessionNumber;
    }

    /**
     * @return the subaccession number, <code>null</code> when not given
     */
    public Integer getSubaccessionNumber()
    {
        return subaccessionNumber;
    }

    /**
     * @return the first author, <code>null</code> when not given
     */
    public EXFOR_Author getAuthor()
    {
        return author;
    }

    /**
     * @return the reference, <code>null</code> when not given
     */
    public EXFOR_AbstractReference getReference()
    {
        return reference;
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        // Double dispatch: visitors receive the concrete type without instanceof tests.
        visitor.visitRelatedReference(this);
    }
}
