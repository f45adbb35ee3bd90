/*
 * Converts between free text and a sorted set of unit-bearing values for a values dialog. parse
 * turns the text into values, with unitless numbers taking a default unit. commonUnit and
 * valuesToText write the set back out as bare numbers in one unit.
 */
package org.brametro.janis.ui.viewer.common;

import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.brametro.janis.ui.UserInputException;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.UnitException;
import org.brametro.math.units.Units;
import org.brametro.math.units.UnknowUnitException;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;

public class ValuesDialogUI
{
	private ValuesDialogUI()
	{
	}
	
	/**
	 * Errors are reported on "values_unit" for a bad default unit and on "values_text" for a bad
	 * entry. The first bad entry stops parsing.
	 */
	public static SortedSet<Value> parse(String defaultUnitStr, String text) throws UserInputException
	{
		Unit defaultUnit;
		try
		{
			defaultUnit = Units.getInstance().parseUnit(defaultUnitStr);
		}
		catch(UnknowUnitException e)
		{
			throw new UserInputException(e.getMessage(), "values_unit"); //$NON-NLS-1$
		}

		// A TreeSet keeps the values sorted and drops entries that compare equal.
		SortedSet<Value> values = new TreeSet<Value>();
		// Line breaks, tabs, commas and semicolons all separate entries, so "1, 2;3" gives three
		// values.
		StringTokenizer st = new StringTokenizer(text, "\r\n\t,;"); //$NON-NLS-1$
		while(st.hasMoreTokens())
		{
			String line = st.nextToken().trim();
			if (line.isEmpty()) continue;
			try
			{
				BigDecimalValue v = ValueFormat.parse(line);
				if (v.getUnit().isDimensionLess())
				{
					// A bare number such as "5" is given the default unit instead of staying
					// dimensionless.
					v = new BigDecimalValue(v.bigDecimalValue(Unit.DIMENSIONLESS), defaultUnit);
				}	
				values.add(v);
			}
			catch(NumberFormatException e)
			{
				throw new UserInputException(e.getMessage(), "values_text"); //$NON-NLS-1$
			}
			catch(UnitException e)
			{
				throw new UserInputException(e.getMessage(), "values_text"); //$NON-NLS-1$
			}
		}
		
		return values;
	}
	
	public static Unit commonUnit(SortedSet<Value> values)
	{
		if (values.isEmpty()) return Unit.DIMENSIONLESS;
		// The first value in sort order decides the unit, with any scaling removed. An empty set
		// falls back to DIMENSIONLESS.
		return values.iterator().next().getUnit().getUnscaledUnit();
	}

	public static String valuesToText(SortedSet<Value> values, Unit commonUnit)
	{
		StringBuilder sb = new StringBuilder();
		for(Value v : values)
		{
			// Numbers are written without a unit, one per line, so parsing them back needs
			// commonUnit as the default unit.
			sb.append(v.bigDecimalValue(commonUnit)).append('\n');
		}
		return sb.toString();
	}
	

}
