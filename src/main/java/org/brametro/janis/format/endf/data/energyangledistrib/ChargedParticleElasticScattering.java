/*
 * Turns the TAB2 of LIST records of a charged-particle elastic scattering law into a function of E
 * and mu, then plots or tables it. The constructor reads LTP from the first LIST and picks a path:
 * LTP=1 leaves the function null, LTP=2 rebuilds each LIST as scaled Legendre coefficients, and
 * LTP=12, 14 or 15 rebuilds each LIST as a TAB1 of (mu, p) pairs. Because E' is not one of the
 * dimensions, the inherited y unit is dimensionless. The plot requests and the table-type request
 * test for a null function first and throw with one fixed message for LTP=1.
 */
package org.brametro.janis.format.endf.data.energyangledistrib;

import java.math.BigDecimal;

import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.format.endf.data.ENDF_PhysDimensionFactory;
import org.brametro.janis.format.endf.data.ENDF_Polynomial;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.data.ENDF_Tabulated2;
import org.brametro.janis.format.endf.data.LegendreBase;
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
import org.brametro.math.DoubleRange;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;

/**
 * Charged-particle elastic scattering (LAW=5). LTP=2 gives the Legendre coefficients b_l of the
 * nuclear term, sigma(mu) = sum (2l+1)/2 b_l P_l(mu); LTP=12, 14 and 15 tables of (mu, p) pairs
 * interpolated lin-lin, log-lin or log-log. LTP=1 (nuclear amplitude expansion, to be combined
 * with the Coulomb amplitude) is kept without function and cannot be displayed.
 */
public class ChargedParticleElasticScattering extends AbstractEnergyAngleDistribution implements PlotProducer, TableProducer {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Shared by the plotting check and the tabling check so both report LTP=1 in the same words.
     */
    private static final String NO_FUNCTION_MESSAGE = "Charged-particle elastic scattering with LTP=1 (nuclear amplitude expansion) cannot be displayed";

    /**
     * Law subtype read from the first LIST; it also appears in the representation name.
     */
    private final int LTP;

