package org.brametro.janis.format.endf.data.resonances;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * Adler-Adler background constants: LIST (AWRI, 0, LI, 0, 6*NX, NX) with NX sets of
 * A1, A2, A3, A4, B1, B2 (total, then fission, then capture, as LI tells).
 */
public class AdlerAdlerBackgroundConstants implements Serializable
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final BigDecimal[][] constants;

    public AdlerAdlerBackgroundConstants(ENDF_LIST list) throws ENDF_Exception
    {
        // The values are split into rows of six, in the order A1, A2, A3, A4, B1, B2, matching the
        // background column names.
        this.constants = ResonancesTable.split(list, 6, "Adler-Adler background");
    }

    /**
     * @return [set][A1, A2, A3, A4, B1, B2]
     */
    public BigDecimal[][] getConstants()
    {
        // The array is returned as stored, so a caller that changes it changes this object.
        return constants;
    }
}
