package org.brametro.janis.database.minimaterials;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;

/**
 * Holds the states of one chart cell. Natural and isotope states are indexed by getStateIndex(),
 * with natural at 0, and isomere states are keyed by material id.
 */
public class MiniMaterial implements Serializable {

	/**
	 * Generated serial number
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * The <b>z</b> of the mini material used in the chart view.
	 */
	private final int chartZ;

	/**
	 * The <b>n</b> of the mini material used in the chart view;
	 */
	private int chartN;
	
	/**
	 * The index array containing all mini isotope material state data.
	 */
	private MiniMaterialState[] states;
	
	/**
	 * The map contains all the remaining mini isomere material state data. 
	 */
	private Map<ChartableMaterialId, MiniMaterialState> statesOther;

	/**
	 * Create and initialize the mini material.
	 */
	public MiniMaterial(int z, int n) {
		chartZ = z;
		chartN = n;
		states = null;
		statesOther = null;
	}
	
	public int getChartZ() {
		return chartZ;
	}
	
	public int getChartN() {
		return chartN;
	}

	/**
	 * Set the new chart N.
	 * @param n
	 */
	public void setChartN(int n) {
		chartN = n;
	}
	
	/**
	 * Store the mini material state at its state index, growing the index array if needed.
	 * @param mins
	 */
	public void setMiniMaterialState(MiniMaterialState mins) {
		// Negative indexes are isomere states and go to the map, where a duplicate id replaces the
		// earlier entry.
		int i = mins.getStateIndex();
		if(i < 0) {
			if(statesOther == null) statesOther = new HashMap<ChartableMaterialId, MiniMaterialState>();
			statesOther.put(mins.getMaterialId(), mins);
		} else {
			// The array grows only to exactly i+1, so slots below i may stay null. Storing at an
			// already used index overwrites the state that was there.
			if(states == null) {
				states = new MiniMaterialState[i+1];
			} else if(i >= states.length) {
				MiniMaterialState[] tmp = new MiniMaterialState[i+1];
				System.arraycopy(states, 0, tmp, 0, states.length);
				states = tmp;
			}
			states[i] = mins;
		}
	}

	/**
	 * Returns the indexed states in index order, skipping empty slots, followed by the map's
	 * states in no fixed order.
	 */
	public List<MiniMaterialState> getStates() {
		List<MiniMaterialState> result = new ArrayList<MiniMaterialState>();
		if(states != null) {
			for(int i=0; i<states.length; i++) {
				if(states[i] != null) result.add(states[i]);
			}
		}
		if(statesOther != null) result.addAll(statesOther.values());
		return result;
	}

	/**
	 * Get the mini material state for a certain id.
	 * @param materialId
	 * @return the found mini material state, <code>null</code> if not found.
	 */
	public MiniMaterialState getState(ChartableMaterialId materialId) {
		switch(materialId.getType()) {
		case MaterialId.NATURAL: //natural
			// Natural and ground states share slot 0, so this returns whatever state occupies
			// index 0.
			return (states != null && states.length > 0) ? states[0] : null;
		case MaterialId.ISOTOPIC: { //isotope
			int i = ((IsotopeMaterialId) materialId).getState();
			// A negative state index would throw here, since it is only checked against the array
			// length.
			return (states != null && i < states.length) ? states[i] : null;
		}
		case MaterialId.ISOMERECODES: //isomere
			return (statesOther != null) ?  statesOther.get(materialId) : null;
		default:
			return null; 
		}
	}

	/**
	 * Get the ground state if defined.
	 * @return the mini material state.
	 */
	public MiniMaterialState getGroundState() {
		return (states != null && states.length > 0) ? states[0] : null;
	}

	/**
	 * Get the first metastable state if defined.
	 * @return the mini material state.
	 */
	public MiniMaterialState getFirstMetastableState() {
		return (states != null && states.length > 1) ? states[1] : null;
	}

	public boolean isNatural() {
		// Natural only if slot 0 is filled by a type 1 id.
		return (states != null && states.length > 0 && states[0] != null && states[0].getMaterialId().getType() == MaterialId.NATURAL);
	}
	
	public boolean isDataAvailable() {
		if(states != null) {
			for(int i=0; i<states.length; i++) {
				if(states[i] != null && states[i].isDataAvailable()) return true;
			}
		}
		if(statesOther != null) {
			for(MiniMaterialState mis : statesOther.values()) {
				if(mis.isDataAvailable()) return true;
			}
		}
		return false;
	}
	
	/**
	 * Only states with data available are listed.
	 */
	public List<ChartableMaterialId> getMaterialsId() {
		List<ChartableMaterialId> ids = new ArrayList<ChartableMaterialId>();
		if(states != null) {
			for(int i=0; i<states.length; i++) {
				if(states[i] != null && states[i].isDataAvailable())
					ids.add(states[i].getMaterialId());
			}
		}
		if(statesOther != null) {
			for(MiniMaterialState mis : statesOther.values()) {
				if(mis.isDataAvailable())
					ids.add(mis.getMaterialId());
			}
		}
		return ids;
	}

	
	public String getSymbol() {
		return MaterialId.getSymbolFromZ(chartZ);
	}
	
	public String getZString() {
		// A z of 0 or less yields empty strings for the numeric labels.
		if(chartZ <= 0) return "";
		return Integer.toString(chartZ);
	}
	
	public String getNString() {
		if(isNatural() || chartZ <= 0) return "";
		return Integer.toString(chartN);
	}
	
	public String getAString() {
		if(isNatural()) return "Nat";
		if(chartZ <= 0) return "";
		// For example, chartZ 26 and chartN 30 give A = "56".
		return Integer.toString(chartZ + chartN);
	}
}
