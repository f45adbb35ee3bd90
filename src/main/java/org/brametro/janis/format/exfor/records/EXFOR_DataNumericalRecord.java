/*
 * Holds one numeric data line as one to six BigDecimal values.
 */
package org.brametro.janis.format.exfor.records;

import java.math.BigDecimal;

public class EXFOR_DataNumericalRecord extends EXFOR_Record {
	private final BigDecimal[] fields;
	
	public EXFOR_DataNumericalRecord(BigDecimal[] fields) {
		// A zero-length array or one with seven or more entries throws IllegalArgumentException
		// naming the length, and a null array throws NullPointerException.
		if (fields.length<1 || fields.length>6) {
			throw new IllegalArgumentException("fields.length="+fields.length);
		}
		else {
			this.fields = fields;
		}
	}

	public BigDecimal[] getFields() {
		return fields;
	}
}
