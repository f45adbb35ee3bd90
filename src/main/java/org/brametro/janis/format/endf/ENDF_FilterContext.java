package org.brametro.janis.format.endf;

import org.brametro.janis.format.FormatFilterContext;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.endf.filters.ENDF_InputStream;
import org.brametro.janis.format.endf.records.ENDF_TAB2;

/**
 * State shared by the ENDF filters during one parse: the input stream, the ENDF references of
 * the section being read and the position where that section began.
 */
public class ENDF_FilterContext extends FormatFilterContext
{
    /**
     * Must be set before any method that reads the stream position:
     * getCurrentFormatStreamPosition, beginMT and endMT.
     */
    public ENDF_InputStream in;

    /**
     * Updated in place by newMF and beginMT, so a caller that keeps the refs of one section must
     * clone them.
     */
    public ENDF_Refs currentENDFRefs = new ENDF_Refs();

    private Position sectionBeginPosition;

    @Override
    public FormatRefs getCurrentFormatRefs()
    {
        return currentENDFRefs;
    }

    @Override
    public Position getCurrentFormatStreamPosition()
    {
        return in.getCurrentPosition();
    }

    /**
     * A new file (MF) of the current material begins.
     */
    public void newMF(int MF)
    {
        currentENDFRefs.setMF(MF);
    }

    /**
     * A new section begins at the current position of the stream; endMT gives its location.
     */
    public void beginMT(int MT)
    {
        currentENDFRefs.setMT(MT);
        // Until the first beginMT this field is null, and endMT then builds a Location from a null
        // start.
        sectionBeginPosition = in.getCurrentPosition();
        if (notification != null)
        {
            // Uses the MF from the last newMF, e.g. "MF3/MT102". If newMF was never called, the
            // text is "MFnull/MT102".
            notification.newPart("MF" + currentENDFRefs.getMF() + "/MT" + MT);
        }
    }

    /**
     * @return the location of the section from beginMT up to the current position
     */
    public Location endMT()
    {
        return new Location(sectionBeginPosition, in.getCurrentPosition());
    }

    /**
     * Counts the interpolation laws a TAB2 uses, e.g. "TAB2 INT" / "INT=2".
     */
    public void statistic(ENDF_TAB2 tab2)
    {
        final int[] INT = tab2.getINT();
        // One count per interpolation region, so a law used by two regions is counted twice.
        for (int i = 0; i < INT.length; i++)
        {
            statistic("TAB2 INT", "INT=" + INT[i]);
        }
    }
}
