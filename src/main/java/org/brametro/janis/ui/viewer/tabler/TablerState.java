/*
 * Holds what a tabler shows and rebuilds its table from it. Data enter through
 * addRenderDataLayered, which takes the table type from the first data. They leave through
 * removeRenderDataLayered, which resets the type and the range mode once no data is left.
 * Parameter setters and data, layer and manual title events call refreshTable. refreshTable
 * gathers the valid layers, sets the range in auto mode, asks each layer's producer for its
 * columns and table, and joins the tables on the X column into tableModel and columnModel. Three
 * event senders report data, axis and tabler changes; they and the models are transient and
 * rebuilt on deserialization.
 */
package org.brametro.janis.ui.viewer.tabler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.data.Variable;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.ui.viewer.RenderDataEvent;
import org.brametro.janis.ui.viewer.RenderDataLayerEvent;
import org.brametro.janis.ui.viewer.RenderDataLayered;
import org.brametro.janis.ui.viewer.RenderDataLayeredEvent;
import org.brametro.janis.ui.viewer.ViewerAxesState;
import org.brametro.janis.ui.viewer.ViewerAxesStateEventSender;
import org.brametro.janis.ui.viewer.ViewerAxesStateListener;
import org.brametro.janis.ui.viewer.ViewerStateEventSender;
import org.brametro.janis.ui.viewer.ViewerStateListener;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.tabler.layers.TableDataLayer;
import org.brametro.janis.ui.viewer.tabler.settings.TablerSettings;
import org.brametro.janis.view.Producer;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.table.CachedTableProducer;
import org.brametro.janis.view.table.Sampler;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.table.TableProducer;
import org.brametro.janis.view.table.TableType;
import org.brametro.janis.view.table.TablingException;
import org.brametro.janis.view.table.TablingTablerParameters;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;

/**
 * The state of a tabler: the data it shows, the tabling parameters (X variable, X range, sampler,
 * custom X values, use of the X values of the data) and the table built from them. The range is
 * automatic (mode 1: the union of the X ranges of the data) or fixed (mode 2).
 */
public class TablerState implements ViewerAxesState, PropertyChangeListener
{
    public static final long serialVersionUID = 5350643909130537284L;

    private static final Logger logger = Logger.getLogger(TablerState.class);

    /**
     * These are the range modes kept in rangeMode; setRangeMode refuses any other value.
     */
    public static final int RANGE_MODE_AUTO = 1;
    public static final int RANGE_MODE_FIXED = 2;

    /**
     * Set from the first data added and reset to null when the last one is removed.
     * canAddTableProducer compares new producers against it.
     */
    private TableType tableType = null;
    /** The data shown, in the order of their columns. */
    private final Map<AbsoluteRefs, TableData> tableDatas = new LinkedHashMap<AbsoluteRefs, TableData>();
    /**
     * Passed to every range, X value, columns and table call made on the producers, so its X
     * variable, sampler, custom values and range drive every table.
     */
    private final TablingTablerParameters tablerParameters;
    /**
     * When true, refreshTable collects the X values of the data and passes them to each producer's
     * getTable.
     */
    private boolean useXValuesFromData = true;
    private int rangeMode = RANGE_MODE_AUTO;
    private TablerSettings settings;
    private final TablerStringsManager stringsManager;
    /**
     * Transient, so it is not serialized; initTransients rebuilds it after deserialization.
     */
    private transient TablerTableModel tableModel;
    private transient TablerTableColumnModel columnModel;

    /**
     * Listeners are not serialized, so a deserialized state starts with no listener registered.
     */
    private transient ViewerStateEventSender viewerStateEventSender;
    private transient ViewerAxesStateEventSender viewerAxesStateEventSender;
    private transient TablerEventSender tablerEventSender;

    /**
     * Loads the default tabler settings from the global Janis settings and listens to them, then
     * builds the transient models and senders.
     */
    public TablerState()
    {
        tablerParameters = new TablingTablerParameters();
        stringsManager = new TablerStringsManager(this);
        settings = new TablerSettings();
        settings.initializeFromSettings(JanisSettings.getInstance(), TablerSettings.DEFAULT_KEY);
        settings.addPropertyChangeListener(this);
        initTransients();
    }

