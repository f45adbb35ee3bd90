/*
 * Groups the photon multiplicities of one reaction under one node. Every instance carries the same
 * singleton id ID, so the id tells what kind of node this is, not which reaction it belongs to.
 * addData accepts only PhotonProductionMultiplicity children and hands them to DataNode.
 */
package org.brametro.janis.format.endf.data.photonproduction;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;

/**
 * The photon multiplicities of a reaction (MF12, LO=1): the total one and one per photon.
 */
public class PhotonProductionMultiplicities extends DataNode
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
            // Any Id counts as equal, so a copy made by deserialization still matches ID even
            // though it is a different object.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 233;
        }

        @Override
        public String toString()
        {
            return "Photon production multiplicities";
        }

        @Override
        public String code()
        {
            return "photon_multiplicities";
        }

        public static DataId decode(String code)
        {
            // This is the exact inverse of code(): only "photon_multiplicities" gives back ID, and
            // any other string, null included, gives null.
            return "photon_multiplicities".equals(code) ? ID : null;
        }
    }

    /**
     * The Id constructor is private, so this field holds the only instance that code can create.
     */
    public static final Id ID = new Id();

    public PhotonProductionMultiplicities()
    {
        super(ID);
    }

    /**
     * This narrows DataNode.addData so that only multiplicity children can be added to this node.
     */
    public void addData(PhotonProductionMultiplicity multiplicity)
    {
        super.addData(multiplicity);
    }
}
