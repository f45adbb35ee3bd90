package org.brametro.janis.format.endf.data.cross.activation;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.ENDF_Helper;
import org.brametro.janis.format.endf.problems.ENDF_Exception;

/**
 * One radioactive product of a reaction (MF8): ZAP, excitation energy ELFS of its state, the file
 * LMF holding its production data (3, 6, 9 or 10) and its final state LFS. Its decay chain is
 * given in MT 457 of the product.
 */
public class RadioNuclideProductionProduct implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final int ZAP;
    private final BigDecimal ELFS;
    private final int LMF;
    private final int LFS;
    private final MaterialId productId;

    public RadioNuclideProductionProduct(ENDF_FilterContext ctx, BigDecimal ZAP, BigDecimal ELFS, int LMF, int LFS) throws ENDF_Exception
    {
        // ZAP comes from the record as a decimal. intField turns it into an int and gets the
        // context and field name to report against.
        this.ZAP = ENDF_Helper.intField(ctx, ZAP, "ZAP");
        this.ELFS = ELFS;
        this.LMF = LMF;
        this.LFS = LFS;
        // The final state LFS, not the excitation energy ELFS, goes into the product material id.
        this.productId = ENDF_DatabaseIdConverter.ZA2MaterialId(this.ZAP, LFS);
        // Adds one count per product under its LMF value. The decay chain subclass goes through
        // here too.
        ctx.statistic("MF8 Radioactive Nuclide production", "LMF=" + LMF);
    }

    public BigDecimal getELFS()
    {
        return ELFS;
    }

    public int getLMF()
    {
        return LMF;
    }

    public int getLFS()
    {
        return LFS;
    }

    public MaterialId getProductId()
    {
        return productId;
    }

    /**
     * @return the decay chain given with the product, or where it is to be found
     */
    public String getDecayChainDescription()
    {
        // Products with no listed chain point to MT 457 of the product. The decay chain subclass
        // overrides this with its listed decays.
        return "see MT457 of " + productId.toShortString();
    }
}
