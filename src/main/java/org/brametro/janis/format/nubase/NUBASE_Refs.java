package org.brametro.janis.format.nubase;

import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.FormatRefsVisitor;

/**
 * The NUBASE data references: A, Z and isomeric state of the line being read. Each starts null
 * and means unknown until set.
 */
public final class NUBASE_Refs extends FormatRefs {

    /**
     * Boxed so that an unset field (null) differs from 0, which is a valid state (ground).
     */
    private Integer a = null;
    private Integer z = null;
    private Integer state = null;

    public NUBASE_Refs() {
    }

    @Override
    public void accept(FormatRefsVisitor visitor) {
        visitor.visitNUBASE(this);
    }

    @Override
    public NUBASE_Refs clone() {
        NUBASE_Refs result = new NUBASE_Refs();
        // Integer values cannot change, so copying the references gives an independent copy.
        result.a = a;
        result.z = z;
        result.state = state;
        return result;
    }

    public Integer getA() {
        return a;
    }

    /**
     * Setters take int, so a field once set can never go back to null.
     */
    public void setA(int a) {
        this.a = a;
    }

    public Integer getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public Integer getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Lists the fields that are set, e.g. "A=16,Z=8,State=0"; "<empty>" when none is.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (a != null) {
            sb.append(",A=").append(a);
        }
        if (z != null) {
            sb.append(",Z=").append(z);
        }
        if (state != null) {
            sb.append(",State=").append(state);
        }
        if (sb.length() <= 0) {
            return "<empty>";
        }
        // Drops the leading comma, e.g. a refs with only Z set gives "Z=8".
        return sb.substring(1);
    }
}
