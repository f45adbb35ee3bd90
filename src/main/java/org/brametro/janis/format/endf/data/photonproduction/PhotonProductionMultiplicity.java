/*
 * Wraps one tabulated function of incident energy from an ENDF TAB1 record as stored,
 * dimensionless photon-multiplicity data. The constructor picks the identity: the shared TOTAL_ID,
 * or an Id keyed on the two energies in the record's C2 and C1 fields. It wraps the record as a
 * function of Variable.E and keeps those energies and the L1/L2 flags for the data pane. Plot and
 * table requests are delegated to that function, using this object's x dimensions and y unit. In
 * ordering, TotalId sorts before every Id.
 */
package org.brametro.janis.format.endf.data.photonproduction;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.ComputableData;
import org.brametro.janis.data.DataFunctionStored;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.data.datapane.DataPaneElement;
import org.brametro.janis.data.datapane.DataPaneLabel;
import org.brametro.janis.data.datapane.DataPaneText;
import org.brametro.janis.data.datapane.DataPaneValue;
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
import org.brametro.math.units.Unit;

/**
 *
 * @brief ENDF Photon Production Multiplicity
 *
 */
public class PhotonProductionMultiplicity extends DataFunctionStored implements PlotProducer, TableProducer, ComputableData
{

    public static final long       serialVersionUID = 5350643909130537284L;

    // =========================================================================
    // Id
    // =========================================================================

    public static class Id extends AbstractPhotonId
    {

        public static final long       serialVersionUID = 5350643909130537284L;

        /**
         * ESk comes first and EGk second; the main constructor fills them from the record's C2 and
         * C1 fields in that order.
         */
        public Id (BigDecimalValue ESk, BigDecimalValue EGk)
        {
            super(ESk, EGk);
        }

        @Override
        public int compareTo (JanisId o)
        {
            // Total and per-energy ids are ordered among themselves, and any other id kind is left
            // to the superclass. The total sorts first, then Ids by ESk and then EGk, so (ESk=0,
            // EGk=2e6) comes before (ESk=1e5, EGk=0).
            if ((o instanceof Id) || (o instanceof TotalId))
            {
                if (o instanceof TotalId) return 1;
                Id id = (Id) o;
                int r = ESk.compareTo(id.ESk);
                if (r != 0) return r;
                return EGk.compareTo(id.EGk);
            }
            return super.compareTo(o);
        }

        @Override
        public String code ()
        {
            // The "multiplicity" prefix here must match the one passed to decode below, or a coded
            // id will not read back.
            return code("multiplicity");
        }

        public static DataId decode (String str)
        {
            return decode("multiplicity", str, Id.class);
        }

    }

    // =========================================================================
    // Total Id
    // =========================================================================

    public static class TotalId extends DataLeafId
    {

        public static final long       serialVersionUID = 5350643909130537284L;

        /**
         * The constructor is private, so TOTAL_ID is the only instance.
         */
        private TotalId ()
        {
        }

        @Override
        public boolean equals (Object o)
        {
            // Every TotalId equals every other, which is why hashCode can return one constant.
            if (o == this) return true;
            return (o instanceof TotalId);
        }

        @Override
        public int hashCode ()
        {
            return 271;
        }

        @Override
        public int compareTo (JanisId o)
        {
            if ((o instanceof Id) || (o instanceof TotalId))
            {
                if (o instanceof Id) return -1;
                return 0;
            }
            return super.compareTo(o);
        }

        @Override
        public String toString ()
        {
            return "Total multiplicity";
        }

        @Override
        public String code ()
        {
            return "total_multiplicity";
        }

        public static DataId decode (String str)
        {
            // This is the inverse of code(): only the exact string "total_multiplicity" maps back
            // to the singleton, and anything else gives null.
            return "total_multiplicity".equals(str) ? TOTAL_ID : null;
        }

    }

    // =========================================================================
    // Photon Production Multiplicity
    // =========================================================================

    public static final TotalId    TOTAL_ID         = new TotalId();

    /**
     * ESk is the energy read from the record's C2 field, in eV.
     */
    private final BigDecimalValue  ESk;

    /**
     * EGk is the energy read from the record's C1 field, in eV; it is shown either as a photon
     * energy or as a binding energy, depending on LP.
     */
    private final BigDecimalValue  EGk;

    /**
     * LP comes from the record's L1 flag and chooses the origin label in the data pane.
     */
    private final int              LP;

    /**
     * LF comes from the record's L2 flag and chooses the energy-distribution text in the data
     * pane.
     */
    private final int              LF;

