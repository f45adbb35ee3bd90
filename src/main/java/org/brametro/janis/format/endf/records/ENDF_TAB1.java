package org.brametro.janis.format.endf.records;

import java.util.Arrays;

import org.brametro.janis.format.endf.problems.ENDF_Exception;

/**
 * TAB1 record: a CONT header (C1, C2, L1, L2, NR, NP), NR interpolation ranges (NBT, INT) and NP
 * points (X, Y). A record may also be built empty from its header and filled with
 * addInterpolationRange and addData, then validated with check().
 */
public class ENDF_TAB1 extends ENDF_TabulableRecord {
    public static final long serialVersionUID = 5350643909130537284L;

    private int[] NBT;
    private int[] INT;
    private double[] X;
    private double[] Y;
    private int nbRanges;
    private int nbPoints;

    public ENDF_TAB1(ENDF_CONT header) {
        super(header);
        // At least one range and two points are reserved, because doubling a zero-length array
        // would leave it at zero length and the next add would overflow.
        NBT = new int[Math.max(header.getN1(), 1)];
        INT = new int[NBT.length];
        X = new double[Math.max(header.getN2(), 2)];
        Y = new double[X.length];
        nbRanges = 0;
        nbPoints = 0;
    }

    /**
     * Takes the arrays as given. nbRanges and nbPoints equal their lengths, so trim never copies
     * them.
     */
    public ENDF_TAB1(ENDF_CONT header, int[] NBT, int[] INT, double[] X, double[] Y) {
        super(header);
        this.NBT = NBT;
        this.INT = INT;
        this.X = X;
        this.Y = Y;
        this.nbRanges = NBT.length;
        this.nbPoints = X.length;
    }

    public void addInterpolationRange(int nbt, int interpolation) {
        if (nbRanges == NBT.length) {
            // Capacity doubles when full (2, 4, 8 points...), which keeps appends cheap on
            // average. INT and Y are kept the same length as NBT and X.
            NBT = Arrays.copyOf(NBT, 2 * NBT.length);
            INT = Arrays.copyOf(INT, NBT.length);
        }
        NBT[nbRanges] = nbt;
        INT[nbRanges] = interpolation;
        nbRanges++;
    }

    public void addData(double x, double y) {
        if (nbPoints == X.length) {
            X = Arrays.copyOf(X, 2 * X.length);
            Y = Arrays.copyOf(Y, X.length);
        }
        X[nbPoints] = x;
        Y[nbPoints] = y;
        nbPoints++;
    }

    /**
     * Drops the unused capacity before any array is handed out, so callers see exactly nbRanges
     * ranges and nbPoints points.
     */
    private void trim() {
        if (NBT.length != nbRanges) {
            NBT = Arrays.copyOf(NBT, nbRanges);
            INT = Arrays.copyOf(INT, nbRanges);
        }
        if (X.length != nbPoints) {
            X = Arrays.copyOf(X, nbPoints);
            Y = Arrays.copyOf(Y, nbPoints);
        }
    }

    public int[] getNBT() {
        trim();
        return NBT;
    }

    public int[] getINT() {
        trim();
        return INT;
    }

    public double[] getX() {
        trim();
        return X;
    }

    public double[] getY() {
        trim();
        return Y;
    }

    /**
     * Checks that the interpolation ranges cover the points (NBT ascending, last NBT = NP), that
     * every INT is an interpolation law (1 to 5) and that X never decreases (equal X values mark a
     * discontinuity).
     */
    public void check() throws ENDF_Exception {
        trim();
        // The ranges must end exactly at the number of points; only the one-dimensional laws 1 to
        // 5 are accepted.
        checkRanges("TAB1", NBT, INT, X.length, false);
        for (int i = 1; i < X.length; i++) {
            // Only a strict decrease fails; repeated X values pass.
            if (X[i] < X[i - 1]) {
                // Positions in the message are 1-based: i=1 reports X(1) and X(2).
                throw new ENDF_Exception("TAB1 : X values not in ascending order",
                    "X(" + i + ")=" + X[i - 1] + " > X(" + (i + 1) + ")=" + X[i]);
            }
        }
    }

    /**
     * Shared by TAB1 and TAB2: NBT values strictly ascending, within [1, n], the last one equal to
     * n; INT codes 1-5, plus 11-15 and 21-25 (corresponding point and unit base) for a TAB2.
     */
    static void checkRanges(String recordName, int[] NBT, int[] INT, int n, boolean twoDimensional)
        throws ENDF_Exception
    {
        // With no points there is nothing to cover, so an empty record passes whatever its ranges.
        if (n == 0) {
            return;
        }
        if (NBT.length == 0) {
            throw new ENDF_Exception(recordName + " : no interpolation range", "NP=" + n);
        }
        int previous = 0;
        for (int i = 0; i < NBT.length; i++) {
            // Each NBT must exceed the one before it (0 before the first), so NBT(1)=0 or a
            // repeated NBT fails. NBT 3, 10 with 10 points passes.
            if (NBT[i] <= previous || NBT[i] > n) {
                throw new ENDF_Exception(recordName + " : bad interpolation range", "NBT(" + (i + 1) + ")=" + NBT[i] + " with " + n + " points");
            }
            previous = NBT[i];
            final int law = INT[i];
            final boolean valid = (law >= 1 && law <= 5) || (twoDimensional && ((law >= 11 && law <= 15) || (law >= 21 && law <= 25)));
            if (!valid) {
                throw new ENDF_Exception(recordName + " : unknown interpolation law", "INT(" + (i + 1) + ")=" + law);
            }
        }
        // Ranges that end short of n leave points uncovered, e.g. a last NBT of 8 with 10 points.
        if (previous != n) {
            throw new ENDF_Exception(recordName + " : interpolation ranges do not cover all points", "last NBT=" + previous + " with " + n + " points");
        }
    }
}
