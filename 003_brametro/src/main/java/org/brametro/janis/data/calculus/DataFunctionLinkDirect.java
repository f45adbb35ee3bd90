package org.brametro.janis.data.calculus;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;

/**
 * Link to a data function given by its absolute refs, read from the connections of the link's
 * origin (e.g. a data of another base shown in the same window).
 */
public class DataFunctionLinkDirect extends AbstractDataFunctionLink {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of a direct link, named after the refs it points to.
     */
    public static class Id extends DataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;

        private static final String PREFIX = "directlink:";

        private final String name;

        public Id(String name) {
            super();
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Id)) {
                return false;
            }
            return name.equals(((Id) o).name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public int compareTo(JanisId o) {
            if (!(o instanceof Id)) {
                return super.compareTo(o);
            }
            return name.compareTo(((Id) o).name);
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public String code() {
            return PREFIX + name;
        }

        /**
         * @return the id coded by str, null if str is not a direct link id code
         */
        public static DataId decode(String str) {
            if (str.startsWith(PREFIX)) {
                return new Id(str.substring(PREFIX.length()));
            }
            return null;
        }
    }

    private final AbsoluteRefs targetRefs;

    public DataFunctionLinkDirect(AbsoluteRefs targetRefs) {
        super(new Id(targetRefs.toShortString()));
        this.targetRefs = targetRefs;
    }

    @Override
    public AbsoluteRefs getTargetRefs() {
        return targetRefs;
    }
}
