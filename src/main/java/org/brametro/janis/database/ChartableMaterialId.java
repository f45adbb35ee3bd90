package org.brametro.janis.database;

/**
 * Material id of an element: natural elements, isotopes, isomers given by their codes and compounds
 * of the element. The first three have a place on the chart of nuclides.
 */
public abstract class ChartableMaterialId extends MaterialId {

	public static final long serialVersionUID = 5350643909130537284L;

	protected ChartableMaterialId() {
	}

	/**
	 * @return the atomic number
	 */
	public abstract int getZ();

	/**
	 * @return the symbol of the element
	 */
	public String getSymbol() {
		// Derived from getZ alone, so subclasses only supply Z.
		return getSymbolFromZ(getZ());
	}

	/**
	 * @return the symbol as written in the codes (upper case)
	 */
	protected String getCodeSymbol() {
		// E.g. a symbol Fe becomes FE.
		return getSymbol().toUpperCase();
	}

}
