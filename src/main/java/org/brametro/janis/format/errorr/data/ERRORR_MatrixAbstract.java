/*
 * Shared base of the views of one ERRORR covariance matrix. Each view reads the relative
 * covariances from the parent ERRORR_Matrices. On first use it fetches and caches the group
 * bounds, each axis's averaged cross sections, and each axis's relative standard deviations. It
 * derives correlation and absolute covariance from these, building a fresh array on every call.
 * Rendering gives both axes the same eV range, and tables label each group by its upper bound.
 * Every lookup goes through getOrigin and getOriginRefs, so these must be set before any getter is
 * used.
 */
package org.brametro.janis.format.errorr.data;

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
 * Code shared by the views of an ERRORR matrix. The matrix holds relative covariances; the
 * relative standard deviations of each axis come from the diagonal of the matrix of the axis
 * reaction with itself, the cross sections from the MF3 section of the axis reaction.
 */
public abstract class ERRORR_MatrixAbstract extends DataLeaf implements MapPlotProducer, TableSimpleProducer {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The matrix that all three sibling views read; these views never change it.
     */
    protected final ERRORR_Matrices parent;

    // Caches rebuilt on first use after deserialization
    private transient double[] bounds;
    /**
     * Indexed by X group, the columns of the matrix.
     */
    private transient double[] crossSectionX;
    /**
     * Indexed by Y group, the rows of the matrix.
     */
    private transient double[] crossSectionY;
    private transient double[] relStdDevX;
    private transient double[] relStdDevY;

    public ERRORR_MatrixAbstract(DataLeafId id, ERRORR_Matrices parent) {
        super(id);
        this.parent = parent;
    }

    /**
     * @return the energy group bounds, from lower to higher
     */
    public double[] getGroupsBounds() throws DataException {
        if (bounds == null) {
            // The bounds are cached only when the lookup succeeds; a thrown exception leaves the
            // cache null so the next call retries.
            bounds = ERRORR_GroupsData.getEnergyGroups(getOrigin(), getOriginRefs()).getEnergyGroupsBounds();
        }
        return bounds;
    }

    private DoubleRange getXYRange() throws DataException {
        double[] b = getGroupsBounds();
        // The range spans the first and last bounds, e.g. bounds {1e-5, 1, 2e7} give [1e-5, 2e7].
        // At least one bound is needed.
        return new DoubleRange(b[0], b[b.length - 1]);
    }

    /**
     * References of the datablock of an axis reaction: the material is kept when the axis is of
     * the material of the matrix, otherwise it is given by its MAT number.
     */
    private AbsoluteRefs getAxisRefs(ERRORR_MatrixAxis axis) {
        AbsoluteRefs refs = new AbsoluteRefs(getOriginRefs());
        // The Y axis holds the section's own material, which the origin refs already name. Only an
        // X axis of another material needs its MAT set here.
        if (axis.getMAT() != parent.getYAxis().getMAT()) {
            refs.setMaterialId(new MATMaterialId(axis.getMAT()));
        }
        // The datablock of the axis reaction is chosen by its MT number.
        refs.setDatablockId(new ReactionId(axis.getMT()));
        return refs;
    }

    private double[] retrieveCrossSectionData(ERRORR_MatrixAxis axis) throws DataException {
        try {
            AbsoluteRefs xsRefs = getAxisRefs(axis);
            xsRefs.setDataIds(new DataId[] {ERRORR_DataNode.ID, ERRORR_AveragedSection.ID});
            // Throws ClassCastException if another node type sits at this path.
            ERRORR_AveragedSection section = (ERRORR_AveragedSection) getOrigin().getJanisNode(xsRefs);
            return section.getCrossSection();
        } catch (JanisConnectionException e) {
            throw new DataException("Cannot retrieve cross section " + axis.getShortString(), e);
        }
    }

