/*
 * Holds a reference path into a base: six fixed levels, connection through data block, followed by
 * a variable list of data ids. The path is also seen as numbered levels, where level 6 + j is data
 * id j. length, the string forms, hashCode and compareTo all walk the path through getId, and a
 * null id at any level stands for an unset level, shown as the wildcard. Subclasses supply clone.
 */
package org.brametro.janis.db;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.data.DataId;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;

/**
 * Common state of {@link AbsoluteRefs} and {@link RelativesRefs}: one id per level, null when
 * unset. Refs compare level by level (an unset level first, a shorter data path first).
 */
public abstract class AbstractRefs implements Refs, Cloneable {

    public static final long serialVersionUID = 5350643909130537284L;

    /** Number of the fixed levels before the data ids */
    private static final int NB_FIXED_LEVELS = 6;

    /** Separator of the levels in {@link #toCodeString()} (one command line argument each) */
    private static final String CODE_SEPARATOR = " ";

    /** Code of an unset level, as RefsParser reads it */
    private static final String WILDCARD = "#";

    /**
     * Levels 0 to 5 of the path; any of them may be null.
     */
    protected JanisConnectionId connectionId;
    protected DataTypeId datatypeId;
    protected DataSetId datasetId;
    protected CategoryId categoryId;
    protected MaterialId materialId;
    protected DataBlockId datablockId;
    /**
     * Levels 6 and above; may hold null entries left by setDataId.
     */
    protected List<DataId> dataIds;

    protected AbstractRefs() {
        this.dataIds = new ArrayList<DataId>();
    }

    /**
     * Copy of the ids of another refs (the data ids list is copied).
     */
    protected AbstractRefs(AbstractRefs refs) {
        this.connectionId = refs.connectionId;
        this.datatypeId = refs.datatypeId;
        this.datasetId = refs.datasetId;
        this.categoryId = refs.categoryId;
        this.materialId = refs.materialId;
        this.datablockId = refs.datablockId;
        // The ids are shared but the list is new, so adding data ids to the copy leaves the source
        // unchanged.
        this.dataIds = new ArrayList<DataId>(refs.dataIds);
    }

    @Override
    public abstract AbstractRefs clone();

    public JanisConnectionId getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(JanisConnectionId connectionId) {
        this.connectionId = connectionId;
    }

    public DataTypeId getDatatypeId() {
        return datatypeId;
    }

    public void setDatatypeId(DataTypeId datatypeId) {
        this.datatypeId = datatypeId;
    }

    public DataSetId getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(DataSetId datasetId) {
        this.datasetId = datasetId;
    }

    public CategoryId getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(CategoryId categoryId) {
        this.categoryId = categoryId;
    }

    public MaterialId getMaterialId() {
        return materialId;
    }

    public void setMaterialId(MaterialId materialId) {
        this.materialId = materialId;
    }

    public DataBlockId getDatablockId() {
        return datablockId;
    }

    public void setDatablockId(DataBlockId datablockId) {
        this.datablockId = datablockId;
    }

    public DataId[] getDataIds() {
        // Returns a fresh array, so changing it does not alter this path.
        return dataIds.toArray(new DataId[dataIds.size()]);
    }

    /**
     * Replaces all the data ids.
     */
    public void setDataIds(DataId[] ids) {
        // The array is copied into a new list; null entries are kept, and a null array throws.
        this.dataIds = new ArrayList<DataId>(ids.length);
        for (DataId id : ids) {
            this.dataIds.add(id);
        }
    }

    public DataId getDataId(int i) {
        return dataIds.get(i);
    }

    public DataId getDataId() {
        // The deepest data id, or null when the path has none.
        return dataIds.isEmpty() ? null : dataIds.get(dataIds.size() - 1);
    }

    /**
     * Sets the data id at index i; the path is extended with unset (null) levels up to i.
     */
    public void setDataId(int i, DataId id) {
        // Example: with data ids [a], setDataId(3, x) appends three nulls and then sets index 3,
        // giving [a, null, null, x].
        while (dataIds.size() <= i) {
            dataIds.add(null);
        }
        dataIds.set(i, id);
    }

    /**
     * Adds a data id after the last one.
     */
    public void appendDataId(DataId id) {
        dataIds.add(id);
    }

    public JanisId getId(int level) {
        // Levels 0 to 5 are the fixed fields in path order.
        switch (level) {
        case 0:
            return connectionId;
        case 1:
            return datatypeId;
        case 2:
            return datasetId;
        case 3:
            return categoryId;
        case 4:
            return materialId;
        case 5:
            return datablockId;
        default:
            // Level 7 maps to data id 1; a level past the path, or below 0, reads as unset.
            int i = level - NB_FIXED_LEVELS;
            if (i < 0 || i >= dataIds.size()) {
                return null;
            }
            return dataIds.get(i);
        }
    }

