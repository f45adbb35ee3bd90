package org.brametro.janis.format.coverx;

import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.coverx.ScaleReactionId;
import org.brametro.janis.database.endf.ReactionId;

/**
 * Conversions between the SCALE identifiers of a COVERX file and JANIS ids.
 * <p>
 * A SCALE material id is a ZA (Z*1000+A, A=0 for a natural element), plus 1000000 for a metastable
 * state, e.g. 92235 for U-235, 26000 for natural iron, 1095242 for Am-242m. A SCALE reaction id
 * between 1 and 999 is an ENDF MT and gives a {@link ReactionId}; other values are SCALE specific
 * reactions (e.g. 1018 for the fission spectrum) and give a {@link ScaleReactionId}.
 */
public final class COVERX_DatabaseIdConverter {

    private COVERX_DatabaseIdConverter() {
    }

    /**
     * For example, 1095242 splits into state 1, za 95242, z 95 and a 242, which gives
     * IsotopeMaterialId(95, 147, 1).
     */
    public static MaterialId scaleMatIdToMaterialId(int scaleMat) throws COVERX_Exception {
        if (scaleMat <= 0) {
            throw new COVERX_Exception("Unexpected SCALE material id", Integer.toString(scaleMat));
        }
        final int state = scaleMat / 1000000;
        final int za = scaleMat % 1000000;
        final int z = za / 1000;
        final int a = za % 1000;
        // A state above 9 rejects ids of 10000000 and up; z below 1 rejects ids under 1000, such
        // as 999.
        if (z < 1 || state > 9) {
            throw new COVERX_Exception("Unexpected SCALE material id", Integer.toString(scaleMat));
        }
        if (a == 0) {
            if (state != 0) {
                throw new COVERX_Exception("Unexpected SCALE material id (natural element in an excited state)",
                        Integer.toString(scaleMat));
            }
            return new NaturalMaterialId(z);
        }
        // the isotope id takes the number of neutrons
        return new IsotopeMaterialId(z, a - z, state);
    }

    public static DataBlockId scaleMtToDataBlockId(int scaleMt) throws COVERX_Exception {
        if (scaleMt == 0) {
            throw new COVERX_Exception("Unexpected SCALE reaction id", Integer.toString(scaleMt));
        }
        // Negative ids, like ids of 1000 and up, become a ScaleReactionId; only 1 to 999 are taken
        // as an ENDF MT.
        if (scaleMt > 0 && scaleMt < 1000) {
            return new ReactionId(scaleMt);
        }
        return new ScaleReactionId(scaleMt);
    }

    /**
     * Reverse of scaleMtToDataBlockId.
     */
    public static int dataBlockIdtoScaleMt(DataBlockId dataBlockId) throws COVERX_Exception {
        if (dataBlockId instanceof ReactionId) {
            return ((ReactionId) dataBlockId).getMT();
        }
        if (dataBlockId instanceof ScaleReactionId) {
            return ((ScaleReactionId) dataBlockId).getScaleMT();
        }
        throw new COVERX_Exception("No SCALE reaction id for data block", String.valueOf(dataBlockId));
    }
}