    /**
     * Square roots of the diagonal of the matrix of the axis reaction with itself.
     */
    private double[] retrieveRelStandardDeviation(ERRORR_MatrixAxis axis) throws DataException {
        double[][] diagonalBlock;
        // A reaction paired with itself is its own diagonal block, and serves both axes without
        // any lookup.
        if (parent.isDiagonalBlock()) {
            diagonalBlock = parent.getMatrix();
        } else {
            try {
                AbsoluteRefs refs = getAxisRefs(axis);
                refs.setDataIds(new DataId[] {ERRORR_DataNode.ID,
                        new ERRORR_Matrices.Id(axis.getMAT(), axis.getMT(), axis.getMAT(), axis.getMT())});
                diagonalBlock = ((ERRORR_Matrices) getOrigin().getJanisNode(refs)).getMatrix();
            } catch (JanisConnectionException e) {
                throw new DataException("Cannot retrieve relative standard deviation " + axis.getShortString(), e);
            }
        }
        // One deviation per row of the diagonal block.
        double[] relstd = new double[diagonalBlock.length];
        for (int i = 0; i < relstd.length; i++) {
            // Taking abs before sqrt avoids NaN for a negative diagonal entry. For example, a
            // relative variance of 0.0004 gives 0.02, i.e. 2 %.
            relstd[i] = Math.sqrt(Math.abs(diagonalBlock[i][i]));
        }
        return relstd;
    }

    public double[] getCrossSectionX() throws DataException {
        if (crossSectionX == null)
            crossSectionX = retrieveCrossSectionData(parent.getXAxis());
        return crossSectionX;
    }

    public double[] getCrossSectionY() throws DataException {
        if (crossSectionY == null)
            crossSectionY = retrieveCrossSectionData(parent.getYAxis());
        return crossSectionY;
    }

    public double[] getRelativeStandardDeviationX() throws DataException {
        if (relStdDevX == null)
            relStdDevX = retrieveRelStandardDeviation(parent.getXAxis());
        return relStdDevX;
    }

    public double[] getRelativeStandardDeviationY() throws DataException {
        if (relStdDevY == null)
            relStdDevY = retrieveRelStandardDeviation(parent.getYAxis());
        return relStdDevY;
    }

    /**
     * @return the largest magnitude of the values, so that [-z, z] covers every cell
     */
    protected double chooseZRange(double[][] arr) {
        DoubleRange.Builder b = new DoubleRange.Builder();
        for (int r = 0; r < arr.length; r++) {
            for (int c = 0; c < arr[r].length; c++) {
                b.addInRange(arr[r][c]);
            }
        }
        DoubleRange dr = b.getResult();
        // The larger of the two magnitudes, e.g. a minimum of -0.3 and a maximum of 0.7 give 0.7,
        // so [-0.7, 0.7] covers every cell.
        return Math.max(Math.abs(dr.getMin()), Math.abs(dr.getMax()));
    }

    /**
     * Relative covariance divided by the relative standard deviations; a group with a zero
     * deviation gets a zero correlation.
     */
    public double[][] getCorrelation() throws DataException {
        // Both deviation arrays must hold at least size entries, or the loop throws
        // ArrayIndexOutOfBoundsException.
        int size = parent.getSize();
        double[][] relcov = parent.getMatrix();
        double[] relstdX = getRelativeStandardDeviationX();
        double[] relstdY = getRelativeStandardDeviationY();
        double[][] corr = new double[size][size];
        for (int r = 0; r < size; r++) {
            for (int c = 0; c < size; c++) {
                // Columns use the X deviations and rows the Y deviations. For example, 0.0003 /
                // (0.03 × 0.02) gives 0.5.
                double d = relstdX[c] * relstdY[r];
                // The zero test avoids a division that would give NaN or infinity.
                corr[r][c] = (d == 0.0) ? 0.0 : relcov[r][c] / d;
            }
        }
        return corr;
    }

    /**
     * Relative covariance times the two cross sections.
     */
    public double[][] getCovariance() throws DataException {
        int size = parent.getSize();
        double[][] relcov = parent.getMatrix();
        double[] valX = getCrossSectionX();
        double[] valY = getCrossSectionY();
        double[][] cov = new double[size][size];
        for (int r = 0; r < size; r++) {
            for (int c = 0; c < size; c++) {
                // Gives an absolute covariance in barn², e.g. 0.01 × (2 b × 5 b) = 0.1.
                cov[r][c] = relcov[r][c] * (valX[c] * valY[r]);
            }
        }
        return cov;
    }

