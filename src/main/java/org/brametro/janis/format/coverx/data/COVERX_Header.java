/*
 * Data leaf holding the decoded header blocks of a COVERX file: identification, control block,
 * description, neutron and gamma group boundaries and MAT/MT control. Its static
 * getNeutronEnergyGroups is how other COVERX data find the group bounds: it builds header
 * references from any data's origin references, pointing at the general information datablock
 * under the COVERX data node, then fetches that node and returns its neutron boundaries.
 * COVERX_CrossSection builds its histogram this way, so a header must be stored there for its
 * cross sections to plot or tabulate.
 */
package org.brametro.janis.format.coverx.data;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.calculus.MissingOperandException;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.db.AbsoluteRefs;

/**
 * The header blocks (0V to 5D) of a COVERX file, registered under the general information
 * datablock of every material of the file.
 */
public class COVERX_Header extends DataLeaf {

    public static final long serialVersionUID = 5350643909130537284L;

    public static final class Id extends DataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;

        private Id() {
        }

        /**
         * Any Id equals any other Id and hashCode is a fixed value, so equality and hashing agree
         * for every instance.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            return o instanceof Id;
        }

        @Override
        public int hashCode() {
            return 1201;
        }

        @Override
        public String toString() {
            return "Header";
        }

        @Override
        public String code() {
            return "coverx_header";
        }

        public static DataId decode(String text) {
            return "coverx_header".equals(text) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    private final COVERX_FileIdentification fileIdentification;
    private final COVERX_FileControlBlock fileControlBlock;
    private final COVERX_FileDescription fileDescription;
    private final COVERX_GroupBoundaries neutronGroups;
    private final COVERX_GroupBoundaries gammaGroups;
    private final COVERX_MatMtControl matMtControl;

    public COVERX_Header(COVERX_FileIdentification fileIdentification, COVERX_FileControlBlock fileControlBlock,
            COVERX_FileDescription fileDescription, COVERX_GroupBoundaries neutronGroups,
            COVERX_GroupBoundaries gammaGroups, COVERX_MatMtControl matMtControl) {
        super(ID);
        this.fileIdentification = fileIdentification;
        this.fileControlBlock = fileControlBlock;
        this.fileDescription = fileDescription;
        this.neutronGroups = neutronGroups;
        this.gammaGroups = gammaGroups;
        this.matMtControl = matMtControl;
    }

    public COVERX_FileIdentification getFileIdentification() {
        return fileIdentification;
    }

    public COVERX_FileControlBlock getFileControlBlock() {
        return fileControlBlock;
    }

    public COVERX_FileDescription getFileDescription() {
        return fileDescription;
    }

    public COVERX_GroupBoundaries getNeutronGroups() {
        return neutronGroups;
    }

    public COVERX_GroupBoundaries getGammaGroups() {
        return gammaGroups;
    }

    public COVERX_MatMtControl getMatMtControl() {
        return matMtControl;
    }

    /**
     * Looks up the header in the general information datablock of the same origin and returns its
     * neutron groups. Connection failures are rethrown as MissingOperandException.
     */
    public static COVERX_GroupBoundaries getNeutronEnergyGroups(JanisReadConnections origin, AbsoluteRefs originRefs)
            throws MissingOperandException {
        try {
            AbsoluteRefs headerRefs = new AbsoluteRefs(originRefs);
            // The header sits under the general information datablock, not the datablock of the
            // calling data, so the datablock id is replaced.
            headerRefs.setDatablockId(MaterialDatablockId.GENERAL_INFORMATION);
            // Two-level data path: the COVERX root node, then the header leaf within it.
            headerRefs.setDataIds(new DataId[] {COVERX_DataNode.ID, COVERX_Header.ID});
            // The cast expects a COVERX_Header at that place; any other node gives a
            // ClassCastException, which is not turned into MissingOperandException, since only
            // connection failures are wrapped below.
            return ((COVERX_Header) origin.getJanisNode(headerRefs)).getNeutronGroups();
        } catch (JanisConnectionException e) {
            throw new MissingOperandException("Cannot retrieve energy groups bounds", e);
        }
    }
}
