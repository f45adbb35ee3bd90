package org.brametro.janis.format.cinda.data.reference;

import java.io.Serializable;

/**
 * Date of a CINDA reference: a year and an optional month.
 */
public class CINDA_ReferenceDate implements Serializable, Comparable<CINDA_ReferenceDate>
{
	public static final long serialVersionUID = 5350643909130537284L;

	private final int year;
	private final Integer month;

	/**
	 * @param month 1 to 12, <code>null</code> when unknown
	 */
	public CINDA_ReferenceDate(int year, Integer month)
	{
		this.year = year;
		this.month = month;
	}

	public int getYear()
	{
		return year;
	}

	/**
	 * @return the month, <code>null</code> when unknown
	 */
	public Integer getMonth()
	{
		return month;
	}

	/**
	 * The date as in a CINDA line: "YYYYMM", or "YYYY" without month.
	 */
	public String getCINDAString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(year);
		if (month != null)
		{
			// Months below 10 get a leading zero, so the month always takes two digits: year 1998
			// with month 3 gives "199803".
			if (month.intValue() < 10)
			{
				sb.append('0');
			}
			sb.append(month);
		}
		return sb.toString();
	}

	/**
	 * Earlier dates first; a date without month comes before the months of its year.
	 */
	@Override
	public int compareTo(CINDA_ReferenceDate o)
	{
		if (year != o.year)
		{
			return year < o.year ? -1 : 1;
		}
		// A missing month counts as 0, which places it before month 1 of the same year.
		int m1 = month == null ? 0 : month.intValue();
		int m2 = o.month == null ? 0 : o.month.intValue();
		return Integer.compare(m1, m2);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof CINDA_ReferenceDate))
		{
			return false;
		}
		CINDA_ReferenceDate o = (CINDA_ReferenceDate) obj;
		return year == o.year && (month == null ? o.month == null : month.equals(o.month));
	}

	@Override
	public int hashCode()
	{
		// The factor 13 is larger than any month value from 0 to 12, so each such year and month
		// pair gets its own hash: 1998 without a month gives 25974, and with month 3 gives 25977.
		return year * 13 + (month == null ? 0 : month.intValue());
	}

	/**
	 * "YYYY/MM", or "YYYY" without month.
	 */
	@Override
	public String toString()
	{
		if (month == null)
		{
			return Integer.toString(year);
		}
		return year + "/" + (month.intValue() < 10 ? "0" : "") + month;
	}
}
