package org.brametro.janis.format.easy;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Numbers of the EASY files, in scientific notation of a fixed width: a sign (blank when
 * positive), one digit, the point, the fraction digits that fit, 'E', the exponent sign and a
 * fixed number of exponent digits; e.g. 123456 in 11 columns with 2 exponent digits gives
 * " 1.2346E+05", and 0 in 8 columns gives " 0.0E+00".
 */
public final class EASYNumericalFormat
{
  private EASYNumericalFormat()
  {
  }

  /**
   * @param width the total number of characters
   * @param nbExponentDigits the number of digits of the exponent
   * @throws IllegalArgumentException if the width leaves no room for a fraction digit, or the
   *           exponent does not fit
   */
  public static String formatBigDecimal(BigDecimal value, int width, int nbExponentDigits)
  {
    // Four fixed characters (sign, leading digit, point, exponent sign) plus 'E' plus the exponent
    // digits; e.g. width 11 with 2 exponent digits leaves 11 - 4 - 1 - 2 = 4 fraction digits.
    final int nbFractionDigits = width - 4 - 1 - nbExponentDigits;
    if (nbFractionDigits < 0)
    {
      throw new IllegalArgumentException("Width " + width + " too small for " + nbExponentDigits + " exponent digits");
    }
    final String sign = value.signum() < 0 ? "-" : " ";
    BigDecimal abs = value.abs();
    int exponent = 0;
    // Zero keeps exponent 0 and this all-zero mantissa; e.g. width 8 with 2 exponent digits gives
    // scale 1, so " 0.0E+00".
    BigDecimal mantissa = BigDecimal.ZERO.setScale(nbFractionDigits);
    if (abs.signum() != 0)
    {
      // Power of ten of the leading digit; e.g. 123456 (precision 6, scale 0) gives 5, and 0.00123
      // (precision 3, scale 5) gives -3.
      exponent = abs.precision() - abs.scale() - 1;
      mantissa = abs.movePointLeft(exponent).setScale(nbFractionDigits, RoundingMode.HALF_UP);
      if (mantissa.compareTo(BigDecimal.TEN) >= 0)
      {
        // Rounding gave 10.0...: one more in the exponent
        exponent++;
        // Rescaled from abs rather than from the rounded mantissa, so the value is rounded only
        // once; e.g. 99999.6 with 4 digits gives 1.0000 and exponent 5.
        mantissa = abs.movePointLeft(exponent).setScale(nbFractionDigits, RoundingMode.HALF_UP);
      }
    }
    // Checked after the rounding step, since the bump can add an exponent digit, e.g. 9.99999E+99
    // becoming 1.0E+100.
    final String expDigits = Integer.toString(Math.abs(exponent));
    if (expDigits.length() > nbExponentDigits)
    {
      throw new IllegalArgumentException("Exponent of " + value + " does not fit in " + nbExponentDigits + " digits");
    }
    final StringBuilder sb = new StringBuilder(width);
    sb.append(sign);
    sb.append(mantissa.toPlainString());
    sb.append('E');
    sb.append(exponent < 0 ? '-' : '+');
    for (int i = expDigits.length(); i < nbExponentDigits; i++)
    {
      sb.append('0');
    }
    sb.append(expDigits);
    return sb.toString();
  }
}
