/*
 * Holds the references of an INTER line: the material numbers MAT, Z, A and LISO and the reaction
 * MT, each a nullable Integer with its own getter and setter. clone copies every field into a new
 * instance, and toString lists only the fields that are set.
 */
package org.brametro.janis.format.inter;

import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.FormatRefsVisitor;

/**
 * The INTER data references: the material (MAT, Z, A, LISO) and the reaction (MT) of the line
 * being read. Every field starts null and means unknown until its setter is called.
 */
public final class INTER_Refs extends FormatRefs
{
    private Integer MAT = null;
    private Integer Z = null;
    private Integer A = null;
    private Integer LISO = null;
    private Integer MT = null;

    @Override
    public void accept(FormatRefsVisitor visitor)
    {
        visitor.visitINTER(this);
    }

    @Override
    public INTER_Refs clone()
    {
        // Integer values are immutable, so copying the references gives a copy whose setters do
        // not affect this instance.
        INTER_Refs result = new INTER_Refs();
        result.MAT = MAT;
        result.Z = Z;
        result.A = A;
        result.LISO = LISO;
        result.MT = MT;
        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Each field that is set is added with a leading comma, and the first comma is cut off at
        // the end. For example, with MAT=9228 and MT=18 set, the result is "MAT=9228,MT=18".
        if (MAT != null)
            sb.append(",MAT=").append(MAT);
        if (Z != null)
            sb.append(",Z=").append(Z);
        if (A != null)
            sb.append(",A=").append(A);
        if (LISO != null)
            sb.append(",LISO=").append(LISO);
        if (MT != null)
            sb.append(",MT=").append(MT);
        // With no field set, the builder stays empty and the text is "<empty>".
        if (sb.length() <= 0)
            return "<empty>";
        return sb.substring(1);
    }

    public Integer getMAT()
    {
        return MAT;
    }

    public void setMAT(Integer MAT)
    {
        this.MAT = MAT;
    }

    public Integer getZ()
    {
        return Z;
    }

    public void setZ(Integer Z)
    {
        this.Z = Z;
    }

    public Integer getA()
    {
        return A;
    }

    public void setA(Integer A)
    {
        this.A = A;
    }

    public Integer getLISO()
    {
        return LISO;
    }

    public void setLISO(Integer LISO)
    {
        this.LISO = LISO;
    }

    public Integer getMT()
    {
        return MT;
    }

    public void setMT(Integer MT)
    {
        this.MT = MT;
    }
}
