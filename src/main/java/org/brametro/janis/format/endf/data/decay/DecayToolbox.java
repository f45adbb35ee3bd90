/*
 * Builds a short spin-parity label such as 3/2+ or 2- from a spin and a parity.
 */
package org.brametro.janis.format.endf.data.decay;

import java.math.BigDecimal;

public class DecayToolbox {

  public static String getFormattedSpinParityShort(BigDecimal spin, int parity) {
    StringBuilder sb = new StringBuilder();

    // Parity 0 with an unknown spin gives Unkn, while an unknown spin with any other parity prints
    // ? and then the sign.
    if (parity == 0 && spin.doubleValue() < SPIN_UNKNOWN_LIMIT) {
      return "Unkn";
    }

    if (spin.doubleValue() < SPIN_UNKNOWN_LIMIT) {
      sb.append('?');
    } else {
      BigDecimal TWO = new BigDecimal("2");

      BigDecimal spin2 = spin.multiply(TWO);
      // The doubled spin is divided by two and its remainder checked: 1.5 gives 3.0 with remainder
      // 1 and prints 3/2, 2 gives remainder 0 and prints 2, and other fractions print as decimals.
      BigDecimal[] qr = spin2.divideAndRemainder(TWO);

      if (qr[1].signum() == 0) {
        sb.append(spin.intValueExact());
      } else if (qr[1].compareTo(BigDecimal.ONE) == 0) {
        sb.append(spin2.intValueExact());
        sb.append("/2");
      } else {
        sb.append(spin.toString());
      }
    }

    switch (parity) {
    case -1:
      sb.append('-');
      break;
    case 1:
      sb.append('+');
      break;
    default:
      sb.append('\u00B1');
      break;
    }

    return sb.toString();
  }

  // spins below this value mark an unknown spin
  private static double SPIN_UNKNOWN_LIMIT = -10;

}
