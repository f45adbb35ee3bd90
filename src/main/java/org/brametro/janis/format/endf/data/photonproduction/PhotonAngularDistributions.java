/*
 * Groups a reaction's photon angular distributions under one tree node. It holds no data of its
 * own and is identified by a single shared Id with a fixed code and label.
 */
package org.brametro.janis.format.endf.data.photonproduction;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;

/**
 * The angular distributions of the photons of a reaction (MF14).
 */
public class PhotonAngularDistributions extends DataNode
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
            // Type-based equality, together with the constant hash 241, makes every Id instance
            // equal to ID, so lookups by this key do not depend on which instance is used.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 241;
        }

        @Override
        public String toString()
        {
            return "Photon angular distributions";
        }

        @Override
        public String code()
        {
            return "photon_angular_distributions";
        }

        public static DataId decode(String code)
        {
            return "photon_angular_distributions".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    public PhotonAngularDistributions()
    {
        super(ID);
    }
}
