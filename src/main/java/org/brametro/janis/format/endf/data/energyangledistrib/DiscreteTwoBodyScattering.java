package org.brametro.janis.format.endf.data.energyangledistrib;

import java.math.BigDecimal;

import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.format.endf.data.ENDF_PhysDimensionFactory;
import org.brametro.janis.format.endf.data.ENDF_Polynomial;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.data.ENDF_Tabulated2;
import org.brametro.janis.format.endf.data.LegendreBaseNormalized;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.format.endf.records.ENDF_TAB2;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.plot.ContinuousPlotProperty;
import org.brametro.janis.view.plot.Plot;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PlotType;
import org.brametro.janis.view.plot.PlottingPlotterParameters;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.table.TableProducer;
import org.brametro.janis.view.table.TableType;
import org.brametro.janis.view.table.TablingException;
import org.brametro.janis.view.table.TablingTablerParameters;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;

/**
 * Implementation of MF=6 Law 2 representation.
 */
public class DiscreteTwoBodyScattering extends AbstractEnergyAngleDistribution implements PlotProducer, TableProducer {

    /**
     * Serial version UID
     */
    public static final long serialVersionUID = 5350643909130537284L;
    /**
     * Internal representation name : "Legendre" or "Tabulated".
     */
    private String internalRepresentation;

    /**
     * Main constructor for the DiscreteTwoBodyScattering.
     * 
     * @param LCT frames of reference
     * @param A ratio of the mass of nucleus of interest
     * @param tab2list parameters for all the distributions
     * @throws ENDF_Exception if any problem occurs during the analysis of the data
     */
    public DiscreteTwoBodyScattering(final int LCT, final int A, final ENDF_TAB2 tab2list) throws ENDF_Exception {

        super(new VariableDimension[] {
                new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT),
                new VariableDimension(Variable.MU, Unit.DIMENSIONLESS)
        }, LCT, A);

        //  Local variables
        ENDF_LIST l = (ENDF_LIST) tab2list.getDistributions()[0];
        // The LANG of the first distribution is the reference; every other distribution must carry
        // the same LANG, since a single representation is built for the whole TAB2.
        final int LANG = l.getL1();
        boolean commonLANG = true;
        for (int i = 0; i < tab2list.getDistributions().length; i++) {
            l = (ENDF_LIST) tab2list.getDistributions()[i];
            if (l.getL1() != LANG) {
                commonLANG = false;
            }
        }
        // The loop scans all distributions before failing, so a mixed file is rejected as a whole
        // and no partial function is left behind.
        if (!commonLANG) {
            throw new ENDF_Exception("MF=6 : Discrete two-body scattering (LAW=2) : differents LANG in TAB2 !");
        }

