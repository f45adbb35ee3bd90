package org.brametro.janis.format.errorr;

import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.endflike.ENDFLike_FilterContext;

/**
 * Context that tracks the ERRORR references as the parser moves between sections.
 */
public class ERRORR_FilterContext extends ENDFLike_FilterContext {

    /**
     * Updated in place as sections change, so a snapshot needs clone().
     */
    public ERRORR_Refs currentERRORRRefs = new ERRORR_Refs();

    @Override
    public FormatRefs getCurrentFormatRefs() {
        return currentERRORRRefs;
    }

    /**
     * Updates MF and MT only; the material fields keep their values.
     */
    @Override
    protected void updateFormatRefs(int MF, int MT) {
        currentERRORRRefs.setMf1(MF);
        currentERRORRRefs.setMt1(MT);
    }
}
