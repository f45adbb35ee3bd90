package org.brametro.janis.format.endf.data.energyangledistrib;

import java.io.Serializable;

/**
 * ENDF Frames Of References.
 */
public class FramesOfReferences implements Serializable {

    /**
     * Serial version UID
     */
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Laboratory system for both systems.
     */
    public static final int LAB_BOTH = 1;

    /**
     * Center of mass system for both systems.
     */
    public static final int CM_BOTH = 2;

    /**
     * Center of mass system for light particle and laboratory system for heavy particle.
     */
    public static final int CM_LIGHT_LAB_HEAVY = 3;

    /**
     * LCT frames of reference
     */
    private final int LCT;

    /**
     * A ratio of the mass of nucleus of interest
     */
    private final int A;

    /**
     * Constructor for FramesOfReferences.
     * 
     * @param LCT frames of reference
     * @param A ratio of the mass of nucleus of interest
     */
    public FramesOfReferences(final int LCT, final int A) {
        // LCT is stored unchecked; toString handles unknown values by printing the raw number.
        this.LCT = LCT;
        this.A = A;
    }

    /**
     * Returns A.
     */
    public int getA() {
        return this.A;
    }

    /**
     * Returns LCT.
     */
    public int getLCT() {
        return this.LCT;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        switch (LCT) {
        case LAB_BOTH:
            sb.append("Angle : LAB system\n");
            sb.append("E' : LAB system");
            break;
        case CM_BOTH:
            sb.append("Angle : CM system\n");
            sb.append("E' : CM system");
            break;
        case CM_LIGHT_LAB_HEAVY:
            // In mode 3 the frame depends on the particle mass: A at or below 4 is the light
            // particle in CM, heavier particles are given in LAB.
            if (A <= 4) {
                sb.append("Angle : CM system\n");
                sb.append("E' : CM system");
            } else {
                sb.append("Angle : LAB system\n");
                sb.append("E' : LAB system");
            }
            break;
        // An unknown LCT still yields readable text rather than failing.
        default:
            sb.append("Angle : LCT=").append(LCT).append('\n');
            sb.append("E' : LCT=").append(LCT);
        }
        return sb.toString();
    }
}
