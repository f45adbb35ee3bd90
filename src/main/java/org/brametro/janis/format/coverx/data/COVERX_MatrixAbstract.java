/*
 * Serves the parent COVERX_Matrices node's matrix in one of three forms: correlation, covariance
 * or relative covariance, whatever form the parent stores. Conversions scale each cell by
 * per-group standard deviations, relative standard deviations or cross sections of both axes.
 * These come from the cross-section node addressed by each axis's MAT and MT, fetched on first use
 * and then cached. The group bounds, also loaded lazily, give the shared energy range of both plot
 * axes and the table headers and row labels. Subclasses such as COVERX_MatrixCorr pick a form and
 * hand it to getTableImpl or a map plot.
 */
package org.brametro.janis.format.coverx.data;

import java.text.DecimalFormat;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.data.DataException;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.DataVariableValues;
import org.brametro.janis.data.Variable;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.coverx.COVERX_DatabaseIdConverter;
import org.brametro.janis.format.coverx.COVERX_Exception;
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

public abstract class COVERX_MatrixAbstract extends DataLeaf
        implements MapPlotProducer, TableSimpleProducer {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Supplies the stored matrix, its type, size and both axes; every leaf attached by the same
     * node shares it.
     */
    protected final COVERX_Matrices parent; 
    
    /**
     * Cached by getGroupsBounds; it is transient, so it is reloaded after deserialization. It
     * holds one more entry than there are groups.
     */
    private transient double[] bounds;
    
    /**
     * Cross-section nodes of the X and Y axes, each loaded once by whichever getter below runs
     * first, then reused for values, deviations and relative deviations alike.
     */
    private transient COVERX_CrossSection xsDataX;
    private transient COVERX_CrossSection xsDataY;

    public COVERX_MatrixAbstract(DataLeafId id, COVERX_Matrices parent) {
        super(id);
        this.parent = parent;
    }

    /**
     * On the first call, reads the neutron energy group bounds from the header of the same origin.
     * Later calls return that same cached array, so callers must not modify it.
     */
    public double[] getGroupsBounds() throws DataException {
        if (bounds == null) {
            COVERX_GroupBoundaries groupsData = COVERX_Header.getNeutronEnergyGroups(getOrigin(), getOriginRefs());
            bounds = groupsData.getBounds();
        }
        return bounds;
    }

    /**
     * Runs from the first to the last bound; X and Y both use it because they share one group
     * structure.
     */
    private DoubleRange getXYRange() throws DataException {
        double[] bounds = getGroupsBounds();
        return new DoubleRange(bounds[0], bounds[bounds.length - 1]);
    }
    
    /**
     * Copies this leaf's own refs and swaps in the material and data block converted from the
     * axis's MAT and MT. It then addresses the cross-section node under the COVERX data node.
     * Converter errors keep their message, and connection errors are reported with the axis label,
     * e.g. "MAT 92, MT 18".
     */
    private COVERX_CrossSection retrieveCrossSectionData(COVERX_MatrixAxis axis)
            throws DataException {
        try {
            AbsoluteRefs xsRefs = new AbsoluteRefs(getOriginRefs());
            xsRefs.setMaterialId(COVERX_DatabaseIdConverter.scaleMatIdToMaterialId(axis.getMAT()));
            xsRefs.setDatablockId(COVERX_DatabaseIdConverter.scaleMtToDataBlockId(axis.getMT()));
            xsRefs.setDataIds(new DataId[] {
                COVERX_DataNode.ID,
                COVERX_CrossSection.ID }
            );
            return (COVERX_CrossSection) getOrigin().getJanisNode(xsRefs);
        } catch (COVERX_Exception e) {
            throw new DataException(e.getMessage(), e);
        } catch (JanisConnectionException e) {
            throw new DataException("Cannot retrieve cross section data for " + axis.getShortString(), e);
        }
    }

    /**
     * The six getters each load their axis's node if it is not cached yet: X getters use the
     * parent's X axis, Y getters its Y axis.
     */
    public double[] getCrossSectionX() throws DataException {
        if (xsDataX == null) {
            xsDataX = retrieveCrossSectionData(parent.getXAxis());
        }
        return xsDataX.getCrossSection();
    }

    public double[] getCrossSectionY() throws DataException {
        if (xsDataY == null) {
            xsDataY = retrieveCrossSectionData(parent.getYAxis());
        }
        return xsDataY.getCrossSection();
    }

    public double[] getStandardDeviationX() throws DataException {
        if (xsDataX == null) {
            xsDataX = retrieveCrossSectionData(parent.getXAxis());
        }
        return xsDataX.getStandardDeviation();
    }

    public double[] getStandardDeviationY() throws DataException {
        if (xsDataY == null) {
            xsDataY = retrieveCrossSectionData(parent.getYAxis());
        }
        return xsDataY.getStandardDeviation();
    }

    public double[] getRelativeStandardDeviationX() throws DataException {
        if (xsDataX == null) {
            xsDataX = retrieveCrossSectionData(parent.getXAxis());
        }
        return xsDataX.getRelativeStandardDeviation();
    }

    public double[] getRelativeStandardDeviationY() throws DataException {
        if (xsDataY == null) {
            xsDataY = retrieveCrossSectionData(parent.getYAxis());
        }
        return xsDataY.getRelativeStandardDeviation();
    }

    /**
     * Returns the largest absolute cell value, a half-width for a range symmetric about zero;
     * cells spanning -0.3 to 0.8 give 0.8.
     */
    protected double chooseZRange(double[][] arr) {
        DoubleRange.Builder b = new DoubleRange.Builder();
        for (int r = 0; r < arr.length; ++r) {
            for (int c = 0; c < arr[r].length; ++c) {
                b.addInRange(arr[r][c]);
            }
        }
        DoubleRange dr = b.getResult();
        return Math.max(Math.abs(dr.getMin()), Math.abs(dr.getMax()));
    }

    /**
     * Computes the correlation matrix from the matrix in the file
     * and, when needed, the standard deviations of the cross section
     * data of both axes.
     *
     * @throws DataException if the data type is unexpected or the cross section data cannot be retrieved
     */
    public double[][] getCorrelation() throws DataException {
        // Cell [r][c] pairs Y group r with X group c, so in every conversion X quantities are
        // indexed by c and Y quantities by r.
        int size = parent.getSize();
        switch (parent.getType()) {
        // Already stored as correlations, so the array that getMatrix has just built is returned
        // as is.
        case CORR_STDDEV: {
            return parent.getMatrix();
        }

        case COV_STDDEV: {
            double[][] cov = parent.getMatrix();
            double[] stdX = getStandardDeviationX();
            double[] stdY = getStandardDeviationY();
            double[][] corr = new double[size][size];
            for (int r = 0; r < size; ++r) {
                for (int c = 0; c < size; ++c) {
                    // Example: cov 0.04 with stdX 0.2 and stdY 0.5 gives 0.04 / 0.1 = 0.4. A zero
                    // deviation yields an infinite or NaN cell, not an exception.
                    corr[r][c] = cov[r][c] / (stdX[c] * stdY[r]);
                }
            }
            return corr;
        }

        case REL_COV_REL_STDDEV: {
            double[][] relcov = parent.getMatrix();
            double[] relstdX = getRelativeStandardDeviationX();
            double[] relstdY = getRelativeStandardDeviationY();
            double[][] corr = new double[size][size];
            for (int r = 0; r < size; ++r) {
                for (int c = 0; c < size; ++c) {
                    // Same division with relative deviations: relative covariance divided by the
                    // product of relative deviations is again the correlation.
                    corr[r][c] = relcov[r][c] / (relstdX[c] * relstdY[r]);
                }
            }
            return corr;
        }

        // Any other type is rejected, so a new COVERX_DataType constant needs a case in all three
        // conversion methods.
        default: {
            throw new DataException("Unexpected COVERX data type : " + parent.getType());
        }
        }
    }

    /**
     * Computes the covariance matrix from the matrix in the file
     * and, when needed, the cross sections and standard deviations
     * of both axes.
     */
    public double[][] getCovariance() throws DataException {
        // Converts each stored form to absolute covariance: correlations are scaled by the product
        // of deviations, relative covariances by the product of cross sections.
        int size = parent.getSize();
        switch (parent.getType()) {
        case CORR_STDDEV: {
            double[][] corr = parent.getMatrix();
            double[] stdX = getStandardDeviationX();
            double[] stdY = getStandardDeviationY();
            double[][] cov = new double[size][size];
            for (int r = 0; r < size; ++r) {
                for (int c = 0; c < size; ++c) {
                    cov[r][c] = corr[r][c] * (stdX[c] * stdY[r]);
                }
            }
            return cov;
        }

        case COV_STDDEV: {
            return parent.getMatrix();
        }

        case REL_COV_REL_STDDEV: {
            double[][] relcov = parent.getMatrix();
            double[] valX = getCrossSectionX();
            double[] valY = getCrossSectionY();
            double[][] cov = new double[size][size];
            for (int r = 0; r < size; ++r) {
                for (int c = 0; c < size; ++c) {
                    // Example: relcov 0.01 with cross sections 2 and 3 gives 0.01 * 6 = 0.06.
                    cov[r][c] = relcov[r][c] * (valX[c] * valY[r]);
                }
            }
            return cov;
        }

        default: {
            throw new DataException("Unexpected COVERX data type : " + parent.getType());
        }
        }
    }

    /**
     * Computes the relative covariance matrix from the matrix in the file
     * and, when needed, the cross sections and relative standard deviations
     * of both axes.
     */
    public double[][] getRelativeCovariance() throws DataException {
        // Correlations become relative covariances through relative deviations, and covariances
        // through division by cross sections; a zero cross section gives an infinite or NaN cell.
        int size = parent.getSize();
        switch (parent.getType()) {
        case CORR_STDDEV: {
            double[][] corr = parent.getMatrix();
            double[] relstdX = getRelativeStandardDeviationX();
            double[] relstdY = getRelativeStandardDeviationY();
            double[][] relcov = new double[size][size];
            for (int r = 0; r < size; ++r) {
                for (int c = 0; c < size; ++c) {
                    relcov[r][c] = corr[r][c] * (relstdX[c] * relstdY[r]);
                }
            }
            return relcov;
        }

        case COV_STDDEV: {
            double[][] cov = parent.getMatrix();
            double[] valX = getCrossSectionX();
            double[] valY = getCrossSectionY();
            double[][] relcov = new double[size][size];
            for (int r = 0; r < size; ++r) {
                for (int c = 0; c < size; ++c) {
                    relcov[r][c] = cov[r][c] / (valX[c] * valY[r]);
                }
            }
            return relcov;
        }

        case REL_COV_REL_STDDEV: {
            return parent.getMatrix();
        }

        default: {
            throw new DataException("Unexpected COVERX data type : " + parent.getType());
        }
        }
    }

    /**
     * Throws IllegalStateException on every call, with the variable's symbol in the message; the
     * same holds for getVariablePreferredValue below.
     */
    @Override
    public DataVariableValues getVariableAvailableValues(
               RenderingDataParameters dataParams, Variable v) {
        throw new IllegalStateException(
               "getVariableAvailableValues(," + v.getSymbol() + ")");
    }

    @Override
    public AbstractValue getVariablePreferredValue(
               RenderingDataParameters dataParams, Variable v) {
        throw new IllegalStateException(
               "getVariablePreferredValue(," + v.getSymbol() + ")");
    }

    /**
     * X and Y both use the group-bound range in electronvolts. A DataException is rethrown with
     * its message and its own cause, not with the DataException itself.
     */
    @Override
    public ValueRange getXRange(RenderingViewer3DParameters viewerParams, RenderingDataParameters dataParams)
            throws RenderingException {
        try {
            return ValueRange.fromDoubleRange(getXYRange(), NuclearUnit.ELECTRONVOLT);
        }
        catch (DataException e) {
            throw new RenderingException(e.getMessage(), e.getCause());
        }
    }

    @Override
    public ValueRange getYRange(RenderingViewer3DParameters viewerParams, RenderingDataParameters dataParams)
            throws RenderingException {
        try {
            return ValueRange.fromDoubleRange(getXYRange(), NuclearUnit.ELECTRONVOLT);
        }
        catch (DataException e) {
            throw new RenderingException(e.getMessage(), e.getCause());
        }
    }

    /**
     * One leading empty header for the row-label column, then one header per group showing its
     * upper bound bounds[i + 1] with up to eight decimals; four bounds give three groups and four
     * columns.
     */
    @Override
    public TableColumns getTableColumns() throws TableSimpleException {
        try {
            double[] bounds = getGroupsBounds();
            int nbGroups = bounds.length - 1;

            DecimalFormat dfBounds = new DecimalFormat("0.########");

            String[] headers = new String[1 + nbGroups];
            Class<?>[] classes = new Class[1 + nbGroups];
            headers[0] = "";
            classes[0] = String.class;
            for (int i = 0; i < nbGroups; ++i) {
                Value upperBound = new BigDecimalValue(
                        String.valueOf(bounds[i + 1]), NuclearUnit.ELECTRONVOLT);
                headers[i + 1] = ValueFormat.formatBestUnit(upperBound, dfBounds);
                classes[i + 1] = String.class;
            }
            return new TableColumns(headers, classes);
        }
        catch (DataException e) {
            throw new TableSimpleException(e);
        }
    }

    /**
     * Rows follow the Y groups and columns the X groups. The extra first column holds the row's
     * upper bound. Cells read mx[y][x] and are scaled by multCoeff before formatting.
     */
    protected Table getTableImpl(double[][] mx, double multCoeff, DecimalFormat df)
            throws TableSimpleException {
        try {
            double[] bounds = getGroupsBounds();
            int nbGroups = bounds.length - 1;

            DecimalFormat dfBounds = new DecimalFormat("0.########");

            // Sized from the bounds, so mx must be at least nbGroups by nbGroups.
            Object[][] cells = new Object[nbGroups][nbGroups + 1];
            for (int y = 0; y < nbGroups; ++y) {
                // The row label is Y group y's upper bound, matching the column headers from
                // getTableColumns.
                Value upperBound = new DoubleValue(bounds[y + 1], NuclearUnit.ELECTRONVOLT);
                cells[y][0] = ValueFormat.formatBestUnit(upperBound, dfBounds);
                for (int x = 0; x < nbGroups; ++x) {
                    cells[y][x + 1] = df.format(mx[y][x] * multCoeff);
                }
            }
            return new Table(cells);
        }
        catch (DataException e) {
            throw new TableSimpleException(e);
        }
    }
}