    /**
     * Shared by the constructor and readObject, so both start with fresh models and senders.
     */
    private void initTransients()
    {
        tableModel = new TablerTableModel();
        columnModel = new TablerTableColumnModel();
        viewerStateEventSender = new ViewerStateEventSender(this);
        viewerAxesStateEventSender = new ViewerAxesStateEventSender(this);
        tablerEventSender = new TablerEventSender(this);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Restores the saved fields first, then the transients, then rebuilds the table, since
        // tableModel is not saved and would otherwise stay empty.
        in.defaultReadObject();
        initTransients();
        refreshTable();
    }

    public ViewerType getViewerType()
    {
        return ViewerType.TABLER;
    }

    // --------------------------------------------------------------------------------------
    // Accessors
    // --------------------------------------------------------------------------------------

    /** The table type of the first data shown, null while no data is shown. */
    public TableType getTableType()
    {
        return tableType;
    }

    public TablingTablerParameters getTablerParameters()
    {
        return tablerParameters;
    }

    public TablerStringsManager getStringsManager()
    {
        return stringsManager;
    }

    public TablerTableModel getTableModel()
    {
        return tableModel;
    }

    public TablerTableColumnModel getColumnModel()
    {
        return columnModel;
    }

    public TablerSettings getSettings()
    {
        return settings;
    }

    /** Moves the listener to the new settings and tells the tabler listeners. */
    public void setSettings(TablerSettings settings)
    {
        // The old settings lose this listener, so their later edits no longer fire
        // SETTINGS_CHANGED here.
        if (this.settings != null)
            this.settings.removePropertyChangeListener(this);
        this.settings = settings;
        this.settings.addPropertyChangeListener(this);
        tablerEventSender.fireEvent(TablerEvent.SETTINGS_CHANGED, settings);
    }

    /**
     * Any property change of the current settings, whatever its name, is forwarded as one
     * SETTINGS_CHANGED event carrying those settings.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        tablerEventSender.fireEvent(TablerEvent.SETTINGS_CHANGED, settings);
    }

    public Sampler getXSampler()
    {
        return tablerParameters.getXSampler();
    }

    public SortedSet<Value> getCustomXValues()
    {
        return tablerParameters.getCustomXValues();
    }

    public ValueRange getRange()
    {
        return tablerParameters.getRange();
    }

    public boolean isUseXValuesFromData()
    {
        return useXValuesFromData;
    }

    public int getRangeMode()
    {
        return rangeMode;
    }

    public boolean isDisplaying(AbsoluteRefs refs)
    {
        return tableDatas.containsKey(refs);
    }

    public Set<AbsoluteRefs> getDisplayedRefs()
    {
        // Returns a live view of the map's keys in column order, so it follows later additions and
        // removals.
        return tableDatas.keySet();
    }

    public Map<AbsoluteRefs, ? extends Producer> getDisplayedProducers()
    {
        // Builds a new map on each call, in column order, holding the producer each TableData
        // carries. addTableProducer and the XML converter both give it a CachedTableProducer.
        Map<AbsoluteRefs, TableProducer> result = new LinkedHashMap<AbsoluteRefs, TableProducer>();
        for (Map.Entry<AbsoluteRefs, TableData> en : tableDatas.entrySet())
            result.put(en.getKey(), en.getValue().getTableProducer());
        return result;
    }

    public TableData getTableData(AbsoluteRefs refs)
    {
        return tableDatas.get(refs);
    }

    /** The refs of the data, in the order of their columns. */
    public List<AbsoluteRefs> getTableDatasRefsOrder()
    {
        // Returns a copy, so callers can change the list without touching the map.
        return new ArrayList<AbsoluteRefs>(tableDatas.keySet());
    }

    // --------------------------------------------------------------------------------------
    // Producers
    // --------------------------------------------------------------------------------------

