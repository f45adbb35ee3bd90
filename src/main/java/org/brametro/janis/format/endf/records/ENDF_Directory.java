package org.brametro.janis.format.endf.records;

import java.io.Serializable;

/**
 * The directory of a material with a cursor on its current entry. The cursor starts on the first
 * entry (normally MF1/MT451) and moves with nextEntry().
 */
public class ENDF_Directory implements Serializable {
    public static final long serialVersionUID = 5350643909130537284L;

    private final ENDF_DIR[] entries;

    /**
     * Ranges from 0 to entries.length; it equals the length once every entry has been passed.
     */
    private int currentEntry = 0;

    public ENDF_Directory(ENDF_DIR[] entries) {
        this.entries = entries;
    }

    public ENDF_DIR[] getEntries() {
        return entries;
    }

    public boolean hasMoreEntries() {
        return currentEntry < entries.length;
    }

    public void nextEntry() {
        // Never moves past entries.length, so extra calls at the end do nothing.
        if (currentEntry < entries.length) {
            currentEntry++;
        }
    }

    private ENDF_DIR getCurrentEntry() {
        // Past the last entry the getters throw IllegalStateException instead of indexing outside
        // the array.
        if (!hasMoreEntries()) {
            throw new IllegalStateException("No more directory entries (" + entries.length + " read)");
        }
        return entries[currentEntry];
    }

    public int getCurrentEntryMF() {
        return getCurrentEntry().getMF();
    }

    public int getCurrentEntryMT() {
        return getCurrentEntry().getMT();
    }
}
