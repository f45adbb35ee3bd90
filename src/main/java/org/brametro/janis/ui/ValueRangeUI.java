/*
 * Checks a pair of user-entered min/max strings and turns them into a ValueRange, or throws a
 * UserInputException that names the offending field or fields. Both strings are parsed first, each
 * failing on its own field. The cross-checks then run in a fixed order: same kind of unit,
 * ordering, sign, and finally the caller's expected unit.
 */
package org.brametro.janis.ui;

import org.brametro.math.units.Unit;
import org.brametro.math.units.UnitException;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;
import org.brametro.math.units.ValueRange;

public class ValueRangeUI
{
	private ValueRangeUI()
	{
	}

	/**
	 * A null expectedUnit skips the unit check against the caller's unit. When allowNegatives is
	 * false, min must be strictly positive.
	 */
	public static ValueRange buildValueRange(String minField, String minStr, String maxField, String maxStr, boolean allowNegatives, Unit expectedUnit) throws UserInputException
	{
		Value min;
		Value max;

		// min
		if (minStr == null) throw new UserInputException("enter a 'min' value", minField);
		minStr = minStr.trim();
		// After trimming, a string of only spaces is treated like a missing value.
		if (minStr.length() > 0)
		{
			try
			{
				min = ValueFormat.parse(minStr);
			}
			catch(NumberFormatException e)
			{
				throw new UserInputException("invalid 'min' value", minField);
			}
			catch(UnitException e)
			{
				// Unit parse failures keep the library's message, prefixed with the field's role.
				throw new UserInputException("'min' value : "+e.getMessage(), minField);
			}
		}
		else
		{
			throw new UserInputException("enter a 'min' value", minField);
		}

		// max
		if (maxStr == null) throw new UserInputException("enter a 'max' value", maxField);
		maxStr = maxStr.trim();
		if (maxStr.length() > 0)
		{
			try
			{
				max = ValueFormat.parse(maxStr);
			}
			catch(NumberFormatException e)
			{
				throw new UserInputException("invalid 'max' value", maxField);
			}
			catch(UnitException e)
			{
				throw new UserInputException("'max' value : "+e.getMessage(), maxField);
			}
		}
		else
		{
			throw new UserInputException("enter a 'max' value", maxField);
		}

		// check
		if (!min.getUnit().isHomogeneous(max.getUnit()))
		{
			throw new UserInputException("non homogeneous units", minField, maxField);
		}
		if (min.compareTo(max) > 0)
		{
			throw new UserInputException("min > max", minField, maxField);
		}
		// Only min needs checking: once min ≤ max holds, a positive min makes max positive too.
		if (!allowNegatives && min.getSign() <= 0)
		{
			throw new UserInputException("min is negative", minField);
		}
		if (expectedUnit != null)
		{
			// min and max are already homogeneous, but each is still checked so the error points
			// at the right field.
			if (!min.getUnit().isHomogeneous(expectedUnit)) throw new UserInputException("except a value in "+expectedUnit.getSymbol(), minField);
			if (!max.getUnit().isHomogeneous(expectedUnit)) throw new UserInputException("except a value in "+expectedUnit.getSymbol(), maxField);
		}

		return new ValueRange(min, max);
	}

}
