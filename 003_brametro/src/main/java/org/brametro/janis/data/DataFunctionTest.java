package org.brametro.janis.data;

import org.brametro.janis.db.JanisId;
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
    public static class Id extends DataLeafId {

        public static final long serialVersionUID = 5350643909130537284L;

        private static final String PREFIX = "test:";

        private final String name;

        public Id(String name) {
            super();
            this.name = name;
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
         * @return the id coded by str, null if str is not a test id code
         */
        public static DataId decode(String str) {
            if (str.startsWith(PREFIX)) {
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