    public PhotonProductionMultiplicity (boolean totalFlag, ENDF_TAB1 tab1)
    {
        // The superclass call must come first, so the Id's energies are built inline here and
        // again below for the fields. The x axis is E in eV and the y unit is dimensionless.
        super(totalFlag ? TOTAL_ID : new Id(new BigDecimalValue(tab1.getC2(), NuclearUnit.ELECTRONVOLT), new BigDecimalValue(tab1.getC1(),
                NuclearUnit.ELECTRONVOLT)), new VariableDimension[] { new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT) }, Unit.DIMENSIONLESS);
        // The inherited function field takes the whole TAB1 record as a function of E, and all
        // plot and table output comes from it.
        function = new ENDF_Tabulated1(Variable.E, tab1);
        ESk = new BigDecimalValue(tab1.getC2(), NuclearUnit.ELECTRONVOLT);
        EGk = new BigDecimalValue(tab1.getC1(), NuclearUnit.ELECTRONVOLT);
        LP = tab1.getL1();
        LF = tab1.getL2();
    }

    private boolean isTotal ()
    {
        // TotalId.equals matches on type, so this is true only for objects built with totalFlag
        // set.
        return TOTAL_ID.equals(id);
    }

    private boolean isContinuum ()
    {
        // A non-total record with both energies zero counts as continuum. Because the check uses
        // the sign, for example ESk=0.0 and EGk=0 gives "Photon continuum".
        return !isTotal() && (EGk.getSign() == 0) && (ESk.getSign() == 0);
    }

    @Override
    public List<DataPaneElement> getDataPaneElements ()
    {
        List<DataPaneElement> result = new ArrayList<>(super.getDataPaneElements());

        // Total and continuum records get only their label, with no LP or LF details.
        if (isTotal()) result.add(new DataPaneLabel("Total multiplicity"));
        else if (isContinuum()) result.add(new DataPaneLabel("Photon continuum"));
        else
        {
            // For LP 0 and 1, EGk is shown as the photon energy; for LP 2 it is shown as the
            // binding energy. An unknown LP adds a warning label and shows no energy.
            switch (LP)
            {
                case 0:
                    result.add(new DataPaneLabel("Origin of photons is\nnot designated or not known"));
                    result.add(new DataPaneValue("Photon energy :", EGk));
                    break;
                case 1:
                    result.add(new DataPaneLabel("Non-primary photons"));
                    result.add(new DataPaneValue("Photon energy :", EGk));
                    break;
                case 2:
                    result.add(new DataPaneLabel("Primary photons"));
                    result.add(new DataPaneValue("Binding energy :", EGk));
                    break;
                default:
                    result.add(new DataPaneLabel("Unknown LP option : " + LP + " !", DataPaneLabel.Style.WARNING));
            }

            // An unexpected LF value is reported as plain text, not with the warning style that LP
            // uses.
            switch (LF)
            {
                case 1:
                    result.add(new DataPaneText("Photon energy distribution", "LF=1: Normalized tabulated (MF15)"));
                    break;
                case 2:
                    result.add(new DataPaneText("Photon energy distribution", "LF=2: Discrete photon energy"));
                    break;
                default:
                    result.add(new DataPaneText("Photon energy distribution", "LF=" + LF + ": Unknown option !"));
                    break;
            }
        }

        return result;
    }

    @Override
    public PlotType getPlotTypeNeeded () throws PlottingException
    {

        // The y dimension is looked up under "photonYield" with the inherited yUnit, the same key
        // getTableColumns uses. Both axes use log scale.
        PlotType result = new PlotType(function.getVariables(), ENDF_PhysDimensionFactory.get("photonYield", yUnit));
        result.setTitle("Photon production multiplicities");
        result.setXScaleType(ScaleType.LOG_SCALE);
        result.setYScaleType(ScaleType.LOG_SCALE);
        return result;
    }

    @Override
    public PlotProperty getDefaultPlotProperty () throws PlottingException
    {
        return new ContinuousPlotProperty();
    }

    @Override
    public Plot getPlot (PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams) throws PlottingException
    {
        // The function draws the curve itself, given this object's x dimensions and y unit.
        return function.getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }

    @Override
    public TableType getTableTypeNeeded ()
    {
        TableType result = new TableType(function.getVariables(), false);
        result.setTitle("Photon production multiplicities");
        return result;
    }

    @Override
    public AbstractValue[] getDataXValues (TablingTablerParameters tablerParams, RenderingDataParameters dataParams)
    {
        // The x values for the table come from the tabulated function, limited by the tabler and
        // data parameters.
        return function.getDataXValues(tablerParams, dataParams, getXDimensions());
    }

    @Override
    public TableColumns getTableColumns (TablingTablerParameters tablerParams, RenderingDataParameters dataParams)
    {
        // The column dimension uses the same "photonYield" lookup as the plot, so both views label
        // y the same way.
        return function.getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get("photonYield", yUnit));
    }

    @Override
    public Table getTable (TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException
    {
        return function.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }

}
