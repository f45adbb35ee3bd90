/*
 * A reference path whose parts may be null to mean unspecified, compared with and completed from
 * AbsoluteRefs. It holds six single ids, ordered from connection to datablock, then a list of data
 * ids whose entries may each be null. absoluteMatchThis and intersectWith treat null parts as
 * wildcards. canComputeAbsoluteRefs reports whether an origin supplies every part left null, which
 * computeAbsoluteRefs then fills in, and getDefinedRootPart keeps only the leading known parts.
 */
package org.brametro.janis.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.brametro.janis.data.DataId;

public final class RelativesRefs extends AbstractRefs implements Serializable {
	public RelativesRefs() {

	}

	public RelativesRefs(AbstractRefs refs) {
		super(refs);
	}

	/**
	 * Teste si le AbsoluteRefs passé en paramètre correspond à "this"
	 * 
	 * @param absRefs
	 */
	public boolean absoluteMatchThis(AbsoluteRefs absRefs) {
		// The length test runs first, so a shorter absolute path is rejected before any id is
		// compared.
		if (absRefs.length() < this.length()) {
			return false;
		}

		// A null field here matches anything; a set field must equal the one in absRefs.
		if (this.connectionId != null && !this.connectionId.equals(absRefs.connectionId)) {
			return false;
		}
		if (this.datatypeId != null && !this.datatypeId.equals(absRefs.datatypeId)) {
			return false;
		}
		if (this.datasetId != null && !this.datasetId.equals(absRefs.datasetId)) {
			return false;
		}
		if (this.categoryId != null && !this.categoryId.equals(absRefs.categoryId)) {
			return false;
		}
		if (this.materialId != null && !this.materialId.equals(absRefs.materialId)) {
			return false;
		}
		if (this.datablockId != null && !this.datablockId.equals(absRefs.datablockId)) {
			return false;
		}

		// Only positions present in both lists are compared, and null entries in this list match
		// any value. Example: [null, d2] matches [d1, d2, d3] if the length test passed.
		for (int i = 0; i < this.dataIds.size() && i < absRefs.dataIds.size(); i++) {
			if (this.dataIds.get(i) != null && !this.dataIds.get(i).equals(absRefs.dataIds.get(i))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * A RelativesRefs can be converted to AbsoluteRefs only when enough information exists.
	 * 
	 * @param refsOrigin
	 *            A reference for unspecified zones
	 */
	public boolean canComputeAbsoluteRefs(AbsoluteRefs refsOrigin) {
		// A null level needs the origin to reach that index. Example: [d1, null] with origin [o1]
		// fails at index 1, while [null, d2] with origin [o1] passes.
		for (int i = this.dataIds.size() - 1; i >= 0; i--) {
			if (this.dataIds.get(i) == null) {
				if (i >= refsOrigin.dataIds.size()) {
					return false;
				}
			}
		}

		// Each single id must be set here or in the origin; these checks add conditions
		// computeAbsoluteRefs itself does not enforce.
		if ((this.datablockId == null) && (refsOrigin.datablockId == null)) {
			return false;
		}
		if ((this.materialId == null) && (refsOrigin.materialId == null)) {
			return false;
		}
		if ((this.categoryId == null) && (refsOrigin.categoryId == null)) {
			return false;
		}
		if ((this.datasetId == null) && (refsOrigin.datasetId == null)) {
			return false;
		}
		if ((this.datatypeId == null) && (refsOrigin.datatypeId == null)) {
			return false;
		}
		if ((this.connectionId == null) && (refsOrigin.connectionId == null)) {
			return false;
		}
		return true;
	}

	@Override
	public RelativesRefs clone() {
		RelativesRefs result = new RelativesRefs();
		result.connectionId = this.connectionId;
		result.datatypeId = this.datatypeId;
		result.datasetId = this.datasetId;
		result.categoryId = this.categoryId;
		result.materialId = this.materialId;
		result.datablockId = this.datablockId;
		// The list is copied, so nulling entries on the clone, as intersectWith does, leaves this
		// list unchanged; the ids themselves are shared.
		result.dataIds = this.dataIds == null ? null : new ArrayList<DataId>(this.dataIds);
		return result;
	}

	/**
	 * Compute corresponding absolute Refs, taking unspecified parts from refsOrigin. Throws an exception if a dataId
	 * level is missing in both.
	 * 
	 * @param refsOrigin
	 */
	public AbsoluteRefs computeAbsoluteRefs(AbsoluteRefs refsOrigin) {
		// Each single id prefers this value and otherwise takes the origin's, even if that is null
		// too.
		AbsoluteRefs result = this.connectionId != null ? new AbsoluteRefs(this.connectionId) : new AbsoluteRefs(refsOrigin.connectionId);
		result.setDatatypeId(this.datatypeId != null ? this.datatypeId : refsOrigin.datatypeId);
		result.setDatasetId(this.datasetId != null ? this.datasetId : refsOrigin.datasetId);
		result.setCategoryId(this.categoryId != null ? this.categoryId : refsOrigin.categoryId);
		result.setMaterialId(this.materialId != null ? this.materialId : refsOrigin.materialId);
		result.setDatablockId(this.datablockId != null ? this.datablockId : refsOrigin.datablockId);
		List<DataId> dataIdsList = new LinkedList<DataId>();
		// The result has exactly this.dataIds.size() levels; extra origin levels are dropped.
		// Example: [null, d2] with origin [o1, o2, o3] gives [o1, d2].
		for (int i = 0; i < this.dataIds.size(); i++) {
			if (this.dataIds.get(i) != null) {
				dataIdsList.add(this.dataIds.get(i));
			} else if (i < refsOrigin.dataIds.size()) {
				dataIdsList.add(refsOrigin.dataIds.get(i));
			} else {
				throw new RuntimeException("Can't compute absolute refs : a dataId level is missing");
			}

		}

		DataId[] dataIds = dataIdsList.toArray(new DataId[dataIdsList.size()]);

		result.setDataIds(dataIds);
		return result;
	}

	/**
	 * Return the part of the chain known, before first unknown portion.
	 */
	public AbsoluteRefs getDefinedRootPart() {
		AbsoluteRefs result = new AbsoluteRefs();

		// Parts are taken in a fixed order and the walk stops at the first null, so known parts
		// after a gap are dropped. Example: connection C, datatype null, dataset S yields a result
		// built from C only.
		if (this.connectionId == null) {
			return result;
		}

		result = new AbsoluteRefs(result, connectionId);
		if (this.datatypeId == null) {
			return result;
		}

		result = new AbsoluteRefs(result, datatypeId);
		if (this.datasetId == null) {
			return result;
		}

		result = new AbsoluteRefs(result, datasetId);
		if (this.categoryId == null) {
			return result;
		}

		result = new AbsoluteRefs(result, categoryId);
		if (this.materialId == null) {
			return result;
		}

		result = new AbsoluteRefs(result, materialId);
		if (this.datablockId == null) {
			return result;
		}

		result = new AbsoluteRefs(result, datablockId);
		// Data ids are added one by one until the first null entry.
		for (DataId id : this.dataIds) {
			if (id == null) {
				return result;
			} else {
				result = new AbsoluteRefs(result, id);
			}
		}

		return result;
	}

	/**
	 * Enlève les éléments de ce Refs qui ne sont pas compatibles/compatibilisables avec ceux de "absRefs"
	 * 
	 * @param absRefs
	 */
	public void intersectWith(AbsoluteRefs absRefs) {
		// Updates this object in place, turning any set field that disagrees with absRefs into
		// null; null fields stay null.
		if (this.connectionId != null && !this.connectionId.equals(absRefs.connectionId)) {
			this.connectionId = null;
		}

		if (this.datatypeId != null && !this.datatypeId.equals(absRefs.datatypeId)) {
			this.datatypeId = null;
		}

		if (this.datasetId != null && !this.datasetId.equals(absRefs.datasetId)) {
			this.datasetId = null;
		}

		if (this.categoryId != null && !this.categoryId.equals(absRefs.categoryId)) {
			this.categoryId = null;
		}

		if (this.materialId != null && !this.materialId.equals(absRefs.materialId)) {
			this.materialId = null;
		}

		if (this.datablockId != null && !this.datablockId.equals(absRefs.datablockId)) {
			this.datablockId = null;
		}

		// List length never changes, and entries beyond absRefs' list are kept. Example: [a, b, c]
		// against [a, x] becomes [a, null, c].
		for (int i = 0; i < this.dataIds.size() && i < absRefs.dataIds.size(); i++) {
			if (this.dataIds.get(i) != null && !this.dataIds.get(i).equals(absRefs.dataIds.get(i))) {
				this.dataIds.set(i, null);
			}
		}
	}

	public static final long serialVersionUID = 5350643909130537284L;

}
