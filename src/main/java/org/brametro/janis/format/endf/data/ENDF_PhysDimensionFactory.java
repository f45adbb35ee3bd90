/*
 * Builds a PhysDimension for a key by reading its name from key.name and its symbol from
 * key.symbol in the ENDF_Strings resource bundle.
 */
package org.brametro.janis.format.endf.data;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.brametro.janis.data.PhysDimension;
import org.brametro.math.units.Unit;

/**
 * Builds the physical dimensions of the ENDF data from the ENDF_Strings resource bundle.
 */
public final class ENDF_PhysDimensionFactory
{
    private static final Logger logger = Logger.getLogger(ENDF_PhysDimensionFactory.class);

    private ENDF_PhysDimensionFactory()
    {
    }

    public static PhysDimension get(String key, Unit unit)
    {
        try
        {
            ResourceBundle bundle = ResourceBundle.getBundle("org.brametro.janis.format.endf.data.ENDF_Strings");
            String name = bundle.getString(key + ".name");
            String symbol = bundle.getString(key + ".symbol");
            return new PhysDimension(name, symbol, unit);
        }
        catch (MissingResourceException e)
        {
            logger.error("Cannot retrieve name for key=[" + key + "]", e);
            // A missing bundle or entry is logged, and the key itself serves as both name and
            // symbol, so the caller still gets a dimension.
            return new PhysDimension(key, key, unit);
        }
    }
}
