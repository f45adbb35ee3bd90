package org.brametro.janis.data;

import java.io.Serializable;
import java.util.Arrays;

import org.brametro.math.DoubleRange;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;

/**
 * Allowed values of a variable as ranges plus discrete values; the values are kept sorted.
 */
public class DataVariableValues
	implements
		Serializable
{

	/**
	 * long                      serialVersionUID
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * ValueRange[]              ranges
	 */
	private final ValueRange[] ranges;

	/**
	 * AbstractValue[]           values
	 */
	private final AbstractValue[] values;

	public DataVariableValues()
	{
		this(new ValueRange[0], new AbstractValue[0]);
	}

	public DataVariableValues(Value min, Value max)
	{
		this(new ValueRange[]{new ValueRange(min, max)}, new Value[0]);
	}

	public DataVariableValues(Value min, Value max, AbstractValue[] values)
	{
		this(new ValueRange[]{new ValueRange(min, max)}, values);
	}

	public DataVariableValues(AbstractValue[] values)
	{
		this(new ValueRange[0], values);
	}

	public DataVariableValues(ValueRange range)
	{
		this(new ValueRange[]{range}, new Value[0]);
	}

	public DataVariableValues(ValueRange[] ranges)
	{
		this(ranges, new Value[0]);
	}

	/**
	 * Values are copied, sorted and deduplicated by compareTo; ranges are kept as given. Example:
	 * {3,1,3,2} becomes {1,2,3}.
	 */
	public DataVariableValues(ValueRange[] ranges, AbstractValue[] values)
	{
		this.ranges = ranges;

		AbstractValue[] valuesTmp = new AbstractValue[values.length];
		System.arraycopy(values, 0, valuesTmp, 0, values.length);

		Arrays.sort(valuesTmp);

		int nbDuplicates = 0;
		for (int i = 1; i < valuesTmp.length; i++)
			if (valuesTmp[i].compareTo(valuesTmp[i - 1]) == 0)
				nbDuplicates++;
		// Each equal neighbour pair removes one slot: 4 values with 1 duplicate leave 3.
		this.values = new AbstractValue[valuesTmp.length - nbDuplicates];

		if (nbDuplicates <= 0)
			System.arraycopy(valuesTmp, 0, this.values, 0, valuesTmp.length);
		else
		{
			this.values[0] = valuesTmp[0];
			int iValues = 1;
			for (int i = 1; i < valuesTmp.length; i++)
				if (valuesTmp[i].compareTo(valuesTmp[i - 1]) != 0)
					this.values[iValues++] = valuesTmp[i];
		}
	}

	/**
	 * Values taken as they come from the function, neither sorted nor deduplicated here.
	 */
	public DataVariableValues(FunctionVariableValues fvv, Unit unit)
	{
		DoubleRange[] functionRanges = fvv.getRanges();
		double[] functionValues = fvv.getValues();

		ranges = new ValueRange[functionRanges.length];
		for (int i = 0; i < functionRanges.length; i++)
			ranges[i] = ValueRange.fromDoubleRange(functionRanges[i], unit);

		values = new AbstractValue[functionValues.length];
		for (int i = 0; i < functionValues.length; i++)
			values[i] = new DoubleValue(functionValues[i], unit);
	}

	/**
	 * Compare les tranches et les valeurs pour déterminer
	 * l'égalité de deux tableaux de valeurs
	 * 
	 * @param o
	 *            un autre objet
	 * @return true si les deux objets sont égaux
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof DataVariableValues)) return false;
		DataVariableValues other = (DataVariableValues) o;
		return Arrays.equals(ranges, other.ranges) && Arrays.equals(values, other.values);
	}

	/**
	 * Donne un code de hashage de l'objet
	 * 
	 * @return un code de hashage
	 */
	public int hashCode()
	{
		// Sum of element hashes, so the same elements in another order hash the same; equals still
		// depends on order.
		int result = 0;
		for (int i = 0; i < ranges.length; i++)
			result += ranges[i].hashCode();
		for (int i = 0; i < values.length; i++)
			result += values[i].hashCode();

		return result;
	}

	/**
	 * accède aux tranches
	 * 
	 * @return les tranches de valeurs décrites
	 */
	public ValueRange[] getRanges()
	{
		return ranges;
	}

	/**
	 * accède aux valeurs
	 * 
	 * @return les valeurs
	 */
	public AbstractValue[] getValues()
	{
		return values;
	}

	/**
	 * Dit si les valeurs représentables sont vides
	 * 
	 * @return true s'il n'y a ni tranche ni valeur
	 */
	public boolean isEmpty()
	{
		return ranges.length <= 0 && values.length <= 0;
	}

	/**
	 * Dit si une valeur est utilisable
	 * 
	 * @param val
	 *            une valeur à tester
	 * @return true si la valeur est admissible par le modèle
	 */
	public boolean isValid(AbstractValue val)
	{
		// A value is valid if it falls in any range or is compareTo-equal to a listed value.
		for (int i = 0; i < ranges.length; i++)
			if (ranges[i].isInRange(val))
				return true;

		for (int i = 0; i < values.length; i++)
			if (values[i].compareTo(val) == 0)
				return true;

		return false;
	}

	/**
	 * Choisit une valeur : dans la première tranche s'il n'y a pas de valeurs,
	 * sinon la valeur médiane
	 */
	public AbstractValue chooseAValue()
	{
		if (isEmpty())
			throw new IllegalStateException("Cannot choose a value");

		// With ranges only: midpoint of the first range, the finite end when one end is infinite,
		// or 0 in the max unit when both are.
		if (ranges.length > 0 && values.length <= 0)
		{
			Value min = ranges[0].getMin();
			Value max = ranges[0].getMax();

			boolean infiniteMin = Double.isInfinite(min.doubleValue(min.getUnit()));
			boolean infiniteMax = Double.isInfinite(max.doubleValue(max.getUnit()));
			if (!infiniteMin && !infiniteMax)
				return min.add(max).multiply(0.5);

			if (infiniteMin && !infiniteMax)
				return max;
			if (!infiniteMin && infiniteMax)
				return min;
			if (infiniteMin && infiniteMax)
				return new DoubleValue(0., max.getUnit());
		}

		// Middle listed value; for 4 values index 2, the upper of the two middle ones.
		if (values.length > 0)
			return values[values.length / 2];

		return null;
	}

	public String getTooltip()
	{
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < ranges.length; i++)
		{
			if (i > 0) sb.append(" U ");
			// A point range prints as [min], others as [min,max]; ranges are joined by " U ".
			String s = ranges[i].isPoint() ? String.valueOf(ranges[i].getMin()) : String.valueOf(ranges[i].getMin()) + "," + String.valueOf(ranges[i].getMax());
			sb.append('[').append(s).append(']');
		}

		if (values.length > 0)
		{
			if (ranges.length > 0)
				sb.append(", ");

			sb.append(values.length);
			sb.append(values.length > 1 ? " values" : " value");

			if (ranges.length > 0)
			{
				// "from"/"to" appear only when listed values reach below the first range or above
				// the last one.
				if (values[0].compareTo(ranges[0].getMin()) < 0)
					sb.append(" from ").append(values[0]);
				if (values[values.length - 1].compareTo(ranges[ranges.length - 1].getMax()) > 0)
					sb.append(" to ").append(values[values.length - 1]);
			}
		}

		return sb.toString();
	}

	public String toString()
	{
		return getTooltip();
	}

}
