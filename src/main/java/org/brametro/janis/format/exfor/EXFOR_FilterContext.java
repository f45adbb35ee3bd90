package org.brametro.janis.format.exfor;

import org.brametro.janis.format.FormatFilterContext;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.exfor.filters.EXFOR_InputStream;

/**
 * Per-parse state shared by the EXFOR filters: the input stream and the references of the
 * subentry being read.
 */
public class EXFOR_FilterContext extends FormatFilterContext
{
    /**
     * Current EXFOR input stream
     */
    public EXFOR_InputStream in;

    /**
     * Current EXFOR references (accession and subaccession numbers)
     */
    public EXFOR_Refs currentEXFORRefs = new EXFOR_Refs();

    /**
     * Position of the line being read; unknown when no stream is open.
     */
    @Override
    public Position getCurrentFormatStreamPosition()
    {
        return in == null ? null : in.getCurrentPosition();
    }

    @Override
    public FormatRefs getCurrentFormatRefs()
    {
        // Warnings and exceptions therefore carry the accession and subaccession numbers of the
        // part being read.
        return currentEXFORRefs;
    }

    /**
     * Notifies the start of an entry: its references are reset to the new accession number.
     */
    public void beginEntry(String accessionNumber)
    {
        // The subaccession is cleared so that nothing is reported against a subentry of the
        // previous entry.
        currentEXFORRefs.setAccessionNumber(accessionNumber);
        currentEXFORRefs.setSubaccessionNumber(null);
        // Without a notification, no part is announced.
        if (notification != null)
        {
            notification.newPart("Entry " + accessionNumber);
        }
    }
}
