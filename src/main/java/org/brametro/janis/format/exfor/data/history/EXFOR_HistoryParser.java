/*
 * Turns a HISTORY string into an EXFOR_History holding the raw string, a date and an optional
 * history code. A leading letter code is first moved to the end. The run of leading digits then
 * picks an 8-digit or 6-digit date layout, and month and day are range-checked. The date is built
 * through a cleared Gregorian calendar, and any text left over is looked up in dictionary 15. A
 * malformed date or an unknown code raises an EXFOR_Exception carrying the input or the code.
 */
package org.brametro.janis.format.exfor.data.history;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.HistoryCode;
import org.brametro.janis.format.exfor.EXFOR_Exception;

/**
 * Parser of HISTORY coded information: a date YYYYMMDD (or YYMMDD of the 1900s) followed by an
 * optional code of dictionary 15; old entries may give the code first ("C770808").
 */
public class EXFOR_HistoryParser
{
    /** Dictionary of history codes */
    private static final int DICTIONARY_HISTORY = 15;

    private EXFOR_HistoryParser()
    {
    }

    public static EXFOR_History parse(ArcDicProvider dicProvider, String exforString) throws EXFOR_Exception
    {
        String trimmed = exforString.trim();
        // Old entries give the code before the date: "C770808" stands for "770808C"
        if (trimmed.length() > 1 && Character.isLetter(trimmed.charAt(0)) && Character.isDigit(trimmed.charAt(1)))
        {
            // Example: "C770808" becomes "770808C", so the digit count below sees six digits and
            // "C" is left as the code.
            trimmed = trimmed.substring(1) + trimmed.charAt(0);
        }
        int nbDigits = 0;
        // The count stops at the first non-digit; text with no leading digit gives 0 and ends in
        // the bad date branch.
        while (nbDigits < trimmed.length() && Character.isDigit(trimmed.charAt(nbDigits)))
        {
            nbDigits++;
        }
        final String dateStr = trimmed.substring(0, nbDigits);
        final int year;
        final int month;
        final int day;
        if (nbDigits == 8)
        {
            year = Integer.parseInt(dateStr.substring(0, 4));
            month = Integer.parseInt(dateStr.substring(4, 6));
            day = Integer.parseInt(dateStr.substring(6, 8));
        }
        else if (nbDigits == 6)
        {
            // Six-digit dates always fall in 1900 to 1999; "770808" gives year 1977, month 8, day
            // 8.
            year = 1900 + Integer.parseInt(dateStr.substring(0, 2));
            month = Integer.parseInt(dateStr.substring(2, 4));
            day = Integer.parseInt(dateStr.substring(4, 6));
        }
        else
        {
            throw new EXFOR_Exception("[HISTORY] : bad date", exforString);
        }
        // Only the broad ranges 1 to 12 and 1 to 31 are tested here, whatever the month.
        if (month < 1 || month > 12 || day < 1 || day > 31)
        {
            throw new EXFOR_Exception("[HISTORY] : bad date", exforString);
        }
        final Calendar cal = new GregorianCalendar();
        // Clearing drops the current time of day that a new calendar starts with, so the date
        // lands at midnight.
        cal.clear();
        // Calendar months count from 0, so month 8 is passed as 7.
        cal.set(year, month - 1, day);
        final Date date = cal.getTime();

        // Whatever follows the digits, e.g. "C"; it is empty when the string holds only a date,
        // and the code stays null.
        final String code = trimmed.substring(nbDigits).trim();
        HistoryCode historyCode = null;
        if (code.length() > 0)
        {
            final ArcDicAdapter dic = dicProvider.getDictionary(DICTIONARY_HISTORY);
            if (!dic.containsKey(code))
            {
                throw new EXFOR_Exception("[HISTORY] : unknown history code", code);
            }
            historyCode = (HistoryCode) dic.getEntryAdapter(code);
        }
        return new EXFOR_History(exforString, date, historyCode);
    }
}
