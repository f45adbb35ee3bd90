/*
 * Visitor over the kinds of decoded BIB coded information: the accept method of a coded
 * information calls the one method for its kind, so code walking a BIB section branches by kind
 * without casts. A class implementing the interface must provide every method, so a visitor
 * interested in a few kinds leaves the others empty, as EXFOR_BIBFirstAuthorYearVisitor does.
 * Adding a method here forces every implementing class to add it too.
 */
package org.brametro.janis.format.exfor.data;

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
 * Double dispatch on the kinds of BIB coded information.
 */
public interface EXFOR_BIBAbstractCodedInformationVisitor {

	/**
	 * Reached through the shared EMPTY instance, which stands for lines holding only free text;
	 * readResolve keeps that instance single after deserialization.
	 */
	void visitEmpty();

	void visitNotParsed(EXFOR_NotParsed notParsed);

	/**
	 * Plain lists of codes such as INSTITUTE; the codes inside dispatch separately, through
	 * EXFOR_BIBAbstractCodeVisitor.
	 */
	void visitCodedInformation(EXFOR_BIBCodedInformation codedInformation);

	void visitReaction(EXFOR_Reaction reaction);

	void visitMonitor(EXFOR_Monitor monitor);

	void visitAssumed(EXFOR_Assumed assumed);

	void visitReference(EXFOR_Reference reference);

	/**
	 * Its components are references; EXFOR_BIBFirstAuthorYearVisitor passes them on to
	 * visitReference itself.
	 */
	void visitMultipleReference(EXFOR_MultipleReference multipleReference);

	void visitRelatedReference(EXFOR_RelatedReference relatedReference);

	void visitMonitorReference(EXFOR_MonitorReference monitorReference);

	void visitFacilityInstitute(EXFOR_FacilityInstitute facilityInstitute);

	void visitHistory(EXFOR_History history);

	void visitStatus(EXFOR_Status status);

	void visitDecayData(EXFOR_DecayData decayData);

	void visitDecayMon(EXFOR_DecayMon decayMon);

	void visitPartDet(EXFOR_PartDet partDet);

	void visitRadDet(EXFOR_RadDet radDet);

	void visitIncSource(EXFOR_IncSource incSource);

	void visitSample(EXFOR_Sample sample);

	void visitErrAnalys(EXFOR_ErrAnalys errAnalys);

	void visitMiscCol(EXFOR_MiscCol miscCol);

	void visitSecondaryField(EXFOR_SecondaryField secondaryField);
}
