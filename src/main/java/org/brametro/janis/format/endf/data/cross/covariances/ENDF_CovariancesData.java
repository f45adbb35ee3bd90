/*
 * A data node that holds the covariance matrices of one section, tagged with the MF number they
 * were read from. Every instance carries the single shared ID, so any two covariance nodes have
 * the same id and encode to the same code string.
 */
package org.brametro.janis.format.endf.data.cross.covariances;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;

/**
 * The covariance matrices of one section (MF31 or MF33), keyed by their CovarianceMatrix.Id.
 */
public class ENDF_CovariancesData extends DataNode
{
    public static final long serialVersionUID = 5350643909130537284L;

    public static class Id extends DataNodeId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private Id()
        {
        }

        @Override
        public boolean equals(Object o)
        {
            // Any Id instance equals any other, which matches the constant hashCode below, so a
            // second Id made elsewhere still matches ID.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 331;
        }

        @Override
        public String toString()
        {
            return "Covariances";
        }

        @Override
        public String code()
        {
            return "covariances";
        }

        public static DataId decode(String code)
        {
            // Inverse of code(): only the exact lower-case string gives back the shared ID; any
            // other text, including null, gives null.
            return "covariances".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    private final int MF;

    public ENDF_CovariancesData(int MF)
    {
        super(ID);
        this.MF = MF;
    }

    /**
     * @return the file the matrices were read from (31 or 33)
     */
    public int getMF()
    {
        return MF;
    }
}
