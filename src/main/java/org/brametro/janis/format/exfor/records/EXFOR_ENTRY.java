/*
 * Holder for an ENTRY system identifier record: an accession number string, a java.util.Date, and
 * free text kept by the superclass.
 */
package org.brametro.janis.format.exfor.records;

import java.util.Date;

public class EXFOR_ENTRY extends EXFOR_SystemIdentifierRecord {

	private final String accessionNumber;
	private final java.util.Date date;
	
	public EXFOR_ENTRY(String accessionNumber, Date date, String freeText) {
		super(freeText);
		this.accessionNumber = accessionNumber;
		// The Date reference is stored as passed, and getDate returns that same object.
		this.date = date;
	}

	public java.util.Date getDate() {
		return date;
	}
	
	public String getAccessionNumber() {
		return accessionNumber;
	}
}
