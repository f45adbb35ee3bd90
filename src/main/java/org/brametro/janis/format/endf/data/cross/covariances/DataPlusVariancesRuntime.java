/*
 * Provides, as a runtime data function of incident energy, the standard deviation of a section's
 * data, derived from that data and its covariance matrix. Both operands are found through relative
 * references resolved against the origin. They are read on the first getFunction call and turned
 * into a tabulated function kept in a transient cache. Every plot and table method goes through
 * getFunction, so the first of them triggers the reads and any MissingOperandException. Subclasses
 * supply the identifier, the references, the y unit and the dimension key used for plot axes and
 * table columns.
 */
package org.brametro.janis.format.endf.data.cross.covariances;

import java.math.BigDecimal;
import java.util.Arrays;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.data.DataException;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.Parameters;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.data.calculus.DataFunctionRuntime;
import org.brametro.janis.data.calculus.MissingOperandException;
import org.brametro.janis.db.JanisNode;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.endf.data.ENDF_PhysDimensionFactory;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_CONT;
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
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;
import org.brametro.tools.ArraysToolbox;

/**
 * Standard deviation of a data of the section (cross section, nu-bar), computed when first
 * needed from that data and the variance matrix of the section: at each tabulated energy E of
 * the data inside the matrix range, sqrt(variance(sigma(E), E)), linearly interpolated between.
 */
