/*
 * Collects the distinct values an ENDF search can offer in hash sets, filled through the add
 * methods and read back as unmodifiable views. Materials are kept in a MaterialIdLookups instead
 * of a set. unionWith builds a fresh instance and fills it from two others through addUnion; the
 * sets of both inputs are only read.
 */
package org.brametro.janis.database.endf;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.MFCode;
import org.brametro.janis.database.search.MTCode;
import org.brametro.janis.database.search.MaterialIdLookups;
import org.brametro.janis.database.search.SearchLookupValues;

/**
 * Values an ENDF search may be given: data types, libraries, materials, MF and MT found.
 */
public class ENDFSearchLookupValues implements SearchLookupValues
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final Set<DataTypeId> datatypes = new HashSet<DataTypeId>();
    private final Set<DataSetId> libraries = new HashSet<DataSetId>();
    /**
     * Not final, unlike the sets, because addUnion replaces it with the union of two lookups.
     */
    private MaterialIdLookups materials = new MaterialIdLookups();
    private final Set<MFCode> mfs = new HashSet<MFCode>();
    private final Set<MTCode> mts = new HashSet<MTCode>();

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

    public void addMFs(Set<MFCode> values)
    {
        mfs.addAll(values);
    }

    public void addMTs(Set<MTCode> values)
    {
        mts.addAll(values);
    }

    public Set<DataTypeId> getDatatypes()
    {
        // A read-only view, not a copy: later add calls show through it.
        return Collections.unmodifiableSet(datatypes);
    }

    public Set<DataSetId> getLibraries()
    {
        return Collections.unmodifiableSet(libraries);
    }

    public MaterialIdLookups getMaterials()
    {
        // Returned directly rather than wrapped, so callers get the object this instance holds.
        return materials;
    }

    public Set<MFCode> getMFs()
    {
        return Collections.unmodifiableSet(mfs);
    }

    public Set<MTCode> getMTs()
    {
        return Collections.unmodifiableSet(mts);
    }

    @Override
    public SearchLookupValues unionWith(SearchLookupValues other)
    {
        ENDFSearchLookupValues result = new ENDFSearchLookupValues();
        // Throws ClassCastException if other is a different kind of lookup values. Using a fresh
        // instance means the result starts with no values of its own.
        result.addUnion(this, (ENDFSearchLookupValues) other);
        return result;
    }

    /**
     * Adds the values of both to this one.
     */
    protected void addUnion(ENDFSearchLookupValues a, ENDFSearchLookupValues b)
    {
        datatypes.addAll(a.datatypes);
        datatypes.addAll(b.datatypes);
        libraries.addAll(a.libraries);
        libraries.addAll(b.libraries);
        // Replaces, rather than adds to, any materials this instance already held. unionWith calls
        // addUnion only on a fresh instance, where nothing is lost.
        materials = a.materials.unionWith(b.materials);
        mfs.addAll(a.mfs);
        mfs.addAll(b.mfs);
        mts.addAll(a.mts);
        mts.addAll(b.mts);
    }
}
