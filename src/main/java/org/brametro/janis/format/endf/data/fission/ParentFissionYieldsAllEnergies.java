/*
 * Groups three all-energies distributions of the fission yields under one node with a single fixed
 * id: by A, by Z and by N. Each is built from the same array of per-energy yields. The id encodes
 * as "fy_all_energies" and decodes back only from that exact string.
 */
package org.brametro.janis.format.endf.data.fission;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;

/**
 * The distributions of the fission yields over all the incident energies.
 */
public class ParentFissionYieldsAllEnergies extends DataNode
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
            // Any Id instance compares equal, so a second instance still matches the shared ID,
            // and the constant hash code keeps such equal ids consistent.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 337;
        }

        @Override
        public String toString()
        {
            return "All energies";
        }

        @Override
        public String code()
        {
            return "fy_all_energies";
        }

        public static DataId decode(String code)
        {
            return "fy_all_energies".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    public ParentFissionYieldsAllEnergies(ParentFissionYields[] yields)
    {
        super(ID);
        // Children are added in the order A, Z, N, and all three receive the same yields array
        // reference.
        addData(new ParentFissionYieldsAllEnergiesDistribA(yields));
        addData(new ParentFissionYieldsAllEnergiesDistribZ(yields));
        addData(new ParentFissionYieldsAllEnergiesDistribN(yields));
    }
}
