/*
 * Root node of BOXER covariance data, identified by a singleton id whose code is "boxer".
 * BOXER_EnergyGroups puts this id first in the data path that leads to the group bounds.
 */
package org.brametro.janis.format.boxer.data;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;

public class BOXER_DataNode extends DataNode {

	public static final long serialVersionUID=5350643909130537284L;

	/**
	 * Equality depends on type alone, with a fixed hash of 17. decode maps only "boxer" back to
	 * the shared ID.
	 */
	public static final class Id extends DataNodeId {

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
			return 17;
		}

		@Override
		public String toShortString() {
			return "BOXER";
		}

		@Override
		public String toString() {
			return "Covariances data (BOXER)";
		}

		@Override
		public String code() {
			return "boxer";
		}

		public static DataId decode(String text) {
			return "boxer".equals(text)?ID:null;
		}
	}

	public static final Id ID=new Id();

	public BOXER_DataNode() {
		super(ID);
	}
}
