/*
 * Holds the ascending energy group bounds of an ERRORR material in eV. getEnergyGroups is the
 * shared lookup that averaged sections and matrix views use to reach these bounds, through
 * datablock 451 of their own origin, under the ERRORR node then this leaf. The array starts empty
 * until setEnergyGroupsBounds is called.
 */
package org.brametro.janis.format.errorr.data;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.calculus.MissingOperandException;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;

/**
 * Energy group bounds of an ERRORR material (MF1/MT451), from lower to higher, in eV.
 */
public class ERRORR_GroupsData extends DataLeaf {

    public static final long serialVersionUID = 5350643909130537284L;

    public static final class Id extends DataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;

        private Id() {
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            return o instanceof Id;
        }

        @Override
        public int hashCode() {
            return 209;
        }

        @Override
        public String toString() {
            return "Groups";
        }

        @Override
        public String code() {
            return "errorr_groups";
        }

        public static DataId decode(String text) {
            return "errorr_groups".equals(text) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    /**
     * An empty array, not null, so callers get an array even before the setter runs. With n
     * groups, a filled array has n + 1 entries.
     */
    private double[] energyGroupsBounds = new double[0];

    public ERRORR_GroupsData() {
        super(ID);
    }

    public double[] getEnergyGroupsBounds() {
        return energyGroupsBounds;
    }

    public void setEnergyGroupsBounds(double[] energyGroupsBounds) {
        // Stores the caller's array reference itself, so later edits to that array show through
        // the getter.
        this.energyGroupsBounds = energyGroupsBounds;
    }

    /**
     * Looks up the groups of the same origin, in the MT451 datablock, under the path ERRORR node
     * then groups leaf. Connection failures are rethrown as MissingOperandException.
     */
    public static ERRORR_GroupsData getEnergyGroups(JanisReadConnections origin, AbsoluteRefs originRefs) throws MissingOperandException {
        try {
            // The setters below change this new object rather than originRefs, so the caller's
            // references keep their datablock and data path.
            AbsoluteRefs groupsRefs = new AbsoluteRefs(originRefs);
            groupsRefs.setDatablockId(new ReactionId(451));
            groupsRefs.setDataIds(new DataId[] {ERRORR_DataNode.ID, ERRORR_GroupsData.ID});
            // Throws ClassCastException if the node found at this path is not an
            // ERRORR_GroupsData.
            return (ERRORR_GroupsData) origin.getJanisNode(groupsRefs);
        } catch (JanisConnectionException e) {
            // Connection failures become the operand exception that the calculus and view code
            // expect.
            throw new MissingOperandException("Cannot retrieve energy groups bounds", e);
        }
    }
}
