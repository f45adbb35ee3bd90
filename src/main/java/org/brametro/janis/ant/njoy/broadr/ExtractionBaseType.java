/*
 * Marks extraction bases as a singleton type named "Extraction". It is not loadable, rejects both
 * visitor kinds with IllegalStateException, and uses its toString text as its external form.
 */
package org.brametro.janis.ant.njoy.broadr;

import org.brametro.janis.connection.JanisConnectionTypeVisitor;
import org.brametro.janis.database.BaseType;
import org.brametro.janis.database.BaseTypeVisitor;

/**
 * Represents a type of temporary base for data extraction
 */
public class ExtractionBaseType extends BaseType { 

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Unique instance
     */
    public static final BaseType instance = new ExtractionBaseType();
    
    /**
     * private constructor
     */
    private ExtractionBaseType() {
    }


    public void accept(BaseTypeVisitor visitor) {
        throw new IllegalStateException("Not implemented");
    }

    public void accept(JanisConnectionTypeVisitor visitor) {
        throw new IllegalStateException("Not implemented");
    }

    public boolean isLoadable() {
        return false;
    }

    public String toExternalForm() {
        return this.toString();
    }

    public String toString() {
        return "Extraction";
    }
    
}
