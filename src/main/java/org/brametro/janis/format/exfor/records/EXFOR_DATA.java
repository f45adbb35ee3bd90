/*
 * Immutable holder for a DATA system identifier record: a field count, a data-line count, and free
 * text kept by the superclass.
 */
package org.brametro.janis.format.exfor.records;

public class EXFOR_DATA extends EXFOR_SystemIdentifierRecord {

	private final int fieldsNumber;
	private final int dataLinesNumber;
	
	public EXFOR_DATA(int fieldsNumber, int dataLinesNumber, String freeText) {
		super(freeText);
		this.fieldsNumber = fieldsNumber;
		this.dataLinesNumber = dataLinesNumber;
	}

	public int getFieldsNumber() {
		return fieldsNumber;
	}
	
	public int getDataLinesNumber() {
		return dataLinesNumber;
	}
}
