package org.brametro.janis.view.text;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * A text information page: a title, then a list of items, each a String shown in a named style
 * ("normal", "bold", "italic", "large", "small", "regular", "fixedWidth") or a JTable.
 */
public class Info implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    private final String title;
    /**
     * dataList and stylesList run in parallel: every add puts one entry in each, so index i
     * matches in both.
     */
    private final List<Object> dataList;
    private final List<String> stylesList;

    public Info(String title) {
        this.title = title;
        this.dataList = new ArrayList<Object>();
        this.stylesList = new ArrayList<String>();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Adds a line of text in the given style; a line break ends it.
     */
    public void addString(String text, String style) {
        dataList.add(text + "\n");
        stylesList.add(style);
    }

    /**
     * Adds a table whose first row holds the column names.
     */
    public void addTable(String[][] cells) {
        // An empty cells array gives a table with no columns and no rows; Math.max keeps the row
        // count from going to -1.
        String[] header = (cells.length > 0) ? cells[0] : new String[0];
        String[][] rows = new String[Math.max(0, cells.length - 1)][];
        for (int i = 1; i < cells.length; i++)
            rows[i - 1] = cells[i];
        JTable table = new JTable(rows, header);
        // The table is shown without user edits or selection.
        table.setEnabled(false);
        dataList.add(table);
        stylesList.add("table");
    }

    /** The items of the page: Strings and JTables. */
    public List<Object> getDataList() {
        // The live list is returned, so changes made by callers change the page.
        return dataList;
    }

    /** The style of each item, at the same index as in getDataList(). */
    public List<String> getStylesList() {
        return stylesList;
    }

    @Override
    public String toString() {
        return "Info[" + title + ", " + dataList.size() + " items]";
    }
}
