package org.brametro.janis.data.dictionaries.institutes;

import org.brametro.janis.data.labs.LabId;
import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 3 (institutes).
 */
public class InstituteCode
    extends ArcDicEntryAdapter
    implements LabId
{
    public static final long serialVersionUID = 5350643909130537284L;

    public InstituteCode(ArcDicEntry entry)
    {
        super(entry, 3);
    }

    /**
     * @return the institute code (the key)
     */
    public String getInstituteCode()
    {
        // The institute code is the entry key itself.
        return getKey();
    }

    /**
     * @return the CINDA code of the institute (the country code for a country)
     */
    public String getCindaCode()
    {
        return getStringField("cinda_code");
    }

    /**
     * @return the code of the area of the institute (1 USA and Canada, 2 NEA, 3 IAEA, 4 CIS)
     */
    public int getAreaCode()
    {
        // Read as an int field, so the area is a number rather than text.
        return getIntField("area");
    }

    /**
     * @return the code of the country of the institute
     */
    public String getCountryCode()
    {
        return getStringField("country");
    }

    /**
     * Implements LabId by returning the same key as getInstituteCode, so lab code and institute
     * code match.
     */
    public String getLabCode()
    {
        return getKey();
    }
}
