package org.brametro.janis.format.endf.data.cross.covariances;

import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * LTY=1: covariances of a cross section measured as a ratio to a standard cross section
 * (material MATS, section MFS/MTS) over [E1, E2], with NEI energies and weights.
 */
public class CovarianceMatrixComponentNC_LTY1 extends CovarianceMatrixComponentNC
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final int MATS;
    private final int MTS;
    private final int NEI;

    public CovarianceMatrixComponentNC_LTY1(ENDF_FilterContext ctx, ENDF_LIST list)
    {
        super(1, list);
        // MATS comes from L1, MTS from L2 and NEI from N2 of the LIST. They only feed the
        // statistic and the representation; the covariance stays uncomputed.
        MATS = list.getL1();
        MTS = list.getL2();
        NEI = list.getN2();
        // The statistic is keyed by the MF of the section being read.
        ctx.statistic("MF" + ctx.currentENDFRefs.getMF() + " NC LTY=1", "standard MAT" + MATS + "/MT" + MTS);
    }

    @Override
    public String getRepresentation()
    {
        return "LTY=1 (standard MAT" + MATS + " MT" + MTS + ", NEI=" + NEI + ")";
    }
}
