/*
 * Describes one decay mode: the RTYP chain decoded into up to five digit codes, the product's
 * final state RFS, and the Q value and branching ratio with their uncertainties. Each of the name,
 * symbol and product methods walks those digits in order; the name and symbol methods merge runs
 * of equal consecutive codes into one counted term. The formatting methods turn the branching
 * ratio fraction into a percentage and Q from eV into MeV. A comparator orders modes by decreasing
 * branching ratio for sorting by DecayGeneralInfo.
 */
package org.brametro.janis.format.endf.data.decay;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;

import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;

/**
 * Class that contains information about one decay mode.
 *
 */
public class DecayMode implements Serializable
{
  public static final long serialVersionUID = 5350643909130537284L;
  /**
   * Up to 5 digits, the successive decay channels.
   */
  private final int[] RTYPdigits;
  /**
   * Final state of the product, used as its level.
   */
  private final int RFS;
  /**
   * BR is a fraction in 0..1, checked by the constructor; deltaQ and deltaBR must be non-null for
   * the formatting methods.
   */
  private final BigDecimal Q, deltaQ, BR, deltaBR;

  /**
   * Comparator that sorts the decay modes by decreasing branching ratio.
   */
  public static class ComparatorDecreasingBranching
      implements Comparator<DecayMode>
  {
    private static ComparatorDecreasingBranching instance;

    public int compare(DecayMode dm1, DecayMode dm2)
    {
      // Arguments are compared in reverse order to get descending BR; Arrays.sort on objects is
      // stable, so equal ratios keep their record order.
      return dm2.BR.compareTo(dm1.BR);
    }

    public static ComparatorDecreasingBranching getInstance()
    {
      if (instance == null)
        instance = new ComparatorDecreasingBranching();
      return instance;
    }
  }

  /**
   * Constructor with the general decay data.
   * 
   * @param RTYP
   *        up to 5 decay types, as the digits of a number, e.g. 4.1 is an
   *        alpha followed by a beta-
   * @param BR
   *        branching ratio, between 0 and 1
   */
  public DecayMode(BigDecimal RTYP, BigDecimal RFS, BigDecimal Q,
      BigDecimal deltaQ, BigDecimal BR, BigDecimal deltaBR)
  {
    // Both bounds are inclusive, so 0 and 1 are accepted.
    if (BR.signum() < 0 || BR.compareTo(BigDecimal.ONE) > 0)
      throw new IllegalArgumentException("Illegal BR : " + BR);
    RTYPdigits = extractRTYPDigits(RTYP);
    // intValueExact throws ArithmeticException for a non-integral final state.
    this.RFS  = RFS.intValueExact();
    this.Q    = Q;
    this.deltaQ = deltaQ;
    this.BR   = BR;
    this.deltaBR = deltaBR;
  }

  private static int[] extractRTYPDigits(BigDecimal RTYP)
  {
    int NB = 5;
    // Shifting by four places turns five decimal positions into an integer, e.g. 4.1 becomes
    // 41000; more than four decimals makes longValueExact throw ArithmeticException.
    BigDecimal RTYPmult = RTYP.scaleByPowerOfTen(NB - 1);
    long RTYPl          = RTYPmult.longValueExact();
    // decompose RTYP in its digits
    int[] RTYPdigitsTmp = new int[NB];
    long[] pows =
    { 1, 10, 100, 1000, 10000 };
    for (int i = 0; i < RTYPdigitsTmp.length; i++)
    {
      // Digit i is the quotient by 10^(4-i), and the remainder is kept for the next digit: 41000
      // yields 4,1,0,0,0; RTYP 10 yields a first digit of 10, the unknown-origin code.
      RTYPdigitsTmp[i] = (int) (RTYPl / pows[NB - i - 1]);
      RTYPl -= RTYPdigitsTmp[i] * pows[NB - i - 1];
    }
    // Remove trailing zeros introduced by the scaling (e.g. 1.1 is decoded
    // as 11000).
    int iNonZero;
    // Stops at the last non-zero digit; if all digits are zero it ends at -1, and Math.max then
    // keeps a single zero.
    for (iNonZero = RTYPdigitsTmp.length - 1; iNonZero >= 0
        && RTYPdigitsTmp[iNonZero] == 0; iNonZero--);
    // create final result
    return Arrays.copyOf(RTYPdigitsTmp, Math.max(iNonZero + 1, 1));
  }

  public int getRFS()
  {
    return RFS;
  }

  public BigDecimal getBR()
  {
    return BR;
  }

