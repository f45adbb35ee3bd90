/*
 * Turns EXFOR coded information into one line of text by being visited: each visit appends a
 * piece, putting "; " before it when text is already present, and getResult returns all that has
 * been gathered. A reference contributes its reference string and, when it has a date, the year in
 * parentheses. A multiple reference is broken into its components, each handled as a single
 * reference. Every other kind appends its getExforString, and an empty item appends nothing. The
 * StringBuilder lives as long as the builder and is never cleared, so every visit on one instance
 * adds to the same result.
 */
package org.brametro.janis.format.c4;

import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodedInformation;
import org.brametro.janis.format.exfor.data.codes.EXFOR_ErrAnalys;
import org.brametro.janis.format.exfor.data.codes.EXFOR_IncSource;
import org.brametro.janis.format.exfor.data.codes.EXFOR_MiscCol;
import org.brametro.janis.format.exfor.data.codes.EXFOR_NotParsed;
import org.brametro.janis.format.exfor.data.codes.EXFOR_Sample;
import org.brametro.janis.format.exfor.data.codes.EXFOR_SecondaryField;
import org.brametro.janis.format.exfor.data.decay.EXFOR_DecayData;
import org.brametro.janis.format.exfor.data.decay.EXFOR_DecayMon;
import org.brametro.janis.format.exfor.data.decay.EXFOR_PartDet;
import org.brametro.janis.format.exfor.data.decay.EXFOR_RadDet;
import org.brametro.janis.format.exfor.data.history.EXFOR_History;
import org.brametro.janis.format.exfor.data.history.EXFOR_Status;
import org.brametro.janis.format.exfor.data.institutes.EXFOR_FacilityInstitute;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Assumed;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Monitor;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Reaction;
import org.brametro.janis.format.exfor.data.reference.EXFOR_MonitorReference;
import org.brametro.janis.format.exfor.data.reference.EXFOR_MultipleReference;
import org.brametro.janis.format.exfor.data.reference.EXFOR_Reference;
import org.brametro.janis.format.exfor.data.reference.EXFOR_RelatedReference;

/**
 * Builds the plain text of an EXFOR coded information for a C4 comment line. A reference is given
 * without its date, followed by its year in parentheses, e.g. "J,PR,100,1 (1955)"; several
 * references are separated by "; ". Any other coded information is given as written in EXFOR.
 */
public class C4BIBTxtBuilder implements EXFOR_BIBAbstractCodedInformationVisitor {

	/**
	 * Shared by every visit; the text only grows.
	 */
	private final StringBuilder sb=new StringBuilder();

	/**
	 * @return the text built by the visits so far
	 */
	public String getResult() {
		// Can be called between visits; it returns a snapshot without clearing anything.
		return sb.toString();
	}

	/**
	 * Separator only after existing text: appending "A" gives "A", then appending "B" gives "A;
	 * B".
	 */
	private void appendSeparator() {
		if(sb.length()>0)sb.append("; ");
	}

	/**
	 * Puts the separator before the EXFOR text, so items of any kind are separated the same way.
	 */
	private void appendExforString(EXFOR_BIBAbstractCodedInformation info) {
		appendSeparator();
		sb.append(info.getExforString());
	}

	@Override
	public void visitEmpty() {
	}

	@Override
	public void visitNotParsed(EXFOR_NotParsed notParsed) {
		appendExforString(notParsed);
	}

	@Override
	public void visitCodedInformation(EXFOR_BIBCodedInformation codedInformation) {
		appendExforString(codedInformation);
	}

	@Override
	public void visitReaction(EXFOR_Reaction reaction) {
		appendExforString(reaction);
	}

	@Override
	public void visitMonitor(EXFOR_Monitor monitor) {
		appendExforString(monitor);
	}

	@Override
	public void visitAssumed(EXFOR_Assumed assumed) {
		appendExforString(assumed);
	}

	@Override
	public void visitReference(EXFOR_Reference reference) {
		// The separator comes before the reference string, so a reference that follows other text
		// is joined with "; ".
		appendSeparator();
		sb.append(reference.getReferenceString());
		// Without a date no parentheses are written: two references, the second undated, give
		// "J,PR,100,1 (1955); J,NP,5,2".
		if(reference.getReferenceDate()!=null){
			sb.append(" (").append(reference.getReferenceDate().getYear()).append(')');
		}
	}

	@Override
	public void visitMultipleReference(EXFOR_MultipleReference multipleReference) {
		// Each component goes through visitReference, so each gets its own separator and year.
		for(EXFOR_Reference reference:multipleReference.getComponents()){
			visitReference(reference);
		}
	}

	@Override
	public void visitRelatedReference(EXFOR_RelatedReference relatedReference) {
		// A related reference is written as its EXFOR text, without the year format of
		// visitReference.
		appendExforString(relatedReference);
	}

	@Override
	public void visitMonitorReference(EXFOR_MonitorReference monitorReference) {
		appendExforString(monitorReference);
	}

	@Override
	public void visitFacilityInstitute(EXFOR_FacilityInstitute facilityInstitute) {
		appendExforString(facilityInstitute);
	}

	@Override
	public void visitHistory(EXFOR_History history) {
		appendExforString(history);
	}

	@Override
	public void visitStatus(EXFOR_Status status) {
		appendExforString(status);
	}

	@Override
	public void visitDecayData(EXFOR_DecayData decayData) {
		appendExforString(decayData);
	}

	@Override
	public void visitDecayMon(EXFOR_DecayMon decayMon) {
		appendExforString(decayMon);
	}

	@Override
	public void visitPartDet(EXFOR_PartDet partDet) {
		appendExforString(partDet);
	}

	@Override
	public void visitRadDet(EXFOR_RadDet radDet) {
		appendExforString(radDet);
	}

	@Override
	public void visitIncSource(EXFOR_IncSource incSource) {
		appendExforString(incSource);
	}

	@Override
	public void visitSample(EXFOR_Sample sample) {
		appendExforString(sample);
	}

	@Override
	public void visitErrAnalys(EXFOR_ErrAnalys errAnalys) {
		appendExforString(errAnalys);
	}

	@Override
	public void visitMiscCol(EXFOR_MiscCol miscCol) {
		appendExforString(miscCol);
	}

	@Override
	public void visitSecondaryField(EXFOR_SecondaryField secondaryField) {
		appendExforString(secondaryField);
	}
}
