/*
 * Holds the group structure shared by GENDF data: neutron and photon group energy boundaries and
 * the list of sigma0 (dilution) values, read by index. Each array stays null until its setter is
 * called. GENDF_Builder2 reads neutron boundaries and sigma0 values through the index getters. A
 * single shared Id identifies this data.
 */
package org.brametro.janis.format.gendf.data;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;

public class GENDF_GroupsData extends DataLeaf {

    public final static long serialVersionUID = 5350643909130537284L;

    /**
     * Id for GENDF_GroupsData.
     * Has no parameter: a single instance is used.
     */
    public static class Id extends DataLeafId {

        public final static long serialVersionUID = 5350643909130537284L;

        private Id() {
            super();
        }

        /**
         * Every Id instance equals every other and shares a constant hash, matching the single
         * shared ID.
         */
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Id)) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            return 181;
        }

        public String toString() {
            return "Groups";
        }

        public String code() {
            return "gendf_groups";
        }

        /**
         * @param str
         * @return a JanisId built from the string, or null if the
         *         String does not represent the groups Id.
         */
        public static DataId decode(String str) {
            // Returns the shared ID itself rather than a new instance.
            return "gendf_groups".equals(str)?GENDF_GroupsData.ID:null;
        }
        
    }

    public static final Id ID = new Id();

    /**
     * Arrays are kept as passed to the setters, not copied. With 1-based group numbers, group IG
     * runs from index IG-1 to index IG.
     */
    private double [] neutronGroupsBoundaries;
    private double [] photonGroupsBoundaries;

    private double [] sigma0; // values 

    public GENDF_GroupsData() {
        super(GENDF_GroupsData.ID);
    }
    
    public double getNeutronGroupsBoundaries(int i) {
        return neutronGroupsBoundaries[i];
    }

    public double getPhotonGroupsBoundaries(int i) {
        return photonGroupsBoundaries[i];
    }

    /**
     * Returns the stored array itself, so changes to it show here.
     */
    public double []getSigma0() {
        return sigma0;
    }
    
    public double getSigma0(int i) {
        return sigma0[i];
    }
    
    /**
     * Returns the first index with an exact == match: sigma0 {1e10, 100, 10} with v=100 gives 1,
     * and v=50 gives -1.
     */
    public int indexOfSigma0(double v) {
    	for(int i = 0 ; i < sigma0.length; i++) {
    		if(sigma0[i] == v) {
    			return i;
    		}
    	}
    	// not found
    	return -1;
    }
    
    public void setNeutronGroupsBoundaries(double [] newNeutronGroupsBoundaries) {
        this.neutronGroupsBoundaries = newNeutronGroupsBoundaries;
    }
    
    public void setPhotonGroupsBoundaries(double [] newPhotonGroupsBoundaries) {
        this.photonGroupsBoundaries = newPhotonGroupsBoundaries;
    }

    public void setSigma0(double [] newSigma0) {
        this.sigma0 = newSigma0;
    }
    
    /**
     * Reports counts of boundaries, not of groups.
     */
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("GENDF Groups : ");
        if (neutronGroupsBoundaries == null) {
            result.append("no neutron groups");
        } else {
            result.append(neutronGroupsBoundaries.length);
            result.append(" neutron groups boundaries");
        }
        result.append(", ");
        if (photonGroupsBoundaries == null) {
            result.append("no photon groups");
        } else {
            result.append(photonGroupsBoundaries.length);
            result.append(" photon groups boundaries : ");
        }
        return result.toString();
    }
        
}
