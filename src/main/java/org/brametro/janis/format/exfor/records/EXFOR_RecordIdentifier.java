/*
 * Immutable identifier for a record, made of an accession number string, a subaccession number and
 * a sequence number. Unlike the record classes, it does not extend EXFOR_Record.
 */
package org.brametro.janis.format.exfor.records;

public class EXFOR_RecordIdentifier {

	private final String accessionNumber;
	private final int subaccessionNumber;
	private final int sequenceNumber;
	
	/**
	 * Arguments go in the order accession, subaccession, sequence, and each is stored unchecked,
	 * so null or negative values are kept as given.
	 */
	public EXFOR_RecordIdentifier(String accessionNumber, int subaccessionNumber, int sequenceNumber) {
		this.accessionNumber = accessionNumber;
		this.subaccessionNumber = subaccessionNumber;
		this.sequenceNumber = sequenceNumber;
	}

	public String getAccessionNumber() {
		return accessionNumber;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public int getSubaccessionNumber() {
		return subaccessionNumber;
	}
	
}
