/*
 * Empty abstract base class that gives the EXFOR record classes a common supertype.
 */
package org.brametro.janis.format.exfor.records;

public abstract class EXFOR_Record {
	
	public EXFOR_Record() {
	}
}
