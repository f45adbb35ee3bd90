/*
 * Holds the energy group bounds of a BOXER evaluation as a leaf, and finds them on behalf of other
 * data. getEnergyGroups starts from a caller's references and points them at the
 * general-information datablock. It sets the data path to the BOXER node followed by this leaf,
 * then fetches that node from the connection. BOXER_CrossSection uses the result to build its
 * histogram.
 */
package org.brametro.janis.format.boxer.data;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.calculus.MissingOperandException;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.db.AbsoluteRefs;

public class BOXER_EnergyGroups extends DataLeaf {

	public static final long serialVersionUID=5350643909130537284L;

	public static final class Id extends DataLeafId {

		public static final long serialVersionUID=5350643909130537284L;

		private Id() {
		}

		@Override
		public boolean equals(Object o) {
			if (o==this) return true;
			return o instanceof Id;
		}

		@Override
		public int hashCode() {
			return 109;
		}

		@Override
		public String toString() {
			return "Groups";
		}

		@Override
		public String code() {
			return "boxer_groups";
		}

		public static DataId decode(String text) {
			return "boxer_groups".equals(text)?ID:null;
		}

	}

	public static final Id ID=new Id();

	private final BOXER_Table boxerTable;

	public BOXER_EnergyGroups(BOXER_Table boxerTable) {
		super(ID);
		this.boxerTable=boxerTable;
	}

	public double[] getEnergyGroupsBounds() {
		return boxerTable.getVector();
	}

	public static BOXER_EnergyGroups getEnergyGroups(JanisReadConnections origin,AbsoluteRefs originRefs) throws MissingOperandException {
		try {
			// The datablock and path are changed on a new refs object built from originRefs, so
			// the caller's refs are not the ones modified.
			AbsoluteRefs groupsRefs=new AbsoluteRefs(originRefs);
			groupsRefs.setDatablockId(MaterialDatablockId.GENERAL_INFORMATION);
			groupsRefs.setDataIds(new DataId[] {BOXER_DataNode.ID,BOXER_EnergyGroups.ID});
			// The cast assumes the node at this path is a BOXER_EnergyGroups; if some other node
			// is stored there, a ClassCastException is thrown.
			return (BOXER_EnergyGroups)origin.getJanisNode(groupsRefs);
		} catch (JanisConnectionException e) {
			// A connection failure is rethrown as MissingOperandException, the checked type that
			// getHistogramFunction declares.
			throw new MissingOperandException("Cannot retrieve energy groups bounds",e);
		}
	}
}
