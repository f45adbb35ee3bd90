package org.brametro.janis.format.errorr.data;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;

/**
 * Root node of the data of one ERRORR section; its id is the first element of the data path of
 * the groups, averaged sections and matrices.
 */
public class ERRORR_DataNode extends DataNode {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single shared instance ID. The private constructor stops other code from making more, and
     * equality by type lets deserialized copies still match ID.
     */
    public static final class Id extends DataNodeId {

        public static final long serialVersionUID = 5350643909130537284L;

        private Id() {
        }

        /**
         * All Id instances compare equal, so the shared ID acts as the single key for this node.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            return o instanceof Id;
        }

        @Override
        public int hashCode() {
            // Constant hash, consistent with equals matching every Id.
            return 19;
        }

        @Override
        public String toShortString() {
            return "ERRORR";
        }

        @Override
        public String toString() {
            return "Covariances data (ERRORR)";
        }

        @Override
        public String code() {
            return "errorr";
        }

        public static DataId decode(String text) {
            // Any other text, including a different case, gives null.
            return "errorr".equals(text) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    public ERRORR_DataNode() {
        super(ID);
    }

    /**
     * The rows of a local base index each matrix of an MF33 section with the location of the
     * whole section, so a block reading several of those rows parses the section once per row:
     * a child already present (the ids of the matrices name both sections, so they come from one
     * section only) is the same one read again, and is kept.
     */
    @Override
    public void addData(Data dataToAdd) {
        // Equality is by id, so the first child read under an id is kept and later ones are
        // dropped whole, not merged.
        if (getChildrenIds().contains(dataToAdd.getDataId())) {
            return;
        }
        super.addData(dataToAdd);
    }
}
