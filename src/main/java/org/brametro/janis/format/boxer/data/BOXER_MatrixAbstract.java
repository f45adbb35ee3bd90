package org.brametro.janis.format.boxer.data;

import java.text.DecimalFormat;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.data.DataException;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.DataVariableValues;
import org.brametro.janis.data.Variable;
import org.brametro.janis.database.MATMaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.RenderingViewer3DParameters;
import org.brametro.janis.view.map.MapPlotProducer;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.tablesimple.TableSimpleException;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;
import org.brametro.math.units.ValueRange;

/**
 * Abstract class to factorize code for BOXER Matrices.
 */
public abstract class BOXER_MatrixAbstract extends DataLeaf implements MapPlotProducer, TableSimpleProducer
{

    /**
     * Only the id and parent are serialized; every transient array below is rebuilt lazily after
     * deserialization.
     */
    public static final long serialVersionUID = 5350643909130537284L;

    // Private members

    /**
     * Since data is directly derived from parent, keep a reference on the parent.
     */
    protected final BOXER_Matrices parent;

    /**
     * Energy group bounds (in eV)
     */
    private transient double[] bounds;

    // Those data are not part of data serialization to file.
    private transient double[] crossSectionX;
    /**
     * The X and Y caches are separate because the two axes may name different MAT/MT pairs when
     * the matrix is not square.
     */
    private transient double[] crossSectionY;
    private transient double[] relStdDevX;
    private transient double[] relStdDevY;

    // Constructors

    public BOXER_MatrixAbstract(DataLeafId id, BOXER_Matrices parent)
    {
        super(id);
        this.parent = parent;
    }

    // Methods

    /**
     * @return Array of energy group bounds, from lower to higher.
     */
    public double[] getGroupsBounds() throws DataException
    {
        // Bounds are fetched once from the origin's energy group data and kept; a DataException
        // leaves the cache null so the next call retries.
        if (bounds == null)
        {
            BOXER_EnergyGroups groupsData = BOXER_EnergyGroups.getEnergyGroups(getOrigin(), getOriginRefs());
            this.bounds = groupsData.getEnergyGroupsBounds();
        }
        return bounds;
    }

    private DoubleRange getXYRange() throws DataException
    {
        double[] bounds = getGroupsBounds();
        // Range runs from the first to the last bound, since bounds are ordered lower to higher;
        // an empty array would throw here.
        return new DoubleRange(bounds[0], bounds[bounds.length - 1]);
    }

    // -----------------------------------------------------------------------
    // Cross sections
    // -----------------------------------------------------------------------

    // Private cross section retrieval

    private double[] retrieveCrossSectionData(BOXER_MatrixAxis axis) throws DataException
    {
        try
        {
            // MT 452, 455 and 456 are read from the neutron production node; every other MT is
            // read from the cross-section node.
            int mt = axis.getMT();

            // References are copied from the origin and then narrowed to the axis material and
            // reaction, so the origin refs stay unchanged.
            AbsoluteRefs xsRefs = new AbsoluteRefs(getOriginRefs());
            xsRefs.setMaterialId(new MATMaterialId(axis.getMAT()));
            xsRefs.setDatablockId(new ReactionId(mt));

            double[] xsdata;
            if (mt == 452 || mt == 455 || mt == 456)
            {
                // Neutron production case
                xsRefs.setDataIds(new DataId[] { BOXER_DataNode.ID, BOXER_NeutronProduction.ID });
                BOXER_NeutronProduction neutronProductionData = (BOXER_NeutronProduction) getOrigin().getJanisNode(
                        xsRefs);
                xsdata = neutronProductionData.getCrossSection();
            } else
            {
                // All other MTs
                xsRefs.setDataIds(new DataId[] { BOXER_DataNode.ID, BOXER_CrossSection.ID });
                BOXER_CrossSection crossSectionData = (BOXER_CrossSection) getOrigin().getJanisNode(xsRefs);
                xsdata = crossSectionData.getCrossSection();
            }

            return xsdata;
        } catch (JanisConnectionException e)
        {
            // Connection failures become DataException, naming the axis in the message.
            throw new DataException("Cannot retrieve cross section " + axis.getShortString(), e);
        }
    }

