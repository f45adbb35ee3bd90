package org.brametro.janis.format.own.filters;

/**
 * Pasted data cut into cells (text), row by row; rows may have different numbers of cells.
 */
public class OwnDataRawTable
{
    /**
     * One row of cells.
     */
    public static class Row
    {
        private final String[] cells;

        /**
         * The array is kept as given, not copied.
         */
        public Row(String... cells)
        {
            this.cells = cells;
        }

        public String[] getCells()
        {
            return cells;
        }
    }

    private final Row[] rows;

    public OwnDataRawTable(Row[] rows)
    {
        this.rows = rows;
    }

    public Row[] getRows()
    {
        return rows;
    }

    /**
     * @return the number of cells of the longest row
     */
    public int getColumnCount()
    {
        // An empty table gives 0; shorter rows are not padded to this count.
        int result = 0;
        for (Row row : rows)
        {
            result = Math.max(result, row.getCells().length);
        }
        return result;
    }
}
