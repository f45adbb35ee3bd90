package org.brametro.janis.data;

import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.RelativesRefs;

/**
 * Identifier of a data, below the datablock level of a refs path. Each concrete class prints
 * itself with {@link #code()} and reads it back with its own static <code>decode(String)</code>
 * (null when the string is not its own).
 */
public abstract class DataId implements JanisId {

    public static final long serialVersionUID = 5350643909130537284L;

    protected DataId() {
        super();
    }

    /**
     * @return the one line code of this id, read back by the decode method of its class
     */
    public abstract String code();

    public Level getLevel() {
        return Level.DATAID;
    }

    /**
     * Appends this id to the data ids of the refs.
     */
    public void completeRefs(RelativesRefs refs) {
        refs.setDataId(refs.getDataIds().length, this);
    }

    public String toShortString() {
        return toString();
    }

    /**
     * Ids of other levels sort by level; data ids of different classes by class name, of the
     * same class by their code. Subclasses refine the order between their own ids.
     */
    public int compareTo(JanisId o) {
        if (o.getLevel() != Level.DATAID) {
            return getLevel().compareTo(o.getLevel());
        }
        if (o.getClass() != getClass()) {
            return getClass().getName().compareTo(o.getClass().getName());
        }
        return code().compareTo(((DataId) o).code());
    }
}
