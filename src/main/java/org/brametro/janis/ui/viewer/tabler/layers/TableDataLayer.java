/*
 * Wraps a TableData as one layer of a tabler, so that several layers can show the same data with
 * their own fixed variable values, and gives each layer a TableProperty as its rendering property.
 */
package org.brametro.janis.ui.viewer.tabler.layers;

import org.brametro.janis.ui.viewer.RenderDataLayer;
import org.brametro.janis.ui.viewer.tabler.TableData;
import org.brametro.janis.view.RenderProperty;
import org.brametro.janis.view.table.TableProperty;

/**
 * One set of columns of a TableData, for its own fixed values.
 */
public class TableDataLayer extends RenderDataLayer
{
    public static final long serialVersionUID = 5350643909130537284L;

    public TableDataLayer(TableData tableData)
    {
        super(tableData);
    }

    public TableData getTableData()
    {
        return (TableData) renderDataLayered;
    }

    @Override
    protected RenderProperty createRenderProperty()
    {
        return new TableProperty();
    }
}
