/*
 * Linear scale reusing LinScale's pixel mapping unchanged; only the reported type LIN_INT_SCALE
 * and its toString label differ.
 */
package org.brametro.janis.view.plot;

import org.brametro.math.units.ValueRange;

public class	LinIntScale extends LinScale {
    public static final long serialVersionUID = 5350643909130537284L;
	
	public LinIntScale(ValueRange newRange) {
		super(newRange);
	}
	
	public ScaleType getType() {
		return ScaleType.LIN_INT_SCALE;
	}
	
	public String toString() {
		return	"LinIntScale["+range+"]";
	}
}
