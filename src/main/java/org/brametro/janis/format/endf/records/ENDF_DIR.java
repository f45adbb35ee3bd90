package org.brametro.janis.format.endf.records;

import java.io.Serializable;

/**
 * One entry of the MF1/MT451 directory: MF, MT, NC (number of lines of the section) and MOD.
 */
public class ENDF_DIR implements Serializable {
    public static final long serialVersionUID = 5350643909130537284L;

    private final int MF;
    private final int MT;
    private final int NC;
    private final int MOD;

    /**
     * Takes the four integer fields of a directory line in order: L1 is MF, L2 is MT, N1 is NC and
     * N2 is MOD.
     */
    public ENDF_DIR(int L1, int L2, int N1, int N2) {
        this.MF = L1;
        this.MT = L2;
        this.NC = N1;
        this.MOD = N2;
    }

    public int getMF() {
        return MF;
    }

    public int getMT() {
        return MT;
    }

    public int getNC() {
        return NC;
    }

    public int getMOD() {
        return MOD;
    }

    @Override
    public String toString() {
        return "MF=" + MF + " MT=" + MT + " NC=" + NC + " MOD=" + MOD;
    }
}
