package org.brametro.janis.format.boxer;

import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.FormatRefsVisitor;

/**
 * The BOXER data references.
 * <p>This class stores the references (Material, ...) for a given BOXER data block.</p> 
 *
 */
public final class BOXER_Refs extends FormatRefs {

    private Integer ITYPE = null;
    private String HLIBID = null;
    private String HDESCR = null;
    private Integer MAT = null;
    private Integer MT = null;
    private Integer MAT1 = null;
    private Integer MT1 = null;

    @Override
    public void accept(FormatRefsVisitor visitor) {
        visitor.visitBOXER(this);
    }    
    
    public BOXER_Refs() {
    }

    /**
     * Clone the reference and return a new object with an identical state.
     * @return the cloned reference.
     */    
    @Override
    public BOXER_Refs clone() {
        // A field-by-field copy; all fields are Integer or String, which are immutable, so the
        // copy never shares mutable state.
        BOXER_Refs result = new BOXER_Refs();
        result.ITYPE = ITYPE;
        result.HLIBID = HLIBID;
        result.HDESCR = HDESCR;
        result.MAT = MAT;
        result.MT = MT;
        result.MAT1 = MAT1;
        result.MT1 = MT1;
        return result;
    }

    /**
     * Dump reference in string form.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (ITYPE != null) { sb.append(",ITYPE=").append(ITYPE); }
        if (HLIBID != null) { sb.append(",HLIBID=").append(HLIBID); }
        if (HDESCR != null) { sb.append(",HDESCR=").append(HDESCR); }
        if (MAT != null) { sb.append(",MAT=").append(MAT); }
        if (MT != null) { sb.append(",MT=").append(MT); }
        if (MAT1 != null) { sb.append(",MAT1=").append(MAT1); }
        if (MT1 != null) { sb.append(",MT1=").append(MT1); }
        // With no fields set this returns "<empty>" rather than an empty string.
        if (sb.length() <= 0) {
            return "<empty>";
        }
        // Every field is appended with a leading comma, so the first one is stripped:
        // "MAT=1,MT=2".
        if (sb.charAt(0) == ',') {
            return sb.substring(1);
        } else {
            return sb.toString();
        }
    }


    /**
     * Returns ITYPE
     */
    public Integer getITYPE() {
        return ITYPE;
    }

    /**
     * Sets ITYPE
     */
    public void setITYPE(int ITYPE) {
        // Takes a primitive int, so once ITYPE has been set it cannot be reset to null by this
        // setter.
        this.ITYPE = ITYPE;
    }

    /**
     * Returns HLIBID
     */
    public String getHLIBID() {
        return HLIBID;
    }

    /**
     * Sets HLIBID
     */
    public void setHLIBID(String HLIBID) {
        this.HLIBID = HLIBID;
    }

    /**
     * Returns HDESCR
     */
    public String getHDESCR() {
        return HDESCR;
    }

    /**
     * Sets HDESCR
     */
    public void setHDESCR(String HDESCR) {
        this.HDESCR = HDESCR;
    }


    /**
     * Returns MAT
     */
    public Integer getMAT() {
        return MAT;
    }

    /**
     * Sets MAT
     */
    public void setMAT(Integer MAT) {
        this.MAT = MAT;
    }

    /**
     * Returns MT
     */
    public Integer getMT() {
        return MT;
    }

    /**
     * Sets MT
     */
    public void setMT(Integer MT) {
        this.MT = MT;
    }

    /**
     * Returns MAT1
     */
    public Integer getMAT1() {
        return MAT1;
    }

    /**
     * Sets MAT1
     */
    public void setMAT1(Integer MAT1) {
        this.MAT1 = MAT1;
    }

    /**
     * Returns MT1
     */
    public Integer getMT1() {
        return MT1;
    }

    /**
     * Sets MT1
     */
    public void setMT1(Integer MT1) {
        this.MT1 = MT1;
    }
}
