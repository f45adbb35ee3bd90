/*
 * Holds the one constant c of a slowing spectrum and builds a SlowingSpectrum over a given range
 * from these parameters. The constructor rejects zero or negative c, and equality and hashing both
 * rest on c alone.
 */
package org.brametro.janis.format.endf.data.weighting;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.datapane.DataPaneElement;
import org.brametro.math.DoubleRange;
import org.brametro.tools.Java18Helper;

public class SlowingSpectrumParameters extends SpectrumParameters<SlowingSpectrum> 
{

  public static final long serialVersionUID = 5350643909130537284L;

  // Attribute(s)
  private final double c;

  // Constructor(s)
  public SlowingSpectrumParameters(double c_) throws BadSpectrumException
  {
    // Zero is rejected along with negative values, so a stored c is always above zero for ordinary
    // numbers.
    if (c_ <= 0)
      throw new BadSpectrumException("The constant must be strictly positive.",
          5);
    c = c_;
  }

  // Getter(s)
  @Override
  public SpectrumType getType()
  {
    return SpectrumType.SLOWING;
  }


  @Override
  public boolean equals(Object o_)
  {
    if (! (o_ instanceof SlowingSpectrumParameters)) return false;
    SlowingSpectrumParameters other = (SlowingSpectrumParameters) o_;
    // Double.compare gives exact bit-level equality of the constant, matching the hash built from
    // c below.
    return Double.compare(c, other.c) == 0;
  }


  @Override
  public int hashCode()
  {
    return Java18Helper.Double_hashCode(c);
  }

  public double getC()
  {
    return c;
  }


  @Override
  public String getTypeLabel()
  {
    return "Slowing";
  }


  @Override
  public String buildName()
  {
    return "Slowing spectrum";
  }


  @Override
  public SlowingSpectrum buildSpectrumFunction(DoubleRange definitionRange_)
  {
    // Passes this object so the spectrum reads c from these parameters rather than from a copy.
    return new SlowingSpectrum(definitionRange_, this);
  }


  @Override
  public List<DataPaneElement> getDataPaneElements()
  {
    // Returns a fresh list holding only the superclass elements, so callers may change it without
    // touching the parent's list.
    return new ArrayList<DataPaneElement>(super.getDataPaneElements());
  }
}
