/*
 * Holds one beta line's energy, intensity, positron intensity and transition type as an immutable
 * value. toString writes them as a fixed-width text record in columns of 11 characters, with fixed
 * filler text between them.
 */
package org.brametro.janis.format.endf.data.decay.btspec;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.brametro.tools.StringToolbox;

public class BetaLine implements Serializable {

  public BetaLine(double lineEnergy, double lineIntensity, double positronIntensity, int typeOfTransition) {
    this.lineEnergy = lineEnergy;
    this.lineIntensity = lineIntensity;
    this.positronIntensity = positronIntensity;
    this.typeOfTransition = typeOfTransition;
  }

  public double getLineEnergy() {
    return lineEnergy;
  }

  public double getLineIntensity() {
    return lineIntensity;
  }

  public double getPositronIntensity() {
    return positronIntensity;
  }

  public int getTypeOfTransition() {
    return typeOfTransition;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    // US symbols keep the decimal separator a point whatever the default locale, and the pattern
    // gives five fraction digits in exponent form.
    DecimalFormat df = new DecimalFormat("#.00000E0", new DecimalFormatSymbols(Locale.US));

    // 0-10 11 chars
    sb.append(StringToolbox.rightJustisfy(df.format(lineEnergy), 11));

    sb.append(StringToolbox.rightJustisfy(df.format(lineIntensity), 11));

    // The third and fourth columns are always written as 0.0 and are not taken from any field.
    sb.append(StringToolbox.rightJustisfy("0.0", 11));

    sb.append(StringToolbox.rightJustisfy("0.0", 11));

    // These characters are fixed text, the same for every line.
    sb.append(" 1");
    sb.append('0');
    sb.append("ZZZ");

    sb.append("AAA");

    sb.append('S');

    sb.append("-n-");

    sb.append('F');

    sb.append(StringToolbox.rightJustisfy(df.format(positronIntensity), 11));

    // The integer transition type is written with the same exponent format as the energies.
    sb.append(StringToolbox.rightJustisfy(df.format(typeOfTransition), 11));

    return sb.toString();
  }

  public static final long serialVersionUID = 5350643909130537284L;

  private final double lineEnergy;
  private final double lineIntensity;
  private final double positronIntensity;
  private final int typeOfTransition;

}
