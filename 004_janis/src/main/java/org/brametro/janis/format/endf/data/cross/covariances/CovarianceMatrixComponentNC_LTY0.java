package org.brametro.janis.format.endf.data.cross.covariances;

import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * LTY=0: the cross section is a linear combination sum(CI * sigma(XMTI)) of other sections of
 * the material over [E1, E2] (derived redundant cross section).
 */
public class CovarianceMatrixComponentNC_LTY0 extends CovarianceMatrixComponentNC
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final double[] coefficients;
    private final int[] MTs;

    public CovarianceMatrixComponentNC_LTY0(ENDF_FilterContext ctx, ENDF_LIST list, int filterMF)
    {
        super(0, list);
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
}
