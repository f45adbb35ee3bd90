/*
 * Defines the nine covariances columns once, in the Column enum. The header and class arrays are
 * built from it, and the default table-model methods index those arrays by column number.
 * Implementations then only need to supply rows. EmptyCovariancesSearchResults and
 * CovariancesSearchResultsPage read the same arrays, so all three lay out their columns alike.
 */
package org.brametro.janis.database.endf;

import org.brametro.janis.database.CovariancesFormat;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.MFCode;
import org.brametro.janis.database.search.MTCode;
import org.brametro.janis.database.search.SearchResults;

/**
 * Results of a covariances search: one row per matrix, between the reaction of side 1 and the
 * reaction of side 2.
 */
public interface CovariancesSearchResults extends SearchResults
{
    /**
     * The declaration order is the column order, and the ordinal the index
     * CovariancesSearchResult.getValueAt takes.
     */
    public enum Column
    {
        DATATYPEID("Datatype", DataTypeId.class),
        DATASETID("Library", DataSetId.class),
        FORMAT("Format", CovariancesFormat.class),
        /**
         * Each side has its own material, MF and MT columns: side 1 at indices 3 to 5, side 2 at
         * indices 6 to 8.
         */
        MATERIAL1("Material 1", MaterialId.class),
        MF1("MF 1", MFCode.class),
        MT1("MT 1", MTCode.class),
        MATERIAL2("Material 2", MaterialId.class),
        MF2("MF 2", MFCode.class),
        MT2("MT 2", MTCode.class);

        private final String columnName;
        private final Class<?> columnClass;

        private Column(String columnName, Class<?> columnClass)
        {
            this.columnName = columnName;
            this.columnClass = columnClass;
        }

        public String getColumnName()
        {
            return columnName;
        }

        public Class<?> getColumnClass()
        {
            return columnClass;
        }
    }

    /**
     * The array is listed by hand in declaration order. Adding or reordering a Column needs the
     * same change here and in columnsClasses, or names, classes and getValueAt indices no longer
     * match. With nine entries, valid indices run from 0 to 8.
     */
    public static final String[] columnsHeaders = {Column.DATATYPEID.getColumnName(), Column.DATASETID.getColumnName(),
            Column.FORMAT.getColumnName(), Column.MATERIAL1.getColumnName(), Column.MF1.getColumnName(),
            Column.MT1.getColumnName(), Column.MATERIAL2.getColumnName(), Column.MF2.getColumnName(),
            Column.MT2.getColumnName()};

    public static final Class<?>[] columnsClasses = {Column.DATATYPEID.getColumnClass(),
            Column.DATASETID.getColumnClass(), Column.FORMAT.getColumnClass(), Column.MATERIAL1.getColumnClass(),
            Column.MF1.getColumnClass(), Column.MT1.getColumnClass(), Column.MATERIAL2.getColumnClass(),
            Column.MF2.getColumnClass(), Column.MT2.getColumnClass()};

    @Override
    default int getColumnCount()
    {
        return columnsHeaders.length;
    }

    @Override
    default Class<?> getColumnClass(int columnIndex)
    {
        // No bounds check is made: an index outside 0..8 throws ArrayIndexOutOfBoundsException
        // from the array access.
        return columnsClasses[columnIndex];
    }

    @Override
    default String getColumnName(int columnIndex)
    {
        return columnsHeaders[columnIndex];
    }
}
