package org.brametro.janis.data.dictionaries.quantities;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;

/**
 * Entry of the dictionary 236 (quantities).
 */
public class NewQuantityCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public NewQuantityCode(ArcDicEntry entry)
    {
        super(entry, 236);
    }

    /**
     * @return the quantity code (SF5 to SF8 of the reaction) (the key)
     */
    public String getQuantityCode()
    {
        return getKey();
    }

    /**
     * @return the code of the reaction type of the quantity (dictionary 213)
     */
    public String getReactionTypeCode()
    {
        // The value is raw text; resolve it through
        // DicNewReactionTypeCodes.getNewReactionTypeCode.
        return getStringField("reaction_type");
    }

    /**
     * @return the unit family of the quantity
     */
    public String getFamilyCode()
    {
        return getStringField("family_code");
    }

    /**
     * @return true for the quantities that are resonance parameters
     */
    public boolean isResonanceQuantity()
    {
        // Exact, case-sensitive match: only "R" counts, and a null field value gives false instead
        // of throwing.
        return "R".equals(getStringField("resonance"));
    }
}
