/*
 * A numerical section whose row count is fixed at one; NOCOMMON is a shared zero-column instance.
 */
package org.brametro.janis.format.exfor.data;

public class EXFOR_COMMONSection extends EXFOR_NumericalSection {

	public static final long serialVersionUID = 5350643909130537284L;

	public final static EXFOR_COMMONSection NOCOMMON = new EXFOR_COMMONSection(0);

	public EXFOR_COMMONSection(final int nbColumns) {
		super(nbColumns, 1);
	}

}
