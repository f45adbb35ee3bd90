package org.brametro.janis.format.nubase;

import java.util.BitSet;

import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.IsomereCodesMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;

/**
 * Conversion between the A, Z and isomeric state of NUBASE lines and the material ids.
 * <p>
 * NUBASE states 0 (ground), 1 (m), 2 (n) and 7 to 9 give isotopes of that state. States 3 to 6
 * (p, q, r, x) give isotopes of that state only when the lower states of the nuclide have all been
 * met; otherwise they give the isomeric code "M" followed by the state, e.g. "M3".
 * </p>
 */
public final class NUBASE_DatabaseIdConverter {

    private NUBASE_DatabaseIdConverter() {
    }

    /**
     * @param previousStates the states of the same nuclide already met
     */
    public static ChartableMaterialId nubaseZAStateToMaterialId(int z, int a, int state, BitSet previousStates) throws NUBASE_Exception {
        // Z=0 with A=1 is accepted; A=0, or A below Z, is refused.
        if (z < 0 || a < z || a <= 0) {
            throw new NUBASE_Exception("Unexpected Z and A", "Z=" + z + " A=" + a);
        }
        if (state < 0 || state > 9) {
            throw new NUBASE_Exception("Unexpected isomeric state", Integer.toString(state));
        }
        // nextClearBit(0) is the lowest state not yet met. With {0,1,2} met it is 3, so state 3
        // gives an isotope; with {0,2} it is 1, so state 3 gives "M3". previousStates is read only
        // for states 3 to 6.
        if (state >= 3 && state <= 6 && previousStates.nextClearBit(0) < state) {
            return new IsomereCodesMaterialId(z, a, "M" + state);
        }
        // Passes A - Z, e.g. 16 - 8 = 8 for Z=8, A=16.
        return new IsotopeMaterialId(z, a - z, state);
    }

    /**
     * @return the NUBASE A of a material
     */
    public static int materialIdToNUBASEa(ChartableMaterialId materialId) throws NUBASE_Exception {
        if (materialId instanceof IsotopeMaterialId) {
            return ((IsotopeMaterialId) materialId).getA();
        }
        if (materialId instanceof IsomereCodesMaterialId) {
            return ((IsomereCodesMaterialId) materialId).getA();
        }
        throw new NUBASE_Exception("No NUBASE A for material", String.valueOf(materialId));
    }

    /**
     * @return the NUBASE isomeric state of a material
     */
    public static int materialIdToNUBASEstate(ChartableMaterialId materialId) throws NUBASE_Exception {
        if (materialId instanceof IsotopeMaterialId) {
            return ((IsotopeMaterialId) materialId).getState();
        }
        if (materialId instanceof IsomereCodesMaterialId) {
            String codes = ((IsomereCodesMaterialId) materialId).getIsomericCodes().toUpperCase();
            // Only "M3" to "M6", in either case, map back, as made by nubaseZAStateToMaterialId.
            if (codes.length() == 2 && codes.charAt(0) == 'M' && codes.charAt(1) >= '3' && codes.charAt(1) <= '6') {
                return codes.charAt(1) - '0';
            }
        }
        throw new NUBASE_Exception("No NUBASE state for material", String.valueOf(materialId));
    }
}
