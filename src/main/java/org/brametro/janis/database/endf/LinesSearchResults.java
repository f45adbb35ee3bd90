package org.brametro.janis.database.endf;

import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.SearchResults;

/**
 * Results of a decay lines search: one row per line, with the columns below (the index of a
 * column is the one LinesSearchResult.getValueAt takes).
 */
public interface LinesSearchResults extends SearchResults
{
    /**
     * Each index is a position in columnsHeaders and columnsClasses and a case of
     * LinesSearchResult.getValueAt. Adding or moving a column means changing all three together.
     */
    public static final int COLUMN_LIBRARY = 0;
    public static final int COLUMN_MATERIAL = 1;
    public static final int COLUMN_HALFLIFE = 2;
    public static final int COLUMN_RADIATION = 3;
    public static final int COLUMN_ENERGY = 4;
    public static final int COLUMN_ENERGY_ERROR = 5;
    public static final int COLUMN_INTENSITY = 6;
    public static final int COLUMN_INTENSITY_ERROR = 7;

    /**
     * Some headers contain a "\n" line break inside the name.
     */
    public static final String[] columnsHeaders = {"Library", "Material", "Half-life", "Radiation", "Energy (eV)",
            "Energy\nerror (eV)", "Intensity", "Intensity\nerror"};

    public static final Class<?>[] columnsClasses = {DataSetId.class, MaterialId.class, HalfLifeBound.class,
            String.class, Double.class, Double.class, Double.class, Double.class};
}
