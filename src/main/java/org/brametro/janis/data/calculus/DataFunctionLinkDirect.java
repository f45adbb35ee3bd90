package org.brametro.janis.data.calculus;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.NamedDataLeafId;
import org.brametro.janis.db.AbsoluteRefs;

/**
 * Link to a data function given by its absolute refs, read from the connections of the link's
 * origin (e.g. a data of another base shown in the same window).
 */
public class DataFunctionLinkDirect extends AbstractDataFunctionLink {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of a direct link, named after the refs it points to.
     */
    public static class Id extends NamedDataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;

        private static final String PREFIX = "directlink:";

        public Id(String name) {
            super(PREFIX, name);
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
        // The id is the short text of the target, so links to the same refs share an id.
        super(new Id(targetRefs.toShortString()));
        this.targetRefs = targetRefs;
    }

    @Override
    public AbsoluteRefs getTargetRefs() {
        // Independent of the origin, which only supplies the connections the target is read from.
        return targetRefs;
    }
}
