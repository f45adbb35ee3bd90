package org.brametro.janis.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.brametro.janis.database.minimaterials.MiniMaterial;
import org.brametro.janis.database.minimaterials.MiniMaterialState;

/**
 * The cells of one element (one Z) of the chart of nuclides, by neutron number. The natural
 * element has its own cell, just left of the lightest isotope.
 */
public class MiniMaterialMatrixRow implements Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	private final int z;

	/** The isotopes and isomers, by chart N */
	private final TreeMap<Integer, MiniMaterial> cells = new TreeMap<Integer, MiniMaterial>();

	/** The natural element, or null */
	private MiniMaterial natural;

	public MiniMaterialMatrixRow(int z) {
		this.z = z;
	}

	public int getZ() {
		return z;
	}

	/**
	 * @return the chart N of a material of this row
	 */
	private int getChartN(ChartableMaterialId materialId) {
		if (materialId instanceof IsotopeMaterialId) {
			return ((IsotopeMaterialId) materialId).getN();
		}
		if (materialId instanceof IsomereCodesMaterialId) {
			// An isomer code carries the mass number, so the chart N is A - Z; for example A = 57
			// in the row of Z = 26 gives N = 31.
			return ((IsomereCodesMaterialId) materialId).getA() - z;
		}
		// Any other kind of id, including a natural one, has no chart N here, so natural ids must
		// be handled before this is called.
		throw new IllegalArgumentException("No chart N for " + materialId);
	}

	/**
	 * Puts a state in the cell of its material, creating the cell if needed.
	 */
	public void setMiniMaterialState(MiniMaterialState state) {
		ChartableMaterialId materialId = state.getMaterialId();
		if (materialId.getType() == MaterialId.NATURAL) {
			if (natural == null) {
				// The N given here is only provisional; placeNatural below sets the real position.
				natural = new MiniMaterial(z, z);
			}
			natural.setMiniMaterialState(state);
		} else {
			int n = getChartN(materialId);
			MiniMaterial cell = cells.get(n);
			if (cell == null) {
				cell = new MiniMaterial(z, n);
				cells.put(n, cell);
			}
			cell.setMiniMaterialState(state);
		}
		// Runs after every insertion, since a new lighter isotope moves the natural cell: with the
		// lightest isotope at N = 28, the natural cell sits at 27.
		placeNatural();
	}

	/**
	 * The natural element goes just left of the lightest isotope, or at N = Z when there is none.
	 */
	private void placeNatural() {
		if (natural != null) {
			natural.setChartN(cells.isEmpty() ? z : cells.firstKey() - 1);
		}
	}

	/**
	 * @return the cell at that chart N, or null
	 */
	public MiniMaterial getMiniMaterial(int n) {
		MiniMaterial result = cells.get(n);
		// An isotope cell wins over the natural cell at the same N; the natural cell is returned
		// only when no isotope is stored there.
		if (result == null && natural != null && natural.getChartN() == n) {
			result = natural;
		}
		return result;
	}

	/**
	 * @return the state of the material, or null if it is not in the row
	 */
	public MiniMaterialState getMiniMaterialState(ChartableMaterialId materialId) {
		if (materialId.getType() == MaterialId.NATURAL) {
			return natural != null ? natural.getState(materialId) : null;
		}
		// Throws IllegalArgumentException for an id that is neither natural, isotope nor isomer
		// code.
		MiniMaterial cell = cells.get(getChartN(materialId));
		return cell != null ? cell.getState(materialId) : null;
	}

	public boolean isEmpty() {
		return natural == null && cells.isEmpty();
	}

	/**
	 * @return the lowest chart N of the row, or Integer.MAX_VALUE if the row is empty
	 */
	public int getNMin() {
		// For an empty row these sentinels make getNMin greater than getNMax.
		int result = cells.isEmpty() ? Integer.MAX_VALUE : cells.firstKey();
		if (natural != null) {
			result = Math.min(result, natural.getChartN());
		}
		return result;
	}

	/**
	 * @return the highest chart N of the row, or Integer.MIN_VALUE if the row is empty
	 */
	public int getNMax() {
		int result = cells.isEmpty() ? Integer.MIN_VALUE : cells.lastKey();
		if (natural != null) {
			result = Math.max(result, natural.getChartN());
		}
		return result;
	}

	/**
	 * @return the cells of the row, the natural element first, then by increasing N
	 */
	public List<MiniMaterial> getMiniMaterials() {
		// One extra slot for the natural cell.
		List<MiniMaterial> result = new ArrayList<MiniMaterial>(cells.size() + 1);
		if (natural != null) {
			result.add(natural);
		}
		result.addAll(cells.values());
		return result;
	}

}
