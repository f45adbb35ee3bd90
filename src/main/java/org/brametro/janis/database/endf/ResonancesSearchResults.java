package org.brametro.janis.database.endf;

import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.search.SearchResults;

/**
 * Results of a resonances search: one row per resonance energy, with the columns below (the index
 * of a column is the one ResonancesSearchResult.getValueAt takes).
 */
public interface ResonancesSearchResults extends SearchResults
{
    /**
     * These indexes are positions in columnsHeaders and columnsClasses, so the three must stay in
     * the same order.
     */
    public static final int COLUMN_DATATYPE = 0;
    public static final int COLUMN_LIBRARY = 1;
    public static final int COLUMN_MATERIAL = 2;
    public static final int COLUMN_ENERGY = 3;

    /**
     * Four headers, so a page reports four columns.
     */
    public static final String[] columnsHeaders = {"Datatype", "Library", "Material", "Energy (eV)"};

    public static final Class<?>[] columnsClasses = {DataTypeId.class, DataSetId.class, ResonanceMaterialId.class,
            Double.class};
}
