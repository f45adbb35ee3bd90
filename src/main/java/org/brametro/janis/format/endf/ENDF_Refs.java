package org.brametro.janis.format.endf;

import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.FormatRefsVisitor;

/**
 * Where a piece of data stands in an ENDF file: material (MAT, NSUB, Z, A, state, NMOD,
 * library/version) and section (MF, MT). Every field is null until it is set.
 */
public final class ENDF_Refs extends FormatRefs
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Boxed fields, so "not set" is null and stays distinct from 0.
     */
    private Integer MAT = null;
    private Integer MF = null;
    private Integer MT = null;
    private Integer NSUB = null;
    private Integer NMOD = null;
    private String NLIB_NVER = null;
    private Integer Z = null;
    private String A = null;
    private Integer State = null;

    @Override
    public void accept(FormatRefsVisitor visitor)
    {
        visitor.visitENDF(this);
    }

    /**
     * A shallow copy is enough since Integer and String cannot be changed.
     */
    @Override
    public ENDF_Refs clone()
    {
        // Fields are copied one by one, so a field added to the class must be added here too.
        ENDF_Refs result = new ENDF_Refs();
        result.MAT = MAT;
        result.MF = MF;
        result.MT = MT;
        result.NSUB = NSUB;
        result.NMOD = NMOD;
        result.NLIB_NVER = NLIB_NVER;
        result.Z = Z;
        result.A = A;
        result.State = State;
        return result;
    }

    /**
     * Lists the set fields among MAT, MF, MT, e.g. MAT=2631,MF=3,MT=102, or "<empty>".
     */
    @Override
    public String toString()
    {
        // Only MAT, MF and MT are printed; the material fields are left out.
        StringBuilder sb = new StringBuilder();
        if (MAT != null)
        {
            sb.append(",MAT=").append(MAT);
        }
        if (MF != null)
        {
            sb.append(",MF=").append(MF);
        }
        if (MT != null)
        {
            sb.append(",MT=").append(MT);
        }
        if (sb.length() == 0)
        {
            return "<empty>";
        }
        // substring(1) drops the comma in front of the first field printed.
        return sb.substring(1);
    }

    /**
     * Getters return null for unset fields, and unboxing that into an int throws
     * NullPointerException.
     */
    public Integer getMAT()
    {
        return MAT;
    }

    public Integer getMF()
    {
        return MF;
    }

    public Integer getMT()
    {
        return MT;
    }

    public Integer getNSUB()
    {
        return NSUB;
    }

    public String getNLIB_NVER()
    {
        return NLIB_NVER;
    }

    public Integer getZ()
    {
        return Z;
    }

    /**
     * The mass number as text, "0" for a natural element, the compound code for a compound.
     */
    public String getA()
    {
        return A;
    }

    public Integer getState()
    {
        return State;
    }

    /**
     * Setters take int, so a field once set cannot be put back to null through them.
     */
    public void setMAT(int newMAT)
    {
        MAT = newMAT;
    }

    public void setMF(int newMF)
    {
        MF = newMF;
    }

    public void setMT(int newMT)
    {
        MT = newMT;
    }

    public void setNSUB(int newNSUB)
    {
        NSUB = newNSUB;
    }

    public void setNMOD(int newNMOD)
    {
        NMOD = newNMOD;
    }

    public void setNLIB_NVER(String newNLIB_NVER)
    {
        NLIB_NVER = newNLIB_NVER;
    }

    public void setZ(int newZ)
    {
        Z = newZ;
    }

    public void setA(String newA)
    {
        A = newA;
    }

    public void setState(int newState)
    {
        State = newState;
    }
}
