/*
 * Gives, for each archive dictionary number, the ordered column names, with the key column first
 * and a two-column default for numbers not listed, and tells which column names hold integers.
 * ArcDicReader uses both to split each line into typed fields. ArcDicEntryAdapter uses the column
 * order to find a field by name. Both tables are filled once when the class loads and are only
 * read afterwards.
 */
package org.brametro.janis.data.dictionaries;

import java.util.HashMap;
import java.util.Map;

/**
 * Columns of the archive dictionaries, as stored in the tables <code>dic_NNN</code> of the local
 * bases and in the dictionary files: the key first, then the other columns (the fields of the
 * entries). Every table also has the columns alter_flag, status_code and last_update.
 */
public final class ArcDicDics
{
    /**
     * Used for any number missing from COLUMNS; for example, dictionary 9 gets "code" as its key
     * and "expansion" as its only field.
     */
    private static final String[] DEFAULT_COLUMNS = { "code", "expansion" };

    /**
     * Keyed by dictionary number. The tables are static, so the order of each array must match the
     * tab-separated order in the dict.NNN files.
     */
    private static final Map<Integer, String[]> COLUMNS = new HashMap<Integer, String[]>();
    /** Columns holding integers (the others hold strings) */
    private static final String[] INTEGER_COLUMNS = { "intern", "dictionary", "area", "data_type" };

    static {
        // An entry's field index is its column index minus one: here "keyword" is the key,
        // "intern" is field 0, "dictionary" field 1 and "expansion" field 2.
        COLUMNS.put(2, new String[] { "keyword", "intern", "dictionary", "expansion" });
        COLUMNS.put(3, new String[] { "institute", "cinda_code", "area", "country", "expansion" });
        COLUMNS.put(4, new String[] { "reference_type", "expansion", "long_expansion" });
        COLUMNS.put(5, new String[] { "journal", "country", "expansion" });
        COLUMNS.put(6, new String[] { "report", "institute", "expansion" });
        COLUMNS.put(7, new String[] { "conference", "expansion" });
        COLUMNS.put(8, new String[] { "z", "symbol", "expansion" });
        COLUMNS.put(15, new String[] { "history", "expansion" });
        COLUMNS.put(16, new String[] { "status", "expansion" });
        COLUMNS.put(17, new String[] { "related_reference", "expansion" });
        COLUMNS.put(18, new String[] { "facility", "expansion" });
        COLUMNS.put(19, new String[] { "incident_source", "expansion" });
        COLUMNS.put(20, new String[] { "additional_result", "expansion" });
        COLUMNS.put(21, new String[] { "method", "expansion" });
        COLUMNS.put(22, new String[] { "detector", "expansion" });
        COLUMNS.put(23, new String[] { "analysis", "expansion" });
        // Integer columns are matched by name alone, so "data_type" in this dictionary is read as
        // an Integer, as "area" is in dictionary 3.
        COLUMNS.put(24, new String[] { "data_heading", "data_type", "family_code", "plotting_flags",
            "main_headings", "keyword", "expansion" });
        COLUMNS.put(25, new String[] { "data_unit", "family_code", "expansion" });
        COLUMNS.put(26, new String[] { "unit_family", "expansion" });
        COLUMNS.put(30, new String[] { "process", "expansion" });
        COLUMNS.put(31, new String[] { "branch", "expansion" });
        COLUMNS.put(32, new String[] { "parameter", "expansion" });
        COLUMNS.put(33, new String[] { "particle", "allowed_subfields", "expansion" });
        COLUMNS.put(34, new String[] { "modifier", "expansion" });
        COLUMNS.put(35, new String[] { "data_type_code", "expansion" });
        COLUMNS.put(37, new String[] { "result", "expansion" });
        COLUMNS.put(38, new String[] { "nuclide_code", "expansion" });
        COLUMNS.put(45, new String[] { "cinda_quantity", "web_quantity", "expansion" });
        COLUMNS.put(47, new String[] { "reader", "expansion" });
        COLUMNS.put(48, new String[] { "energy_code", "expansion" });
        COLUMNS.put(52, new String[] { "work_type", "expansion" });
        COLUMNS.put(113, new String[] { "web_quantity", "expansion" });
        COLUMNS.put(144, new String[] { "data_library", "expansion" });
        COLUMNS.put(207, new String[] { "book", "expansion" });
        COLUMNS.put(209, new String[] { "compound", "expansion" });
        COLUMNS.put(213, new String[] { "reaction_type", "web_quantity", "cinda_quantity", "expansion" });
        COLUMNS.put(235, new String[] { "old_quantity", "cinda_quantity", "expansion" });
        COLUMNS.put(236, new String[] { "quantity", "reaction_type", "family_code", "resonance", "expansion" });
    }

    /**
     * Never instantiated; only the static members are used.
     */
    private ArcDicDics()
    {
    }

    /**
     * @return the names of the columns of the dictionary, the key column first
     */
    public static String[] getColumnsNames(int dicNumber)
    {
        // A number with no entry, such as 0 or a negative one, falls back to the default columns.
        String[] columns = COLUMNS.get(dicNumber);
        // A clone is returned so callers cannot change the shared arrays.
        return (columns == null ? DEFAULT_COLUMNS : columns).clone();
    }

    static boolean isIntegerColumn(String columnName)
    {
        // The match is exact and case-sensitive; a null name finds nothing and gives false.
        for (String c : INTEGER_COLUMNS) {
            if (c.equals(columnName)) {
                return true;
            }
        }
        return false;
    }
}
