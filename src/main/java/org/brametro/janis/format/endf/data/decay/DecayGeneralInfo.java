/*
 * Holds a material's general decay data, read from two ENDF LIST records or built for a stable
 * state, and renders it as HTML. The record constructor takes the half-life and interleaved pairs
 * of mean decay energies and their uncertainties from the first list. It takes spin, parity and
 * blocks of six numbers per decay mode from the second list, then sorts the modes by decreasing
 * branching ratio. The stable constructor leaves half-life and AWR null and the arrays empty, and
 * getInfoHTML relies on those nulls and empty arrays to skip sections. Every instance is
 * identified by the same Id kind, coded "decay_info".
 */
package org.brametro.janis.format.endf.data.decay;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.view.text.InfoHTML;
import org.brametro.janis.view.text.InfoProducer;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.ValueFormat;
import org.brametro.tools.TimeToolbox;

/**
 * General decay data of a material (half-life, spin/parity, average decay
 * energies and decay modes).
 *
 */
public class DecayGeneralInfo extends DataLeaf implements InfoProducer
{
  public static final long serialVersionUID = 5350643909130537284L;

  /**
   * Identifies this kind of data leaf: any two Id objects are equal and share hash code 139, so
   * the separate instances made in the constructors match ID; decode maps only the exact string
   * "decay_info" to ID and anything else, null included, to null.
   */
  public static class Id extends DataLeafId
  {
    public static final long serialVersionUID = 5350643909130537284L;

    private Id()
    {
    }

    @Override
    public boolean equals(Object o)
    {
      if (o == this)
        return true;
      else
        return o instanceof Id;
    }

    @Override
    public int hashCode()
    {
      return 139;
    }

    @Override
    public String toString()
    {
      return "Decay general data";
    }

    @Override
    public String code()
    {
      return "decay_info";
    }

    public static DataId decode(String code)
    {
      return "decay_info".equals(code) ? DecayGeneralInfo.ID : null;
    }
  }

  public static final Id ID = new Id();
  private final MaterialId materialId;
  // multiplication factor for AWR, transforms the mass relative to the
  // neutron mass to the value in amu
  private static final double NEUTRON_TO_C12 = 1.00866491578;
  // if AWR is null, this decay stands alone (=no decay mode are available)
  private final BigDecimal AWR;
  /**
   * Null only in the stable constructor, which is what isStable and getInfoHTML test.
   */
  private final BigDecimal halfLife;
  private final BigDecimal deltaHalfLife;
  /**
   * Entry i is labelled by meanDecayEnergiesLabels[i] when rendered, so rendering needs no more
   * entries than that label array holds; deltaMeanDecayEnergies always has the same length.
   */
  private final BigDecimal[] meanDecayEnergies;
  private final BigDecimal[] deltaMeanDecayEnergies;
  private static String[] meanDecayEnergiesLabels =
  { "average energy of all light particles",
      "average energy of all electromagnetic radiation",
      "average energy of all heavy particles", "average β- energy",
      "average β+ energy", "average Auger-electron energy",
      "average conversion-electron energy", "average gamma-ray energy",
      "average x-ray energy", "average internal Bremsstrahlung energy",
      "average annihilation energy", "average α energy",
      "average recoil energy", "average SF energy",
      "average prompt and/or delayed neutron energy", "average proton energy",
      "average neutrino or antineutrino energy" };
  /**
   * Holds DecayConstants.SPIN_UNKNOWN when the record's spin is below -70.
   */
  private BigDecimal spin;
  private final int parity;
  private final DecayMode[] decayModes;

  /**
   * Constructor for stable decay.
   * 
   * @param materialId
   *        id of this decay
   * @param spin
   *        spin of the state
   * @param parity
   *        parity of the state
   */
  public DecayGeneralInfo(MaterialId materialId, BigDecimal spin, int parity)
  {
    super(new Id());
    this.materialId      = materialId;
    AWR                  = null;
    halfLife             = null;
    deltaHalfLife        = null;
    meanDecayEnergies    = new BigDecimal[0];
    deltaMeanDecayEnergies = new BigDecimal[0];
    this.spin            = spin;
    this.parity          = parity;
    decayModes           = new DecayMode[0];
  }

