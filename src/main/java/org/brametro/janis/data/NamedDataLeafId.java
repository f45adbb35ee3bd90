package org.brametro.janis.data;

/**
 * Id of a leaf data known by its name: its code is the prefix of its kind followed by the name.
 * Two ids of the same class are equal when their names are.
 */
public abstract class NamedDataLeafId extends DataLeafId {

    public static final long serialVersionUID = 5350643909130537284L;

    private final String prefix;
    private final String name;

    protected NamedDataLeafId(String prefix, String name) {
        super();
        this.prefix = prefix;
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
        // Classes must match exactly, so ids of two kinds with the same name are never equal.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        return name.equals(((NamedDataLeafId) o).name);
    }

    @Override
    public int hashCode() {
        // Only the name enters equals and hashCode. The prefix affects code() alone.
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String code() {
        return prefix + name;
    }
}