    /**
     * True when the producer's table can be shown beside the data already shown (no data yet, or
     * compatible table types).
     */
    public boolean canAddTableProducer(TableProducer tableProducer) throws TablingException
    {
        // Throws TablingException when the producer cannot report the table type it needs.
        return tableType == null || tableType.isCompatible(tableProducer.getTableTypeNeeded());
    }

    /** Shows the producer's data, with its default layer. */
    public TableData addTableProducer(AbsoluteRefs refs, TableProducer tableProducer) throws TablingException
    {
        logger.debug("addTableProducer(" + refs.toCodeString() + ")");
        // The given producer is wrapped in a CachedTableProducer before the TableData is built.
        TableData newTableData = new TableData(refs, this, new CachedTableProducer(tableProducer));
        // Gives the new data its initialized layer. The XML converter does the same only when it
        // read no layer.
        newTableData.addInitializedLayer();
        return newTableData;
    }

    public void removeTableProducer(AbsoluteRefs refs)
    {
        removeRenderDataLayered(refs);
    }

    public void addRenderDataLayered(RenderDataLayered renderDataLayered)
    {
        // Anything other than a TableData fails here with ClassCastException.
        TableData td = (TableData) renderDataLayered;
        AbsoluteRefs refs = td.getDataRefs();
        try
        {
            TableType tt = td.getTableProducer().getTableTypeNeeded();
            // The first data sets the table type and the preferred X variable; later data leave
            // both as they are.
            if (tableType == null)
            {
                tableType = tt;
                Variable xVariable = tt.getPreferedXVariable();
                tablerParameters.setXVariable(xVariable);
            }
            // The table type title is registered as the data's text. If asking for the type fails,
            // an empty title is registered instead, so the strings manager still knows the refs.
            stringsManager.addProducer(refs, tt.getTitle());
        }
        catch (TablingException e)
        {
            logger.error("addRenderDataLayered", e);
            stringsManager.addProducer(refs, "");
        }
        // Stored after the strings are registered. Adding the same refs again replaces the entry
        // but keeps its column position, since LinkedHashMap keeps the first insertion order on
        // re-put.
        tableDatas.put(refs, td);
        viewerStateEventSender.fireRenderDataAdded(td);
        // Only events are sent here; unlike removal, adding does not call refreshTable itself.
        tablerEventSender.fireEvent(TablerEvent.PARAMETERS_CHANGED, null);
    }

    public void removeRenderDataLayered(AbsoluteRefs refs)
    {
        TableData removed = tableDatas.remove(refs);
        // Unknown refs are logged and ignored, and no event is fired.
        if (removed == null)
        {
            logger.error("Can't find [" + refs + "] in tabler");
            return;
        }
        stringsManager.removeProducer(refs, null);
        // With no data left, the next data added sets the table type and X variable again, and the
        // range follows the data.
        if (tableDatas.isEmpty())
        {
            tableType = null;
            rangeMode = RANGE_MODE_AUTO;
        }
        // Rebuilt before the events are sent, so listeners see the table without the removed
        // columns.
        refreshTable();
        viewerStateEventSender.fireRenderDataRemoved(refs);
        tablerEventSender.fireEvent(TablerEvent.PARAMETERS_CHANGED, null);
    }

    public RenderDataLayered getRenderDataLayered(AbsoluteRefs refs)
    {
        RenderDataLayered layered = tableDatas.get(refs);
        // Unknown refs throw here, while getTableData returns null for them.
        if (layered == null)
            throw new IllegalArgumentException("Data [" + refs.toCodeString() + "] not found in TablerState");
        return layered;
    }

    /** The X variables the data can be tabled along. */
    public Variable[] getVariables()
    {
        // Returns an empty array, not null, while no data is shown.
        return (tableType == null) ? new Variable[0] : tableType.getXAxisVariables();
    }

    public Variable[] getAxesVariables()
    {
        // The tabler has one axis, X; the array holds null when no X variable is set.
        return new Variable[] { tablerParameters.getXVariable() };
    }