  /**
   * Both lists must be non-null; the first supplies C1 = half-life, C2 = its uncertainty and N1 =
   * 2*NC numbers, the second supplies C1 = spin, C2 = parity and N2 = NDK decay modes.
   */
  public DecayGeneralInfo(MaterialId materialId, BigDecimal AWR,
      ENDF_LIST listHalfLifeMeanEnergies, ENDF_LIST listDecayModes)
      throws ENDF_Exception
  {
    super(new Id());
    this.materialId = materialId;
    this.AWR        = AWR;
    halfLife        = listHalfLifeMeanEnergies.getC1();
    deltaHalfLife   = listHalfLifeMeanEnergies.getC2();
    int N1          = listHalfLifeMeanEnergies.getN1();
    // Data alternates value and uncertainty, e.g. N1=6 gives NC=3 with energy i at data[2*i] and
    // its uncertainty at data[2*i+1], so an odd count cannot be split into pairs.
    if (N1 % 2 != 0)
      throw new ENDF_Exception("N1 must be even (2*NC)", "N1=" + N1);
    int NC                 = N1 / 2;
    meanDecayEnergies      = new BigDecimal[NC];
    deltaMeanDecayEnergies = new BigDecimal[NC];
    BigDecimal[] data      = listHalfLifeMeanEnergies.getDataBD();
    for (int i = 0; i < NC; i++)
    {
      meanDecayEnergies[i]      = data[2 * i];
      deltaMeanDecayEnergies[i] = data[2 * i + 1];
    }
    if (listDecayModes.getC1().doubleValue() < -70)
      spin = DecayConstants.SPIN_UNKNOWN;
    else
      spin = listDecayModes.getC1();
    // intValueExact throws ArithmeticException if the parity has a fractional part or exceeds int
    // range.
    parity = listDecayModes.getC2().intValueExact();
    int NDK = listDecayModes.getN2();
    // Each mode uses six consecutive numbers (RTYP, RFS, Q, deltaQ, BR, deltaBR); any numbers
    // beyond 6*NDK are ignored.
    if (listDecayModes.getDataBD().length < 6 * NDK)
      throw new ENDF_Exception("Won't be able to read NDK=" + NDK
          + " decay modes as the list contains "
          + listDecayModes.getDataBD().length + " numbers, should be 6*NDK");
    decayModes = new DecayMode[NDK];
    data       = listDecayModes.getDataBD();
    for (int i = 0; i < NDK; i++)
    {
      int j = i * 6;
      // DecayMode throws IllegalArgumentException for a branching ratio outside 0..1, which
      // propagates out of this constructor.
      decayModes[i] = new DecayMode(data[j + 0], data[j + 1], data[j + 2],
          data[j + 3], data[j + 4], data[j + 5]);
    }
    // Sort the decay modes by decreasing branching ratio
    Arrays.sort(decayModes,
        DecayMode.ComparatorDecreasingBranching.getInstance());
  }

  public boolean isStable()
  {
    return halfLife == null;
  }

  /**
   * Returns the internal array itself, so writes through it reorder or replace this object's
   * modes.
   */
  public DecayMode[] getDecayModes()
  {
    return decayModes;
  }

  public BigDecimal getHalfLife()
  {
    return halfLife;
  }

  public BigDecimal getDeltaHalfLife()
  {
    return deltaHalfLife;
  }

  public MaterialId getMaterialId()
  {
    return materialId;
  }

  public int getParity()
  {
    return parity;
  }

  public BigDecimal getSpin()
  {
    return spin;
  }

  public BigDecimal[] getMeanDecayEnergies()
  {
    return meanDecayEnergies;
  }

