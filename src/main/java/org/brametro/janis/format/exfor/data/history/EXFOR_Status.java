package org.brametro.janis.format.exfor.data.history;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brametro.janis.data.dictionaries.codes.StatusCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;
import org.brametro.janis.format.exfor.data.reference.EXFOR_AbstractReference;

/**
 * Coded information of STATUS: status codes of dictionary 16, possibly with a cross reference
 * to another entry or subentry ("(SPSDD,12345002)"), or with the authors and reference of the
 * source of the data ("(TABLE,,A.B.SMITH,J,PR,100,1,1990)").
 */
public class EXFOR_Status extends EXFOR_BIBAbstractCodedInformation
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final List<StatusCode> statusCodes;
    private final String accessionNumber;
    private final Integer subaccessionNumber;
    private final String authors;
    private final EXFOR_AbstractReference reference;

    public EXFOR_Status(String exforString, List<StatusCode> statusCodes, String accessionNumber, Integer subaccessionNumber, String authors,
            EXFOR_AbstractReference reference)
    {
        super(exforString);
        // At least one code is required, so getFirstStatusCode never fails.
        if (statusCodes.isEmpty())
        {
            throw new IllegalArgumentException("No status code");
        }
        // Copied so that later changes to the caller's list do not reach this object.
        this.statusCodes = new ArrayList<>(statusCodes);
        this.accessionNumber = accessionNumber;
        this.subaccessionNumber = subaccessionNumber;
        this.authors = authors;
        this.reference = reference;
    }

    public List<StatusCode> getStatusCodesList()
    {
        return Collections.unmodifiableList(statusCodes);
    }

    public StatusCode getFirstStatusCode()
    {
        return statusCodes.get(0);
    }

    /**
     * @return <code>true</code> when authors or a reference are given
     */
    public boolean isAuthorsAndReference()
    {
        return authors != null || reference != null;
    }

    /**
     * @return <code>true</code> when the status refers to another entry or subentry
     */
    public boolean isCrossReference()
    {
        // Authors or a reference take precedence: an accession number given together with them
        // does not count as a cross reference.
        return accessionNumber != null && !isAuthorsAndReference();
    }

    public String getAccessionNumber()
    {
        return accessionNumber;
    }

    /**
     * @return the subaccession number, <code>null</code> when the whole entry is referred to
     */
    public Integer getSubaccessionNumber()
    {
        return subaccessionNumber;
    }

    public String getAuthors()
    {
        return authors;
    }

    public EXFOR_AbstractReference getReference()
    {
        return reference;
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        visitor.visitStatus(this);
    }
}
