package org.brametro.janis.data.references;

import java.io.Serializable;

import org.brametro.janis.data.dictionaries.references.ReferenceType;

/**
 * A reference to a publication, decoded with the dictionaries: its type (dictionary 4) and the
 * coded string it was read from (without the type and the date).
 */
public abstract class AbstractDicReference implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    private final ReferenceType referenceType;
    private final String referenceString;

    /**
     * The reference string is kept as given. It excludes the type and the date.
     */
    protected AbstractDicReference(ReferenceType referenceType, String referenceString) {
        this.referenceType = referenceType;
        this.referenceString = referenceString;
    }

    public ReferenceType getReferenceType() {
        return referenceType;
    }

    /**
     * @return the coded reference, without its type and date, e.g. "PR,104,1023"
     */
    public String getReferenceString() {
        return referenceString;
    }

    /**
     * Each concrete kind calls the visitor method that matches its own class.
     */
    public abstract void accept(DicReferenceVisitor visitor);

    @Override
    public String toString() {
        // Puts the type back in front, e.g. "J,PR,104,1023", the form DicReferenceParser.parse
        // reads with a type.
        return referenceType.getKey() + "," + referenceString;
    }
}
