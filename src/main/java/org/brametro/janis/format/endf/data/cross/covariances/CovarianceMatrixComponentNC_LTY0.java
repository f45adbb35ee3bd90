package org.brametro.janis.format.endf.data.cross.covariances;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.data.DataException;
import org.brametro.janis.data.DataId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.tools.ArraysToolbox;

/**
 * LTY=0: the cross section is a linear combination sum(CI * sigma(XMTI)) of other sections of
 * the material over [E1, E2] (derived redundant cross section). Its covariance with the section
 * of the other axis is sum(CI * cov(XMTI, that section)), on a variance matrix
 * sum(CI * CJ * cov(XMTI, XMTJ)), taken from the matrices of the same material; 0 outside
 * [E1, E2].
 */
public class CovarianceMatrixComponentNC_LTY0 extends CovarianceMatrixComponentNC
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final double[] coefficients;
    private final int[] MTs;

    private transient Set<String> reasons;

    /** the matrices found by matrix(MT, MT1), null ones included, keyed "MT/MT1" */
    private transient Map<String, CovarianceMatrix> matrices;

    /** the sections averaged over the groups by those matrices, so each is collapsed once */
    private transient Map<String, Double> averagedSections;

    public CovarianceMatrixComponentNC_LTY0(ENDF_FilterContext ctx, ENDF_LIST list, int filterMF)
    {
        super(0, list);
        // Data holds (CI, XMTI) pairs; e.g. {1.0, 2, -1.0, 4} gives coefficients {1, -1} and MTs
        // {2, 4}. An odd trailing value is dropped.
        final double[] values = list.getData();
        final int NCI = values.length / 2;
        coefficients = new double[NCI];
        MTs = new int[NCI];
        for (int i = 0; i < NCI; i++)
        {
            coefficients[i] = values[2 * i];
            MTs[i] = (int) values[2 * i + 1];
        }
        ctx.statistic("MF" + filterMF + " NC LTY=0", "NCI=" + NCI);
    }

    @Override
    public String getRepresentation()
    {
        // e.g. coefficients {0.5, -1} on MTs {102, 103} give "LTY=0 (0.5*MT102 - MT103)"; a
        // coefficient of 1 or -1 prints no factor.
        StringBuilder sb = new StringBuilder("LTY=0 (");
        for (int i = 0; i < MTs.length; i++)
        {
            if (i > 0)
            {
                sb.append(coefficients[i] < 0 ? " - " : " + ");
            }
            else if (coefficients[i] < 0)
            {
                sb.append('-');
            }
            final double c = Math.abs(coefficients[i]);
            if (c != 1)
            {
                sb.append(c).append('*');
            }
            sb.append("MT").append(MTs[i]);
        }
        return sb.append(')').toString();
    }

    private Set<String> reasons()
    {
        // Computed once, from an empty path; the field is transient, so it is computed again after
        // deserialization.
        if (reasons == null)
        {
            reasons = getUndisplayableReasons(new TreeSet<Integer>());
        }
        return reasons;
    }

    /**
     * @return the matrix between the sections MT and MT1 of the material, stored in either order,
     *         null if none
     */
    private CovarianceMatrix matrix(int MT, int MT1) throws DataException
    {
        if (matrices == null)
        {
            matrices = Collections.synchronizedMap(new HashMap<String, CovarianceMatrix>());
        }
        final String key = MT + "/" + MT1;
        // containsKey rather than a null test on get: a missing matrix is cached as null too, so
        // it is searched only once.
        if (!matrices.containsKey(key))
        {
            matrices.put(key, findMatrix(MT, MT1));
        }
        return matrices.get(key);
    }

    private CovarianceMatrix findMatrix(int MT, int MT1) throws DataException
    {
        final CovarianceAxis axis = parentMatrix.getYAxis();
        final JanisReadConnections origin = parentMatrix.getOrigin();
        // The matrix may be stored with either section on the y axis: MT on y is tried first, then
        // MT1.
        for (int k = 0; k < 2; k++)
        {
            final int mtY = k == 0 ? MT : MT1;
            final AbsoluteRefs refs = parentMatrix.getMatrixRefs(new CovarianceAxis(axis.getMAT(), axis.getMF(), mtY, 0, null, null));
            // Cloned before the last id is replaced, so the array returned by getDataIds is left
            // unchanged.
            final DataId[] ids = refs.getDataIds().clone();
            ids[ids.length - 1] = new CovarianceMatrix.Id(axis.getMAT(), axis.getMF(), mtY, 0, axis.getMAT(), axis.getMF(), k == 0 ? MT1 : MT, 0, null, null);
            refs.setDataIds(ids);
            try
            {
                if (origin.isJanisNodePresent(refs))
                {
                    return (CovarianceMatrix) origin.getJanisNode(refs);
                }
            }
            catch (JanisConnectionException e)
            {
                // A read failure becomes a DataException, which getUndisplayableReasons turns into
                // a reason.
                throw new DataException("Cannot read " + ids[ids.length - 1], e);
            }
        }
        return null;
    }

    /**
     * @return the sections XMTI are paired with: all XMTJ on a variance matrix, else the x axis one
     */
    private int[] otherMTs()
    {
        return parentMatrix.getId().isVarianceMatrix() ? MTs : new int[] { parentMatrix.getXAxis().getMT() };
    }

    @Override
    public Set<String> getUndisplayableReasons(SortedSet<Integer> mtAlreadySeen)
    {
        final Set<String> result = noReason();
        final int MT = parentMatrix.getYAxis().getMT();
        // add returns false when MT is already on the path: the definition refers back to itself,
        // so stop here rather than recurse.
        if (!mtAlreadySeen.add(MT))
        {
            result.add(getRepresentation() + " : recursive definition of MT" + MT);
            return result;
        }
        try
        {
            // Every XMTI needs its own variance matrix; a missing one is a reason, but the other
            // pairs are still checked.
            for (int i = 0; i < MTs.length; i++)
            {
                if (matrix(MTs[i], MTs[i]) == null)
                {
                    result.add(getRepresentation() + " : no covariance matrix for MT" + MTs[i]);
                }
                for (int other : otherMTs())
                {
                    final CovarianceMatrix matrix = matrix(MTs[i], other);
                    if (matrix != null)
                    {
                        // Each nested call gets its own copy of the path, so a section reached by
                        // two branches is not taken for a recursion.
                        result.addAll(matrix.getUndisplayableReasons(new TreeSet<Integer>(mtAlreadySeen)));
                    }
                }
            }
        }
        catch (DataException e)
        {
            // Read failures make the component undisplayable instead of being thrown.
            result.add(getRepresentation() + " : " + e.getMessage());
        }
        return result;
    }

    /**
     * The bounds of the variance matrices of the sections XMTI inside [E1, E2].
     */
    @Override
    public double[] getYBounds() throws DataException
    {
        double[] result = super.getYBounds();
        // Only when displayable: otherwise matrix(MT, MT) may be null.
        if (reasons().isEmpty())
        {
            for (int MT : MTs)
            {
                for (double E : matrix(MT, MT).getYBounds())
                {
                    // Strictly inside, since E1 and E2 are already bounds; e.g. [1, 10] with
                    // matrix bounds {0.5, 2, 5, 20} adds 2 and 5, giving {1, 2, 5, 10}.
                    if (E > E1 && E < E2)
                    {
                        result = ArraysToolbox.mergeSortedArrays(result, new double[] { E });
                    }
                }
            }
        }
        return result;
    }

    private Map<String, Double> averagedSections()
    {
        if (averagedSections == null)
        {
            // One cache passed to every matrix called, so a section is averaged over a given group
            // only once.
            averagedSections = new ConcurrentHashMap<String, Double>();
        }
        return averagedSections;
    }

    /**
     * The variance of the group holding E relative to the section averaged over the group, times
     * sigma(E)^2 (as a relative component gives it); NaN when it cannot be computed.
     */
    @Override
    public double getVariance(double sigmaE, double E) throws DataException
    {
        final double[] bounds = getYBounds();
        final int k = intervalOf(bounds, E);
        // Outside the bounds the component adds 0; when it cannot be computed, the result is NaN.
        if (k < 0 || !reasons().isEmpty())
        {
            return k < 0 ? 0 : Double.NaN;
        }
        final double average = parentMatrix.averagedSection(parentMatrix.getYAxis(), bounds[k], bounds[k + 1], averagedSections());
        final double variance = getGroupCovariance(bounds[k], bounds[k + 1], bounds[k], bounds[k + 1], average, average);
        // The group variance is made relative to the averaged section, then scaled by sigma(E)^2;
        // e.g. a variance of 4 on an average of 2 gives 1 * sigmaE^2.
        return variance / (average * average) * sigmaE * sigmaE;
    }

    @Override
    public double[] getXBounds() throws DataException
    {
        // Square matrix: both axes use the same grid.
        return getYBounds();
    }

    @Override
    public double getGroupCovariance(double xMin, double xMax, double yMin, double yMax, double averagedXSection, double averagedYSection)
        throws DataException
    {
        // The exception carries all the reasons, joined by ", ".
        if (!reasons().isEmpty())
        {
            throw new DataException(String.join(", ", reasons()));
        }
        // Both groups are clipped to [E1, E2]; e.g. a group [0, 4] with E1 = 2 keeps [2, 4], and
        // the result is scaled by 2/4 at the end.
        final double xLo = Math.max(xMin, E1);
        final double xHi = Math.min(xMax, E2);
        final double yLo = Math.max(yMin, E1);
        final double yHi = Math.min(yMax, E2);
        // A group with no part in [E1, E2] gives 0.
        if (xLo >= xHi || yLo >= yHi)
        {
            return 0;
        }
        final boolean variance = parentMatrix.getId().isVarianceMatrix();
        final int[] others = otherMTs();
        double result = 0;
        for (int i = 0; i < MTs.length; i++)
        {
            for (int j = 0; j < others.length; j++)
            {
                final CovarianceMatrix matrix = matrix(MTs[i], others[j]);
                // On a variance matrix the pair (XMTI, XMTJ) weighs CI * CJ; otherwise the x-axis
                // section has weight 1.
                final double coefficient = coefficients[i] * (variance ? coefficients[j] : 1);
                if (matrix == null)
                {
                    // no matrix between two sections: they are not correlated
                    continue;
                }
                // The y range goes to the axis that holds XMTI, so the ranges are swapped when the
                // matrix is stored the other way round.
                if (matrix.getYAxis().getMT() == MTs[i])
                {
                    result += coefficient * matrix.getGroupCovariance(xLo, xHi, yLo, yHi, averagedSections());
                }
                else
                {
                    result += coefficient * matrix.getGroupCovariance(yLo, yHi, xLo, xHi, averagedSections());
                }
            }
        }
        // the part of the groups outside [E1, E2] gives 0
        return result * (xHi - xLo) / (xMax - xMin) * (yHi - yLo) / (yMax - yMin);
    }
}
