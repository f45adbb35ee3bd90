package org.brametro.janis.data.calculus;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.RelativesRefs;

/**
 * Link to a data function given by refs relative to the link's origin (the unset levels are
 * those of the origin): the operand of a computed data pointing at a data of the same tree.
 */
public class DataFunctionLink extends AbstractDataFunctionLink {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of a link, named after the refs it points to.
     */
    public static class Id extends DataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;

        private static final String PREFIX = "link:";

        private final String name;

        public Id(String name) {
            super();
            this.name = name;
        }

        public String getName() {
            return name;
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
         * @return the id coded by str, null if str is not a link id code
         */
        public static DataId decode(String str) {
            if (str.startsWith(PREFIX)) {
                return new Id(str.substring(PREFIX.length()));
            }
            return null;
        }
    }

    private final RelativesRefs relativeRefs;

    public DataFunctionLink(RelativesRefs relativeRefs) {
        super(new Id(buildName(relativeRefs)));
        this.relativeRefs = relativeRefs;
    }

    /**
     * @return the short text of the deepest level set in the refs
     */
    private static String buildName(RelativesRefs refs) {
        for (int level = refs.length() - 1; level >= 0; level--) {
            JanisId id = refs.getId(level);
            if (id != null) {
                return id.toShortString();
            }
        }
        return "link";
    }

    public RelativesRefs getRelativeRefs() {
        return relativeRefs;
    }

    /**
     * @return the relative refs completed with the origin's levels
     */
    @Override
    public AbsoluteRefs getTargetRefs() {
        AbsoluteRefs originRefs = getOriginRefs();
        if (originRefs == null) {
            throw new MissingOperandException("Link [" + relativeRefs.toShortString() + "] has no origin");
        }
        try {
            return relativeRefs.computeAbsoluteRefs(originRefs);
        } catch (RuntimeException e) {
            throw new MissingOperandException("Cannot resolve [" + relativeRefs.toShortString() + "] from ["
                    + originRefs.toShortString() + "]", e);
        }
    }
}
