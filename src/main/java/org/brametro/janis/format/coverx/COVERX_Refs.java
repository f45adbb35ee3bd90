/*
 * Immutable record of which COVERX block is being read, used as the current format references of a
 * parse. A private Kind decides which fields are set: the no-argument constructor gives a header
 * with every field null, the five-argument one a single MAT/MT pair with its group count, data
 * type and weighting option, and the six-argument one two pairs with no weighting option. toString
 * formats each kind differently, and clone copies the fields into a new object.
 */
package org.brametro.janis.format.coverx;

import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.FormatRefsVisitor;
import org.brametro.janis.format.coverx.data.COVERX_DataType;
import org.brametro.janis.format.coverx.data.COVERX_WeightingOption;

/**
 * The COVERX data references. They tell which kind of block was read: the file header, the cross
 * sections (and standard deviations) of one SCALE MAT/MT pair, or the covariance matrix between two
 * pairs.
 */
public final class COVERX_Refs extends FormatRefs {

    /**
     * A matrix reference has no test of its own: it is the case where isHeader and isCrossSection
     * both return false.
     */
    private enum Kind {
        HEADER, CROSS_SECTION, MATRIX
    }

    private final Kind kind;
    /**
     * Boxed so that fields a kind does not use stay null; their getters can return null.
     */
    private final Integer scaleMAT1;
    private final Integer scaleMT1;
    private final Integer scaleMAT2;
    private final Integer scaleMT2;
    private final Integer nbGroups;
    private final COVERX_DataType coverxDataType;
    private final COVERX_WeightingOption weightingOption;

    private COVERX_Refs(Kind kind, Integer scaleMAT1, Integer scaleMT1, Integer scaleMAT2, Integer scaleMT2,
            Integer nbGroups, COVERX_DataType coverxDataType, COVERX_WeightingOption weightingOption) {
        this.kind = kind;
        this.scaleMAT1 = scaleMAT1;
        this.scaleMT1 = scaleMT1;
        this.scaleMAT2 = scaleMAT2;
        this.scaleMT2 = scaleMT2;
        this.nbGroups = nbGroups;
        this.coverxDataType = coverxDataType;
        this.weightingOption = weightingOption;
    }

    /**
     * References of the file header.
     */
    public COVERX_Refs() {
        this(Kind.HEADER, null, null, null, null, null, null, null);
    }

    /**
     * References of the cross sections of one SCALE MAT/MT pair.
     */
    public COVERX_Refs(int scaleMAT, int scaleMT, int nbGroups, COVERX_DataType coverxDataType,
            COVERX_WeightingOption weightingOption) {
        // Example: new COVERX_Refs(1, 102, 44, type, option) stores scaleMAT1=1 and scaleMT1=102,
        // leaves both second-pair fields null, and prints as SMAT=1,SMT=102.
        this(Kind.CROSS_SECTION, scaleMAT, scaleMT, null, null, nbGroups, coverxDataType, weightingOption);
    }

    /**
     * References of the matrix between two SCALE MAT/MT pairs.
     */
    public COVERX_Refs(int scaleMAT1, int scaleMT1, int scaleMAT2, int scaleMT2, int nbGroups,
            COVERX_DataType coverxDataType) {
        // Matrix references carry no weighting option, so getWeightingOption returns null for
        // them.
        this(Kind.MATRIX, scaleMAT1, scaleMT1, scaleMAT2, scaleMT2, nbGroups, coverxDataType, null);
    }

    @Override
    public void accept(FormatRefsVisitor visitor) {
        visitor.visitCOVERX(this);
    }

    /**
     * All fields are immutable, so the clone shares them.
     */
    @Override
    public COVERX_Refs clone() {
        return new COVERX_Refs(kind, scaleMAT1, scaleMT1, scaleMAT2, scaleMT2, nbGroups, coverxDataType, weightingOption);
    }

    public boolean isHeader() {
        return kind == Kind.HEADER;
    }

    public boolean isCrossSection() {
        return kind == Kind.CROSS_SECTION;
    }

    public Integer getScaleMAT1() {
        return scaleMAT1;
    }

    public Integer getScaleMT1() {
        return scaleMT1;
    }

    public Integer getScaleMAT2() {
        return scaleMAT2;
    }

    public Integer getScaleMT2() {
        return scaleMT2;
    }

    public Integer getNbGroups() {
        return nbGroups;
    }

    public COVERX_DataType getCoverxDataType() {
        return coverxDataType;
    }

    public COVERX_WeightingOption getWeightingOption() {
        return weightingOption;
    }

    @Override
    public String toString() {
        switch (kind) {
        case HEADER:
            return "HEADER";
        case CROSS_SECTION:
            return "SMAT=" + scaleMAT1 + ",SMT=" + scaleMT1;
        // The default branch serves MATRIX, the only kind left.
        default:
            return "SMAT1=" + scaleMAT1 + ",SMT1=" + scaleMT1 + ",SMAT2=" + scaleMAT2 + ",SMT2=" + scaleMT2;
        }
    }
}
