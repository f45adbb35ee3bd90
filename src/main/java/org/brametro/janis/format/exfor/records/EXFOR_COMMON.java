/*
 * Immutable holder for a COMMON system identifier record: a count of common data fields, a record
 * count, and free text kept by the superclass.
 */
package org.brametro.janis.format.exfor.records;

public class EXFOR_COMMON extends EXFOR_SystemIdentifierRecord {

	private final int commonDataFieldsNumber;
	private final int recordsNumber;
	
	public EXFOR_COMMON(int commonDataFieldsNumber, int recordsNumber, String freeText) {
		super(freeText);
		this.commonDataFieldsNumber = commonDataFieldsNumber;
		this.recordsNumber = recordsNumber;
	}

	public int getCommonDataFieldsNumber() {
		return commonDataFieldsNumber;
	}
	
	public int getRecordsNumber() {
		return recordsNumber;
	}

}
