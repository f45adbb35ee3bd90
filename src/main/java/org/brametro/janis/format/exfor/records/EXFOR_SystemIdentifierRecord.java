/*
 * Concrete base for the system identifier records. It holds only their free text, which is kept as
 * passed, including null.
 */
package org.brametro.janis.format.exfor.records;

public class EXFOR_SystemIdentifierRecord extends EXFOR_Record {

	private final String freeText;
	
	public EXFOR_SystemIdentifierRecord(String freeText) {
		this.freeText = freeText;
	}
	
	public String getFreeText() {
		return freeText;
	}
}
