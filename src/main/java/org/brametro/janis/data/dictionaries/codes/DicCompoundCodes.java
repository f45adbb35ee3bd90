/*
 * Wraps dictionary 209 without overriding createEntryAdapter, so its entries keep the adapter type
 * the base class gives.
 */
package org.brametro.janis.data.dictionaries.codes;

import org.brametro.janis.data.dictionaries.ArcDic;
import org.brametro.janis.data.dictionaries.ArcDicAdapter;

/**
 * The dictionary 209 (compounds).
 */
public class DicCompoundCodes
    extends ArcDicAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    public DicCompoundCodes(ArcDic dic)
    {
        super(dic);
    }
}
