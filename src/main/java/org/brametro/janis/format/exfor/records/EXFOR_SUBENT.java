/*
 * Holder for a SUBENT system identifier record: an accession number string, a subaccession number,
 * a java.util.Date, and free text kept by the superclass.
 */
package org.brametro.janis.format.exfor.records;

import java.util.Date;

public class EXFOR_SUBENT extends EXFOR_SystemIdentifierRecord {

	private final String accessionNumber;
	private final int subaccessionNumber;
	private final java.util.Date date;
	
	public EXFOR_SUBENT(String accessionNumber, int subaccessionNumber, Date date, String freeText) {
		super(freeText);
		this.accessionNumber = accessionNumber;
		this.subaccessionNumber = subaccessionNumber;
		// The Date reference is stored as passed, and getDate returns that same object, so changes
		// made through either one are visible to both.
		this.date = date;
	}

	public java.util.Date getDate() {
		return date;
	}
	
	public String getAccessionNumber()
	{
		return accessionNumber;
	}
	
	public int getSubaccessionNumber()
	{
		return subaccessionNumber;
	}
}
