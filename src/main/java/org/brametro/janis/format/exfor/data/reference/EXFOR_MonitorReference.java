/*
 * Holds the parsed parts of one MONIT-REF entry, and the parts are not changed after construction.
 * Any of the parts may be null. accept hands the object to the visitor's visitMonitorReference.
 */
package org.brametro.janis.format.exfor.data.reference;

import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;
import org.brametro.janis.format.exfor.data.codes.EXFOR_Author;

/**
 * Coded information of MONIT-REF: "((heading)subaccession#,author,reference)", the reference
 * of the monitor values.
 */
public class EXFOR_MonitorReference extends EXFOR_BIBAbstractCodedInformation
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final String heading;
    private final String accessionNumber;
    /**
     * Null when only a five-character accession number was written, or when no accession was
     * written.
     */
    private final Integer subaccessionNumber;
    /**
     * Null when the author field is blank.
     */
    private final EXFOR_Author author;
    /**
     * May be a single reference or several joined with '='. Null when the field is blank.
     */
    private final EXFOR_AbstractReference reference;

    public EXFOR_MonitorReference(String exforString, String heading, String accessionNumber, Integer subaccessionNumber, EXFOR_Author author,
            EXFOR_AbstractReference reference)
    {
        super(exforString);
        this.heading = heading;
        this.accessionNumber = accessionNumber;
        this.subaccessionNumber = subaccessionNumber;
        this.author = author;
        this.reference = reference;
    }

    /**
     * @return the monitor data heading, <code>null</code> when not given
     */
    public String getHeading()
    {
        return heading;
    }

    public String getAccessionNumber()
    {
        return accessionNumber;
    }

    public Integer getSubaccessionNumber()
    {
        return subaccessionNumber;
    }

    public EXFOR_Author getAuthor()
    {
        return author;
    }

    public EXFOR_AbstractReference getReference()
    {
        return reference;
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        // Double dispatch: the visitor gets the concrete type without a cast.
        visitor.visitMonitorReference(this);
    }
}
