/*
 * Holds a photon production cross section in barns against incident energy in eV, read from a
 * TAB1. The same class serves a single photon, keyed by its level and photon energies, and the
 * total over photons, keyed by one shared TotalId. The constructor's flag chooses which key is
 * used. The two key types order themselves so the total comes before every per-photon entry, and
 * per-photon entries sort by ESk, then EGk. Plotting and tabling use the stored curve under the
 * photonProductionCrossSection dimension with log scales.
 */
package org.brametro.janis.format.endf.data.photonproduction;

import org.brametro.janis.data.ComputableData;
import org.brametro.janis.data.DataFunctionStored;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.format.endf.data.ENDF_PhysDimensionFactory;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.plot.ContinuousPlotProperty;
import org.brametro.janis.view.plot.Plot;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PlotType;
import org.brametro.janis.view.plot.PlottingException;
import org.brametro.janis.view.plot.PlottingPlotterParameters;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.table.TableProducer;
import org.brametro.janis.view.table.TableType;
import org.brametro.janis.view.table.TablingException;
import org.brametro.janis.view.table.TablingTablerParameters;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;

/**
 * Photon production cross section (MF13): TAB1 (EGk, ESk, LP, LF, NR, NP) for one photon, or the
 * total one.
 */
public class PhotonProductionCrossSection extends DataFunctionStored implements PlotProducer, TableProducer, ComputableData
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Per-photon key built on AbstractPhotonId; code and decode share the photon_xs prefix, so
     * each reads what the other writes.
     */
    public static class Id extends AbstractPhotonId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        public Id(BigDecimalValue ESk, BigDecimalValue EGk)
        {
            super(ESk, EGk);
        }

        @Override
        public int compareTo(JanisId o)
        {
            // A TotalId always ranks ahead. This matches TotalId.compareTo, which returns -1
            // against an Id, so the two orderings agree in both directions.
            if (o instanceof TotalId)
            {
                return 1;
            }
            if (o instanceof Id)
            {
                Id id = (Id) o;
                // The level energy ESk decides first, and the photon energy EGk only breaks ties,
                // so two photons from the same level are ordered by EGk.
                int r = ESk.compareTo(id.ESk);
                return r != 0 ? r : EGk.compareTo(id.EGk);
            }
            return super.compareTo(o);
        }

        @Override
        public String code()
        {
            return code("photon_xs");
        }

        public static DataId decode(String str)
        {
            return decode("photon_xs", str, Id.class);
        }
    }

    /**
     * Key for the total cross section. The private constructor leaves TOTAL_ID as the single
     * instance created here, and type-based equality with hash 257 keeps any instance equal to it.
     */
    public static class TotalId extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private TotalId()
        {
        }

        @Override
        public boolean equals(Object o)
        {
            return o == this || o instanceof TotalId;
        }

        @Override
        public int hashCode()
        {
            return 257;
        }

        @Override
        public int compareTo(JanisId o)
        {
            // Any two TotalIds rank equal, consistent with equals.
            if (o instanceof TotalId)
            {
                return 0;
            }
            if (o instanceof Id)
            {
                return -1;
            }
            return super.compareTo(o);
        }

        @Override
        public String toString()
        {
            return "Total photon production cross section";
        }

        @Override
        public String code()
        {
            return "total_photon_xs";
        }

        public static DataId decode(String str)
        {
            // Only the exact string gives TOTAL_ID; any other text yields null.
            return "total_photon_xs".equals(str) ? TOTAL_ID : null;
        }
    }

    public static final TotalId TOTAL_ID = new TotalId();

    /**
     * When totalFlag is true, C1 and C2 are ignored and TOTAL_ID is used. Otherwise C2 becomes ESk
     * and C1 becomes EGk, both in eV, so a TAB1 with C1 = 2.2e6 and C2 = 0 keys a photon of EGk
     * 2.2e6 eV from level ESk 0.
     */
    public PhotonProductionCrossSection(boolean totalFlag, ENDF_TAB1 tab1)
    {
        super(totalFlag ? TOTAL_ID : new Id(new BigDecimalValue(tab1.getC2(), NuclearUnit.ELECTRONVOLT), new BigDecimalValue(tab1.getC1(), NuclearUnit.ELECTRONVOLT)),
            new VariableDimension[] { new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT) }, NuclearUnit.BARN);
        function = new ENDF_Tabulated1(Variable.E, tab1);
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException
    {
        PlotType result = new PlotType(function.getVariables(), ENDF_PhysDimensionFactory.get("photonProductionCrossSection", yUnit));
        result.setTitle("Photon production cross sections");
        // Both axes are logarithmic, unlike the linear scales of the angular distribution plots.
        result.setXScaleType(ScaleType.LOG_SCALE);
        result.setYScaleType(ScaleType.LOG_SCALE);
        return result;
    }

    @Override
    public PlotProperty getDefaultPlotProperty() throws PlottingException
    {
        return new ContinuousPlotProperty();
    }

    @Override
    public Plot getPlot(PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams) throws PlottingException
    {
        return function.getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }

    @Override
    public TableType getTableTypeNeeded()
    {
        TableType result = new TableType(function.getVariables(), false);
        result.setTitle("Photon production cross sections");
        return result;
    }

    @Override
    public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams)
    {
        return function.getDataXValues(tablerParams, dataParams, getXDimensions());
    }

    @Override
    public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams)
    {
        return function.getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get("photonProductionCrossSection", yUnit));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException
    {
        return function.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
}
