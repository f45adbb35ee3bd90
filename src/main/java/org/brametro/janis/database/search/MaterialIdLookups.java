/*
 * Keeps a mutable set of material ids and derives from it the sorted choices for one identifier
 * field, filtered on the other two: Z codes by A and state, A codes by Z and state, state codes by
 * Z and A. Each field method builds a MaterialIdCriteria from its two filter strings, skips ids
 * that do not match, and maps each remaining id by type to a lookup value in a TreeSet. Results
 * therefore come out ordered, with compare-equal entries kept once. unionWith and addAll grow the
 * set in place, and every later lookup sees the additions.
 */
package org.brametro.janis.database.search;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.janis.database.CompoundMaterialId;
import org.brametro.janis.database.IsomereCodesMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.SpecialMaterialId;

public class MaterialIdLookups implements Serializable {
	private static final Logger logger = Logger.getLogger(MaterialIdLookups.class);
	public static final long serialVersionUID = 5350643909130537284L;
	/**
	 * Owned by this instance, but getMaterialIds hands out this same set, so changes made through
	 * it alter later lookups.
	 */
	private final Set<MaterialId> materialsIdsSet;

	public MaterialIdLookups() {
		materialsIdsSet = new HashSet<MaterialId>();
	}

	public MaterialIdLookups(Set<MaterialId> materialsIdsSet) {
		// Defensive copy
		this.materialsIdsSet = new HashSet<MaterialId>(materialsIdsSet);
	}

	/**
	 * Adds the other instance's ids into this set, leaving the other unchanged, and returns this
	 * rather than a new object, so chained calls keep mutating the receiver.
	 */
	public MaterialIdLookups unionWith(MaterialIdLookups other) {
		materialsIdsSet.addAll(other.materialsIdsSet);
		return this;
	}

	public void addAll(Set<MaterialId> materialIds) {
		materialsIdsSet.addAll(materialIds);
	}

	public Set<MaterialId> getMaterialIds() {
		return materialsIdsSet;
	}

	/**
	 * The no-argument lookups pass null for both filter strings, leaving MaterialIdCriteria to
	 * decide how an unset filter matches.
	 */
	public SortedSet<MaterialIdLookupZ> getZCodes() {
		return getZCodes(null, null);
	}

	public SortedSet<MaterialIdLookupA> getACodes() {
		return getACodes(null, null);
	}

	public SortedSet<MaterialIdLookupState> getStateCodes() {
		return getStateCodes(null, null);
	}

	/**
	 * Returns a value for every id that matches the given A and state strings; Z itself is not
	 * filtered here.
	 */
	public SortedSet<MaterialIdLookupZ> getZCodes(String AStr, String stateStr) {
		MaterialIdCriteria crit = new MaterialIdCriteria();
		crit.setAString(AStr);
		crit.setStateString(stateStr);
		SortedSet<MaterialIdLookupZ> result = new TreeSet<MaterialIdLookupZ>();
		for (MaterialId matId : materialsIdsSet) {
			if (!crit.materialIdMatch(matId)) {
				continue;
			}

			// Material id types: 1 natural, 2 isotope, 3 isomeric codes, 4 compound, 5 special
			switch (matId.getType()) {
				case MaterialId.NATURAL:
					result.add(new MaterialIdLookupZ(((NaturalMaterialId) matId).getZ()));
					break;

				case MaterialId.ISOTOPIC:
					result.add(new MaterialIdLookupZ(((IsotopeMaterialId) matId).getZ()));
					break;

				case MaterialId.ISOMERECODES:
					result.add(new MaterialIdLookupZ(((IsomereCodesMaterialId) matId).getZ()));
					break;

				case MaterialId.COMPOUND:
					result.add(new MaterialIdLookupZ(((CompoundMaterialId) matId).getZ()));
					break;

				case MaterialId.SPECIAL:
					// Special ids contribute their code in place of a Z value.
					result.add(new MaterialIdLookupZ(((SpecialMaterialId) matId).getCode()));
					break;

				// Any type without a case here, such as MaterialId.ENDF_MAT, is logged and adds
				// nothing, and the loop carries on with the next id.
				default:
					logger.error("Unsupported materialId [" + matId + "]");
			}
		}

		return result;
	}

	public SortedSet<MaterialIdLookupA> getACodes(String ZStr, String stateStr) {
		MaterialIdCriteria crit = new MaterialIdCriteria();
		crit.setZString(ZStr);
		crit.setStateString(stateStr);
		SortedSet<MaterialIdLookupA> result = new TreeSet<MaterialIdLookupA>();
		for (MaterialId matId : materialsIdsSet) {
			if (!crit.materialIdMatch(matId)) {
				continue;
			}

			switch (matId.getType()) {
				case MaterialId.NATURAL:
					// Every natural id adds an entry built from 0, and the TreeSet keeps entries
					// that compare equal only once.
					result.add(new MaterialIdLookupA(0));
					break;

				case MaterialId.ISOTOPIC:
					result.add(new MaterialIdLookupA(((IsotopeMaterialId) matId).getA()));
					break;

				case MaterialId.ISOMERECODES:
					result.add(new MaterialIdLookupA(((IsomereCodesMaterialId) matId).getA()));
					break;

				case MaterialId.COMPOUND:
					// Compound ids supply their compound code as their A choice.
					result.add(new MaterialIdLookupA(((CompoundMaterialId) matId).getCompoundCode()));
					break;

				case MaterialId.SPECIAL:
					// Special ids add no A entry.
					break;

				default:
					logger.error("Unsupported materialId [" + matId + "]");
			}
		}

		return result;
	}

	public SortedSet<MaterialIdLookupState> getStateCodes(String ZStr, String AStr) {
		MaterialIdCriteria crit = new MaterialIdCriteria();
		crit.setZString(ZStr);
		crit.setAString(AStr);
		SortedSet<MaterialIdLookupState> result = new TreeSet<MaterialIdLookupState>();
		for (MaterialId matId : materialsIdsSet) {
			if (!crit.materialIdMatch(matId)) {
				continue;
			}

			switch (matId.getType()) {
				// Only isotope ids (numeric state) and isomeric-code ids (their codes string) add
				// state entries; natural, compound and special ids add none.
				case MaterialId.NATURAL:
					break;

				case MaterialId.ISOTOPIC:
					result.add(new MaterialIdLookupState(((IsotopeMaterialId) matId).getState()));
					break;

				case MaterialId.ISOMERECODES:
					result.add(new MaterialIdLookupState(((IsomereCodesMaterialId) matId).getIsomericCodes()));
					break;

				case MaterialId.COMPOUND:
					break;

				case MaterialId.SPECIAL:
					break;

				default:
					logger.error("Unsupported materialId [" + matId + "]");
			}
		}

		return result;
	}
}