    /**
     * @return Cross section along X axis (same as Y axis in case of square matrix)
     */
    public double[] getCrossSectionX() throws DataException
    {
        // Filled on first use; a failed fetch leaves the cache null and is retried on the next
        // call.
        if (this.crossSectionX == null)
            this.crossSectionX = retrieveCrossSectionData(parent.getXAxis());
        return crossSectionX;
    }

    /**
     * @return Cross section along Y axis (same as X axis in case of square matrix)
     */
    public double[] getCrossSectionY() throws DataException
    {
        if (this.crossSectionY == null)
            this.crossSectionY = retrieveCrossSectionData(parent.getYAxis());
        return crossSectionY;
    }

    /**
     * @return Absolute standard deviation along X axis (same as Y axis in case of square matrix).
     */
    public double[] getStandardDeviationX() throws DataException
    {
        // Absolute deviation is relative deviation times value per group, e.g. 0.05 * 2.0 barns =
        // 0.1 barns; relstd must be at least as long as xs.
        double[] xs = getCrossSectionX();
        double[] relstd = getRelativeStandardDeviationX();

        double[] std = new double[xs.length];
        // A new array is built on every call; the result is not cached.
        for (int i = 0; i < std.length; i++)
            std[i] = relstd[i] * xs[i];
        return std;
    }

    /**
     * @return Absolute standard deviation along Y axis (same as X axis in case of square matrix).
     */
    public double[] getStandardDeviationY() throws DataException
    {
        double[] xs = getCrossSectionY();
        double[] relstd = getRelativeStandardDeviationY();

        double[] std = new double[xs.length];
        for (int i = 0; i < std.length; i++)
            std[i] = relstd[i] * xs[i];
        return std;
    }

    // -----------------------------------------------------------------------
    // Relative standard deviations
    // -----------------------------------------------------------------------

    // Private relative standard deviation retrieval

    private double[] retrieveRelStandardDeviation(BOXER_MatrixAxis axis) throws DataException
    {
        try
        {
            AbsoluteRefs relStdDevRefs = new AbsoluteRefs(getOriginRefs());
            relStdDevRefs.setMaterialId(new MATMaterialId(axis.getMAT()));
            relStdDevRefs.setDatablockId(new ReactionId(axis.getMT()));
            relStdDevRefs.setDataIds(new DataId[] { BOXER_DataNode.ID, BOXER_RelStdDev.ID });
            // The cast assumes the node found at these references is a BOXER_RelStdDev.
            BOXER_RelStdDev relStdDevData = (BOXER_RelStdDev) getOrigin().getJanisNode(relStdDevRefs);
            return relStdDevData.getRelStdDev();
        } catch (JanisConnectionException e)
        {
            throw new DataException("Cannot retrieve relative standard deviation " + axis.getShortString(), e);
        }
    }

    /**
     * @return Relative standard deviation along X axis (same as Y axis in case of square matrix)
     */
    public double[] getRelativeStandardDeviationX() throws DataException
    {
        if (this.relStdDevX == null)
            this.relStdDevX = retrieveRelStandardDeviation(parent.getXAxis());
        return relStdDevX;
    }

    /**
     * @return Relative standard deviation along Y axis (same as X axis in case of square matrix)
     */
    public double[] getRelativeStandardDeviationY() throws DataException
    {
        if (this.relStdDevY == null)
            this.relStdDevY = retrieveRelStandardDeviation(parent.getYAxis());
        return relStdDevY;
    }

    // -----------------------------------------------------------------------
    // Matrix accessors
    // -----------------------------------------------------------------------

    protected double chooseZRange(double[][] arr)
    {
        // The value returned is the largest magnitude, so a symmetric range [-z, z] covers every
        // cell, e.g. min -0.3 and max 0.8 give 0.8.
        DoubleRange.Builder b = new DoubleRange.Builder();
        for (int r = 0; r < arr.length; r++)
        {
            for (int c = 0; c < arr[r].length; c++)
            {
                b.addInRange(arr[r][c]);
            }
        }
        DoubleRange dr = b.getResult();

        return Math.max(Math.abs(dr.getMin()), Math.abs(dr.getMax()));
    }

