/*
 * Parses one LIST record of fission product yields at a single incident energy into three parallel
 * arrays, product id, yield Y and uncertainty DY, optionally keeping just one product. Once the
 * arrays are filled, the constructor attaches four child nodes built from this object: the product
 * table and the distributions over A, Z and N. The node Id is keyed by the energy, so yield sets
 * compare, sort and encode by it.
 */
package org.brametro.janis.format.endf.data.fission;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * The fission yields at one incident energy: LIST (E, 0, I, 0, 4*NFP, NFP) with, per product,
 * ZAFP, FPS (isomeric state), Y and DY. Holds the products table and the distributions of the
 * yields over the mass number, the charge and the neutron number.
 */
public class ParentFissionYields extends DataNode
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of the yields at one incident energy.
     */
    public static class Id extends DataNodeId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final FissionEnergy energy;

        public Id(FissionEnergy energy)
        {
            this.energy = energy;
        }

        public FissionEnergy getEnergy()
        {
            return energy;
        }

        @Override
        public boolean equals(Object o)
        {
            return o == this || ((o instanceof Id) && ((Id) o).energy.equals(energy));
        }

        @Override
        public int hashCode()
        {
            return 307 + energy.hashCode();
        }

        @Override
        public int compareTo(JanisId o)
        {
            if (o instanceof Id)
            {
                return energy.compareTo(((Id) o).energy);
            }
            return super.compareTo(o);
        }

        @Override
        public String toString()
        {
            return "Yields, " + energy;
        }

        @Override
        public String code()
        {
            // toPlainString avoids exponent notation, so 2.53E-2 eV is coded as fy_energy(0.0253).
            return "fy_energy(" + energy.getEnergy().toPlainString() + ")";
        }

        /**
         * Reads back "fy_energy(0.0253)"; null for any other string.
         */
        public static DataId decode(String str)
        {
            if (!str.startsWith("fy_energy(") || !str.endsWith(")"))
            {
                return null;
            }
            try
            {
                // 10 is the length of "fy_energy("; the text goes through FissionEnergy, which
                // strips zeros, so "fy_energy(0.02530)" decodes to an Id equal to the one for
                // 0.0253, and a malformed number gives null.
                return new Id(new FissionEnergy(new BigDecimal(str.substring(10, str.length() - 1))));
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
    }

    private final int ZA;
    private final FissionEnergy energy;
    private final IsotopeMaterialId[] products;
    private final BigDecimal[] yields;
    private final BigDecimal[] deltaYields;

    public ParentFissionYields(int ZA, ENDF_LIST list) throws ENDF_Exception
    {
        this(ZA, list, null);
    }

    /**
     * @param filterProductId if not null, only this product is kept
     */
    public ParentFissionYields(int ZA, ENDF_LIST list, IsotopeMaterialId filterProductId) throws ENDF_Exception
    {
        // The Id and the energy field are built separately from C1 but compare equal.
        super(new Id(new FissionEnergy(list.getC1())));
        this.ZA = ZA;
        this.energy = new FissionEnergy(list.getC1());
        final BigDecimal[] data = list.getDataBD();
        // Each product takes four values, ZAFP, FPS, Y and DY; 8 values give NFP = 2, and a
        // remainder of fewer than 4 values is not read.
        final int NFP = data.length / 4;
        List<IsotopeMaterialId> productList = new ArrayList<IsotopeMaterialId>();
        List<BigDecimal> yieldList = new ArrayList<BigDecimal>();
        List<BigDecimal> deltaList = new ArrayList<BigDecimal>();
        for (int i = 0; i < NFP; i++)
        {
            final IsotopeMaterialId productId;
            try
            {
                // intValueExact throws ArithmeticException for a fractional or too large ZA or
                // state, e.g. 92235.5, reported as a parse error; an IllegalArgumentException from
                // building the id is reported as out of range.
                productId = new IsotopeMaterialId(data[4 * i].intValueExact(), data[4 * i + 1].intValueExact());
            }
            catch (ArithmeticException e)
            {
                throw new ENDF_Exception("Cannot parse fission product ZA or State, expect integer values", "ZA=" + data[4 * i] + " State=" + data[4 * i + 1]);
            }
            catch (IllegalArgumentException e)
            {
                throw new ENDF_Exception("Fission product out of range", "ZA=" + data[4 * i] + " State=" + data[4 * i + 1]);
            }
            // Filtered-out products are skipped before any list gets an entry, so index i still
            // matches across products, yields and deltaYields.
            if (filterProductId != null && !filterProductId.equals(productId))
            {
                continue;
            }
            productList.add(productId);
            yieldList.add(data[4 * i + 2]);
            deltaList.add(data[4 * i + 3]);
        }
        products = productList.toArray(new IsotopeMaterialId[productList.size()]);
        yields = yieldList.toArray(new BigDecimal[yieldList.size()]);
        deltaYields = deltaList.toArray(new BigDecimal[deltaList.size()]);
        // Children are added last, after the arrays are set, since each one is handed this node.
        addData(new ProductFissionYields(this));
        addData(new ParentFissionYieldsDistribA(this));
        addData(new ParentFissionYieldsDistribZ(this));
        addData(new ParentFissionYieldsDistribN(this));
    }

    /**
     * ZA of the fissioning material
     */
    public int getZA()
    {
        return ZA;
    }

    public FissionEnergy getEnergy()
    {
        return energy;
    }

    public IsotopeMaterialId[] getProducts()
    {
        return products;
    }

    /**
     * The field itself is returned, so changing the array changes this node's data.
     */
    public BigDecimal[] getYields()
    {
        return yields;
    }

    public BigDecimal[] getDeltaYields()
    {
        return deltaYields;
    }

    /**
     * @param cutoff yields not above it are left out; null keeps every product
     * @return the products
     */
    public Set<IsotopeMaterialId> getProductsIsotopeMaterialIdSet(Double cutoff)
    {
        Set<IsotopeMaterialId> result = new HashSet<IsotopeMaterialId>();
        for (int i = 0; i < products.length; i++)
        {
            // The test is strictly above the cutoff: with cutoff 1e-4 a yield of exactly 1e-4 is
            // left out. The set merges products listed more than once and is empty when none pass.
            if (cutoff == null || yields[i].doubleValue() > cutoff.doubleValue())
            {
                result.add(products[i]);
            }
        }
        return result;
    }
}
