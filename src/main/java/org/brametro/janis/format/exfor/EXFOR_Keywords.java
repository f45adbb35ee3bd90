package org.brametro.janis.format.exfor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * What the EXFOR formats manual tells about the BIB keywords: those holding free text only and
 * those whose information must be coded.
 */
public final class EXFOR_Keywords
{
    /**
     * Keywords whose information is free text only: a leading parenthesis there is text.
     */
    private static final Set<String> FREETEXT_ONLY = new HashSet<>(Arrays.asList(
            "TITLE", "COMMENT", "CORRECTION", "COVARIANCE", "CRITIQUE", "INC-SPECT"));

    /**
     * Keywords that need coded information.
     */
    private static final Set<String> CODED_INFORMATION_REQUIRED = new HashSet<>(Arrays.asList(
            "ANG-SEC", "ASSUMED", "AUTHOR", "DECAY-DATA", "DECAY-MON", "EN-SEC", "EXP-YEAR", "FLAG",
            "HALF-LIFE", "HISTORY", "INSTITUTE", "LEVEL-PROP", "MISC-COL", "MOM-SEC", "MONIT-REF",
            "MONITOR", "PART-DET", "RAD-DET", "REACTION", "REFERENCE", "REL-REF", "STATUS"));

    /**
     * Holds only static lookups, so it is never instantiated.
     */
    private EXFOR_Keywords()
    {
    }

    /**
     * Exact, case-sensitive match: "title" is not found, and null gives false.
     */
    public static boolean containsOnlyFreetext(String keyword)
    {
        return FREETEXT_ONLY.contains(keyword);
    }

    /**
     * Matches the same way as containsOnlyFreetext. A keyword may belong to neither set.
     */
    public static boolean mustContainCodedInformation(String keyword)
    {
        return CODED_INFORMATION_REQUIRED.contains(keyword);
    }
}