    // --------------------------------------------------------------------------------------
    // Parameters
    // --------------------------------------------------------------------------------------

    /** Tables along another X variable; its custom values are dropped and the range is auto. */
    public void setXAxisVariable(Variable newXVariable)
    {
        // newXVariable must not be null, because equals is called on it. Choosing the current
        // variable again does nothing and fires nothing.
        if (newXVariable.equals(tablerParameters.getXVariable()))
            return;
        tablerParameters.setXVariable(newXVariable);
        // The range returns to auto, so refreshTable recomputes it along the new variable.
        rangeMode = RANGE_MODE_AUTO;
        // Axis listeners are told before the table is rebuilt; tabler listeners are told after, so
        // they read an up-to-date table.
        viewerAxesStateEventSender.fireAxisVariablesChanged(new Variable[] { newXVariable });
        refreshTable();
        tablerEventSender.fireEvent(TablerEvent.X_AXIS_VARIABLE_CHANGED, newXVariable);
        tablerEventSender.fireEvent(TablerEvent.PARAMETERS_CHANGED, null);
    }

    public void setXSampler(Sampler sampler)
    {
        // There is no equality check, so setting the same sampler still rebuilds the table and
        // fires events.
        tablerParameters.setXSampler(sampler);
        refreshTable();
        tablerEventSender.fireEvent(TablerEvent.X_SAMPLER_CHANGED, sampler);
        tablerEventSender.fireEvent(TablerEvent.PARAMETERS_CHANGED, null);
    }

    public void setCustomXValues(SortedSet<Value> customXValues)
    {
        // Stored as a new TreeSet, so later changes to the caller's set do not reach the
        // parameters. The event carries the caller's own set.
        tablerParameters.setCustomXValues(new TreeSet<Value>(customXValues));
        refreshTable();
        tablerEventSender.fireEvent(TablerEvent.CUSTOM_X_VALUES_CHANGED, customXValues);
        tablerEventSender.fireEvent(TablerEvent.PARAMETERS_CHANGED, null);
    }

    /** Fixes the range (mode 2). */
    public void setRange(ValueRange range)
    {
        // The mode is set before the range, so refreshTable keeps this range instead of
        // recomputing it.
        rangeMode = RANGE_MODE_FIXED;
        tablerParameters.setRange(range);
        refreshTable();
        tablerEventSender.fireEvent(TablerEvent.RANGE_CHANGED, range);
        tablerEventSender.fireEvent(TablerEvent.PARAMETERS_CHANGED, null);
    }

    /** 1: the range follows the data; 2: the range stays as set. */
    public void setRangeMode(int newRangeMode)
    {
        if (newRangeMode != RANGE_MODE_AUTO && newRangeMode != RANGE_MODE_FIXED)
            throw new IllegalArgumentException("Unexpected range mode : " + newRangeMode);
        // Switching to auto replaces the range in refreshTable; switching to fixed keeps the last
        // computed range. RANGE_CHANGED carries the range as it stands after the rebuild.
        rangeMode = newRangeMode;
        refreshTable();
        tablerEventSender.fireEvent(TablerEvent.RANGE_CHANGED, tablerParameters.getRange());
        tablerEventSender.fireEvent(TablerEvent.PARAMETERS_CHANGED, null);
    }

    public void setUseXValuesFromData(boolean useXValuesFromData)
    {
        // An unchanged value causes no rebuild and no event.
        if (this.useXValuesFromData == useXValuesFromData)
            return;
        this.useXValuesFromData = useXValuesFromData;
        refreshTable();
        tablerEventSender.fireEvent(TablerEvent.PARAMETERS_CHANGED, null);
    }

    // --------------------------------------------------------------------------------------
    // Listeners
    // --------------------------------------------------------------------------------------

    public void addViewerStateListener(ViewerStateListener listener)
    {
        viewerStateEventSender.addListener(listener);
    }

    public void removeViewerStateListener(ViewerStateListener listener)
    {
        viewerStateEventSender.removeListener(listener);
    }

    public void removeAllViewerStateListeners()
    {
        viewerStateEventSender.removeAllListeners();
    }

