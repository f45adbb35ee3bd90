/*
 * Groups the beta lines of one STYP and derives per-line beta energies and intensities from them;
 * intensities are handled only for STYP 1 and 2.
 */
package org.brametro.janis.format.endf.data.decay.btspec;

import java.io.Serializable;

public class BetaLines implements Serializable {

  public BetaLines(int styp, BetaLine[] betaLines) {
    this.styp = styp;
    this.betaLines = betaLines;
  }

  public int getSTYP() {
    return styp;
  }

  public BetaLine[] getLines() {
    return betaLines;
  }

  public int getLinesCount() {
    return betaLines.length;
  }

  public double getBetaEnergy(int i) {
    double result = betaLines[i].getLineEnergy();
    // positron lines: remove the two electron rest masses (eV)
    if (styp == 2 && betaLines[i].getPositronIntensity() > 0) {
      // For example, STYP 2 with a line energy of 2.0E6 and a positron intensity of 0.5 gives
      // 0.978E6.
      result -= 1.022E6;
    }
    return result;
  }

  public double getMaxBetaEnergy() {
    // Because the maximum starts at 0, an empty array, or one with only negative energies, yields
    // 0.
    double emax = 0;
    for (int i = 0; i < betaLines.length; ++i) {
      emax = Math.max(emax, getBetaEnergy(i));
    }
    return emax;
  }

  public double[] getBetaEnergies() {
    double[] result = new double[betaLines.length];
    for (int i = 0; i < result.length; ++i) {
      result[i] = getBetaEnergy(i);
    }
    return result;
  }

  public double getBetaIntensity(int i) {
    // STYP 1 reads the line intensity and STYP 2 the positron intensity; any other STYP throws
    // IllegalArgumentException, which also stops getBetaIntensities.
    switch (styp) {
    case 1:
      return betaLines[i].getLineIntensity();
    case 2:
      return betaLines[i].getPositronIntensity();
    default:
      throw new IllegalArgumentException("Unexpected STYP : " + styp);
    }
  }

  public double[] getBetaIntensities() {
    double[] result = new double[betaLines.length];
    for (int i = 0; i < result.length; ++i) {
      result[i] = getBetaIntensity(i);
    }
    return result;
  }

  public static final long serialVersionUID = 5350643909130537284L;

  private final int styp;
  private final BetaLine betaLines[];
}
