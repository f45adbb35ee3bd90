package org.brametro.tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writing of durations, dates and half-lives.
 */
public final class TimeToolbox {

	private static final double MINUTE = 60;
	private static final double HOUR = 3600;
	private static final double DAY = 86400;
	/**
	 * 365.25 days, that is 31,557,600 seconds.
	 */
	private static final double YEAR = 365.25 * DAY;

	private TimeToolbox() {
	}

	/** A duration in milliseconds as "hh:mm:ss.SSS". */
	public static String formatTime(long millis) {
		return formatTime(millis, true);
	}

	/**
	 * A duration in milliseconds as "hh:mm:ss.SSS", or "hh:mm:ss" without the milliseconds.
	 */
	public static String formatTime(long millis, boolean withMillis) {
		StringBuilder sb = new StringBuilder();
		// The sign is written first and the magnitude is formatted: -1500 gives "-00:00:01.500".
		if (millis < 0) {
			sb.append('-');
			millis = -millis;
		}
		long seconds = millis / 1000;
		// Hours do not wrap at 24: 90,061,000 ms gives "25:01:01.000".
		long h = seconds / 3600;
		long m = (seconds / 60) % 60;
		long s = seconds % 60;
		sb.append(String.format("%02d:%02d:%02d", h, m, s));
		if (withMillis) {
			sb.append(String.format(".%03d", millis % 1000));
		}
		return sb.toString();
	}

	/** The time between two instants in milliseconds, as {@link #formatTime(long)}. */
	public static String formatTimeElapsed(long startMillis, long endMillis) {
		return formatTime(endMillis - startMillis);
	}

	/** The current date and time as "yyyyMMdd-HHmmss", usable in file names. */
	public static String getCurrentDateStamp() {
		// Locale.US keeps the digits ASCII whatever the default locale. The time is in the default
		// time zone.
		return new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
	}

	/**
	 * A time in seconds in the unit that reads best: "45.2 ms", "3.2 s", "12.5 min", "2.3 h",
	 * "12.3 days", "4.47E9 years"; infinite is "stable".
	 */
	public static String getFormattedTime(double seconds) {
		return format(seconds, false);
	}

	/** As {@link #getFormattedTime(double)} with short unit names ("d", "y"). */
	public static String getFormattedTimeShort(double seconds) {
		return format(seconds, true);
	}

	private static String format(double seconds, boolean shortNames) {
		// NaN fails every comparison below and would end up in years.
		if (Double.isNaN(seconds)) {
			return "?";
		}
		if (Double.isInfinite(seconds)) {
			return "stable";
		}
		double a = Math.abs(seconds);
		double v;
		String unit;
		// Zero is caught first; otherwise it would fall under 1e-9 and be shown as "0 ps".
		if (a == 0.0) {
			v = 0;
			unit = "s";
		} else if (a < 1e-9) {
			// The unit is chosen on the magnitude, but the signed value is scaled, so negative
			// times keep their sign.
			v = seconds * 1e12;
			unit = "ps";
		} else if (a < 1e-6) {
			v = seconds * 1e9;
			unit = "ns";
		} else if (a < 1e-3) {
			v = seconds * 1e6;
			unit = "\u00B5s";
		} else if (a < 1) {
			v = seconds * 1e3;
			unit = "ms";
		} else if (a < MINUTE) {
			v = seconds;
			unit = "s";
		} else if (a < HOUR) {
			v = seconds / MINUTE;
			unit = "min";
		} else if (a < DAY) {
			v = seconds / HOUR;
			unit = "h";
		} else if (a < YEAR) {
			v = seconds / DAY;
			// Singular only when v is exactly 1; 129,600 s gives "1.5 days".
			unit = shortNames ? "d" : (v == 1 ? "day" : "days");
		} else {
			v = seconds / YEAR;
			unit = shortNames ? "y" : (v == 1 ? "year" : "years");
		}
		return number(v) + " " + unit;
	}

	/** Three significant digits, exponent form beyond 1E6. */
	private static String number(double v) {
		// Locale.US gives a "." decimal point whatever the default locale.
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
		double a = Math.abs(v);
		// 1,234,567 gives "1.23E6", and 0.0005 gives "5E-4".
		if (a != 0 && (a >= 1e6 || a < 1e-3)) {
			return new DecimalFormat("0.##E0", symbols).format(v);
		}
		// 123.4 gives "123", 12.34 gives "12.3", and 1.234 gives "1.23".
		if (a >= 100) {
			return new DecimalFormat("0", symbols).format(v);
		}
		if (a >= 10) {
			return new DecimalFormat("0.#", symbols).format(v);
		}
		return new DecimalFormat("0.##", symbols).format(v);
	}
}