    public void addViewerAxesStateListener(ViewerAxesStateListener listener)
    {
        viewerAxesStateEventSender.addListener(listener);
    }

    public void removeViewerAxesStateListener(ViewerAxesStateListener listener)
    {
        viewerAxesStateEventSender.removeListener(listener);
    }

    public void removeAllViewerAxesStateListeners()
    {
        viewerAxesStateEventSender.removeAllListeners();
    }

    public void addTablerListener(TablerListener listener)
    {
        tablerEventSender.addListener(listener);
    }

    public void removeTablerListener(TablerListener listener)
    {
        tablerEventSender.removeListener(listener);
    }

    public void onRenderDataEvent(RenderDataEvent e)
    {
        // Only manual title changes are acted on; any other data event is ignored.
        if (e.getType() == RenderDataEvent.MANUAL_TITLE_CHANGED)
        {
            refreshTable();
            viewerStateEventSender.fireRenderDataChanged((TableData) e.getSource());
        }
    }

    public void onRenderDataLayeredEvent(RenderDataLayeredEvent e)
    {
        switch (e.getType())
        {
            // A layer added or removed changes the columns, so the table is rebuilt before data
            // listeners are told.
            case RenderDataLayeredEvent.LAYER_ADDED:
            case RenderDataLayeredEvent.LAYER_REMOVED:
                refreshTable();
                viewerStateEventSender.fireRenderDataChanged((TableData) e.getSource());
                break;
            default:
                break;
        }
    }

    public void onRenderDataLayerEvent(RenderDataLayerEvent e)
    {
        switch (e.getType())
        {
            // A change to a layer's data parameters or render properties rebuilds the table; other
            // layer events leave it as is.
            case RenderDataLayerEvent.DATA_PARAMETERS_CHANGED:
            case RenderDataLayerEvent.RENDER_PROPERTY_CHANGED:
                refreshTable();
                viewerStateEventSender.fireRenderDataChanged(e.getRenderDataLayer().getRenderDataLayered());
                break;
            default:
                break;
        }
    }

    // --------------------------------------------------------------------------------------
    // Table
    // --------------------------------------------------------------------------------------

    /** The valid layers, data in column order. */
    private List<TableDataLayer> getValidLayers()
    {
        List<TableDataLayer> result = new ArrayList<TableDataLayer>();
        for (TableData td : tableDatas.values())
        {
            for (int i = 0; i < td.getLayersCount(); i++)
            {
                TableDataLayer layer = td.getTableDataLayer(i);
                // Invalid layers are skipped, so they get no columns and do not count in the auto
                // range.
                if (layer.isValid())
                    result.add(layer);
            }
        }
        return result;
    }

    /** The union of the X ranges of the valid layers, EMPTY when none has one. */
    private ValueRange computeAutoRange(List<TableDataLayer> layers)
    {
        ValueRange result = null;
        for (TableDataLayer layer : layers)
        {
            try
            {
                ValueRange r = layer.getTableData().getTableProducer().getXRange(tablerParameters,
                    layer.getRenderingDataParameters());
                // Null or empty ranges are skipped, and a layer whose range fails is logged and
                // skipped. With [0, 10] then [5, 20], the result is the first range and then its
                // union with the second.
                if (r == null || r.isEmpty())
                    continue;
                result = (result == null) ? r : result.union(r);
            }
            catch (RenderingException e)
            {
                logger.error("computeAutoRange", e);
            }
        }
        // Returns EMPTY rather than null, so refreshTable can call isEmpty on the range without a
        // null check.
        return (result == null) ? ValueRange.EMPTY : result;
    }

