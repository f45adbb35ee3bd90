/*
 * Identifier for the GENDF format. It ties the name "GENDF" to GENDF_Format's singleton,
 * dispatches visitors to visitGENDF, and reports that this format needs evaluation.
 */
package org.brametro.janis.format.gendf;

import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.FormatIdVisitor;

public final class GENDF_FormatId extends FormatId {
	
	public static final GENDF_FormatId INSTANCE = new GENDF_FormatId();
	
	public GENDF_FormatId() {
		super("GENDF");
	}

	@Override
	public void accept(FormatIdVisitor visitor) {
		visitor.visitGENDF(this);
	}

	@Override
	public GENDF_Format getFormat() {
		return GENDF_Format.getInstance();
	}

	@Override
	public String getShortDescription() {
		return "GENDF";
	}

	@Override
	public boolean needEvaluation() {
		return true;
	}

}
