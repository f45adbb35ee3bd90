package org.brametro.janis.format.boxer;

public class BOXER_DatabaseIdConverter {

    private BOXER_DatabaseIdConverter() {
        // not called
    }

    /**
     * MT 452, 455 and 456 return 31; every other value, including unknown ones, returns 33.
     */
    public static int infer_MF_from_MT(int boxerMT) {
        // nubar reactions map to MF 31, everything else to MF 33
        switch (boxerMT) {
        case 452:
        case 455:
        case 456:
            return 31;

        default:
            return 33;
        }
    }
}
