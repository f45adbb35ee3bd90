/*
 * A numerical section sized by its column and row counts; NODATA is a shared zero-by-zero
 * instance.
 */
package org.brametro.janis.format.exfor.data;

public class EXFOR_DATASection extends EXFOR_NumericalSection {

	public static final long serialVersionUID = 5350643909130537284L;

	public final static EXFOR_DATASection NODATA = new EXFOR_DATASection(0, 0);

	public EXFOR_DATASection(final int nbColumns, final int nbRows) {
		super(nbColumns, nbRows);
	}

}
