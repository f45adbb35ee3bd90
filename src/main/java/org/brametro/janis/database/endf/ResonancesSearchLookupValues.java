/*
 * Collects the values a resonance search can be given and keeps each kind in a set, so a value
 * added twice is stored once. The add methods accumulate into the existing collections. unionWith
 * merges two instances into a new one. The getters return read-only views of the data types and
 * libraries.
 */
package org.brametro.janis.database.endf;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.MaterialIdLookups;
import org.brametro.janis.database.search.SearchLookupValues;

/**
 * Values a resonances search may be given: data types, libraries and materials found.
 */
public class ResonancesSearchLookupValues implements SearchLookupValues
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final Set<DataTypeId> datatypes = new HashSet<DataTypeId>();
    private final Set<DataSetId> libraries = new HashSet<DataSetId>();
    /**
     * Not final, unlike the two sets, because unionWith replaces it in the new result with the
     * merged lookups of both sides.
     */
    private MaterialIdLookups materials = new MaterialIdLookups();

    public void addDatatypes(Set<DataTypeId> values)
    {
        datatypes.addAll(values);
    }

    public void addLibraries(Set<DataSetId> values)
    {
        libraries.addAll(values);
    }

    public void addMaterials(Set<MaterialId> values)
    {
        materials.addAll(values);
    }

    public Set<DataTypeId> getDatatypes()
    {
        return Collections.unmodifiableSet(datatypes);
    }

    public Set<DataSetId> getLibraries()
    {
        return Collections.unmodifiableSet(libraries);
    }

    public MaterialIdLookups getMaterials()
    {
        // Returns the object itself rather than a read-only view like the two set getters.
        return materials;
    }

    @Override
    public SearchLookupValues unionWith(SearchLookupValues other)
    {
        // other must be a ResonancesSearchLookupValues or a ClassCastException is thrown; the sets
        // of both inputs are only read, and the merged sets go into a new object.
        ResonancesSearchLookupValues o = (ResonancesSearchLookupValues) other;
        ResonancesSearchLookupValues result = new ResonancesSearchLookupValues();
        result.datatypes.addAll(datatypes);
        result.datatypes.addAll(o.datatypes);
        result.libraries.addAll(libraries);
        result.libraries.addAll(o.libraries);
        result.materials = materials.unionWith(o.materials);
        return result;
    }
}
