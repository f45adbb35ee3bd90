/*
 * Turns value ranges into XML attributes and reads them back. A non-empty range is written as min,
 * max and unit, with the max converted into the unit of the min, and an empty range is written
 * with no attributes at all. Reading rebuilds the range in the parsed unit. Read errors become
 * JanisXMLException, which the base class rethrows as an XStream ConversionException.
 */
package org.brametro.janis.xml;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.math.BigDecimal;

import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Units;
import org.brametro.math.units.UnknowUnitException;
import org.brametro.math.units.ValueRange;

/**
 * (De)serializer for {@link ValueRange value ranges}: attributes min, max (in the unit of the
 * min) and unit; no attributes for the empty range.
 */
public class ValueRangeXStreamConverter
    extends JanisXStreamConverterBase
{
    /**
     * Matches only ValueRange itself, not its subclasses.
     */
    public boolean canConvert(Class clz)
    {
        return ValueRange.class.equals(clz);
    }

    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        ValueRange range = (ValueRange) obj;
        if (range.isEmpty()) {
            return;
        }
        // Both bounds are written in one unit so that a single unit attribute is enough to read
        // them back.
        Unit unit = range.getMin().getUnit();
        writer.addAttribute("min", range.getMin().bigDecimalValue(unit).toString());
        writer.addAttribute("max", range.getMax().bigDecimalValue(unit).toString());
        writer.addAttribute("unit", unit.getSymbol());
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
        throws JanisXMLException
    {
        String minStr = reader.getAttribute("min");
        String maxStr = reader.getAttribute("max");
        String unitStr = reader.getAttribute("unit");
        // Neither bound means the empty range written by marshal, so the unit is not checked in
        // this case.
        if (minStr == null && maxStr == null) {
            return ValueRange.EMPTY;
        }
        // Only one bound, or two bounds without a unit, cannot be read.
        if (minStr == null || maxStr == null || unitStr == null) {
            throw new JanisXMLException("Incomplete range (min=" + minStr + ", max=" + maxStr + ", unit=" + unitStr + ")");
        }
        try {
            Unit unit = Units.getInstance().parseUnit(unitStr);
            return new ValueRange(new BigDecimalValue(new BigDecimal(minStr), unit),
                new BigDecimalValue(new BigDecimal(maxStr), unit));
        }
        catch (UnknowUnitException e) {
            throw new JanisXMLException("Cannot parse unit [" + unitStr + "]", e);
        }
        catch (NumberFormatException e) {
            // This is raised by the BigDecimal constructor when min or max is not a valid decimal.
            throw new JanisXMLException("Cannot read range [" + minStr + ", " + maxStr + "]", e);
        }
    }
}
