/*
 * Base for one state of a material shown in the chart. It holds the state's chartable id and
 * whether data is available, and subclasses supply the chart strings.
 */
package org.brametro.janis.database.minimaterials;

import java.io.Serializable;

import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;

public abstract class MiniMaterialState implements Serializable {

	/**
	 * Generated serial number
	 */
	public static final long serialVersionUID = 5350643909130537284L;
	
	private final ChartableMaterialId materialId;
	
	private final boolean dataAvailable;
	
	
	/**
	 * Create the mini material state.
	 * @param materialId
	 * @param dataAvailable
	 */
	protected MiniMaterialState(ChartableMaterialId materialId, boolean dataAvailable) {
		this.materialId = materialId;
		this.dataAvailable = dataAvailable;
	}

	public ChartableMaterialId getMaterialId() {
		return materialId;
	}
	
	public boolean isNatural() {
		return materialId.getType() == MaterialId.NATURAL;
	}
	
	/**
	 * 
	 * @return the state used for the mini material (natural = 0, iso = state, isomere = -1)
	 */
	public int getStateIndex() {
		// MiniMaterial.setMiniMaterialState uses this index. Natural (0) and isotopic states go
		// into its array at that slot, while -1 sends isomer-code and any other ids to its map
		// keyed by material id. Example: an isotopic id with state 1 lands in slot 1, which
		// getFirstMetastableState returns.
		if(materialId.getType() == MaterialId.NATURAL) {
			return 0;
		} else if(materialId.getType() == MaterialId.ISOTOPIC) {
			IsotopeMaterialId isoId = (IsotopeMaterialId) materialId;
			return isoId.getState();
		} else {
			return -1;
		}
	}
	
	public boolean isDataAvailable() {
		return dataAvailable;
	}

	public abstract String[] getChartStrings();
}
