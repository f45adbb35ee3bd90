package org.brametro.janis.data;

import org.brametro.math.units.Unit;

/**
 * Data function holding a given function, named by the caller: the data the unit tests build
 * their trees with (its id is known to the refs parser).
 */
public class DataFunctionTest extends DataFunctionStored {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of a test data: its name.
     */
    public static class Id extends NamedDataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;

        private static final String PREFIX = "test:";

        public Id(String name) {
            super(PREFIX, name);
        }

        /**
         * @return the id coded by str, null if str is not a test id code
         */
        public static DataId decode(String str) {
            // A string without the prefix is not a test id code, so the answer is null.
            if (str.startsWith(PREFIX)) {
                // Everything after the prefix is the name, e.g. "test:a" gives the id named "a".
                return new Id(str.substring(PREFIX.length()));
            }
            return null;
        }
    }

    public DataFunctionTest(String name, VariableDimension[] xDimensions, Unit yUnit, Function function) {
        super(new Id(name), xDimensions, yUnit);
        this.function = function;
    }
}
