package org.brametro.janis.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.data.DataId;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;

/**
 * AbsoluteRefs contains the absolute path of a Data
 *
 * janisId = AbsoluteRefs + dataId
 */
public final class AbsoluteRefs
    extends AbstractRefs
    implements Serializable
{

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Create an empty instance : all components have null value
     */
    public AbsoluteRefs()
    {
        this.connectionId = null;
        this.datatypeId = null;
        this.datasetId = null;
        this.categoryId = null;
        this.materialId = null;
        this.datablockId = null;
        this.dataIds = new ArrayList<>();
    }

    /**
     * Create instance with ConnectionId but with all others components at null value
     *
     * @param connectionId
     */
    public AbsoluteRefs(JanisConnectionId connectionId)
    {
        this.connectionId = connectionId;
        this.datatypeId = null;
        this.datasetId = null;
        this.categoryId = null;
        this.materialId = null;
        this.datablockId = null;
        this.dataIds = new ArrayList<>();
    }

    /**
     * Create instance filling all components by the corresponding component of another given instance of classe RelativesRefs
     *
     * @param connectionId
     * @param rr
     */
    public AbsoluteRefs(JanisConnectionId connectionId, RelativesRefs rr)
    {
        this.connectionId = connectionId;
        this.datatypeId = rr.datatypeId;
        this.datasetId = rr.datasetId;
        this.categoryId = rr.categoryId;
        this.materialId = rr.materialId;
        this.datablockId = rr.datablockId;
        // The list is copied, so changing this instance's data ids does not change rr.
        this.dataIds = new ArrayList<>(rr.dataIds);
    }

    /**
     * Create a clone of given instance extended by another AbstractId
     *
     * @param parentRefs
     *            refs to clone
     * @param id
     *            id to extend refs
     */
    public AbsoluteRefs(AbsoluteRefs parentRefs, JanisId id)
    {
        this.connectionId = parentRefs.connectionId;
        this.datatypeId = parentRefs.datatypeId;
        this.datasetId = parentRefs.datasetId;
        this.categoryId = parentRefs.categoryId;
        this.materialId = parentRefs.materialId;
        this.datablockId = parentRefs.datablockId;
        this.dataIds = new ArrayList<>(parentRefs.dataIds);
        // A component is filled only while it is still null, so an id whose slot is already set is
        // not assigned to that slot. Data ids are placed at index dataIds.size(), one past the
        // last entry, so several can be chained.
        if (id instanceof JanisConnectionId && this.connectionId == null) {
            this.connectionId = (JanisConnectionId) id;
        } else if (id instanceof DataTypeId && this.datatypeId == null) {
            this.datatypeId = (DataTypeId) id;
        } else if (id instanceof DataSetId && this.datasetId == null) {
            this.datasetId = (DataSetId) id;
        } else if (id instanceof CategoryId && this.categoryId == null) {
            this.categoryId = (CategoryId) id;
        } else if (id instanceof MaterialId && this.materialId == null) {
            this.materialId = (MaterialId) id;
        } else if (id instanceof DataBlockId && this.datablockId == null) {
            this.datablockId = (DataBlockId) id;
        } else if (id instanceof DataId) {
            this.setDataId(dataIds.size(), (DataId) id);
        } else {
            throw new IllegalArgumentException(
                "Cannot extend [" + this.toCodeString() + "] with [" + id.toShortString() + "]");
        }
    }

    public AbsoluteRefs(AbstractRefs refs)
    {
        super(refs);
    }

    @Override
    public AbsoluteRefs clone()
    {
        AbsoluteRefs result = new AbsoluteRefs();
        result.connectionId = this.connectionId;
        result.datatypeId = this.datatypeId;
        result.datasetId = this.datasetId;
        result.categoryId = this.categoryId;
        result.materialId = this.materialId;
        result.datablockId = this.datablockId;
        // Only the list is copied; the id objects are shared with this instance.
        result.dataIds = dataIds == null ? null : new ArrayList<>(dataIds);
        return result;
    }

    /**
     * Compute a relatives refs from the absolute refs tested and the given anchor refs (the absolute refs ids which are the same are son and the anchor ids are set at null)
     *
     * @param anchor
     *            : a absolute refs (a parent one for instance but it is not mandatory)
     *
     * @return a new Relatives refs which is a clone of the absolute one on which anchor ids have been set at null (i.e equal to anchor ones)
     */
    public RelativesRefs computeRelativesRefs(AbsoluteRefs anchor)
    {
        RelativesRefs result = new RelativesRefs();
        // A null component of this instance stays null;
        // a null anchor component just keeps this one. Data ids are compared position by position:
        // this [a,b,c] against anchor [a,x] gives [null,b,c].
        result.connectionId = Objects.equals(this.connectionId, anchor.connectionId) ? null : this.connectionId;
        result.datatypeId = Objects.equals(this.datatypeId, anchor.datatypeId) ? null : this.datatypeId;
        result.datasetId = Objects.equals(this.datasetId, anchor.datasetId) ? null : this.datasetId;
        result.categoryId = Objects.equals(this.categoryId, anchor.categoryId) ? null : this.categoryId;
        result.materialId = Objects.equals(this.materialId, anchor.materialId) ? null : this.materialId;
        result.datablockId = Objects.equals(this.datablockId, anchor.datablockId) ? null : this.datablockId;
        result.dataIds = new ArrayList<>();
        for (int i = 0; i < this.dataIds.size(); i++) {
            if (i >= anchor.dataIds.size()) {
                result.dataIds.add(this.dataIds.get(i));
            } else {
                DataId thisId = this.dataIds.get(i);
                DataId anchorId = anchor.dataIds.get(i);
                if (thisId.equals(anchorId)) {
                    result.dataIds.add(null);
                } else {
                    result.dataIds.add(thisId);
                }
            }
        }
        return result;
    }

    /**
     * Compute a new AbsoluteRefs from this one. It is just a clone of the current instance from which the lowest determined AbstractId is set to null.
     *
     * @return the expected new AbsoluteRefs
     */
    public AbsoluteRefs getParentAbsoluteRefs()
    {
        // Removes the lowest set level, in this order: the last data id, then datablock, material,
        // category, dataset, datatype and connection. It throws on an empty refs.
        AbsoluteRefs result = new AbsoluteRefs(this);
        if (!result.dataIds.isEmpty()) {
            result.dataIds.remove(result.dataIds.size() - 1);
            return result;
        }
        if (result.datablockId != null) {
            result.datablockId = null;
            return result;
        } else if (result.materialId != null) {
            result.materialId = null;
            return result;
        }
        if (result.categoryId != null) {
            result.categoryId = null;
            return result;
        }
        if (result.datasetId != null) {
            result.datasetId = null;
            return result;
        }
        if (result.datatypeId != null) {
            result.datatypeId = null;
            return result;
        }
        if (result.connectionId != null) {
            result.connectionId = null;
            return result;
        }
        throw new RuntimeException("Call of getParentAbsoluteRefs on empty refs");
    }

    /**
     * Indicate if an AbsoluteRefs is the direct parent of this one
     *
     * @param absRefs
     * @return
     */

    public boolean isChildOf(AbsoluteRefs absRefs)
    {
        if (this.equals(absRefs)) {
            return false;
        }
        // This check must stay before getParentAbsoluteRefs, which throws on an empty refs.
        if (this.length() == 0) {
            return false;
        }
        // A direct parent is exactly one level shorter.
        if (this.length() != absRefs.length() + 1) {
            return false;
        }
        return this.getParentAbsoluteRefs().equals(absRefs);
    }

    /**
     * Indicate if an AbsolueRefs is the direct or indirect parent of this one
     *
     * @param absRefs
     * @return
     */
    public boolean isDescendantOf(AbsoluteRefs absRefs)
    {
        if (this.equals(absRefs)) {
            return false;
        }
        // An empty refs is an ancestor of every refs that differs from it.
        if (absRefs.length() == 0) {
            return true;
        }
        if (this.length() < absRefs.length()) {
            return false;
        }
        AbsoluteRefs r = this.getParentAbsoluteRefs();

        // Walks up one level at a time. The empty refs itself is never compared, because that case
        // is answered above.
        while (!r.isEmpty()) {
            if (r.equals(absRefs)) {
                return true;
            }
            r = r.getParentAbsoluteRefs();
        }
        return false;
    }

    /**
     * Create a new AbsoluteRefs from the current instance overwritten by a RelativesRefs
     *
     * @param rel
     * @return
     */
    public AbsoluteRefs overwriteWith(RelativesRefs rel)
    {
        AbsoluteRefs result = new AbsoluteRefs(this);
        if (rel.connectionId != null) {
            result.connectionId = rel.connectionId;
        }
        if (rel.datatypeId != null) {
            result.datatypeId = rel.datatypeId;
        }
        if (rel.datasetId != null) {
            result.datasetId = rel.datasetId;
        }
        if (rel.categoryId != null) {
            result.categoryId = rel.categoryId;
        }
        if (rel.materialId != null) {
            result.materialId = rel.materialId;
        }
        if (rel.datablockId != null) {
            result.datablockId = rel.datablockId;
        }
        // A null entry in rel keeps this instance's data id at that index; a non-null entry
        // replaces it.
        for (int i = 0; i < rel.dataIds.size(); i++) {
            if (rel.getDataId(i) != null) {
                result.setDataId(i, rel.getDataId(i));
            }
        }
        return result;
    }

    /**
     * Substract to the current instance a relativesRefs. Result is as: result = absrefs 0 rel with: absrefs the current AbsoluteRefs instance, rel the given
     * RelativesRefs
     *
     * @param rel
     * @return
     */
    public RelativesRefs substractRelativesRefs(RelativesRefs rel)
    {
        // Every non-null component of rel must equal the one here, or IllegalArgumentException is
        // thrown. The result nulls those components and keeps the others: this {conn, type, set}
        // minus rel {conn, type} gives {null, null, set}.
        RelativesRefs result = new RelativesRefs();
        if (rel.connectionId != null && !rel.connectionId.equals(this.connectionId)) {
            throw new IllegalArgumentException("connectionId incoherence");
        }
        if (rel.datatypeId != null && !rel.datatypeId.equals(this.datatypeId)) {
            throw new IllegalArgumentException("datatypeId incoherence");
        }
        if (rel.datasetId != null && !rel.datasetId.equals(this.datasetId)) {
            throw new IllegalArgumentException("datasetId incoherence");
        }
        if (rel.categoryId != null && !rel.categoryId.equals(this.categoryId)) {
            throw new IllegalArgumentException("categoryId incoherence");
        }
        if (rel.materialId != null && !rel.materialId.equals(this.materialId)) {
            throw new IllegalArgumentException("materialId incoherence");
        }
        if (rel.datablockId != null && !rel.datablockId.equals(this.datablockId)) {
            throw new IllegalArgumentException("datablockId incoherence");
        }
        // Prevents the comparison loop below from reading past the end of this instance's data
        // ids.
        if (rel.dataIds.size() > this.dataIds.size()) {
            throw new IllegalArgumentException("dataIds length incoherences");
        }
        for (int i = 0; i < rel.dataIds.size(); i++) {
            if (rel.getDataId(i) != null && !rel.getDataId(i).equals(this.getDataId(i))) {
                throw new IllegalArgumentException("dataId[" + i + "] incoherence");
            }
        }
        if (rel.connectionId == null) {
            result.connectionId = this.connectionId;
        }
        if (rel.datatypeId == null) {
            result.datatypeId = this.datatypeId;
        }
        if (rel.datasetId == null) {
            result.datasetId = this.datasetId;
        }
        if (rel.categoryId == null) {
            result.categoryId = this.categoryId;
        }
        if (rel.materialId == null) {
            result.materialId = this.materialId;
        }
        if (rel.datablockId == null) {
            result.datablockId = this.datablockId;
        }
        int relDataIdsSize = rel.dataIds.size();
        // Data ids beyond rel's length are always kept.
        for (int i = 0; i < this.dataIds.size(); i++) {
            if (i < relDataIdsSize) {
                if (rel.getDataId(i) == null) {
                    result.setDataId(i, this.getDataId(i));
                }
            } else {
                result.setDataId(i, this.getDataId(i));
            }
        }

        return result;
    }

}
