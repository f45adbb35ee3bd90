package org.brametro.janis.format.endf.records;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.format.endf.problems.ENDF_Exception;

/**
 * TAB2 record: a CONT header (C1, C2, L1, L2, NR, NZ), NR interpolation ranges (NBT, INT) over the
 * second variable, then NZ distributions (LIST, TAB1 or TAB2 records) whose C2 gives that
 * variable's value.
 */
public class ENDF_TAB2 extends ENDF_TabulableRecord {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Lists, because ranges and distributions are appended one at a time as they are read. getNBT
     * and getINT copy them into new arrays on every call.
     */
    private final List<Integer> nbtList = new ArrayList<Integer>();
    private final List<Integer> intList = new ArrayList<Integer>();
    private final List<ENDF_TabulableRecord> distributions = new ArrayList<ENDF_TabulableRecord>();

    public ENDF_TAB2(ENDF_CONT header) {
        super(header);
    }

    public void addInterpolationRange(int nbt, int interpolation) {
        nbtList.add(nbt);
        intList.add(interpolation);
    }

    public void addDistribution(ENDF_TabulableRecord distribution) {
        distributions.add(distribution);
    }

    public ENDF_TabulableRecord[] getDistributions() {
        // Returns a new array each call; the records in it are shared, not copied.
        return distributions.toArray(new ENDF_TabulableRecord[distributions.size()]);
    }

    public int[] getNBT() {
        return toArray(nbtList);
    }

    public int[] getINT() {
        return toArray(intList);
    }

    private static int[] toArray(List<Integer> list) {
        final int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * Checks the interpolation ranges against the number of distributions and that the
     * distributions come in ascending order of their C2 value.
     */
    public void check() throws ENDF_Exception {
        // Here n is the number of distributions, and the laws 11-15 and 21-25 are also accepted.
        ENDF_TAB1.checkRanges("TAB2", getNBT(), getINT(), distributions.size(), true);
        for (int i = 1; i < distributions.size(); i++) {
            // BigDecimal.compareTo ignores scale, so 1.0 and 1.00 count as equal. Equal
            // neighbouring values pass; only a decrease fails.
            if (distributions.get(i).getC2().compareTo(distributions.get(i - 1).getC2()) < 0) {
                throw new ENDF_Exception("TAB2 : distributions not in ascending order",
                    "value " + (i + 1) + " : " + distributions.get(i).getC2() + " < " + distributions.get(i - 1).getC2());
            }
        }
    }
}
