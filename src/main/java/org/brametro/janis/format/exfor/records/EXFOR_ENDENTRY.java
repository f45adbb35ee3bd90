/*
 * Immutable holder for an ENDENTRY system identifier record: a subentry count, a second integer
 * stored as unused, and free text kept by the superclass.
 */
package org.brametro.janis.format.exfor.records;

public class EXFOR_ENDENTRY extends EXFOR_SystemIdentifierRecord {

	private final int nbSubentries;
	private final int unused;
	
	public EXFOR_ENDENTRY(int nbSubentries, int unused, String freeText) {
		super(freeText);
		this.nbSubentries = nbSubentries;
		this.unused = unused;
	}

	public int getNbSubentries() {
		return nbSubentries;
	}
	
	public int getUnused() {
		return unused;
	}
}
