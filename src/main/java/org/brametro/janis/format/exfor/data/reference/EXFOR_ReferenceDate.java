package org.brametro.janis.format.exfor.data.reference;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;

import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.tools.StringToolbox;

/**
 * A date for an EXFOR reference.
 * 
 * <p>
 * Accepted codings are YY, YYMM, YYYY, YYMMDD, YYYYMM and YYYYMMDD
 * <ul>
 * <li>years must lie between 1930 and 2100.</li>
 * <li>particular dates 00, 2000 and 200000 are tolerated</li>
 * </ul>
 *
 */

public class EXFOR_ReferenceDate implements Serializable
{
  public static final long serialVersionUID = 5350643909130537284L;

  /** The year has 2 digits : this subfield is used to solve ambiguity case */
  private final static int MIN_YY = 30;

  /** minimum year allowed for parsing */
  private final static int MIN_YYYY = 1930;

  /** maximum year allowed for parsing */
  private final static int MAX_YYYY = 2100;

  private final int year;
  private final Integer month;
  private final Integer day;

  public EXFOR_ReferenceDate(int year, Integer month, Integer day)
  {
    this.year = year;
    this.month = month;
    this.day = day;
  }

  public static EXFOR_ReferenceDate parseDate(String codedDate) throws EXFOR_Exception
  {
    // basic input check
    if (codedDate.length() <= 0)
      throw new EXFOR_Exception("Bad data (empty)", codedDate);

    // handle exceptional case
    if ("00".equals(codedDate) || "2000".equals(codedDate) || "200000".equals(codedDate))
      return new EXFOR_ReferenceDate(2000, null, null);

    // discard "00" at the end of coded date
    while (codedDate.endsWith("00"))
      codedDate = codedDate.substring(0, codedDate.length() - 2);

    // input check again
    if (codedDate.length() <= 0)
      throw new EXFOR_Exception("Bad date (only zeros)", codedDate);

    // extract values according to possible supported format
    int yy = 0;
    int yyyy = 0;
    int mm1 = 0;
    int dd1 = 0;
    int mm2 = 0;
    // Each length is read under every layout it could mean; the checks below pick one.
    switch (codedDate.length())
    {
      case 2:
        yy = Integer.parseInt(codedDate);
      break;
      case 4:
        yy = Integer.parseInt(codedDate.substring(0, 2));
        mm1 = Integer.parseInt(codedDate.substring(2, 4));
        yyyy = Integer.parseInt(codedDate.substring(0, 4));
      break;
      case 6:
        yy = Integer.parseInt(codedDate.substring(0, 2));
        mm1 = Integer.parseInt(codedDate.substring(2, 4));
        dd1 = Integer.parseInt(codedDate.substring(4, 6));
        yyyy = Integer.parseInt(codedDate.substring(0, 4));
        mm2 = Integer.parseInt(codedDate.substring(4, 6));
      break;
      case 8:
        yyyy = Integer.parseInt(codedDate.substring(0, 4));
        mm1 = Integer.parseInt(codedDate.substring(4, 6));
        dd1 = Integer.parseInt(codedDate.substring(6, 8));
      break;
      default:
        throw new EXFOR_Exception("Bad date (length)", codedDate);
    }

    // process cases according to possible supported format
    int year = 0;
    int month = 0;
    int day = 0;
    if (codedDate.length() == 2)
    {
      // Two-digit years above 30 are 19xx, the rest 20xx: 85 gives 1985, 12 gives 2012.
      boolean yyValid = yy > MIN_YY;
      if (yyValid)
        year = 1900 + yy;
      else
        year = 2000 + yy;
    }
    if (codedDate.length() == 4)
    {
      boolean yyyyValid = yyyy >= MIN_YYYY && yyyy <= MAX_YYYY;
      boolean yyValid = yy > MIN_YY;
      boolean mm1Valid = mm1 >= 1 && mm1 <= 12;
      // 1995 reads as year 1995 since "95" with month 95 is not valid; 8506 reads as June 1985.
      if (yyyyValid && !yyValid) // yyyy (only)
        year = yyyy;
      else if (!yyyyValid && yyValid) // yymm
      {
        if (mm1Valid)
        {
          year = 1900 + yy;
          month = mm1;
        }
        else
          throw new EXFOR_Exception("Bad date (invalid month)", codedDate);
      }
      else if (!yyyyValid && !yyValid) // yymm after 2000
      {
        if (mm1Valid)
        {
          year = 2000 + yy;
          month = mm1;
        }
        else
          throw new EXFOR_Exception("Bad date (invalid month)", codedDate);
      }
      else
        // yyyyValid && yyValid : ambiguity
        throw new EXFOR_Exception("Bad date (year is ambiguous)", codedDate);
    }
    if (codedDate.length() == 6)
    {
      boolean yyyyValid = yyyy >= MIN_YYYY && yyyy <= MAX_YYYY;
      boolean yyValid = yy > MIN_YY;
      boolean mm1Valid = mm1 >= 1 && mm1 <= 12;
      boolean mm2Valid = mm2 >= 1 && mm2 <= 12;
      boolean dd1Valid = dd1 >= 1 && dd1 <= 31;
      if (yyyyValid && !yyValid) // yyyymm
      {
        if (mm2Valid)
        {
          year = yyyy;
          month = mm2;
        }
        else
          throw new EXFOR_Exception("Bad date (invalid month)", codedDate);
      }
      else if (!yyyyValid && yyValid) // yymmdd
      {
        if (mm1Valid)
        {
          if (dd1Valid)
          {
            year = 1900 + yy;
            month = mm1;
            day = dd1;
          }
          else
            throw new EXFOR_Exception("Bad date (invalid day)", codedDate);
        }
        else
          throw new EXFOR_Exception("Bad date (invalid month)", codedDate);
      }
      else if (!yyyyValid && !yyValid) // yymmdd after 2000
      {
        if (mm1Valid)
        {
          if (dd1Valid)
          {
            year = 2000 + yy;
            month = mm1;
            day = dd1;
          }
          else
            throw new EXFOR_Exception("Bad date (invalid day)", codedDate);
        }
        else
          throw new EXFOR_Exception("Bad date (invalid month)", codedDate);
      }
      else
        // yyyyValid && yyValid : ambiguity
        throw new EXFOR_Exception("Bad date (year is ambiguous)", codedDate);
    }
    if (codedDate.length() == 8)
    {
      year = yyyy;
      boolean mm1Valid = mm1 >= 1 && mm1 <= 12;
      if (mm1Valid)
        month = mm1;
      else
        throw new EXFOR_Exception("Bad date (invalid month)", codedDate);
      boolean dd1Valid = dd1 >= 1 && dd1 <= 31;
      if (dd1Valid)
        day = dd1;
      else
        throw new EXFOR_Exception("Bad date (invalid day)", codedDate);
    }

    // tight control with GregorianCalendar for real date (January 31 is OK,
    // but February 30 is not for example)
    int virtualMonth = (month == 0 ? 1 : month); // uses 1 if month is missing
    int virtualDay = (day == 0 ? 1 : day); // uses 1 if day is missing
    // Non-lenient mode makes getTime throw IllegalArgumentException for dates like February 30,
    // caught below.
    GregorianCalendar cal = new GregorianCalendar();
    cal.setLenient(false);
    cal.clear();
    cal.set(year, virtualMonth - 1, virtualDay); // GregorianCalendar months
                                                 // are from 0 to 11
    try
    {
      Date parsedDate = cal.getTime();

      // compare input year to range
      if (parsedDate.after(new GregorianCalendar(MAX_YYYY, 11, 31).getTime()))
        throw new EXFOR_Exception("Bad date (>" + MAX_YYYY + ")", codedDate);

      if (parsedDate.before(new GregorianCalendar(MIN_YYYY, 0, 1).getTime()))
        throw new EXFOR_Exception("Bad date (<" + MIN_YYYY + ")", codedDate);
    }
    catch (IllegalArgumentException iae)
    {
      throw new EXFOR_Exception("Bad date (invalid)", codedDate);
    }

    // return result
    return new EXFOR_ReferenceDate(year, (month == 0 ? null : month), (day == 0 ? null : day));
  }

