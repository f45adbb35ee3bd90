package org.brametro.janis.database;

/**
 * A compound, given by the atomic number of its main element and the code of the compound (as
 * EXFOR writes it in place of the mass number, e.g. "CE-02_03" is Z=58, code "02_03").
 */
public class CompoundMaterialId extends ChartableMaterialId {

	public static final long serialVersionUID = 5350643909130537284L;

	private final int z;
	private final String compoundCode;

	public CompoundMaterialId(int z, String compoundCode) {
		// Z may be 0; the upper bound is the Z_MAX this class inherits.
		if (z < 0 || z > Z_MAX) {
			throw new IllegalArgumentException("Z out of range : " + z);
		}
		// An empty code is refused, since code() would then end in a bare "-".
		if (compoundCode == null || compoundCode.length() == 0) {
			throw new IllegalArgumentException("Empty compound code");
		}
		this.z = z;
		this.compoundCode = compoundCode;
	}

	@Override
	public int getZ() {
		return z;
	}

	public String getCompoundCode() {
		return compoundCode;
	}

	@Override
	public int getType() {
		return COMPOUND;
	}

	@Override
	protected int getClassOrder() {
		return ORDER_COMPOUND;
	}

	@Override
	protected int compareToSameClass(MaterialId o) {
		CompoundMaterialId other = (CompoundMaterialId) o;
		// Compounds sort by Z first, then by code as plain text, so for one Z "02_03" comes before
		// "10".
		if (z != other.z) {
			return z < other.z ? -1 : 1;
		}
		return compoundCode.compareTo(other.compoundCode);
	}

	@Override
	public int hashCode() {
		return z * 31 + compoundCode.hashCode();
	}

	@Override
	public String getLongName() {
		return getNameFromZ(z) + " compound " + compoundCode;
	}

	@Override
	public String toShortString() {
		return getSymbolFromZ(z) + "-" + compoundCode;
	}

	@Override
	public String toString() {
		return toShortString();
	}

	/**
	 * The form MaterialId.decode reads: "CE-02_03".
	 */
	@Override
	public String code() {
		return getCodeSymbol() + "-" + compoundCode;
	}

}
