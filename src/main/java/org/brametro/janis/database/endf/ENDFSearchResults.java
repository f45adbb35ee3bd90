package org.brametro.janis.database.endf;

import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.MFCode;
import org.brametro.janis.database.search.MTCode;
import org.brametro.janis.database.search.SearchResults;

/**
 * Results of an ENDF search: one row per section, with the columns below (the index of a column
 * is the one ENDFSearchResult.getValueAt takes).
 */
public interface ENDFSearchResults extends SearchResults
{
    /**
     * Each constant must be the position of its column in columnsHeaders and columnsClasses; for
     * example, COLUMN_MF = 3 gives "MF" and MFCode.
     */
    public static final int COLUMN_DATATYPE = 0;
    public static final int COLUMN_LIBRARY = 1;
    public static final int COLUMN_MATERIAL = 2;
    public static final int COLUMN_MF = 3;
    public static final int COLUMN_MT = 4;

    public static final String[] columnsHeaders = {"Datatype", "Library", "Material", "MF", "MT"};

    public static final Class<?>[] columnsClasses = {DataTypeId.class, DataSetId.class, MaterialId.class, MFCode.class,
            MTCode.class};
}