        //  Translation
        // -------------
        switch (LANG) {
        // LANG selects the representation: 0 gives Legendre coefficients, 12 and 14 give (mu,
        // value) tables interpolated with TAB1 schemes 2 and 4.
        case 0:
            // Legendre
            legendre(tab2list);
            break;
        case 12:
            // tabulated
            tabulated(tab2list, 2);
            break;
        case 14:
            // tabulated 
            tabulated(tab2list, 4);
            break;
        // Any LANG other than 0, 12 or 14 is rejected, so function is only set for these three
        // cases.
        default:
            throw new ENDF_Exception("MF6 : Discrete Two-Body Scattering (LAW=2) ; unknown LANG", LANG);
        }
    }

    /** {@inheritDoc} */
    @Override
    public int getNbVariables() {
        return 2;
    }

    /** {@inheritDoc} */
    @Override
    public String getRepresentationName() {
        return "Discrete two body scattering :\n" + internalRepresentation;
    }

    /**
     * Builds the function for the Legendre representation (LANG = 0).
     * 
     * @param tab2list between E and Mu.
     * @throws ENDF_Exception if any problem occurs during the analysis of the data
     */
    private void legendre(final ENDF_TAB2 tab2list) throws ENDF_Exception {
        //  Since we use polynomials with normalized base, we add a base variable.
        final Object[] specificParameters = new Object[2];
        // The ENDF_Polynomial instances receive these two parameters: the normalized Legendre base
        // and the mu range over which the polynomials are defined.
        specificParameters[0] = LegendreBaseNormalized.INSTANCE;
        // Mu is a cosine, so the Legendre expansion is only valid on [-1, 1].
        specificParameters[1] = new DoubleRange(-1.0, 1.0);
        function = new ENDF_Tabulated2(new Variable[] {
                Variable.E,
                Variable.MU
        }, tab2list, new Class[] {
                ENDF_Polynomial.class
        }, specificParameters);
        internalRepresentation = "Legendre";
    }

    /**
     * Builds the function for the Tabulated representation.
     * <br>tab2tab1 is a TAB2 with :
     * <ul>
     * <li>a TAB1 for each distribution
     * <li>Each TAB1 is produced from a LIST :
     * <ul>
     * <li> TAB1 interpolation scheme set to the given interpolation scheme ;
     * <li> C2 value of the TAB1 <--- C2 value of the LIST ;
     * <li> LIST data read as (mu, value) pairs.
     * </ul>
     * </ul>
     * 
     * @param tab2list parameters for all the distributions.
     * @param interpolationScheme TAB1 interpolation scheme.
     * @throws ENDF_Exception if any problem occurs during the analysis of the data
     */
    private void tabulated(final ENDF_TAB2 tab2list, final int interpolationScheme) throws ENDF_Exception {
        // Initialize the TAB2 record that will have TAB1 representations as subrecord.
        final ENDF_CONT cont = new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, tab2list.getINT().length, tab2list
                .getDistributions().length);
        // The new TAB2 keeps the energy grid and interpolation ranges of the source TAB2; only
        // each LIST is replaced by a TAB1.
        final ENDF_TAB2 tab2tab1 = new ENDF_TAB2(cont);

        // Prepare the TAB2Tab1
        for (int i = 0; i < tab2list.getINT().length; i++) {
            // The energy interpolation ranges are copied unchanged, so interpolation between
            // incident energies behaves as in the source record.
            tab2tab1.addInterpolationRange(tab2list.getNBT()[i], tab2list.getINT()[i]);
        }

        // Prepare content of the TAB2
        for (int i = 0; i < tab2list.getDistributions().length; i++) {
            final ENDF_LIST list = (ENDF_LIST) tab2list.getDistributions()[i];
            // The LIST data holds mu and value pairs laid out flat, so its length must be even;
            // for example 6 values give 3 points.
            final double[] listData = list.getData();

            // Check data
            if (listData.length % 2 != 0) {
                //  Stop the processing of this data bloc
                throw new ENDF_Exception("LIST length should be even", listData.length);
            }

            // First prepare the TAB1
            final ENDF_CONT contTab1 = new ENDF_CONT(BigDecimal.ZERO, list.getC2(), 0, 0, 1, listData.length / 2);
            // C2 of the LIST, the incident energy of the distribution, goes into the C2 slot of
            // the TAB1 so the TAB2 can still order the TAB1s by energy.
            final ENDF_TAB1 tab1 = new ENDF_TAB1(contTab1);

            // Creates interpolation data.
            tab1.addInterpolationRange(listData.length / 2, interpolationScheme);
            // Add the data in the ENDF_TAB1
            for (int j = 0; j < listData.length; j += 2) {
                // Even indexes are mu and odd indexes are the distribution value.
                tab1.addData(listData[j], listData[j + 1]);
            }
            // Each TAB1 is checked before it is added, so a bad table raises an exception while
            // its index is still known.
            tab1.check();

            // Finally add the TAB1 to the TAB2
            tab2tab1.addDistribution(tab1);
        }
        // The complete TAB2 is checked only after every TAB1 has been added, because the counts in
        // its CONT refer to the full set.
        tab2tab1.check();

        // Create the function -> WITHOUT specific parameters !
        final Object[] specificParameters = new Object[0];
        // Tabulated TAB1s need no extra parameters, unlike the Legendre case, so an empty array is
        // passed.
        function = new ENDF_Tabulated2(new Variable[] {
                Variable.E,
                Variable.MU
        }, tab2tab1, new Class[] {
                ENDF_Tabulated1.class
        }, specificParameters);
        internalRepresentation = "Tabulated";
    }

    /** {@inheritDoc} */
    @Override
    public PlotProperty getDefaultPlotProperty() {
        return new ContinuousPlotProperty();
    }

    /** {@inheritDoc} */
    @Override
    public Plot getPlot(final PlottingPlotterParameters plotterParams, final RenderingDataParameters dataParams) {
        return function.getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }

    /** {@inheritDoc} */
    @Override
    public PlotType getPlotTypeNeeded() {
        final PlotType result =
                new PlotType(function.getVariables(), ENDF_PhysDimensionFactory.get("discreteTwoBodyScattering", yUnit));
        // Mu is the preferred x variable: each curve is an angular distribution at one incident
        // energy.
        result.setPreferedXVariable(Variable.MU);
        result.setTitle("Two-Body reaction angular distributions");
        result.setXScaleType(ScaleType.LIN_SCALE);
        result.setYScaleType(ScaleType.LIN_SCALE);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public AbstractValue[] getDataXValues(final TablingTablerParameters tablerParams, final RenderingDataParameters dataParams) {
        return function.getDataXValues(tablerParams, dataParams, getXDimensions());
    }

    /** {@inheritDoc} */
    @Override
    public TableColumns getTableColumns(final TablingTablerParameters tablerParams, final RenderingDataParameters dataParams) {
        // The physical dimension comes from the same factory key as the plot, so tables and plots
        // show the same y quantity.
        return function.getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get("discreteTwoBodyScattering", yUnit));
    }

    /** {@inheritDoc} */
    @Override
    public Table getTable(final TablingTablerParameters tablerParams, final RenderingDataParameters dataParams,
            final AbstractValue[] tablerXValues) throws TablingException {
        return function.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }

    /** {@inheritDoc} */
    @Override
    public TableType getTableTypeNeeded() {
        final TableType result = new TableType(function.getVariables(), false);
        result.setPreferedXVariable(Variable.MU);
        result.setTitle("Two-Body reaction angular distributions");
        return result;
    }
}
