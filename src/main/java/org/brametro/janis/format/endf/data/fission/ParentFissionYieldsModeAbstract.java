package org.brametro.janis.format.endf.data.fission;

import java.util.SortedMap;
import java.util.TreeMap;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;

/**
 * The fission yields summed by a property of the products (mode): by mass number (isobaric), by
 * charge (isotopic) or by neutron number (isotonic). The ids of one chain of a mode (e.g. the
 * isobaric chain A=135) are IsobaricId, IsotopicId and IsotonicId.
 */
public abstract class ParentFissionYieldsModeAbstract extends DataLeaf implements TableSimpleProducer
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The grouping of the products.
     */
    public enum Mode
    {
        ISOBARIC("A", "Mass distribution"),
        ISOTOPIC("Z", "Charge distribution"),
        ISOTONIC("N", "Neutron number distribution");

        private final String symbol;
        private final String distributionName;

        private Mode(String symbol, String distributionName)
        {
            this.symbol = symbol;
            this.distributionName = distributionName;
        }

        public String getSymbol()
        {
            return symbol;
        }

        /**
         * @return the name of the yields summed by this mode, e.g. "Mass distribution"
         */
        public String getDistributionName()
        {
            return distributionName;
        }

        /**
         * @return the value of the property of the product: A, Z or N
         */
        public int valueOf(IsotopeMaterialId product)
        {
            switch (this)
            {
                case ISOBARIC:
                    return product.getA();
                case ISOTOPIC:
                    return product.getZ();
                // ISOTONIC is reached through default, so a constant added to Mode would get N
                // unless it is given its own case.
                default:
                    return product.getN();
            }
        }
    }

    /**
     * Id of one chain: the products sharing the value of the property of a mode.
     */
    protected abstract static class ChainId extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final int value;

        protected ChainId(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        protected abstract Mode getMode();

        @Override
        public boolean equals(Object o)
        {
            // Equality needs the same concrete class and value, so IsobaricId(135) and
            // IsotopicId(135) differ.
            return o == this || (o != null && o.getClass() == getClass() && ((ChainId) o).value == value);
        }

        @Override
        public int hashCode()
        {
            // The same class implies the same mode, so equal ids hash alike.
            return getMode().hashCode() + value;
        }

        @Override
        public int compareTo(JanisId o)
        {
            if (o != null && o.getClass() == getClass())
            {
                // Ids of one mode sort by value; mixed kinds fall back to the base order.
                return Integer.compare(value, ((ChainId) o).value);
            }
            return super.compareTo(o);
        }

        @Override
        public String toString()
        {
            // For example, "isobaric chain A=135", while code() gives "fy_isobaric(135)".
            return getMode().name().toLowerCase() + " chain " + getMode().getSymbol() + "=" + value;
        }

        @Override
        public String code()
        {
            return "fy_" + getMode().name().toLowerCase() + "(" + value + ")";
        }

        /**
         * This reverses code(): for ISOBARIC, "fy_isobaric(135)" gives 135. A wrong prefix or a
         * non-integer gives null, a signed value such as "-3" is accepted, and a null str throws.
         */
        protected static Integer decodeValue(Mode mode, String str)
        {
            final String prefix = "fy_" + mode.name().toLowerCase() + "(";
            if (!str.startsWith(prefix) || !str.endsWith(")"))
            {
                return null;
            }
            try
            {
                return Integer.valueOf(str.substring(prefix.length(), str.length() - 1));
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
    }

    /** Products of one mass number A */
    public static class IsobaricId extends ChainId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        public IsobaricId(int A)
        {
            super(A);
        }

        @Override
        protected Mode getMode()
        {
            return Mode.ISOBARIC;
        }

        public static DataId decode(String str)
        {
            Integer value = decodeValue(Mode.ISOBARIC, str);
            return value == null ? null : new IsobaricId(value.intValue());
        }
    }

    /** Products of one charge Z */
    public static class IsotopicId extends ChainId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        public IsotopicId(int Z)
        {
            super(Z);
        }

        @Override
        protected Mode getMode()
        {
            return Mode.ISOTOPIC;
        }

        public static DataId decode(String str)
        {
            Integer value = decodeValue(Mode.ISOTOPIC, str);
            return value == null ? null : new IsotopicId(value.intValue());
        }
    }

    /** Products of one neutron number N */
    public static class IsotonicId extends ChainId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        public IsotonicId(int N)
        {
            super(N);
        }

        @Override
        protected Mode getMode()
        {
            return Mode.ISOTONIC;
        }

        public static DataId decode(String str)
        {
            Integer value = decodeValue(Mode.ISOTONIC, str);
            return value == null ? null : new IsotonicId(value.intValue());
        }
    }

    /**
     * Single id of a distribution of the yields by a mode, at one or at every incident energy, shared by
     * every instance of its class.
     */
    protected abstract static class DistribId extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final Mode mode;
        private final boolean allEnergies;

        protected DistribId(Mode mode, boolean allEnergies)
        {
            this.mode = mode;
            this.allEnergies = allEnergies;
        }

        @Override
        public boolean equals(Object o)
        {
            // Equality is by class alone, ignoring mode and allEnergies, so each subclass must
            // always pass the same pair. hashCode from code() relies on the same rule.
            return o == this || (o != null && o.getClass() == getClass());
        }

        @Override
        public int hashCode()
        {
            return code().hashCode();
        }

        @Override
        public String toString()
        {
            return mode.getDistributionName() + (allEnergies ? " (all energies)" : "");
        }

        @Override
        public String code()
        {
            // For example, ISOBARIC with allEnergies gives "fy_all_distrib_a", and without it
            // "fy_distrib_a".
            return "fy_" + (allEnergies ? "all_" : "") + "distrib_" + mode.getSymbol().toLowerCase();
        }
    }

    protected final Mode mode;

    protected ParentFissionYieldsModeAbstract(DataLeafId id, Mode mode)
    {
        super(id);
        this.mode = mode;
    }

    /**
     * @return the yields of the products summed by the value of the property of the mode, and the
     *         uncertainties summed in quadrature: value -> {yield, uncertainty}
     */
    public static SortedMap<Integer, double[]> sum(ParentFissionYields yields, Mode mode)
    {
        SortedMap<Integer, double[]> result = new TreeMap<Integer, double[]>();
        IsotopeMaterialId[] products = yields.getProducts();
        for (int i = 0; i < products.length; i++)
        {
            // Keys ascend through the TreeMap; a product list with no entries gives an empty map.
            final int key = mode.valueOf(products[i]);
            double[] sum = result.get(key);
            if (sum == null)
            {
                sum = new double[2];
                result.put(key, sum);
            }
            // BigDecimal values are summed as doubles. Index i of the yield and uncertainty arrays
            // must match products[i].
            sum[0] += yields.getYields()[i].doubleValue();
            final double dy = yields.getDeltaYields()[i].doubleValue();
            // This is a running quadrature sum, treating the uncertainties as independent. For
            // example, yields 0.06 and 0.005 with uncertainties 0.003 and 0.004 in one chain give
            // 0.065 and 0.005.
            sum[1] = Math.sqrt(sum[1] * sum[1] + dy * dy);
        }
        return result;
    }
}