  @Override
  public InfoHTML getInfoHTML()
  {
    InfoHTML info = new InfoHTML(materialId.toShortString() + " decay");
    StringBuilder sbH1 = new StringBuilder();
    sbH1.append(getRefs().getDatasetId()).append(" - ");
    sbH1.append(getRefs().getMaterialId().getLongName());
    info.addHeader(sbH1.toString(), 1);
    // AWR is null for the stable constructor, so no mass section is shown then.
    if (AWR != null)
    {
      info.addHeader("Mass", 2);
      info.add("<table>");
      info.add("<tr>");
      // E.g. AWR 236.0058 times 1.00866491578 gives 238.05077..., shown as "238.0508"; the English
      // symbols keep '.' as separator whatever the default locale.
      double c12Related = AWR.doubleValue() * NEUTRON_TO_C12;
      DecimalFormat df = new DecimalFormat("###0.####",
          new DecimalFormatSymbols(Locale.ENGLISH));
      info.add("<td><b>" + df.format(c12Related) + "</b></td>");
      info.add("<td>in atomic mass unit</td>");
      info.add("</tr><tr>");
      info.add("<td><b>" + AWR + "</b></td>");
      info.add("<td>relative to neutron mass</td>");
      info.add("</tr>");
      info.add("</table>");
    }
    info.addHeader("Spin/Parity", 2);
    info.add("<p><b>");
    info.add(DecayToolbox.getFormattedSpinParityShort(spin, parity));
    info.add("</b></p>");
    if (halfLife != null)
    {
      info.addHeader("Half-life", 2);
      info.add("<p>");
      info.add("<b>");
      info.add(TimeToolbox.getFormattedTime(halfLife.doubleValue()));
      info.add("</b>");
      // The uncertainty is shown only when present and strictly positive; zero means none given.
      if (deltaHalfLife != null && deltaHalfLife.signum() > 0)
      {
        info.add(" +/- ");
        info.add(TimeToolbox.getFormattedTime(deltaHalfLife.doubleValue()));
      }
      info.add(" (");
      info.add(halfLife.toString());
      info.add(" s");
      if (deltaHalfLife != null && deltaHalfLife.signum() > 0)
      {
        info.add(" +/- ");
        info.add(deltaHalfLife.toString());
        info.add(" s");
      }
      info.add(")");
      info.add("</p>");
    } else
    {
      // halfLife==null means stable isotope
      info.addHeader("Stable", 2);
    }
    // Empty for the stable constructor, so the whole section is skipped.
    if (meanDecayEnergies.length > 0)
    {
      info.addHeader("Average decay energies", 2);
      info.add("<table>");
      for (int i = 0; i < meanDecayEnergies.length; i++)
      {
        info.add("<tr>");
        info.add("<td align=\"right\">");
        DecimalFormat df = new DecimalFormat("###0.###",
            new DecimalFormatSymbols(Locale.ENGLISH));
        BigDecimalValue v = new BigDecimalValue(meanDecayEnergies[i],
            NuclearUnit.ELECTRONVOLT);
        info.add("<b>" + ValueFormat.formatBestUnit(v, df) + "</b>");
        // Assumes each uncertainty is non-null; a zero one is omitted like the half-life's.
        if (deltaMeanDecayEnergies[i].signum() > 0)
        {
          info.add(" +/- ");
          BigDecimalValue delta = new BigDecimalValue(
              deltaMeanDecayEnergies[i], NuclearUnit.ELECTRONVOLT);
          info.add(ValueFormat.formatBestUnit(delta, df) + "");
        }
        info.add("</td>");
        info.add("<td>");
        info.add(meanDecayEnergiesLabels[i]);
        info.add("</td>");
        info.add("</tr>");
      }
      info.add("</table>");
    }
    // Modes appear in the order sorted by the constructor, largest branching ratio first.
    if (decayModes.length > 0)
    {
      info.addHeader("Decay modes", 2);
      info.add("<p>");
      for (int i = 0; i < decayModes.length; i++)
      {
        DecayMode dm = decayModes[i];
        info.add("<b>" + dm.getLongName() + "</b><br/>");
        info.add(
            "Branching ratio : " + dm.getFormattedBranchingRatio() + "<br/>");
        // compareTo rather than equals, so a Q of 0.00 is also treated as zero and hidden.
        if (dm.getQValue().compareTo(BigDecimal.ZERO) != 0)
          info.add("QValue : " + dm.getFormattedDecayEnergy() + "<br/>");
        // type 2: isotope
        if (materialId.getType() == MaterialId.ISOTOPIC)
        {
          // The cast is guarded by the ISOTOPIC type check just above.
          IsotopeMaterialId isotopeMaterialId = (IsotopeMaterialId) materialId;
          // getProduct returns null when the chain contains spontaneous fission or an
          // unknown-origin step, so no product line is printed for those.
          if (dm.getProduct(isotopeMaterialId) != null)
            info.add("Product : " + dm.getProduct(isotopeMaterialId) + "<br/>");
        }
        info.add("<br/>");
      }
      info.add("</p>");
    }
    return info;
  }
}