    /** Orders the keys of the X column: numbers by value, values by comparison, others by text. */
    private static final Comparator<Object> X_COMPARATOR = new Comparator<Object>()
    {
        public int compare(Object a, Object b)
        {
            // Numbers compare by double value, so Integer 2 and Double 2.0 are equal keys and
            // share one group in joinTables.
            if (a instanceof Number && b instanceof Number)
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            if (a instanceof AbstractValue && b instanceof AbstractValue)
                return ((AbstractValue) a).compareTo((AbstractValue) b);
            // Mixed types fall back to text. For example, 10 and "9" compare as "10" before "9".
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
    };

    /**
     * Rebuilds the table: recomputes an automatic range, gathers the X values of the data (when
     * used), asks each valid layer for its table and joins the tables on their X column.
     */
    public void refreshTable()
    {
        // Does nothing while tableModel is null, that is, before initTransients has run.
        if (tableModel == null)
            return;
        List<TableDataLayer> layers = getValidLayers();
        // In auto mode the parameters' range is overwritten on every rebuild; in fixed mode it
        // stays as set.
        if (rangeMode == RANGE_MODE_AUTO)
            tablerParameters.setRange(computeAutoRange(layers));
        ValueRange range = tablerParameters.getRange();

        AbstractValue[] dataXValues = new AbstractValue[0];
        // X values are gathered from all valid layers. They are kept only inside the range, or all
        // of them when the range is empty, and the TreeSet removes duplicates and sorts them.
        if (useXValuesFromData)
        {
            SortedSet<AbstractValue> xs = new TreeSet<AbstractValue>();
            for (TableDataLayer layer : layers)
            {
                try
                {
                    AbstractValue[] values = layer.getTableData().getTableProducer().getDataXValues(tablerParameters,
                        layer.getRenderingDataParameters());
                    if (values == null)
                        continue;
                    for (AbstractValue v : values)
                        if (v != null && !v.isEmpty() && (range.isEmpty() || range.isInRange(v)))
                            xs.add(v);
                }
                catch (TablingException e)
                {
                    // A layer whose X values fail is logged and contributes none; the other layers
                    // still count.
                    logger.error("getDataXValues", e);
                }
            }
            dataXValues = xs.toArray(new AbstractValue[xs.size()]);
        }

        List<String> names = new ArrayList<String>();
        List<Class<?>> classes = new ArrayList<Class<?>>();
        Variable xVariable = tablerParameters.getXVariable();
        // The header is "X" or the variable's text. The first table built below replaces it with
        // that table's own first header.
        String xHeader = (xVariable == null) ? "X" : xVariable.toString();
        names.add(xHeader);
        classes.add(Object.class);
        List<TablerTableColumnModel.LayerColumns> layersColumns = new ArrayList<TablerTableColumnModel.LayerColumns>();
        List<Table> tables = new ArrayList<Table>();
        List<Integer> firstColumns = new ArrayList<Integer>();
        for (TableDataLayer layer : layers)
        {
            TableData td = layer.getTableData();
            try
            {
                TableColumns tc = td.getTableProducer().getTableColumns(tablerParameters, layer.getRenderingDataParameters());
                Table table = td.getTableProducer().getTable(tablerParameters, layer.getRenderingDataParameters(), dataXValues);
                String[] headers = tc.getHeaders();
                Class<?>[] colClasses = tc.getClasses();
                // Only the first table that succeeds names the X column and sets its class. The
                // first header and class of each later table are dropped.
                if (tables.isEmpty())
                {
                    names.set(0, headers[0]);
                    classes.set(0, colClasses[0]);
                }
                // first is the model index of this layer's first value column. For example, if the
                // first layer has headers [x, a, b], names becomes [x, a, b], so the second layer
                // starts at 3.
                int first = names.size();
                String[] layerHeaders = new String[headers.length - 1];
                for (int c = 1; c < headers.length; c++)
                {
                    names.add(headers[c]);
                    classes.add(colClasses[c]);
                    layerHeaders[c - 1] = headers[c];
                }
                // A per-layer legend is asked for only when the data has several layers; with one
                // layer, the data legend alone labels the columns.
                String layerLegend = (td.getLayersCount() > 1)
                    ? stringsManager.getLegendForRenderDataLayer(layer, xVariable) : null;
                layersColumns.add(new TablerTableColumnModel.LayerColumns(stringsManager.getLegendForData(td),
                    layerLegend, first, layerHeaders));
                tables.add(table);
                firstColumns.add(first);
            }
            catch (TablingException e)
            {
                // A layer that fails to table is logged and skipped. The calls that can fail come
                // before any list is changed, so firstColumns stays aligned with tables.
                logger.error("Cannot table " + td.getDataRefs().toShortString(), e);
            }
        }

        // names.size() counts the X column plus every layer's value columns, so each row has one
        // cell per model column.
        List<Object[]> rows = joinTables(tables, firstColumns, names.size());
        tableModel.setContent(names.toArray(new String[names.size()]), classes.toArray(new Class<?>[classes.size()]), rows);
        // The column model gets the final X header, which may be the first table's header rather
        // than the default.
        columnModel.rebuild(names.get(0), layersColumns);
    }

    /**
     * Joins the tables on their first column: a single table keeps its rows as they are; with
     * several, each X gets as many rows as the table with most rows at that X.
     */
    private static List<Object[]> joinTables(List<Table> tables, List<Integer> firstColumns, int nbColumns)
    {
        List<Object[]> result = new ArrayList<Object[]>();
        if (tables.size() == 1)
        {
            int first = firstColumns.get(0);
            // Each array from getColumns is taken as one row. Cell 0 is X, and cells 1 onward go
            // to columns first, first + 1 and so on.
            for (Object[] cells : tables.get(0).getColumns())
            {
                Object[] row = new Object[nbColumns];
                // An empty array gives a row of nulls only.
                row[0] = cells.length > 0 ? cells[0] : null;
                for (int c = 1; c < cells.length; c++)
                    row[first + c - 1] = cells[c];
                result.add(row);
            }
            return result;
        }
        // Rows are grouped by X with X_COMPARATOR, so X values come out sorted and equal ones
        // merge. Each group keeps one list of parts per table, in table order.
        Map<Object, List<List<Object[]>>> byX = new java.util.TreeMap<Object, List<List<Object[]>>>(X_COMPARATOR);
        List<Object[]> noX = new ArrayList<Object[]>();
        for (int t = 0; t < tables.size(); t++)
        {
            int first = firstColumns.get(t);
            for (Object[] cells : tables.get(t).getColumns())
            {
                Object x = cells.length > 0 ? cells[0] : null;
                Object[] part = new Object[nbColumns];
                part[0] = x;
                for (int c = 1; c < cells.length; c++)
                    part[first + c - 1] = cells[c];
                // Rows without an X cannot be matched, so they are kept as they are and placed
                // after all rows that have an X.
                if (x == null)
                {
                    noX.add(part);
                    continue;
                }
                List<List<Object[]>> perTable = byX.get(x);
                if (perTable == null)
                {
                    perTable = new ArrayList<List<Object[]>>();
                    for (int i = 0; i < tables.size(); i++)
                        perTable.add(new ArrayList<Object[]>());
                    byX.put(x, perTable);
                }
                perTable.get(t).add(part);
            }
        }
        // Example: at X = 1, table 0 has two rows and table 1 has one. Two rows come out; the
        // first is filled from both tables and the second from table 0 only.
        for (Map.Entry<Object, List<List<Object[]>>> en : byX.entrySet())
        {
            int n = 0;
            for (List<Object[]> parts : en.getValue())
                n = Math.max(n, parts.size());
            for (int i = 0; i < n; i++)
            {
                Object[] row = new Object[nbColumns];
                row[0] = en.getKey();
                for (List<Object[]> parts : en.getValue())
                {
                    if (i >= parts.size())
                        continue;
                    Object[] part = parts.get(i);
                    // Each table fills its own column range, so copying non-null cells does not
                    // overwrite another table's values.
                    for (int c = 1; c < nbColumns; c++)
                        if (part[c] != null)
                            row[c] = part[c];
                }
                result.add(row);
            }
        }
        // Rows with no X come last, in table order and unsorted.
        result.addAll(noX);
        return result;
    }

    @Override
    public String toString()
    {
        return "TablerState[" + tableDatas.size() + " data, " + tablerParameters + "]";
    }
}
