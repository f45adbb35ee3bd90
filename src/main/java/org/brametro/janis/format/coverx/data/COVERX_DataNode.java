/*
 * Root data node of COVERX data, built from the one shared Id. Its Id treats every Id instance as
 * equal and gives a fixed hash, so equality does not depend on object identity; code gives the
 * text coverx and decode maps that text back to ID, returning null for any other text.
 */
package org.brametro.janis.format.coverx.data;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;

/**
 * Root node of COVERX data: it holds the header, the cross sections or the matrices of one block.
 */
public class COVERX_DataNode extends DataNode {

    public static final long serialVersionUID = 5350643909130537284L;

    public static final class Id extends DataNodeId {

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
            return 23;
        }

        @Override
        public String toShortString() {
            return "COVERX";
        }

        @Override
        public String toString() {
            return "Covariances data (COVERX)";
        }

        @Override
        public String code() {
            return "coverx";
        }

        /**
         * Exact, case-sensitive match; any other text, null included, gives null.
         */
        public static DataId decode(String text) {
            return "coverx".equals(text) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    /**
     * Every node is built with the same ID.
     */
    public COVERX_DataNode() {
        super(ID);
    }
}
