package org.brametro.janis.data.dictionaries;

/**
 * Status of an entry of the archive dictionaries.
 */
public enum ArcDicEntryStatus
{
    /** Transmitted: in use */
    TRA,
    /** Preliminary */
    PRE,
    /** Internal: for the data centres only */
    INT,
    /** Extinct: no longer used, may be found in old entries */
    EXT,
    /** Obsolete: no longer to be used */
    OBS,
    /** Used by CINDA only */
    CIN
}
