/*
 * Immutable holder for a BIB system identifier record: a keyword count and a record count, plus
 * free text kept by the superclass.
 */
package org.brametro.janis.format.exfor.records;

public class EXFOR_BIB extends EXFOR_SystemIdentifierRecord {

	private final int keywordsNumber;
	private final int recordsNumber;
	
	public EXFOR_BIB(int keywordsNumber, int recordsNumber, String freeText) {
		super(freeText);
		this.keywordsNumber = keywordsNumber;
		this.recordsNumber = recordsNumber;
	}

	public int getKeywordsNumber() {
		return keywordsNumber;
	}
	
	public int getRecordsNumber() {
		return recordsNumber;
	}
}
