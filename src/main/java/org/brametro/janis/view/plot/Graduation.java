package org.brametro.janis.view.plot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;

/**
 * Represents the different levels of detail that can be displayed on a ruler.
 * This list only constains Value objects and not their string representation.
 */
public class Graduation
{
	/**
	 * Entry i of this list is paired with entry i of steps, so both lists must have the same
	 * length and order.
	 */
	private final List<SortedSet<Value>> detailLevels;
	/**
	 * Holds the divider or interleave that the factory used for the level at the same index.
	 */
	private final List<Integer> steps;

	/**
	 * Both lists are stored as given and not copied, so later changes by the caller show through.
	 */
	public Graduation(List<SortedSet<Value>> detailLevels, List<Integer> steps)
	{
		this.detailLevels = detailLevels;
		this.steps = steps;
	}

	/** Constructor for a single value on the ruler.
	 * @param singleValue
	 */
	public Graduation(Value singleValue)
	{
		SortedSet<Value> set = new TreeSet<Value>();
		set.add(singleValue);
		detailLevels = new ArrayList<SortedSet<Value>>();
		detailLevels.add(set);
		steps = new ArrayList<Integer>();
		steps.add(Integer.valueOf(1));
	}

	/**
	 * No detail levels at all; factories return this for unusable ranges or a maximum below one
	 * value.
	 */
	public Graduation()
	{
		// These lists are immutable, so this instance can never gain a level.
		detailLevels = Collections.emptyList();
		steps = Collections.emptyList();
	}

	private SortedSet<Value> getLevel(int detailLevelIndex)
	{
		return detailLevels.get(detailLevelIndex);
	}

	public int getDetailLevelsCount()
	{
		return detailLevels.size();
	}

	public int getValuesCount(int detailLevelIndex)
	{
		return getLevel(detailLevelIndex).size();
	}

	public int getDetailLevelStep(int detailLevelIndex)
	{
		return steps.get(detailLevelIndex).intValue();
	}

	/**
	 * Returns the stored set itself, not a copy.
	 */
	public SortedSet<Value> getDetailLevelValues(int detailLevelIndex)
	{
		return detailLevels.get(detailLevelIndex);
	}

	/**
	 * Values come out in the set's sorted order.
	 */
	public Value[] getDetailLevelValuesArray(int detailLevelIndex)
	{
		SortedSet<Value> s = getDetailLevelValues(detailLevelIndex);
		Value[] result = new Value[s.size()];
		int i = 0;
		for (Value v : s)
			result[i++] = v;
		return result;
	}

	/**
	 * An iterator over values of an sub-detail level which do not exist in any
	 * root detail levels
	 */
	public class DetailLevelValuesIterator implements Iterator<Value>
	{
		private final int fromDetailLevelIndex;
		private final int toDetailLevelIndex;
		private final boolean sameStepOnly;
		private final Iterator<Value> internalIterator;
		private Value nextValue;

		/**
		 * Note : To get tick values equal to the detail level specified by
		 * toDetailLevelIndex, they must NOT be present in the sets preceding
		 * fromDetailLevelIndex !
		 * @param fromDetailLevelIndex index of the root detail level
		 * @param toDetailLevelIndex index of the iterated detail level
		 * @param sameStepOnly if true, check only values on detail levels which
		 *      have the same step, else, check all values on all lower detail
		 *      levels
		 */
		public DetailLevelValuesIterator(int fromDetailLevelIndex,
			int toDetailLevelIndex, boolean sameStepOnly)
		{
			this.fromDetailLevelIndex = fromDetailLevelIndex;
			this.toDetailLevelIndex = toDetailLevelIndex;
			this.sameStepOnly = sameStepOnly;

			// The first matching value is looked up here, so hasNext is accurate before next is
			// ever called.
			SortedSet<Value> setLevel = getLevel(toDetailLevelIndex);
			internalIterator = setLevel.iterator();
			nextValue = findNextValue();
		}

		/**
		 * Returns null once the level is used up; hasNext relies on null as that end marker.
		 */
		private Value findNextValue()
		{
			Value result = null;
			boolean found = false;
			while (!found && internalIterator.hasNext())
			{
				Value o = internalIterator.next();
				found = true;
				// With sameStepOnly, a lower level only hides a value when its step equals the
				// iterated level's step. For example, levels with steps 1, 2, 1 and to=2: only
				// level 0 is checked.
				for (int i = 0; i < fromDetailLevelIndex; i++)
					if (!sameStepOnly
						|| (getDetailLevelStep(i) == getDetailLevelStep(toDetailLevelIndex)))
						if (getLevel(i).contains(o))
						{
							found = false;
							break;
						}
				if (found)
					result = o;
			}
			return result;
		}

		public boolean hasNext()
		{
			return nextValue != null;
		}

		/**
		 * Past the end this returns null instead of throwing NoSuchElementException.
		 */
		public Value next()
		{
			Value result = nextValue;
			nextValue = findNextValue();
			return result;
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * One line per level, as "level=i step=s : " followed by the formatted values.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < detailLevels.size(); i++)
		{
			sb.append("level=");
			sb.append(i);
			sb.append(" step=");
			sb.append(steps.get(i));
			sb.append(" : ");
			Value[] values = getDetailLevelValuesArray(i);
			for (int j = 0; j < values.length; j++)
			{
				Value v = values[j];
				sb.append(ValueFormat.format(v));
				sb.append(' ');
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	
}
