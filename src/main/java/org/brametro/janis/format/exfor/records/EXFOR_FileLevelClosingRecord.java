/*
 * Holds the file-level closing record: an entry count plus free text kept by the superclass.
 */
package org.brametro.janis.format.exfor.records;

public class EXFOR_FileLevelClosingRecord extends EXFOR_SystemIdentifierRecord {

	private final int nbEntries;
	
	public EXFOR_FileLevelClosingRecord(int nbEntries, String freeText) {
		super(freeText);
		this.nbEntries = nbEntries;
	}
	
	public int getNbEntries() {
		return nbEntries;
	}

}
