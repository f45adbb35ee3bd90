/*
 * Collects the libraries and materials a decay lines search can offer. Libraries go in a hash set
 * read back as an unmodifiable view; materials go in a MaterialIdLookups returned as is. unionWith
 * builds a fresh instance from this one and another, and only reads the dataset sets of both.
 */
package org.brametro.janis.database.endf;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.MaterialIdLookups;
import org.brametro.janis.database.search.SearchLookupValues;

/**
 * Values a decay lines search may be given: libraries and materials found.
 */
public class LinesSearchLookupValues implements SearchLookupValues
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final Set<DataSetId> datasets = new HashSet<DataSetId>();
    /**
     * Not final, because unionWith assigns the result's materials from
     * MaterialIdLookups.unionWith.
     */
    private MaterialIdLookups materials = new MaterialIdLookups();

    public void addDatasets(Set<DataSetId> values)
    {
        datasets.addAll(values);
    }

    public void addMaterials(Set<MaterialId> values)
    {
        materials.addAll(values);
    }

    public Set<DataSetId> getDatasets()
    {
        return Collections.unmodifiableSet(datasets);
    }

    public MaterialIdLookups getMaterials()
    {
        return materials;
    }

    @Override
    public SearchLookupValues unionWith(SearchLookupValues other)
    {
        // Throws ClassCastException if other is a different kind of lookup values.
        LinesSearchLookupValues o = (LinesSearchLookupValues) other;
        LinesSearchLookupValues result = new LinesSearchLookupValues();
        result.datasets.addAll(datasets);
        result.datasets.addAll(o.datasets);
        result.materials = materials.unionWith(o.materials);
        return result;
    }
}
