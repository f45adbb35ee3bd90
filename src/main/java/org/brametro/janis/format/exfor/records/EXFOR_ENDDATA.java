/*
 * Immutable holder for an ENDDATA system identifier record: a record count plus free text kept by
 * the superclass.
 */
package org.brametro.janis.format.exfor.records;

public class EXFOR_ENDDATA extends EXFOR_SystemIdentifierRecord {

	private final int recordsNumber;
	
	public EXFOR_ENDDATA(int recordsNumber, String freeText) {
		super(freeText);
		this.recordsNumber = recordsNumber;
	}

	public int getRecordsNumber() {
		return recordsNumber;
	}
}
