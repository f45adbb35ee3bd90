/*
 * Data node grouping the GENDF data of one dilution (sigma0) value, identified by a nested Id that
 * compares, prints and encodes that value. SIGMA0_INFINITE marks infinite dilution: toString and
 * code show it by name, and decode maps that name back to it.
 */
package org.brametro.janis.format.gendf.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;
import org.brametro.janis.db.JanisId;

public class GENDF_DilutionDatanode extends DataNode {

    public final static long serialVersionUID = 5350643909130537284L;

    /**
     * Stands for infinite dilution; only an exact match is shown as infinite by toString and code.
     */
    public static final double SIGMA0_INFINITE = 1.e10;
    

    /**
     * Id for GENDF_DilutionDatanode   
     */
    public static class Id extends DataNodeId {

        public final static long serialVersionUID = 5350643909130537284L;

        private final double sigma0;

        /**
         * Creates an Id for the given dilution.
         */
        public Id(double sigma0) {
            super();
            this.sigma0 = sigma0;
        }

        public int compareTo(JanisId o) {
            if (!(o instanceof Id)) {
                return super.compareTo(o);
            }
            Id oId = (Id)o;
            // The arguments are swapped, so ids sort by decreasing sigma0: the infinite value 1e10
            // comes before sigma0=10.
            return Double.compare(oId.sigma0, this.sigma0);
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Id)) {
                return false;
            }
            Id oId = (Id)o;
            return (this.sigma0 == oId.sigma0);
        }

        public int hashCode() {
            final long r = Double.doubleToLongBits(this.sigma0);
            return (int)(r ^ (r >>> 32));
        }

        public String toString() {
            if (sigma0 == GENDF_DilutionDatanode.SIGMA0_INFINITE) {
            	return "sigma0=infinite";
            }
            return "sigma0=" + Double.toString(sigma0);
        }

        public String code() {
            if (sigma0 == GENDF_DilutionDatanode.SIGMA0_INFINITE) {
            	return "sigma0(infinite)";
            }
            return "sigma0(" + Double.toString(sigma0) + ")";
        }

        /**
         * @param str
         * @return a JanisId built from the string, or null if the
         *         String does not represent a dilution Id.
         */
        public static DataId decode(String str) {
        	// Reverses code(): "sigma0(100.0)" gives 100.0, "sigma0(abc)" fails to parse and gives
        	// null, and "sigma0(1.0E10)" also decodes to the infinite value.
        	if("sigma0(infinite)".equals(str)) {
        		return new GENDF_DilutionDatanode.Id(GENDF_DilutionDatanode.SIGMA0_INFINITE);
        	}
            // The whole string must match; the captured group is everything inside the
            // parentheses, which may not itself contain ")".
            final Pattern pat = Pattern.compile("sigma0\\(([^)]+)\\)");
            final Matcher mat = pat.matcher(str);
            if (mat.matches()) {
            	String sigma0Str = mat.group(1);
            	try {
            		double sigma0 = Double.parseDouble(sigma0Str);
            		return new GENDF_DilutionDatanode.Id(sigma0);
            	} catch (NumberFormatException e) {
            		return null;
            	}
            }
            return null;
        }
        
    }
    
    
    public GENDF_DilutionDatanode(double sigma0) {
        super(new Id(sigma0));
    }


}