  public BigDecimal getDeltaBR()
  {
    return deltaBR;
  }

  public BigDecimal getQValue()
  {
    return Q;
  }

  public BigDecimal getDeltaQValue()
  {
    return deltaQ;
  }

  /**
   * Rebuilds the decimal with the point after the first digit, e.g. {4,1} gives 4.1 and {0} gives
   * 0.
   */
  public BigDecimal getRTYP()
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < RTYPdigits.length; i++)
    {
      if (i == 1)
        sb.append('.');
      sb.append(RTYPdigits[i]);
    }
    return new BigDecimal(sb.toString());
  }

  /**
   * Returns a copy, so callers cannot alter this mode's digits.
   */
  public int[] getDecayTypes()
  {
    int[] result = new int[RTYPdigits.length];
    System.arraycopy(RTYPdigits, 0, result, 0, RTYPdigits.length);
    return result;
  }

  /**
   * Returns 0 (gamma decay) when RTYP was 0, because a single zero digit is then kept.
   */
  public int getPrimaryDecayType()
  {
    return RTYPdigits[0];
  }

  /**
   * Only alpha, neutron and proton are pluralised; an unlisted code is shown by its number.
   */
  private static String getModeName(int RTYPpart, int multiplicity)
  {
    switch (RTYPpart)
    {
    case 0:
      return "Gamma-ray";
    case 1:
      return "Beta-";
    case 2:
      return "Beta+ and/or e.c.";
    case 3:
      return "Isomeric transition";
    case 4:
      return "Alpha" + (multiplicity > 1 ? "s" : "");
    case 5:
      return "Neutron" + (multiplicity > 1 ? "s" : "");
    case 6:
      return "Spontaneous fission";
    case 7:
      return "Proton" + (multiplicity > 1 ? "s" : "");
    case 10:
      return "Unknown origin";
    default:
      return "RTYPpart=" + RTYPpart;
    }
  }

  public static String getLongName(BigDecimal RTYP)
  {
    return getLongName(extractRTYPDigits(RTYP));
  }

  /**
   * Groups runs of equal consecutive codes: {1,5,5} gives "Beta- followed by 2 Neutrons", while
   * {4,1,4} gives three separate parts.
   */
  private static String getLongName(int[] RTYPdigits)
  {
    StringBuilder sb    = new StringBuilder();
    int currentMultiplicity  = 0;
    int currentRTYPcode = -1;
    for (int i = 0; i < RTYPdigits.length; i++)
    {
      if (currentMultiplicity == 0)
      {
        currentRTYPcode = RTYPdigits[i];
        currentMultiplicity  = 1;
      } else if (RTYPdigits[i] == currentRTYPcode)
        currentMultiplicity++;
      else
      {
        if (sb.length() > 0)
          sb.append(" followed by ");
        if (currentMultiplicity > 1)
        {
          sb.append(currentMultiplicity);
          sb.append(' ');
        }
        sb.append(getModeName(currentRTYPcode, currentMultiplicity));
        currentMultiplicity = 1;
        currentRTYPcode     = RTYPdigits[i];
      }
    }
    // Writes out the final run, which the loop only starts and never writes itself.
    if (currentMultiplicity > 0)
    {
      if (sb.length() > 0)
        sb.append(" followed by ");
      if (currentMultiplicity > 1)
      {
        sb.append(currentMultiplicity);
        sb.append(' ');
      }
      sb.append(getModeName(currentRTYPcode, currentMultiplicity));
    }
    return sb.toString();
  }

  public String getLongName()
  {
    return getLongName(RTYPdigits);
  }

  private static String getModeSymbol(int RTYPpart, boolean unicode)
  {
    switch (RTYPpart)
    {
    case 0:
      return unicode ? "\u03B3" : "G";
    case 1:
      return unicode ? "\u03B2-" : "B-";
    case 2:
      return unicode ? "\u03B5/\u03B2+" : "EC/B+";
    case 3:
      return "IT";
    case 4:
      return unicode ? "\u03B1" : "A";
    case 5:
      return "n";
    case 6:
      return "SF";
    case 7:
      return "p";
    case 10:
      return "?";
    default:
      return Integer.toString(RTYPpart);
    }
  }

  public String getSymbol()
  {
    return getSymbol(true);
  }

  /**
   * Same run grouping as the long name but comma-separated, with the count prefixed without a
   * space, e.g. {1,5,5} gives "β-,2n".
   */
  public String getSymbol(boolean unicode)
  {
    StringBuilder sb    = new StringBuilder();
    int currentMultiplicity  = 0;
    int currentRTYPcode = -1;
    for (int i = 0; i < RTYPdigits.length; i++)
    {
      if (currentMultiplicity == 0)
      {
        currentRTYPcode = RTYPdigits[i];
        currentMultiplicity  = 1;
      } else if (RTYPdigits[i] == currentRTYPcode)
        currentMultiplicity++;
      else
      {
        if (sb.length() > 0)
          sb.append(',');
        if (currentMultiplicity > 1)
          sb.append(currentMultiplicity);
        sb.append(getModeSymbol(currentRTYPcode, unicode));
        currentMultiplicity = 1;
        currentRTYPcode     = RTYPdigits[i];
      }
    }
    if (currentMultiplicity > 0)
    {
      if (sb.length() > 0)
        sb.append(',');
      if (currentMultiplicity > 1)
        sb.append(currentMultiplicity);
      sb.append(getModeSymbol(currentRTYPcode, unicode));
    }
    return sb.toString();
  }

  /**
   * Returns null for a non-isotopic parent or a chain containing code 6 or 10; any code outside
   * 0-7 and 10 makes getDecayZ throw.
   */
  public IsotopeMaterialId getProduct(MaterialId parentId)
  {
    // type 2: isotope
    if (parentId.getType() != MaterialId.ISOTOPIC)
      return null;
    IsotopeMaterialId id = (IsotopeMaterialId) parentId;
    // All shifts are looked up before any summing, so a null step aborts with no partial product.
    Integer[] zVariations = new Integer[RTYPdigits.length];
    Integer[] nVariations = new Integer[RTYPdigits.length];
    for (int i = 0; i < RTYPdigits.length; i++)
    {
      zVariations[i] = getDecayZ(RTYPdigits[i]);
      nVariations[i] = getDecayN(RTYPdigits[i]);
      if (zVariations[i] == null || nVariations[i] == null)
        return null;
    }
    // E.g. a parent with Z=92, N=146 and chain {4} gives Z=90, N=144; RFS is passed as the
    // product's third argument.
    int productZ = id.getZ();
    int productN = id.getN();
    for (int i = 0; i < RTYPdigits.length; i++)
    {
      productZ += zVariations[i];
      productN += nVariations[i];
    }
    return new IsotopeMaterialId(productZ, productN, RFS);
  }

  /**
   * Change in neutron number per step code; null where the product cannot be determined.
   */
  private static Integer getDecayN(int rtypPart)
  {
    switch (rtypPart)
    {
    case 0:
    case 3:
      return 0;
    case 1:
      return -1;
    case 2:
      return +1;
    case 4:
      return -2;
    case 5:
      return -1;
    case 6:
    case 10:
      return null;
    case 7:
      return 0;
    default:
      throw new RuntimeException(
          "getDecayN(decayType = " + rtypPart + ") : unknown type !");
    }
  }

  /**
   * Change in proton number per step code, paired with getDecayN; null for the same codes.
   */
  private static Integer getDecayZ(int rtypPart)
  {
    switch (rtypPart)
    {
    case 0:
    case 3:
    case 5:
      return 0;
    case 1:
      return +1;
    case 2:
      return -1;
    case 4:
      return -2;
    case 6:
    case 10:
      return null;
    case 7:
      return -1;
    default:
      throw new RuntimeException(
          "getDecayZ(decayType = " + rtypPart + ") : unknown type !");
    }
  }

  public String getFormattedBranchingRatio()
  {
    StringBuilder sb = new StringBuilder();
    // toPlainString avoids exponent form after stripping, e.g. BR 1 becomes "100 %" and 0.9985
    // becomes "99.85 %".
    sb.append(BR.scaleByPowerOfTen(2).stripTrailingZeros().toPlainString())
        .append(" %");
    if (deltaBR.signum() > 0)
    {
      sb.append(" +/- ");
      sb.append(deltaBR.scaleByPowerOfTen(2).stripTrailingZeros());
      sb.append(" %");
    }
    return sb.toString();
  }

  public String getFormattedDecayEnergy()
  {
    StringBuilder sb = new StringBuilder();
    // Q is in eV; moving the point six places keeps its digits, e.g. 4270000 prints as 4.270000,
    // while the uncertainty's trailing zeros are stripped.
    sb.append(Q.scaleByPowerOfTen(-6));
    sb.append(" MeV");
    if (deltaQ.signum() > 0)
    {
      sb.append(" +/- ");
      sb.append(deltaQ.scaleByPowerOfTen(-6).stripTrailingZeros());
      sb.append(" MeV");
    }
    return sb.toString();
  }
}
