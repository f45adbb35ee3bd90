package org.brametro.janis.ui.viewer.tabler;

import java.util.List;

import javax.swing.table.TableColumn;

import org.brametro.tools.table.groupableheader.ColumnGroup;
import org.brametro.tools.table.groupableheader.GroupableTableColumnModel;

/**
 * The columns of a tabler, grouped under the legend of their data and, for a data with several
 * layers, under the legend of their layer. Rebuilt by the TablerState with the table model.
 */
public class TablerTableColumnModel extends GroupableTableColumnModel
{
    public static final long serialVersionUID = 5350643909130537284L;

    /** Width given to each new column, in pixels. */
    public static final int COLUMN_WIDTH = 110;

    /** The columns of one layer of a data, as built by the TablerState. */
    public static class LayerColumns
    {
        private final String dataLegend;
        private final String layerLegend;
        private final int firstModelIndex;
        private final String[] headers;

        public LayerColumns(String dataLegend, String layerLegend, int firstModelIndex, String[] headers)
        {
            this.dataLegend = dataLegend;
            this.layerLegend = layerLegend;
            this.firstModelIndex = firstModelIndex;
            // Copied so that later changes to the caller's array do not change the built headers.
            this.headers = headers.clone();
        }
    }

    public TablerTableColumnModel()
    {
    }

    private static TableColumn newColumn(int modelIndex, String header)
    {
        TableColumn column = new TableColumn(modelIndex, COLUMN_WIDTH);
        column.setHeaderValue(header);
        return column;
    }

    /**
     * Rebuilds the columns: the X column (model index 0), then the columns of each layer. Layers
     * of the same data (same data legend, in a row) share one group; a layer legend, when not
     * null, makes a sub-group.
     */
    public void rebuild(String xHeader, List<LayerColumns> layersColumns)
    {
        // Always removes index 0, since the remaining columns shift down after each removal.
        while (getColumnCount() > 0)
            removeColumn(getColumn(0));
        // Groups are cleared too, so no group still holds a removed column.
        removeAllColumnGroups();
        addColumn(newColumn(0, xHeader));
        ColumnGroup dataGroup = null;
        String currentDataLegend = null;
        for (LayerColumns lc : layersColumns)
        {
            // Only consecutive layers with an equal data legend share a group. The same legend
            // appearing again after another one starts a new group.
            if (dataGroup == null || !lc.dataLegend.equals(currentDataLegend))
            {
                dataGroup = new ColumnGroup(lc.dataLegend);
                currentDataLegend = lc.dataLegend;
                addColumnGroup(dataGroup);
            }
            ColumnGroup target = dataGroup;
            if (lc.layerLegend != null)
            {
                // Each layer with a legend gets its own sub-group, even when two layers share that
                // legend.
                ColumnGroup layerGroup = new ColumnGroup(lc.layerLegend);
                dataGroup.add(layerGroup);
                target = layerGroup;
            }
            for (int i = 0; i < lc.headers.length; i++)
            {
                // Model indexes run from firstModelIndex; for example, 3 with two headers gives
                // indexes 3 and 4.
                TableColumn column = newColumn(lc.firstModelIndex + i, lc.headers[i]);
                addColumn(column);
                target.add(column);
            }
        }
    }
}