    public double[][] getRelativeCovariance() throws DataException {
        // Returns the parent's own array, so a caller's writes change the matrix that every view
        // reads.
        return parent.getMatrix();
    }

    @Override
    public DataVariableValues getVariableAvailableValues(RenderingDataParameters dataParams, Variable v) {
        // Always throws: these views take no variable values, so callers must not ask for them.
        throw new IllegalStateException("getVariableAvailableValues(," + v.getSymbol() + ")");
    }

    @Override
    public AbstractValue getVariablePreferredValue(RenderingDataParameters dataParams, Variable v) {
        throw new IllegalStateException("getVariablePreferredValue(," + v.getSymbol() + ")");
    }

    @Override
    public ValueRange getXRange(RenderingViewer3DParameters viewerParams, RenderingDataParameters dataParams)
            throws RenderingException {
        try {
            // X and Y run over the same groups, so both ranges are identical.
            return ValueRange.fromDoubleRange(getXYRange(), NuclearUnit.ELECTRONVOLT);
        } catch (DataException e) {
            // Rethrown with the DataException's message and its cause, not the DataException
            // itself.
            throw new RenderingException(e.getMessage(), e.getCause());
        }
    }

    @Override
    public ValueRange getYRange(RenderingViewer3DParameters viewerParams, RenderingDataParameters dataParams)
            throws RenderingException {
        try {
            return ValueRange.fromDoubleRange(getXYRange(), NuclearUnit.ELECTRONVOLT);
        } catch (DataException e) {
            throw new RenderingException(e.getMessage(), e.getCause());
        }
    }

    @Override
    public TableColumns getTableColumns() throws TableSimpleException {
        try {
            double[] b = getGroupsBounds();
            // With n + 1 bounds there are n groups; one extra column holds the row labels under an
            // empty header.
            int nbGroups = b.length - 1;
            DecimalFormat dfBounds = new DecimalFormat("0.########");
            String[] headers = new String[1 + nbGroups];
            Class<?>[] classes = new Class<?>[1 + nbGroups];
            headers[0] = "";
            classes[0] = String.class;
            for (int i = 0; i < nbGroups; i++) {
                // Each column is headed by the group's upper bound, built as a decimal from the
                // double's string form.
                Value upperBound = new BigDecimalValue(String.valueOf(b[i + 1]), NuclearUnit.ELECTRONVOLT);
                // formatBestUnit picks a display unit, and the pattern keeps up to eight decimals.
                headers[i + 1] = ValueFormat.formatBestUnit(upperBound, dfBounds);
                classes[i + 1] = String.class;
            }
            return new TableColumns(headers, classes);
        } catch (DataException e) {
            throw new TableSimpleException(e);
        }
    }

    /**
     * One row per group of the Y axis, first column the upper bound of the group.
     */
    protected Table getTableImpl(double[][] mx, double multCoeff, DecimalFormat df) throws TableSimpleException {
        try {
            double[] b = getGroupsBounds();
            int nbGroups = b.length - 1;
            DecimalFormat dfBounds = new DecimalFormat("0.########");
            // Rows are Y groups; column 0 is the label and columns 1 to n are X groups.
            Object[][] cells = new Object[nbGroups][nbGroups + 1];
            for (int y = 0; y < nbGroups; y++) {
                Value upperBound = new DoubleValue(b[y + 1], NuclearUnit.ELECTRONVOLT);
                cells[y][0] = ValueFormat.formatBestUnit(upperBound, dfBounds);
                for (int x = 0; x < nbGroups; x++) {
                    // Each cell is scaled before formatting, e.g. 0.25 with multCoeff 100 and the
                    // pattern "0.0" gives "25.0".
                    cells[y][x + 1] = df.format(mx[y][x] * multCoeff);
                }
            }
            return new Table(cells);
        } catch (DataException e) {
            throw new TableSimpleException(e);
        }
    }
}
