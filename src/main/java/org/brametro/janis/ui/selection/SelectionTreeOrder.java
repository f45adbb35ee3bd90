/*
 * Maps a depth in the selection tree to one field of an AbstractRefs. Depths inside the level
 * array pick the field by the level stored there. Depths past its end index the nested data ids,
 * offset by six. getIdForLevel reads and setIdForLevel writes through the same mapping, so a tree
 * path can be turned into refs and back again. The level array is set only by the constructors,
 * and asList hands out a fresh list each time.
 */
package org.brametro.janis.ui.selection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.data.DataId;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.db.AbstractRefs;
import org.brametro.janis.db.JanisId;

/**
* Maintains relation between {@link SelectionTreeLevel SelectionTreeLevels} and 
* {@link org.brametro.janis.db.JanisId JanisIds}.
* <br/>This class is immutable.
*/
public class SelectionTreeOrder implements Serializable {
	static public final long serialVersionUID = 5350643909130537284L;

	/**
	 * Level shown at each tree depth; the array index is the depth passed to getIdForLevel and
	 * setIdForLevel.
	 */
	private final SelectionTreeLevel[] levels;
	
	/** Preferred ordering, see source corresponding order method of SelectionTreeLevel */
	public SelectionTreeOrder() { 
		levels = new SelectionTreeLevel[] { 
			SelectionTreeLevel.BASE_LEVEL, 
			SelectionTreeLevel.DATATYPE_LEVEL, 
			SelectionTreeLevel.DATASET_LEVEL, 
			SelectionTreeLevel.CATEGORY_LEVEL, 
			SelectionTreeLevel.MATERIAL_LEVEL, 
			SelectionTreeLevel.DATABLOCK_LEVEL, 
			SelectionTreeLevel.DATA_0_LEVEL 
		};
	}
	
	
	public SelectionTreeOrder(SelectionTreeOrder toCopy) {
		levels = new SelectionTreeLevel[toCopy.levels.length];
		// The array is copied, so the new order does not share its levels with toCopy.
		System.arraycopy(toCopy.levels, 0, levels, 0, levels.length);
	}
	
	public SelectionTreeOrder(List<SelectionTreeLevel> list) {
		// toArray with a zero-length argument returns a new array sized to the list, so later
		// changes to the list do not reach this order.
		levels = list.toArray(new SelectionTreeLevel[0]);
	}

	// levels beyond the configured ones address the nested data ids (6 fixed levels precede them)
	public JanisId getIdForLevel(int iLevel, AbstractRefs refs) {
		if (iLevel < levels.length) {
			SelectionTreeLevel lvl = levels[iLevel];
			switch (lvl) {
				case BASE_LEVEL			: return refs.getConnectionId();
				case DATATYPE_LEVEL		: return refs.getDatatypeId();
				case DATASET_LEVEL		: return refs.getDatasetId();
				case CATEGORY_LEVEL	    : return refs.getCategoryId();
				case MATERIAL_LEVEL	    : return refs.getMaterialId();
				case DATABLOCK_LEVEL	: return refs.getDatablockId();
				// DATA_0 has a value only when refs.length() exceeds 6; otherwise null is returned
				// instead of calling getDataId(0).
				case DATA_0_LEVEL	: return refs.length()<=6 ? null : refs.getDataId(0);
				default: throw new IllegalStateException("Unexpected level : "+lvl);
			}
		} else { 
			DataId[] dataIds = refs.getDataIds();
			// Example: iLevel 8 gives dataDepth 2, the third data id; a depth at or past the
			// number of data ids returns null.
			int dataDepth = iLevel-6;
			if (dataDepth < dataIds.length) return dataIds[dataDepth]; 
			else return null;
		}
	}

	public void setIdForLevel(int iLevel, AbstractRefs refs, JanisId id) {
		if (iLevel < levels.length) {
			SelectionTreeLevel lvl = levels[iLevel];
			switch (lvl) {
				// Each cast must match the level at that depth, else a ClassCastException is
				// thrown before refs is changed.
				case BASE_LEVEL			: refs.setConnectionId((JanisConnectionId)id); break;
				case DATATYPE_LEVEL		: refs.setDatatypeId((DataTypeId)id); break;
				case DATASET_LEVEL	: refs.setDatasetId((DataSetId)id); break;
				case CATEGORY_LEVEL	    : refs.setCategoryId((CategoryId)id); break;
				case MATERIAL_LEVEL	    : refs.setMaterialId((MaterialId)id); break;
				case DATABLOCK_LEVEL	: refs.setDatablockId((DataBlockId)id); break;
				case DATA_0_LEVEL	 	: refs.setDataId(0, (DataId)id); break;
				default: throw new IllegalStateException("Unexpected level : "+lvl);
			}
		} else { 
			// Same offset as getIdForLevel, so a value written at depth 8 is read back from depth
			// 8.
			int dataDepth = iLevel-6;
			refs.setDataId(dataDepth,(DataId)id);
		}
	}
	
	/** As a list */
	public List<SelectionTreeLevel> asList() {
		List<SelectionTreeLevel> result = new ArrayList<SelectionTreeLevel>(levels.length);
		for (int i=0; i<levels.length; i++) result.add(levels[i]);
		return result;
	}

}
