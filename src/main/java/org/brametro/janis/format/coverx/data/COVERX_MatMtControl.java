/*
 * Holds the 5D block as an array of Entry values, each a SCALE material id, reaction id and
 * weighting option, in the order given. getScaleMATs reduces them to the distinct material ids in
 * ascending order, so a material with several reactions appears once.
 */
package org.brametro.janis.format.coverx.data;

import java.io.Serializable;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Content of the 5D block of a COVERX file: the MAT/MT pairs whose cross sections are given, with
 * their weighting option.
 */
public class COVERX_MatMtControl implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    public static class Entry implements Serializable {

        public static final long serialVersionUID = 5350643909130537284L;

        private final int scaleMat;
        private final int scaleMt;
        private final COVERX_WeightingOption weightingOption;

        public Entry(int scaleMat, int scaleMt, COVERX_WeightingOption weightingOption) {
            this.scaleMat = scaleMat;
            this.scaleMt = scaleMt;
            this.weightingOption = weightingOption;
        }

        public int getScaleMat() {
            return scaleMat;
        }

        public int getScaleMt() {
            return scaleMt;
        }

        public COVERX_WeightingOption getWeightingOption() {
            return weightingOption;
        }

        @Override
        public String toString() {
            return "SMAT=" + scaleMat + " SMT=" + scaleMt + " " + weightingOption;
        }
    }

    private final Entry[] entries;

    public COVERX_MatMtControl(Entry[] entries) {
        this.entries = entries;
    }

    public Entry[] getEntries() {
        // Returns the array itself, so changes made by a caller show up here.
        return entries;
    }

    /**
     * @return the distinct SCALE material ids of the pairs, sorted
     */
    public SortedSet<Integer> getScaleMATs() {
        // A TreeSet drops duplicates and sorts; for example entries (92, 102), (26, 1) and (92,
        // 18) give {26, 92}.
        final SortedSet<Integer> result = new TreeSet<Integer>();
        for (Entry e : entries) {
            result.add(e.getScaleMat());
        }
        // Read-only view, so callers cannot add or remove ids.
        return Collections.unmodifiableSortedSet(result);
    }
}
