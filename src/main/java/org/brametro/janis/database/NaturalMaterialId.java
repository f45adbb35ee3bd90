/*
 * Identifies a natural element by Z alone, checked at construction against Z_MAX. Ordering and
 * hash use Z only, so two ids of the same Z compare as 0. In a chart row this id type gets its own
 * cell, placed just left of the lightest isotope.
 */
package org.brametro.janis.database;

/**
 * A natural element, given by its atomic number.
 */
public class NaturalMaterialId extends ChartableMaterialId {

	public static final long serialVersionUID = 5350643909130537284L;

	private final int z;

	public NaturalMaterialId(int z) {
		// Z from 0 to Z_MAX inclusive is accepted, so Z = 0 passes; anything else throws.
		if (z < 0 || z > Z_MAX) {
			throw new IllegalArgumentException("Z out of range : " + z);
		}
		this.z = z;
	}

	@Override
	public int getZ() {
		return z;
	}

	@Override
	public int getType() {
		return NATURAL;
	}

	@Override
	protected int getClassOrder() {
		return ORDER_NATURAL;
	}

	@Override
	protected int compareToSameClass(MaterialId o) {
		NaturalMaterialId other = (NaturalMaterialId) o;
		// Ids with equal Z give 0 here, since Z is the only field.
		return z < other.z ? -1 : (z == other.z ? 0 : 1);
	}

	@Override
	public int hashCode() {
		return z;
	}

	@Override
	public String getLongName() {
		return getNameFromZ(z) + " (natural)";
	}

	@Override
	public String toShortString() {
		return getSymbol() + "-nat";
	}

	@Override
	public String toString() {
		return toShortString();
	}

	/**
	 * The form MaterialId.decode reads: "FENAT".
	 */
	@Override
	public String code() {
		return getCodeSymbol() + "NAT";
	}

}
