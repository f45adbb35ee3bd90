package org.brametro.janis.format.endf.data.photonproduction;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;

/**
 * The energy distributions of the continuum photons of a reaction (MF15): the partial distribution and its probability, or one component per subsection.
 */
public class PhotonEnergyDistributions extends DataNode
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single id shared by every instance.
     */
    public static class Id extends DataNodeId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private Id()
        {
        }

        @Override
        public boolean equals(Object o)
        {
            // Any Id instance equals any other, so a deserialized copy still matches ID.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 251;
        }

        @Override
        public String toString()
        {
            return "Photon energy distributions";
        }

        @Override
        public String code()
        {
            return "photon_energy_distributions";
        }

        public static DataId decode(String code)
        {
            // Only the exact code() string maps back to ID; anything else gives null.
            return "photon_energy_distributions".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    public PhotonEnergyDistributions()
    {
        // Every node shares the one ID, so a reaction holds at most one such node under this id.
        super(ID);
    }
}
