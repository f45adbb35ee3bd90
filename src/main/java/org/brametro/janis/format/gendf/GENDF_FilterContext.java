/*
 * Filter context that tracks the GENDF refs of the section being read. updateFormatRefs writes MF
 * and MT into the same GENDF_Refs object that getCurrentFormatRefs returns, so callers holding
 * that object see the updates.
 */
package org.brametro.janis.format.gendf;

import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.endflike.ENDFLike_FilterContext;

public class GENDF_FilterContext extends ENDFLike_FilterContext {
	
	public GENDF_Refs currentGENDFRefs = new GENDF_Refs();

	@Override
	public FormatRefs getCurrentFormatRefs() {
		return currentGENDFRefs;
	}

	@Override
	protected void updateFormatRefs(int MF, int MT) {
		currentGENDFRefs.setMF(MF);
		currentGENDFRefs.setMT(MT);
	}
}
