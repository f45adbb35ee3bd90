package org.brametro.janis.ui.viewer.tabler;

import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.ui.viewer.RenderDataLayer;
import org.brametro.janis.ui.viewer.RenderDataLayered;
import org.brametro.janis.ui.viewer.RenderDataVisitor;
import org.brametro.janis.ui.viewer.tabler.layers.TableDataLayer;
import org.brametro.janis.view.table.TableProducer;
import org.brametro.janis.view.table.TablingException;

/**
 * The data of one producer shown in a tabler: one or more layers, each a set of columns for its
 * own fixed values of the variables not on the X axis.
 */
public class TableData extends RenderDataLayered
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The producer's variables are the X axis variables of the table type it needs. The data
     * registers itself in the tabler state.
     */
    public TableData(AbsoluteRefs refs, TablerState tablerState, TableProducer tableProducer) throws TablingException
    {
        // The superclass gets the X variables of the table type the producer needs. A
        // TablingException from getTableTypeNeeded() leaves no TableData built.
        super(refs, tablerState, tableProducer, tableProducer.getTableTypeNeeded().getXVariables());
    }

    @Override
    public void accept(RenderDataVisitor visitor)
    {
        visitor.visitTableData(this);
    }

    @Override
    protected RenderDataLayer createLayer()
    {
        // Every layer made here is a TableDataLayer, which is what the cast in getTableDataLayer
        // expects.
        return new TableDataLayer(this);
    }

    public TablerState getTablerState()
    {
        return (TablerState) getViewerState();
    }

    public TableProducer getTableProducer()
    {
        // This returns the producer given to the constructor. Both creation paths shown pass a
        // CachedTableProducer.
        return (TableProducer) getProducer2D();
    }

    public TableDataLayer getTableDataLayer(int i)
    {
        return (TableDataLayer) getLayer(i);
    }

    @Override
    public String toString()
    {
        return "TableData[" + getDataRefs() + ", " + getLayersCount() + " layers]";
    }
}
