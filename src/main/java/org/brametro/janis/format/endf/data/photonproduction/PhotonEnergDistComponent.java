/*
 * Tree node for one subsection of a photon energy distribution, keyed by its index i and the count
 * NC. Only i decides equality, hashing and order; NC is carried into the label and the code
 * string.
 */
package org.brametro.janis.format.endf.data.photonproduction;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;
import org.brametro.janis.db.JanisId;

/**
 * Subsection i (from 1) of NC of a photon energy distribution (MF15): its fractional probability
 * and partial distribution.
 */
public class PhotonEnergDistComponent extends DataNode
{
    public static final long serialVersionUID = 5350643909130537284L;

    public static class Id extends DataNodeId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final int i;
        private final int NC;

        public Id(int i, int NC)
        {
            this.i = i;
            this.NC = NC;
        }

        @Override
        public boolean equals(Object o)
        {
            // NC is ignored, so components 1/2 and 1/3 are equal; this agrees with hashCode, which
            // also uses i alone (i = 1 hashes to 270).
            return o == this || ((o instanceof Id) && ((Id) o).i == i);
        }

        @Override
        public int hashCode()
        {
            return 269 + i;
        }

        @Override
        public int compareTo(JanisId o)
        {
            if (o instanceof Id)
            {
                // Sorts components by index, so 2/5 comes before 3/5; ids of other types fall back
                // to the parent ordering.
                return Integer.compare(i, ((Id) o).i);
            }
            return super.compareTo(o);
        }

        @Override
        public String toString()
        {
            return "Photon energy distribution #" + i + "/" + NC;
        }

        @Override
        public String code()
        {
            return "photon_energy_component(" + i + "/" + NC + ")";
        }

        /**
         * Reads back "photon_energy_component(1/2)"; null for any other string.
         */
        public static DataId decode(String str)
        {
            if (!str.startsWith("photon_energy_component(") || !str.endsWith(")"))
            {
                return null;
            }
            // Skips the 24-character prefix and drops the closing parenthesis, so
            // "photon_energy_component(2/5)" leaves "2/5", which gives i = 2 and NC = 5. A body
            // such as "1/2/3" has three parts and returns null, and "a/2" fails parsing and also
            // returns null.
            final String[] parts = str.substring(24, str.length() - 1).split("/");
            if (parts.length != 2)
            {
                return null;
            }
            try
            {
                return new Id(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
    }

    public PhotonEnergDistComponent(int i, int NC)
    {
        super(new Id(i, NC));
    }
}