public abstract class DataPlusVariancesRuntime extends DataFunctionRuntime implements PlotProducer, TableProducer
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * These references are relative to the origin; readNode makes them absolute.
     */
    private final RelativesRefs dataRelRefs;
    private final RelativesRefs covariancesRelRefs;
    /**
     * Passed with yUnit to ENDF_PhysDimensionFactory to set the plot and table dimensions.
     */
    private final String dimensionKey;

    /**
     * Being transient, the field starts null in a deserialized instance and is rebuilt on the next
     * getFunction call. A failed build also leaves it null, so the build is retried.
     */
    private transient ENDF_Tabulated1 standardDeviation = null;

    protected DataPlusVariancesRuntime(DataLeafId id, RelativesRefs dataRelRefs, RelativesRefs covariancesRelRefs, Unit yUnit, String dimensionKey)
    {
        // The x dimension is always energy in eV, whatever the subclass.
        super(id, new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT), yUnit);
        this.dataRelRefs = dataRelRefs;
        this.covariancesRelRefs = covariancesRelRefs;
        this.dimensionKey = dimensionKey;
    }

    private JanisNode readNode(RelativesRefs relRefs)
    {
        // Without an origin the relative references cannot be resolved, so this is reported as a
        // missing operand.
        if (getOrigin() == null || getOriginRefs() == null)
        {
            throw new MissingOperandException("No origin to read [" + relRefs.toShortString() + "]");
        }
        try
        {
            return getOrigin().getJanisNode(relRefs.computeAbsoluteRefs(getOriginRefs()));
        }
        catch (JanisConnectionException e)
        {
            throw new MissingOperandException("Cannot read [" + relRefs.toShortString() + "]", e);
        }
        catch (RuntimeException e)
        {
            throw new MissingOperandException("Cannot read [" + relRefs.toShortString() + "]", e);
        }
    }

    @Override
    public Function getFunction()
    {
        if (standardDeviation == null)
        {
            final JanisNode dataNode = readNode(dataRelRefs);
            final JanisNode matrixNode = readNode(covariancesRelRefs);
            // A node of the wrong type is reported the same way as a missing one.
            if (!(dataNode instanceof DataFunction) || !(matrixNode instanceof CovarianceMatrix))
            {
                throw new MissingOperandException("Data or variance matrix not found for " + getDataId());
            }
            try
            {
                standardDeviation = buildStandardDeviation(((DataFunction) dataNode).getFunction(), (CovarianceMatrix) matrixNode);
            }
            catch (DataException e)
            {
                throw new MissingOperandException("Cannot compute variances : " + e.getMessage(), e);
            }
            catch (ENDF_Exception e)
            {
                throw new MissingOperandException("Cannot compute variances : " + e.getMessage(), e);
            }
        }
        return standardDeviation;
    }

    /**
     * The energies are those of the data when it is tabulated, merged with the bounds of the
     * matrix, kept inside the range of the matrix.
     */
    static ENDF_Tabulated1 buildStandardDeviation(Function data, CovarianceMatrix matrix) throws DataException, ENDF_Exception
    {
        // Starting from the matrix x bounds gives the result a point at every matrix interval
        // edge, even where the data has none.
        double[] energies = matrix.getXBounds();
        if (data instanceof ENDF_Tabulated1)
        {
            // Only tabulated data adds its own energies; any other function is sampled at the
            // matrix bounds alone.
            energies = ArraysToolbox.mergeSortedArrays(energies, ((ENDF_Tabulated1) data).getX());
        }
        // With no energies the loop never runs, so the matrix range is not queried.
        final double min = energies.length > 0 ? matrix.getXRange().getMin() : 0;
        final double max = energies.length > 0 ? matrix.getXRange().getMax() : 0;
        final double[] xs = new double[energies.length];
        final double[] ys = new double[energies.length];
        int n = 0;
        for (double E : energies)
        {
            // Energies outside the matrix range are dropped. An energy equal to the last one kept
            // is skipped, so duplicates from the merge never reach the table.
            if (E < min || E > max || (n > 0 && xs[n - 1] == E))
            {
                continue;
            }
            final Parameters parameters = new Parameters(new Variable[] { Variable.E });
            parameters.setValue(Variable.E, E);
            final double sigma = data.getY(parameters);
            // Energies where the data is undefined are skipped rather than stored as NaN.
            if (Double.isNaN(sigma))
            {
                continue;
            }
            final double variance = matrix.getVariance(sigma, E);
            xs[n] = E;
            // A negative variance is clamped to 0 before the square root. Data of 2 with a
            // relative factor of 0.01 gives a variance of 0.04 and a deviation of 0.2.
            ys[n] = Math.sqrt(Math.max(variance, 0));
            n++;
        }
        // Interpolation needs at least two points.
        if (n < 2)
        {
            throw new DataException("Less than two energies where data and variances are both defined");
        }
        // One interpolation range covers all n points with law 2, linear in x and y as in an ENDF
        // TAB1. The arrays are trimmed to n.
        final ENDF_TAB1 tab1 = new ENDF_TAB1(new ENDF_CONT(BigDecimal.ZERO, BigDecimal.ZERO, 0, 0, 1, n),
            new int[] { n }, new int[] { 2 }, Arrays.copyOf(xs, n), Arrays.copyOf(ys, n));
        tab1.check();
        return new ENDF_Tabulated1(Variable.E, tab1);
    }

    @Override
    public PlotType getPlotTypeNeeded() throws PlottingException
    {
        PlotType result = new PlotType(new Variable[] { Variable.E }, ENDF_PhysDimensionFactory.get(dimensionKey, yUnit));
        result.setTitle(getDataId().toString());
        // Both axes use a logarithmic scale.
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
        // Delegates to the cached function with this runtime's energy dimension and y unit.
        return getFunction().getPlot(plotterParams, dataParams, getXDimensions(), getYUnit());
    }

    @Override
    public TableType getTableTypeNeeded()
    {
        TableType result = new TableType(Variable.E, false);
        result.setTitle(getDataId().toString());
        return result;
    }

    @Override
    public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams)
    {
        return getFunction().getDataXValues(tablerParams, dataParams, getXDimensions());
    }

    @Override
    public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams)
    {
        return getFunction().getTableColumns(tablerParams, dataParams, ENDF_PhysDimensionFactory.get(dimensionKey, yUnit));
    }

    @Override
    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException
    {
        return getFunction().getTable(tablerParams, dataParams, tablerXValues, getXDimensions());
    }
}