    public double[][] getCorrelation() throws DataException
    {
        // Loops below go to parent.getSize() in both dimensions and assume the stored matrix and
        // the per-axis arrays have at least that many entries.
        int size = parent.getSize();
        int type = parent.getBoxerTable().getHeader().getITYPE();

        // Only ITYPE 3 (relative covariance) and 4 (correlation) are handled; any other value
        // throws DataException.
        switch (type)
        {
        case 3: {
            double[][] relcov = parent.getBoxerTable().getMatrix();
            double[] relstdX = getRelativeStandardDeviationX();
            double[] relstdY = getRelativeStandardDeviationY();

            // If the ITYPE is the value of 3, the data is the relative covariances, which are
            // divided by the relative standard deviations to produce the correlations.
            double[][] corr = new double[size][size];
            for (int r = 0; r < size; r++)
            {
                for (int c = 0; c < size; c++)
                {
                    // Row r goes with the Y axis and column c with the X axis, e.g. relcov 0.0004
                    // with relstd 0.02 and 0.02 gives 1.0. A zero relative deviation yields
                    // infinity or NaN.
                    corr[r][c] = relcov[r][c] / (relstdX[c] * relstdY[r]);
                }
            }
            return corr;
        }
        case 4:
            // If the ITYPE is the value of 4, the data is the correlations.
            // So no conversion needed.
            return parent.getBoxerTable().getMatrix();

        default:
            throw new DataException("Unexpected BOXER ITYPE : " + type);
        }
    }

    public double[][] getCovariance() throws DataException
    {
        int size = parent.getSize();
        int type = parent.getBoxerTable().getHeader().getITYPE();

        switch (type)
        {
        case 3: {
            double[][] relcov = parent.getBoxerTable().getMatrix();
            double[] valX = getCrossSectionX();
            double[] valY = getCrossSectionY();

            // If the ITYPE is the value of 3, the data is the relative covariances, which are
            // multiplied by the cross section arrays to produce the covariances.
            double[][] cov = new double[size][size];
            for (int r = 0; r < size; r++)
            {
                for (int c = 0; c < size; c++)
                {
                    // Relative covariance times the two values, e.g. 0.0004 * (2.0 * 3.0) =
                    // 0.0024.
                    cov[r][c] = relcov[r][c] * (valX[c] * valY[r]);
                }
            }
            return cov;
        }
        case 4: {
            double[][] corr = parent.getBoxerTable().getMatrix();
            double[] stdX = getStandardDeviationX();
            double[] stdY = getStandardDeviationY();

            // If the ITYPE is the value of 4, the data is the correlations, which are
            // multiplied by the std arrays to produce the covariances.
            double[][] cov = new double[size][size];
            for (int r = 0; r < size; r++)
            {
                for (int c = 0; c < size; c++)
                {
                    // Correlation times the two absolute deviations, e.g. 0.5 * (0.1 * 0.2) =
                    // 0.01.
                    cov[r][c] = corr[r][c] * (stdX[c] * stdY[r]);
                }
            }
            return cov;
        }

        default:
            throw new DataException("Unexpected BOXER ITYPE : " + type);
        }
    }

    public double[][] getRelativeCovariance() throws DataException
    {
        int size = parent.getSize();
        int type = parent.getBoxerTable().getHeader().getITYPE();

        switch (type)
        {
        case 3:
            // If the ITYPE is the value of 3, the data is the relative covariances.
            // So no conversion needed.
            return parent.getBoxerTable().getMatrix();

        case 4: {
            double[][] corr = parent.getBoxerTable().getMatrix();
            double[] relstdX = getRelativeStandardDeviationX();
            double[] relstdY = getRelativeStandardDeviationY();

            // If the ITYPE is the value of 4, the data is the correlations, which are
            // multiplied by the standard deviations to produce the relative covariances.
            double[][] relcov = new double[size][size];
            for (int r = 0; r < size; r++)
            {
                for (int c = 0; c < size; c++)
                {
                    // Correlation times the relative deviations, e.g. 0.5 * (0.02 * 0.03) =
                    // 0.0003.
                    relcov[r][c] = corr[r][c] * (relstdX[c] * relstdY[r]);
                }
            }
            return relcov;
        }

        default:
            throw new DataException("Unexpected BOXER ITYPE : " + type);
        }
    }

