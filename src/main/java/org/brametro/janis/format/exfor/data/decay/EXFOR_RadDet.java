/*
 * Holds one decoded RAD-DET entry: an optional flag, the nuclide both as written and as an
 * identifier, and the detected radiations from the particles dictionary. The written nuclide text
 * lets getCodesList rebuild storage codes, while getMaterialId serves lookups. The radiation list
 * is copied on construction and returned read-only, and visitors reach the entry through
 * visitRadDet.
 */
package org.brametro.janis.format.exfor.data.decay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brametro.janis.data.dictionaries.codes.ParticleCode;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodeDict;

/**
 * Coded information of RAD-DET: "((flag)nuclide,radiation,...)", the decay radiations detected.
 */
public class EXFOR_RadDet extends EXFOR_BIBAbstractCodedInformation
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Text of the leading parenthesis, e.g. "DG1"; it is not checked against any dictionary.
     */
    private final String flag;
    /**
     * The nuclide exactly as written, e.g. "27-CO-60"; only getCodesList reads it.
     */
    private final String nuclideCode;
    private final MaterialId materialId;
    private final List<ParticleCode> radiations;

    public EXFOR_RadDet(String exforString, String flag, String nuclideCode, MaterialId materialId, List<ParticleCode> radiations)
    {
        super(exforString);
        this.flag = flag;
        this.nuclideCode = nuclideCode;
        this.materialId = materialId;
        this.radiations = new ArrayList<>(radiations);
    }

    /**
     * @return the flag, <code>null</code> when not given
     */
    public String getFlag()
    {
        return flag;
    }

    public MaterialId getMaterialId()
    {
        return materialId;
    }

    public List<ParticleCode> getRadiationList()
    {
        return Collections.unmodifiableList(radiations);
    }

    /**
     * @return the nuclide then the radiations as BIB codes, for storage
     */
    public List<EXFOR_BIBAbstractCode> getCodesList()
    {
        List<EXFOR_BIBAbstractCode> result = new ArrayList<>();
        // The nuclide always comes first, as plain text, followed by one dictionary code per
        // radiation in parse order; the list is built anew on each call.
        result.add(new EXFOR_BIBCode("RAD-DET", nuclideCode));
        for (ParticleCode radiation : radiations)
        {
            result.add(new EXFOR_BIBCodeDict("RAD-DET", radiation));
        }
        return result;
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        visitor.visitRadDet(this);
    }
}
