/*
 * Chart entry for an EXFOR material state. It records how many reactions were loaded, shows that
 * count as its only chart string, and is always marked as having data. It also keeps a coarse
 * natural-or-isotopic type taken from the id.
 */
package org.brametro.janis.database.minimaterials;

import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.MaterialId;

public class EXFORMiniMaterialState extends MiniMaterialState {

	/**
	 * Generated serial number
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	public static final int ISOTOPIC = 1;
	public static final int NATURAL  = 2;

	/**
	 * Initial number of reactions loaded.
	 */
	private final int nbReactions;
	
	private int type;
	
	/**
	 * Create the mini material state.
	 * @param materialId
	 * @param nbReactions
	 */
	public EXFORMiniMaterialState(ChartableMaterialId materialId, int nbReactions) {
		super (materialId, true);
		this.nbReactions = nbReactions;
		// Natural ids get NATURAL, and isotopic and isomer-code ids both get ISOTOPIC. Any other
		// id type throws IllegalArgumentException.
		switch(materialId.getType()) {
		case MaterialId.NATURAL: //natural
			type = NATURAL;
			break;
		case MaterialId.ISOTOPIC:
		case MaterialId.ISOMERECODES:
			type = ISOTOPIC;
			break;
		default:
			throw new IllegalArgumentException("Unexpected materialId : " + materialId);
		}
	}

	@Override
	public String[] getChartStrings() {
		return new String[] { Integer.toString(nbReactions) };
	}

	public int getType() {
		return type;
	}
	
	public int getNumberOfReactions() {
		return nbReactions;
	}
}