    // -----------------------------------------------------------------------
    // JANIS graphical accessors
    // -----------------------------------------------------------------------

    @Override
    public DataVariableValues getVariableAvailableValues(RenderingDataParameters dataParams, Variable v)
    {
        // This leaf offers no selectable variables; any call throws.
        throw new IllegalStateException("getVariableAvailableValues(," + v.getSymbol() + ")");
    }

    @Override
    public AbstractValue getVariablePreferredValue(RenderingDataParameters dataParams, Variable v)
    {
        throw new IllegalStateException("getVariablePreferredValue(," + v.getSymbol() + ")");
    }

    @Override
    public ValueRange getXRange(RenderingViewer3DParameters viewerParams, RenderingDataParameters dataParams)
            throws RenderingException
    {
        try
        {
            // X and Y share the energy group range in eV, since both axes use the same group
            // bounds.
            return ValueRange.fromDoubleRange(getXYRange(), NuclearUnit.ELECTRONVOLT);
        } catch (DataException e)
        {
            // Only the message and cause of the DataException are kept, not the exception itself.
            throw new RenderingException(e.getMessage(), e.getCause());
        }
    }

    @Override
    public ValueRange getYRange(RenderingViewer3DParameters viewerParams, RenderingDataParameters dataParams)
            throws RenderingException
    {
        try
        {
            return ValueRange.fromDoubleRange(getXYRange(), NuclearUnit.ELECTRONVOLT);
        } catch (DataException e)
        {
            throw new RenderingException(e.getMessage(), e.getCause());
        }
    }

    // -----------------------------------------------------------------------
    // JANIS tabular accessors
    // -----------------------------------------------------------------------

    @Override
    public TableColumns getTableColumns() throws TableSimpleException
    {
        try
        {
            double[] bounds = getGroupsBounds();
            // N+1 bounds define N groups; each column is labelled by the group's upper bound, with
            // an empty first header for the row-label column.
            int nbGroups = bounds.length - 1;
            DecimalFormat dfBounds = new DecimalFormat("0.########");

            String[] headers = new String[1 + nbGroups];
            Class<?>[] classes = new Class<?>[1 + nbGroups];
            headers[0] = "";
            classes[0] = String.class;

            for (int i = 0; i < nbGroups; i++)
            {
                // Group bounds
                Value upperBound = new BigDecimalValue(String.valueOf(bounds[i + 1]), NuclearUnit.ELECTRONVOLT);
                headers[i + 1] = ValueFormat.formatBestUnit(upperBound, dfBounds);
                classes[i + 1] = String.class;
            }

            return new TableColumns(headers, classes);
        } catch (DataException e)
        {
            throw new TableSimpleException(e);
        }
    }

    /**
     * Build the table from matrix
     * 
     * @param mx Matrix
     * @param multCoeff Multiplying coefficient, to apply on each value.
     * @param df Value format
     */
    protected Table getTableImpl(double[][] mx, double multCoeff, DecimalFormat df) throws TableSimpleException
    {
        try
        {
            double[] bounds = getGroupsBounds();
            int nbGroups = bounds.length - 1;
            DecimalFormat dfBounds = new DecimalFormat("0.########");

            // One row per group, plus a first column holding the row's upper bound.
            Object[][] cells = new Object[nbGroups][nbGroups + 1];
            for (int y = 0; y < nbGroups; y++)
            {
                // First column
                Value upperBound = new DoubleValue(bounds[y + 1], NuclearUnit.ELECTRONVOLT);
                cells[y][0] = ValueFormat.formatBestUnit(upperBound, dfBounds);

                for (int x = 0; x < nbGroups; x++)
                {
                    // Other columns
                    cells[y][x + 1] = df.format(mx[y][x] * multCoeff);
                }
            }

            return new Table(cells);
        } catch (DataException e)
        {
            throw new TableSimpleException(e);
        }
    }

}
