/*
 * Immutable holder for an ENDSUBENT system identifier record: a record count, a second integer
 * stored as unused, and free text kept by the superclass.
 */
package org.brametro.janis.format.exfor.records;

public class EXFOR_ENDSUBENT extends EXFOR_SystemIdentifierRecord {

	private final int nbRecords;
	private final int unused;
	
	public EXFOR_ENDSUBENT(int nbRecords, int unused, String freeText) {
		super(freeText);
		this.nbRecords = nbRecords;
		this.unused = unused;
	}

	public int getNbRecords() {
		return nbRecords;
	}
	
	public int getUnused() {
		return unused;
	}
}
