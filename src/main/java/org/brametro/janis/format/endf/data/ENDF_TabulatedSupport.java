package org.brametro.janis.format.endf.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers on ENDF interpolation schemes: NBT holds 1-based point counts, range j covering the
 * intervals from NBT[j-1]-1 (0 for j=0) up to, excluding, NBT[j]-1.
 */
public final class ENDF_TabulatedSupport
{
    private ENDF_TabulatedSupport()
    {
    }

    /**
     * @return the interpolation code of interval i (between points i and i+1, from 0)
     */
    public static int getINTforIndex(int[] NBT, int[] INT, int i)
    {
        // The last NBT entry is the point count, so valid intervals run from 0 to NBT[last]-2. An
        // empty NBT has no intervals, so every index is rejected.
        if (NBT.length == 0 || i < 0 || i >= NBT[NBT.length - 1] - 1)
        {
            throw new IllegalArgumentException("interval " + i + " out of the interpolation ranges");
        }
        for (int j = 0; j < NBT.length; j++)
        {
            // Range ends ascend, so the first end beyond i holds it. With NBT {3, 4}, intervals 0
            // and 1 get INT[0] and interval 2 gets INT[1].
            if (i < NBT[j] - 1)
            {
                return INT[j];
            }
        }
        throw new IllegalStateException("interpolation range not found for interval " + i);
    }

    /**
     * Packs one interpolation code per interval into ENDF ranges, consecutive equal codes sharing
     * a range. For example {2, 2, 5} (four points) gives NBT {3, 4} and INT {2, 5}.
     *
     * @return {NBT, INT}
     */
    public static int[][] buildENDFInterpolationArrays(int[] intervalsINT)
    {
        final List<Integer> nbt = new ArrayList<Integer>();
        final List<Integer> law = new ArrayList<Integer>();
        for (int i = 0; i < intervalsINT.length; i++)
        {
            // Only the last interval of a run of equal codes closes a range. An empty input gives
            // two empty arrays.
            if (i + 1 < intervalsINT.length && intervalsINT[i + 1] == intervalsINT[i])
            {
                continue;
            }
            // interval i ends at point i+2 (1-based)
            nbt.add(i + 2);
            law.add(intervalsINT[i]);
        }
        final int[][] result = new int[2][nbt.size()];
        for (int j = 0; j < nbt.size(); j++)
        {
            result[0][j] = nbt.get(j);
            result[1][j] = law.get(j);
        }
        return result;
    }
}