  public Integer getDay()
  {
    return day;
  }

  public Integer getMonth()
  {
    return month;
  }

  public int getYear()
  {
    return year;
  }

  public String getFormatString()
  {
    StringBuilder sb = new StringBuilder(10);
    sb.append(year);
    if (month != null)
    {
      // Month and day are zero-padded to two digits, e.g. 1985/6/3 gives "19850603".
      sb.append(StringToolbox.rightJustisfy(String.valueOf(month), 2, '0'));
      if (day != null)
        sb.append(StringToolbox.rightJustisfy(String.valueOf(day), 2, '0'));
    }
    return sb.toString();
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(10);
    sb.append(year);
    if (month != null)
    {
      sb.append('/');
      sb.append(StringToolbox.rightJustisfy(String.valueOf(month), 2, '0'));
      if (day != null)
      {
        sb.append('/');
        sb.append(StringToolbox.rightJustisfy(String.valueOf(day), 2, '0'));
      }
    }
    return sb.toString();
  }

  /**
   * Converts this date into an integer that can be used for range comparisons.
   * Example: date 2011/08/01 -> 20110801<br>
   * This is intentionally NOT a date.getTime()
   *
   * @return a int representing this date
   */
  public int toIntValue()
  {
    // Missing month or day adds 0, so a year-only date sorts before any dated day of that year.
    int result = year * 100 * 100;
    if (month != null)
      result += month * 100;
    if (day != null)
      result += day;
    return result;
  }
}
