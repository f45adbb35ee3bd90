/*
 * Groups component k of an NK-part energy distribution as a data node built with two children, the
 * partial distribution and its fractional probability, which are found again by their single
 * shared ids. The node Id compares and orders components by k alone and prints k counting from 1.
 * Its code string is read back into an Id by decode, so code and decode form a round trip.
 */
package org.brametro.janis.format.endf.data.energydistrib;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;
import org.brametro.janis.db.JanisId;

/**
 * Component k of a multi-part energy distribution (MF5, NK &gt; 1): its partial distribution, its
 * fractional probability and their product.
 */
public class EnergyDistributionComposant extends DataNode {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of component k (from 0) of NK.
     */
    public static class Id extends DataNodeId {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * Zero-based index; toString and code show k + 1, so k = 1 of NK = 3 reads "Partial
         * distribution #2/3".
         */
        private final int k;
        private final int NK;

        public Id(int k, int NK) {
            this.k = k;
            this.NK = NK;
        }

        @Override
        public boolean equals(Object o) {
            // Equality and hashCode use only k, so two ids with the same k and different NK are
            // equal.
            return o == this || ((o instanceof Id) && ((Id) o).k == k);
        }

        @Override
        public int hashCode() {
            return 227 + k;
        }

        @Override
        public int compareTo(JanisId o) {
            if (o instanceof Id) {
                return Integer.compare(k, ((Id) o).k);
            }
            return super.compareTo(o);
        }

        @Override
        public String toString() {
            return "Partial distribution #" + (k + 1) + "/" + NK;
        }

        @Override
        public String code() {
            return "energy_component(" + (k + 1) + "/" + NK + ")";
        }

        /**
         * Reads back "energy_component(2/3)"; null for any other string.
         */
        public static DataId decode(String str) {
            if (!str.startsWith("energy_component(") || !str.endsWith(")")) {
                return null;
            }
            // 17 is the length of "energy_component(", so "energy_component(2/3)" splits into "2"
            // and "3" and gives an Id with k = 1 and NK = 3, the inverse of code().
            final String[] parts = str.substring(17, str.length() - 1).split("/");
            if (parts.length != 2) {
                return null;
            }
            try {
                return new Id(Integer.parseInt(parts[0]) - 1, Integer.parseInt(parts[1]));
            }
            catch (NumberFormatException e) {
                return null;
            }
        }
    }

    public EnergyDistributionComposant(int k, int NK, PartialEnergyDistribution partial, FractionnalProbability fractionnalProbability) {
        super(new Id(k, NK));
        addData(partial);
        addData(fractionnalProbability);
    }

    /**
     * Looks the child up by the shared PartialEnergyDistribution.ID, which matches the child
     * whatever its LF subclass.
     */
    public PartialEnergyDistribution getPartialDistribution() {
        return (PartialEnergyDistribution) getData(new DataId[] { PartialEnergyDistribution.ID });
    }

    public FractionnalProbability getFractionnalProbability() {
        return (FractionnalProbability) getData(new DataId[] { FractionnalProbability.ID });
    }
}
