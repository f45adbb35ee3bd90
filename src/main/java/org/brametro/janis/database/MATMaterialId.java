/*
 * Identifies a material only by its ENDF MAT number, with no Z, so the chart matrix returns no
 * state for it. Ordering, hash and all text derive from that one number, and code() gives the
 * "MAT" form that the short and plain strings reuse.
 */
package org.brametro.janis.database;

/**
 * A material given by its ENDF material number (MAT).
 */
public class MATMaterialId extends MaterialId {

	public static final long serialVersionUID = 5350643909130537284L;

	private final int mat;

	/**
	 * Any int is accepted here, since no range is checked.
	 */
	public MATMaterialId(int mat) {
		this.mat = mat;
	}

	public int getMAT() {
		return mat;
	}

	@Override
	public int getType() {
		return ENDF_MAT;
	}

	@Override
	protected int getClassOrder() {
		return ORDER_ENDF_MAT;
	}

	@Override
	protected int compareToSameClass(MaterialId o) {
		MATMaterialId other = (MATMaterialId) o;
		// Compared with < and == rather than by subtraction, so extreme values cannot overflow the
		// sign of the result.
		return mat < other.mat ? -1 : (mat == other.mat ? 0 : 1);
	}

	@Override
	public int hashCode() {
		return mat;
	}

	@Override
	public String getLongName() {
		return "ENDF material " + mat;
	}

	@Override
	public String toShortString() {
		return code();
	}

	@Override
	public String toString() {
		return code();
	}

	/**
	 * The form MaterialId.decode reads: "MAT9228".
	 */
	@Override
	public String code() {
		return "MAT" + mat;
	}

}
