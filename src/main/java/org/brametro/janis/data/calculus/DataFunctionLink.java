package org.brametro.janis.data.calculus;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.NamedDataLeafId;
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
    public static class Id extends NamedDataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;

        private static final String PREFIX = "link:";

        public Id(String name) {
            super(PREFIX, name);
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
        // The id comes from the deepest set level only, so two links ending on the same id share
        // an id.
        super(new Id(buildName(relativeRefs)));
        this.relativeRefs = relativeRefs;
    }

    /**
     * @return the short text of the deepest level set in the refs
     */
    private static String buildName(RelativesRefs refs) {
        // Scans from the deepest level upward; the first level set names the link. With no level
        // set, the name is "link".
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
        // Fails instead of returning null, so a link never resolves silently without an origin.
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
