/*
 * Holds one resonance row and serves it to a results table. getValueAt maps the
 * ResonancesSearchResults column indexes to fields and joins the material and isotope into a
 * ResonanceMaterialId for the material cell. getOpenObject asks ENDFSearchResult.buildOpenObject
 * for MF2/MT151 of the row's data type, library and material.
 */
package org.brametro.janis.database.endf;

import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.SearchOpenRelRefsSet;
import org.brametro.janis.database.search.SearchResult;

/**
 * One row of a resonances search: the energy of a resolved resonance of an isotope of a material.
 */
public class ResonancesSearchResult implements SearchResult
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final DataTypeId datatypeId;
    private final DataSetId datasetId;
    private final MaterialId materialId;
    private final IsotopeMaterialId isotopeId;
    /**
     * Stored as a boxed Double and returned unchanged for the energy column; the constructor does
     * not check it.
     */
    private final Double energy;

    public ResonancesSearchResult(DataTypeId datatypeId, DataSetId datasetId, MaterialId materialId,
            IsotopeMaterialId isotopeId, Double energy)
    {
        this.datatypeId = datatypeId;
        this.datasetId = datasetId;
        this.materialId = materialId;
        this.isotopeId = isotopeId;
        this.energy = energy;
    }

    public DataTypeId getDatatypeId()
    {
        return datatypeId;
    }

    public DataSetId getDatasetId()
    {
        return datasetId;
    }

    public MaterialId getMaterialId()
    {
        return materialId;
    }

    public IsotopeMaterialId getIsotopeId()
    {
        return isotopeId;
    }

    public Double getEnergy()
    {
        return energy;
    }

    @Override
    public Object getValueAt(int columnIndex)
    {
        switch (columnIndex)
        {
        case ResonancesSearchResults.COLUMN_DATATYPE:
            return datatypeId;
        case ResonancesSearchResults.COLUMN_LIBRARY:
            return datasetId;
        case ResonancesSearchResults.COLUMN_MATERIAL:
            // A new pair is built on each call; its compareTo orders by material, then by isotope.
            return new ResonanceMaterialId(materialId, isotopeId);
        case ResonancesSearchResults.COLUMN_ENERGY:
            return energy;
        default:
            // Any other index throws, so these cases must stay in step with the column constants
            // in ResonancesSearchResults.
            throw new IllegalArgumentException("Unexpected column : " + columnIndex);
        }
    }

    @Override
    public boolean isCellEditable(int columnIndex)
    {
        return false;
    }

    /**
     * Opens the resonance parameters (MF2/MT151) of the material.
     */
    @Override
    public SearchOpenRelRefsSet getOpenObject()
    {
        // The material is passed rather than the isotope, so a row for an isotope of a natural
        // element opens the element's own resonance parameters.
        return ENDFSearchResult.buildOpenObject(datatypeId, datasetId, materialId, 2, 151);
    }
}
