package org.brametro.janis.format.errorr;

import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.FormatRefsVisitor;

/**
 * The ERRORR data references: the MAT, MF and MT of the section being read, and the Z, A and
 * state of the material. Every field starts null and means unknown until its setter is called.
 */
public final class ERRORR_Refs extends FormatRefs {

    /**
     * Integer rather than int, so null can mean unknown. The setters take int, so a field that has
     * been set cannot go back to null.
     */
    private Integer mat1 = null;
    private Integer mf1 = null;
    private Integer mt1 = null;
    private Integer Z = null;
    private Integer A = null;
    private Integer state = null;

    public ERRORR_Refs() {
    }

    @Override
    public void accept(FormatRefsVisitor visitor) {
        visitor.visitERRORR(this);
    }

    @Override
    public ERRORR_Refs clone() {
        ERRORR_Refs result = new ERRORR_Refs();
        // Integer values are immutable, so copying the fields gives an independent snapshot.
        result.mat1 = mat1;
        result.mf1 = mf1;
        result.mt1 = mt1;
        result.Z = Z;
        result.A = A;
        result.state = state;
        return result;
    }

    /**
     * Lists the fields that are set, e.g. "MAT=9228,MF=33,MT=102", or "&lt;empty&gt;".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (mat1 != null) sb.append(",MAT=").append(mat1);
        if (mf1 != null) sb.append(",MF=").append(mf1);
        if (mt1 != null) sb.append(",MT=").append(mt1);
        if (Z != null) sb.append(",Z=").append(Z);
        if (A != null) sb.append(",A=").append(A);
        if (state != null) sb.append(",State=").append(state);
        // An empty builder means no field has been set.
        if (sb.length() <= 0) {
            return "<empty>";
        }
        // Drops the comma in front of the first field.
        return sb.substring(1);
    }

    public Integer getMat1() {
        return mat1;
    }

    public void setMat1(int mat1) {
        this.mat1 = mat1;
    }

    public Integer getMf1() {
        return mf1;
    }

    public void setMf1(int mf1) {
        this.mf1 = mf1;
    }

    public Integer getMt1() {
        return mt1;
    }

    public void setMt1(int mt1) {
        this.mt1 = mt1;
    }

    public Integer getZ() {
        return Z;
    }

    public void setZ(int Z) {
        this.Z = Z;
    }

    public Integer getA() {
        return A;
    }

    public void setA(int A) {
        this.A = A;
    }

    public Integer getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
