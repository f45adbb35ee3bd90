/*
 * Walks the coded information of BIB sections to pick out a first author, whether that author has
 * co-authors, and the year of the first dated reference. Only visitCodedInformation,
 * visitReference and visitMultipleReference change anything, and every other kind is ignored.
 * Results build up in the fields across calls and are read through the getters once visiting is
 * done. Nothing resets them, so one instance serves one walk.
 */
package org.brametro.janis.format.exfor.data;

import org.brametro.janis.format.exfor.data.codes.EXFOR_Author;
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
 * Collects, over the coded information it visits, the first author of the first AUTHOR list and
 * the year of the first REFERENCE. Only the first of each is kept, so the visiting order decides.
 */
public class EXFOR_BIBFirstAuthorYearVisitor implements EXFOR_BIBAbstractCodedInformationVisitor {

	/**
	 * Set once, from the first visited code list that holds an EXFOR_Author; later lists are
	 * skipped after that.
	 */
	private EXFOR_Author firstAuthor = null;
	/**
	 * Describes only the list that gave firstAuthor: true when that list holds a second author
	 * code or ends with '+'.
	 */
	private boolean multipleAuthors = false;
	/**
	 * Undated references leave this null, so a later dated one can still fill it.
	 */
	private Integer referenceYear = null;

	/**
	 * @return the first author met, <code>null</code> when none
	 */
	public EXFOR_Author getFirstAuthor() {
		return firstAuthor;
	}

	/**
	 * @return <code>true</code> when the list of the first author holds other authors
	 */
	public boolean isMultipleAuthors() {
		return multipleAuthors;
	}

	/**
	 * @return the year of the first reference met, <code>null</code> when none
	 */
	public Integer getReferenceYear() {
		return referenceYear;
	}

	@Override
	public void visitCodedInformation(EXFOR_BIBCodedInformation codedInformation) {
		// Once an author is known, later lists, including other AUTHOR lines, can no longer change
		// either field.
		if (firstAuthor != null) {
			return;
		}
		// Any code list is scanned. A list without an EXFOR_Author leaves firstAuthor null, and
		// the next list is tried. Example: author codes A then B set firstAuthor to A and
		// multipleAuthors to true.
		for (EXFOR_BIBAbstractCode code : codedInformation.getCodes()) {
			if (code instanceof EXFOR_Author) {
				if (firstAuthor == null) {
					firstAuthor = (EXFOR_Author) code;
				} else {
					multipleAuthors = true;
				}
			}
		}
		// a trailing '+' in the list tells that more authors exist
		if (firstAuthor != null && codedInformation.getExforString().trim().endsWith("+")) {
			multipleAuthors = true;
		}
	}

	@Override
	public void visitReference(EXFOR_Reference reference) {
		// The first reference wins, but a reference without a date is passed over rather than
		// ending the search.
		if (referenceYear == null && reference.getReferenceDate() != null) {
			referenceYear = Integer.valueOf(reference.getReferenceDate().getYear());
		}
	}

	@Override
	public void visitMultipleReference(EXFOR_MultipleReference multipleReference) {
		// Components go through visitReference in order, so the year comes from the first dated
		// component, unless an earlier reference already gave one.
		for (EXFOR_Reference reference : multipleReference.getComponents()) {
			visitReference(reference);
		}
	}

	@Override
	public void visitEmpty() {
	}

	@Override
	public void visitNotParsed(EXFOR_NotParsed notParsed) {
	}

	@Override
	public void visitReaction(EXFOR_Reaction reaction) {
	}

	@Override
	public void visitMonitor(EXFOR_Monitor monitor) {
	}

	@Override
	public void visitAssumed(EXFOR_Assumed assumed) {
	}

	/**
	 * Related and monitor references never supply the year; only direct references and the
	 * components of multiple references do.
	 */
	@Override
	public void visitRelatedReference(EXFOR_RelatedReference relatedReference) {
	}

	@Override
	public void visitMonitorReference(EXFOR_MonitorReference monitorReference) {
	}

	@Override
	public void visitFacilityInstitute(EXFOR_FacilityInstitute facilityInstitute) {
	}

	@Override
	public void visitHistory(EXFOR_History history) {
	}

	@Override
	public void visitStatus(EXFOR_Status status) {
	}

	@Override
	public void visitDecayData(EXFOR_DecayData decayData) {
	}

	@Override
	public void visitDecayMon(EXFOR_DecayMon decayMon) {
	}

	@Override
	public void visitPartDet(EXFOR_PartDet partDet) {
	}

	@Override
	public void visitRadDet(EXFOR_RadDet radDet) {
	}

	@Override
	public void visitIncSource(EXFOR_IncSource incSource) {
	}

	@Override
	public void visitSample(EXFOR_Sample sample) {
	}

	@Override
	public void visitErrAnalys(EXFOR_ErrAnalys errAnalys) {
	}

	@Override
	public void visitMiscCol(EXFOR_MiscCol miscCol) {
	}

	@Override
	public void visitSecondaryField(EXFOR_SecondaryField secondaryField) {
	}
}
