/*
 * Declares the table layout shared by CINDA search results: the Column enum fixes each column's
 * header text and value class, and the default methods answer column count, class and name by
 * indexing Column.values(). The same enum order is what CINDA_SearchResult.getValueAt uses to pick
 * a field, so the two must change together.
 */
package org.brametro.janis.database.cinda;

import org.brametro.janis.data.StringCode;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.SearchResults;
import org.brametro.janis.format.cinda.data.CINDA_Energy;
import org.brametro.janis.format.cinda.data.reference.CINDA_Reference;
import org.brametro.janis.format.cinda.data.reference.CINDA_ReferenceDate;

/**
 * Search results of CINDA records, shown as a table with the columns below.
 */
public interface CINDA_SearchResults extends SearchResults
{
    /**
     * Declaration order is the column order; reordering constants moves both headers and cell
     * values. Headers containing "\n" are split over two lines.
     */
    public enum Column implements SearchResultColumn
    {
        MATERIAL            ("Material",                MaterialId.class),
        QUANTITY            ("Quantity",                StringCode.class),
        REACTION            ("Reaction\nProcess",       String.class),
        EMIN                ("Energy\nMin",             CINDA_Energy.class),
        EMAX                ("Energy\nMax",             CINDA_Energy.class),
        INSTITUTE           ("Lab",                     StringCode.class),
        BLOCK               ("Block",                   String.class),
        WORK_TYPE           ("Work\nType",              StringCode.class),
        REFERENCE_TYPE      ("Ref.\nType",              StringCode.class),
        REFERENCE           ("Ref. Title",              CINDA_Reference.class),
        DATE                ("Ref. Date\n(YYYY/MM)",    CINDA_ReferenceDate.class),
        AUTHOR_COMMENTS     ("Author\nComments",        String.class),
        ;

        private final String columnName;
        private final Class<?> columnClass;

        Column (String columnName, Class<?> columnClass)
        {
            this.columnName = columnName;
            this.columnClass = columnClass;
        }

        @Override
        public String getColumnName() { return columnName; }

        @Override
        public Class<?> getColumnClass() { return columnClass; }

    }

    /**
     * Column indexes outside the enum range throw ArrayIndexOutOfBoundsException in these lookups.
     */
    @Override
    default int getColumnCount() { return Column.values().length; }

    @Override
    default Class<?> getColumnClass(int columnIndex) { return Column.values()[columnIndex].getColumnClass(); }

    @Override
    default String getColumnName(int columnIndex) { return Column.values()[columnIndex].getColumnName(); }

    /**
     * Returns a new array on each call, holding the header texts in column order.
     */
    public static String[] getColumnsHeaders()
    {
        Column[] cols = Column.values();
        String[] r = new String[cols.length];
        for (int i=0;i<cols.length;i++) r[i] = cols[i].getColumnName();
        return r;
    }

}
