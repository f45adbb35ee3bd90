package org.brametro.janis.format.coverx.data;

/**
 * Kind of the data of a COVERX file (NTYPE of the 1D block): what the matrices hold, and whether
 * the errors given with the cross sections are absolute or relative standard deviations.
 */
public enum COVERX_DataType {

    /** NTYPE 1 : covariance matrices, absolute standard deviations */
    COV_STDDEV(1, false, "Covariances"),
    /** NTYPE 2 : relative covariance matrices, relative standard deviations */
    REL_COV_REL_STDDEV(2, true, "Relative covariances"),
    /** NTYPE 3 : correlation matrices, absolute standard deviations */
    CORR_STDDEV(3, false, "Correlations");

    /**
     * The NTYPE number of the 1D block, the key valueOf matches on.
     */
    private final int ntype;
    /**
     * True only for NTYPE 2; COVERX_CrossSection then turns the errors into absolute ones.
     */
    private final boolean relativeError;
    private final String label;

    private COVERX_DataType(int ntype, boolean relativeError, String label) {
        this.ntype = ntype;
        this.relativeError = relativeError;
        this.label = label;
    }

    public int getNtype() {
        return ntype;
    }

    /**
     * @return true if the errors given with the cross sections are relative standard deviations
     */
    public boolean isRelativeError() {
        return relativeError;
    }

    public String getLabel() {
        return label;
    }

    /**
     * @throws IllegalArgumentException for an unknown NTYPE
     */
    public static COVERX_DataType valueOf(int ntype) {
        // This overload takes the NTYPE number; the name form valueOf(String) from the enum is
        // still there.
        for (COVERX_DataType t : values()) {
            if (t.ntype == ntype) {
                return t;
            }
        }
        // Only NTYPE 1, 2 and 3 are accepted.
        throw new IllegalArgumentException("Unexpected COVERX NTYPE : " + ntype);
    }
}
