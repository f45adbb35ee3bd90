package org.brametro.janis.data.calculus;

/**
 * &lt;product_sqrt_E&gt; with the link of the data multiplied by sqrt(E).
 */
public class DataFunctionProductSqrtEXStreamConverter extends DataFunctionProductEXStreamConverter {

    public DataFunctionProductSqrtEXStreamConverter() {
        super(DataFunctionProductSqrtE.class, "product_sqrt_E");
    }

    /**
     * Only the built instance differs from the parent converter; the node name and class are set
     * in the constructor.
     */
    @Override
    protected DataFunctionProductE create(DataFunctionLink dataLink) {
        return new DataFunctionProductSqrtE(dataLink);
    }
}
