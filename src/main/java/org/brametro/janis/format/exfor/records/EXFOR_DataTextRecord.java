/*
 * Holds one text data line as one to six strings, and the constructor throws
 * IllegalArgumentException for any other length. The array is stored and returned as given.
 */
package org.brametro.janis.format.exfor.records;

public class EXFOR_DataTextRecord extends EXFOR_Record {
	private final String[] fields;
	
	public EXFOR_DataTextRecord(String[] fields) {
		if (fields.length<1 || fields.length>6) {
			throw new IllegalArgumentException("fields.length="+fields.length);
		}
		else {
			this.fields = fields;
		}
	}

	public String[] getFields() {
		return fields;
	}
}