    /**
     * Sets the id at the given level (0 connection ... 5 datablock, 6+j data id j); the id must
     * be of the level's type.
     */
    public void setId(int level, JanisId id) {
        switch (level) {
        case 0:
            // A failing cast throws ClassCastException before the field changes; null clears the
            // level.
            connectionId = (JanisConnectionId) id;
            break;
        case 1:
            datatypeId = (DataTypeId) id;
            break;
        case 2:
            datasetId = (DataSetId) id;
            break;
        case 3:
            categoryId = (CategoryId) id;
            break;
        case 4:
            materialId = (MaterialId) id;
            break;
        case 5:
            datablockId = (DataBlockId) id;
            break;
        default:
            // Any level of 6 or more extends the data path, as setDataId does.
            if (level < 0) {
                throw new IllegalArgumentException("Bad level " + level);
            }
            setDataId(level - NB_FIXED_LEVELS, (DataId) id);
        }
    }

    /**
     * @return true if every level up to the deepest one set is set (no wildcard)
     */
    public boolean isAbsolute() {
        // Example: with only connection and category set, the length is 4 and levels 1 and 2 are
        // null, so the path is not absolute.
        int length = length();
        for (int level = 0; level < length; level++) {
            if (getId(level) == null) {
                return false;
            }
        }
        return true;
    }

    public int length() {
        // Once any data id exists, the length counts all six fixed levels, set or not.
        if (!dataIds.isEmpty()) {
            return NB_FIXED_LEVELS + dataIds.size();
        }
        // Otherwise the length stops at the deepest set fixed level; unset levels above it still
        // count.
        for (int level = NB_FIXED_LEVELS - 1; level >= 0; level--) {
            if (getId(level) != null) {
                return level + 1;
            }
        }
        return 0;
    }

    public boolean isEmpty() {
        // Empty means no fixed level is set and no data id exists.
        return length() == 0;
    }

    public String toCodeString() {
        StringBuilder sb = new StringBuilder();
        int length = length();
        for (int level = 0; level < length; level++) {
            if (level > 0) {
                sb.append(CODE_SEPARATOR);
            }
            JanisId id = getId(level);
            // Example: with only a category set, this yields the wildcard three times, then the
            // category code, separated by spaces.
            sb.append(id == null ? WILDCARD : id.code());
        }
        return sb.toString();
    }

    public String toShortString() {
        StringBuilder sb = new StringBuilder();
        int length = length();
        for (int level = 0; level < length; level++) {
            if (level > 0) {
                sb.append('/');
            }
            JanisId id = getId(level);
            // Same walk as toCodeString, with slashes and each id's short form.
            sb.append(id == null ? WILDCARD : id.toShortString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + toShortString() + "]";
    }

    private static boolean same(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // The classes must match exactly, so refs of two different subclasses are never equal,
        // even with the same ids.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        AbstractRefs o = (AbstractRefs) obj;
        return same(connectionId, o.connectionId) && same(datatypeId, o.datatypeId)
                && same(datasetId, o.datasetId) && same(categoryId, o.categoryId)
                && same(materialId, o.materialId) && same(datablockId, o.datablockId)
                && dataIds.equals(o.dataIds);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, with 0 for an unset level, so equal refs
        // hash alike.
        int h = 0;
        for (int level = 0; level < NB_FIXED_LEVELS; level++) {
            JanisId id = getId(level);
            h = 31 * h + (id == null ? 0 : id.hashCode());
        }
        return 31 * h + dataIds.hashCode();
    }

    private static int compareIds(JanisId a, JanisId b) {
        // Covers two unset levels as well as the same id object.
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    /**
     * Level by level; an unset level sorts first, then a shorter data path.
     */
    public int compareTo(Refs other) {
        for (int level = 0; level < NB_FIXED_LEVELS; level++) {
            // Reads the other side through getId, so refs of different subclasses can be ordered,
            // and they compare as 0 when their ids match even though equals says false.
            int r = compareIds(getId(level), other.getId(level));
            if (r != 0) {
                return r;
            }
        }
        DataId[] otherIds = other.getDataIds();
        int n = Math.min(dataIds.size(), otherIds.length);
        for (int i = 0; i < n; i++) {
            int r = compareIds(dataIds.get(i), otherIds[i]);
            if (r != 0) {
                return r;
            }
        }
        // On a common prefix the shorter data path sorts first: [a] comes before [a, b].
        return dataIds.size() - otherIds.length;
    }
}