    public ChargedParticleElasticScattering(final int LCT, final int A, final ENDF_TAB2 tab2list) throws ENDF_Exception {
        super(new VariableDimension[] {
            new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT),
            new VariableDimension(Variable.MU, Unit.DIMENSIONLESS) }, LCT, A);
        // Only the first LIST's L1 is read, and its value is used for every incident energy of the
        // section.
        this.LTP = ((ENDF_LIST) tab2list.getDistributions()[0]).getL1();
        switch (LTP) {
            case 1:
                function = null;
                break;
            case 2:
                legendre(tab2list);
                break;
            case 12:
            case 14:
            case 15:
                // Subtracting 10 gives the interpolation scheme of the mu tables: 12, 14 and 15
                // become 2, 4 and 5.
                tabulated(tab2list, LTP - 10);
                break;
            default:
                // Any other LTP, such as 3 or 11, stops construction and reports the value found.
                throw new ENDF_Exception("MF6 : Charged-particle elastic scattering (LAW=5) ; unknown LTP", LTP);
        }
    }

    /**
     * Each LIST holds b_0..b_NL; they become Legendre coefficients (2l+1)/2 b_l.
     */
    private void legendre(final ENDF_TAB2 tab2list) throws ENDF_Exception {
        // A fresh TAB2 with as many interpolation ranges and distributions as the input; its own
        // C1 and C2 are zero, since only the inner LISTs carry data.
        final ENDF_TAB2 tab2 = new ENDF_TAB2(new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, tab2list.getINT().length, tab2list.getDistributions().length));
        for (int i = 0; i < tab2list.getINT().length; i++) {
            // Interpolation over E is copied range by range, so the rebuilt table interpolates
            // between incident energies as the input does.
            tab2.addInterpolationRange(tab2list.getNBT()[i], tab2list.getINT()[i]);
        }
        for (int i = 0; i < tab2list.getDistributions().length; i++) {
            final ENDF_LIST list = (ENDF_LIST) tab2list.getDistributions()[i];
            final BigDecimal[] b = list.getDataBD();
            final BigDecimal[] coefficients = new BigDecimal[b.length];
            for (int l = 0; l < b.length; l++) {
                // Appending ".5" to l gives l + 0.5 = (2l+1)/2 exactly in decimal; for l = 3 the
                // factor is 3.5, so b_3 = 0.2 becomes 0.7.
                coefficients[l] = b[l].multiply(new BigDecimal(Integer.toString(l) + ".5"));
            }
            // C2 of the input LIST, the incident energy, is carried over; NPL is the number of
            // coefficients.
            tab2.addDistribution(new ENDF_LIST(new ENDF_CONT(BigDecimal.ZERO, list.getC2(), 0, 0, coefficients.length, 0), coefficients));
        }
        // Checked once every range and LIST is in place, before the function is built on it.
        tab2.check();
        // Each inner LIST is read as a polynomial in the Legendre basis over mu in [-1, 1].
        function = new ENDF_Tabulated2(new Variable[] { Variable.E, Variable.MU }, tab2, new Class[] { ENDF_Polynomial.class },
            new Object[] { LegendreBase.INSTANCE, new DoubleRange(-1.0, 1.0) });
    }

    /**
     * Each LIST holds NW/2 (mu, p) pairs.
     */
    private void tabulated(final ENDF_TAB2 tab2list, final int interpolationScheme) throws ENDF_Exception {
        final ENDF_TAB2 tab2tab1 = new ENDF_TAB2(new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, tab2list.getINT().length, tab2list.getDistributions().length));
        for (int i = 0; i < tab2list.getINT().length; i++) {
            tab2tab1.addInterpolationRange(tab2list.getNBT()[i], tab2list.getINT()[i]);
        }
        for (int i = 0; i < tab2list.getDistributions().length; i++) {
            final ENDF_LIST list = (ENDF_LIST) tab2list.getDistributions()[i];
            final double[] values = list.getData();
            // An odd NW would leave a mu without its p, so the LIST is rejected and its length
            // reported.
            if (values.length % 2 != 0) {
                throw new ENDF_Exception("LIST length should be even", values.length);
            }
            // NP is half the LIST length; e.g. NW = 6 gives three points under one range.
            final ENDF_TAB1 tab1 = new ENDF_TAB1(new ENDF_CONT(BigDecimal.ZERO, list.getC2(), 0, 0, 1, values.length / 2));
            // One range ending at the last point applies the LTP-derived scheme to the whole mu
            // table.
            tab1.addInterpolationRange(values.length / 2, interpolationScheme);
            for (int j = 0; j < values.length; j += 2) {
                tab1.addData(values[j], values[j + 1]);
            }
            tab1.check();
            tab2tab1.addDistribution(tab1);
        }
        tab2tab1.check();
        function = new ENDF_Tabulated2(new Variable[] { Variable.E, Variable.MU }, tab2tab1, new Class[] { ENDF_Tabulated1.class }, new Object[0]);
    }

    @Override
    public int getNbVariables() {
        // Zero signals LTP=1, where there is no function to evaluate.
        return function == null ? 0 : 2;
    }

    @Override
    public String getRepresentationName() {
        return "Charged-particle elastic scattering (LTP=" + LTP + ")";
    }

    private void checkFunction() throws PlottingException {
        if (function == null) {
            throw new PlottingException(NO_FUNCTION_MESSAGE);
        }
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException {
        checkFunction();
        PlotType result = new PlotType(function.getVariables(), ENDF_PhysDimensionFactory.get("energyAngleDistribution", yUnit));
        // Cosine on the x axis by default, with both axes linear.
        result.setPreferedXVariable(Variable.MU);
        result.setTitle("Charged-particle elastic scattering");
        result.setXScaleType(ScaleType.LIN_SCALE);
        result.setYScaleType(ScaleType.LIN_SCALE);
        return result;
    }

    @Override
    public PlotProperty getDefaultPlotProperty() throws PlottingException {
        return new ContinuousPlotProperty();
    }

    @Override
    public Plot getPlot(PlottingPlotterParameters plotterParams, RenderingDataParameters dataParams) throws PlottingException {
        checkFunction();
        return function.getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }

    @Override
    public TableType getTableTypeNeeded() throws TablingException {
        if (function == null) {
            throw new TablingException(NO_FUNCTION_MESSAGE);
        }
        TableType result = new TableType(function.getVariables(), false);
        result.setTitle("Charged-particle elastic scattering");
        return result;
    }

    @Override
    public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        // Delegates to the stored table with this object's E and mu dimensions.
        return function.getDataXValues(tablerParams, dataParams, getXDimensions());
    }

    @Override
    public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) {
        // Column headers use the energyAngleDistribution physical dimension in the dimensionless y
        // unit.
        return function.getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get("energyAngleDistribution", yUnit));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException {
        return function.getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
}
