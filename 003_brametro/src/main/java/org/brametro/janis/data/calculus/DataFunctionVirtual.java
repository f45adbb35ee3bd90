package org.brametro.janis.data.calculus;

import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.DataLeafId;

/**
 * Data function holding no values of its own: a link to another data function, or a function
 * computed from operands.
 */
public abstract class DataFunctionVirtual extends DataFunction {

    public static final long serialVersionUID = 5350643909130537284L;

    protected DataFunctionVirtual(DataLeafId id) {
        super(id);
    }
}
