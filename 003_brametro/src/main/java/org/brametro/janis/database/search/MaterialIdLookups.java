/*
 * Holds a mutable set of material IDs and answers three lookup questions over it: which Z values,
 * which A values and which state codes occur among the IDs that pass a MaterialIdCriteria built
 * from the other two fields. Each lookup scans the whole set, casts each matching ID by its type
 * to read the wanted field, and gathers the results into a TreeSet. Duplicates therefore collapse,
 * and the output is sorted by the lookup class's own ordering. The set can be grown in place with
 * addAll or unionWith before querying.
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

/**
 * This object stores a set of material IDs. It extracts the Z, A and state
 * codes of the material IDs that match a criteria.
 */
public class MaterialIdLookups implements Serializable {

	private static final Logger logger = Logger.getLogger(MaterialIdLookups.class);

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Owned by this object: both constructors build a fresh HashSet, so the set passed to a
	 * constructor is copied, not shared.
	 */
	private final Set<MaterialId> materialsIdsSet;

	public MaterialIdLookups() {
		materialsIdsSet = new HashSet<MaterialId>();
	}

	public MaterialIdLookups(Set<MaterialId> materialsIdsSet) {
		this.materialsIdsSet = new HashSet<MaterialId>(materialsIdsSet);
	}

	/**
	 * Mutates this instance and returns it so unions can be chained; the other lookup's set is
	 * left unchanged.
	 */
	public MaterialIdLookups unionWith(MaterialIdLookups other) {
		this.materialsIdsSet.addAll(other.materialsIdsSet);
		return this;
	}

	public void addAll(Set<MaterialId> materialIds) {
		this.materialsIdsSet.addAll(materialIds);
	}

	/**
	 * Returns the live internal set, not a copy, so changes made by the caller change what later
	 * lookups see.
	 */
	public Set<MaterialId> getMaterialIds() {
		return materialsIdsSet;
	}

	/**
	 * Passes null for both the A filter and the state filter of the two-argument form.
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
	 * Filters on A and state but never on Z, since Z is the value being listed. Special IDs
	 * contribute their code instead of a Z number, and an ID of any other type is logged and
	 * skipped.
	 */
	public SortedSet<MaterialIdLookupZ> getZCodes(String AStr, String stateStr) {
		MaterialIdCriteria crit = new MaterialIdCriteria();
		crit.setAString(AStr);
		crit.setStateString(stateStr);
		SortedSet<MaterialIdLookupZ> result = new TreeSet<MaterialIdLookupZ>();
		for (MaterialId matId : materialsIdsSet) {
			if (crit.materialIdMatch(matId)) {
				switch (matId.getType()) {
				case ISOTOPIC:
					result.add(new MaterialIdLookupZ(((IsotopeMaterialId) matId).getZ()));
					break;
				case ISOMERECODES:
					result.add(new MaterialIdLookupZ(((IsomereCodesMaterialId) matId).getZ()));
					break;
				case NATURAL:
					result.add(new MaterialIdLookupZ(((NaturalMaterialId) matId).getZ()));
					break;
				case COMPOUND:
					result.add(new MaterialIdLookupZ(((CompoundMaterialId) matId).getZ()));
					break;
				case SPECIAL:
					result.add(new MaterialIdLookupZ(((SpecialMaterialId) matId).getCode()));
					break;
				default:
					logger.error("Unsupported materialId [" + matId + "]");
				}
			}
		}
		return result;
	}

	/**
	 * Natural IDs add A value 0, and compound IDs put their compound code in the A slot. Special
	 * IDs add nothing, so a set holding only special IDs yields an empty result.
	 */
	public SortedSet<MaterialIdLookupA> getACodes(String ZStr, String stateStr) {
		MaterialIdCriteria crit = new MaterialIdCriteria();
		crit.setZString(ZStr);
		crit.setStateString(stateStr);
		SortedSet<MaterialIdLookupA> result = new TreeSet<MaterialIdLookupA>();
		for (MaterialId matId : materialsIdsSet) {
			if (crit.materialIdMatch(matId)) {
				switch (matId.getType()) {
				case ISOTOPIC:
					result.add(new MaterialIdLookupA(((IsotopeMaterialId) matId).getA()));
					break;
				case ISOMERECODES:
					result.add(new MaterialIdLookupA(((IsomereCodesMaterialId) matId).getA()));
					break;
				case NATURAL:
					result.add(new MaterialIdLookupA(0));
					break;
				case COMPOUND:
					result.add(new MaterialIdLookupA(((CompoundMaterialId) matId).getCompoundCode()));
					break;
				case SPECIAL:
					break;
				default:
					logger.error("Unsupported materialId [" + matId + "]");
				}
			}
		}
		return result;
	}

	/**
	 * Only isotopic and isomeric-code IDs carry a state here; natural, compound and special
	 * matches are passed over.
	 */
	public SortedSet<MaterialIdLookupState> getStateCodes(String ZStr, String AStr) {
		MaterialIdCriteria crit = new MaterialIdCriteria();
		crit.setZString(ZStr);
		crit.setAString(AStr);
		SortedSet<MaterialIdLookupState> result = new TreeSet<MaterialIdLookupState>();
		for (MaterialId matId : materialsIdsSet) {
			if (crit.materialIdMatch(matId)) {
				switch (matId.getType()) {
				case ISOTOPIC:
					result.add(new MaterialIdLookupState(((IsotopeMaterialId) matId).getState()));
					break;
				case ISOMERECODES:
					result.add(new MaterialIdLookupState(((IsomereCodesMaterialId) matId).getIsomericCodes()));
					break;
				case NATURAL:
					break;
				case COMPOUND:
					break;
				case SPECIAL:
					break;
				default:
					logger.error("Unsupported materialId [" + matId + "]");
				}
			}
		}
		return result;
	}

}
