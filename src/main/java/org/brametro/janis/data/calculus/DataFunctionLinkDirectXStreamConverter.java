package org.brametro.janis.data.calculus;

/**
 * &lt;link refs="..."/&gt;: the absolute refs of the target.
 */
public class DataFunctionLinkDirectXStreamConverter extends DataFunctionLinkXStreamConverter {

    @Override
    public boolean canConvert(Class clz) {
        // Marshalling and unmarshalling are inherited; only the class handled differs.
        return DataFunctionLinkDirect.class.equals(clz);
    }
}
