/*
 * Splits the energy range [lower, upper] into groups of equal logarithmic width, groupsByDecade
 * per power of ten, each bound being the previous one times 10^(1/groupsByDecade). The constructor
 * validates the bounds and the count and names the set from the count. getGroups takes an exact,
 * decade-aligned path when the count is integral and lower is an integral power of ten, and
 * otherwise steps by multiplication from lower. Equality and hashing combine the superclass state
 * with all three values.
 */
package org.brametro.janis.format.endf.data.weighting;

import java.util.ArrayList;
import java.util.List;

import org.brametro.math.DoubleRange;
import org.brametro.math.JMath;
import org.brametro.tools.Java18Helper;

public class UniformGroupSet extends GroupSet
{
  public static final long serialVersionUID = 5350643909130537284L;

  // Attribute(s)
  private final double lower;
  private final double upper;
  private final double groupsByDecade;

  // Constructor(s)
  public UniformGroupSet(double lower_,
                         double upper_,
                         double groupsByDecade_) throws BadGroupException
  {
    // The super call must come first, so the name is generated before any argument is validated.
    super(generateName(groupsByDecade_));
    if (lower_ <= 0)
      throw new BadGroupException("The lower energy of a group must be positive.",
          1);
    if (upper_ <= 0)
      throw new BadGroupException("The upper energy of a group must be positive.",
          1);
    // lower equal to upper is accepted; getGroups then yields an empty array because every
    // candidate range clips to a single point and is skipped.
    if (lower_ > upper_)
      throw new BadGroupException(
          "The upper energy of a group must be greater than the lower one.",
          5);
    if (groupsByDecade_ <= 0)
      throw new BadGroupException("The number of groups by decade must be positive.",
          2);
    lower = lower_;
    upper = upper_;
    groupsByDecade = groupsByDecade_;
  }

  // Utility(ies)
  private static String generateName(double groupsByDecade_)
  {
    // Counts within 1e-6 of their floor print as integers, e.g. 3.0000001 gives "3 groups/decade",
    // while 2.5 gives "2.5 groups/decade".
    if (Math.abs(groupsByDecade_ - Math.floor(groupsByDecade_)) < 1e-6)
    {
      return Integer.toString((int) groupsByDecade_) + " groups/decade";
    }
    return groupsByDecade_ + " groups/decade";
  }


  @Override
  public GroupSetType getType()
  {
    return GroupSetType.UNIFORM;
  }


  @Override
  public boolean equals(Object o_)
  {
    if (! (o_ instanceof UniformGroupSet)) return false;
    UniformGroupSet other = (UniformGroupSet) o_;
    return 
        super.equalsImpl(other)
        && (Double.compare(lower, other.lower) == 0)
        && (Double.compare(upper, other.upper) == 0)
        && (Double.compare(groupsByDecade, other.groupsByDecade) == 0)
        ;
  }


  @Override
  public int hashCode()
  {
    return 
        super.hashCodeImpl()
        + 23 * Java18Helper.Double_hashCode(lower)
        + 71 * Java18Helper.Double_hashCode(upper)
        + 97 * Java18Helper.Double_hashCode(groupsByDecade)
        ;
  }


  @Override
  public DoubleRange getDefinitionRange()
  {
    return new DoubleRange(lower, upper);
  }

  public double getGroupsByDecade()
  {
    return groupsByDecade;
  }


  @Override
  public Group[] getGroups()
  {
    List<Group> result = new ArrayList<Group>();
    double log10Lower = Math.log10(lower);
    // Both tests are exact, so lower = 1000 (log10 exactly 3) with 4 groups takes this path, but
    // 5e3 or 2.5 groups does not.
    if ((Math.rint(groupsByDecade) == groupsByDecade)
        && (Math.rint(log10Lower) == log10Lower))
    {
      // Good groupsByDecade value and good lower energy => easiest algorithm
      int intGroupsByDecade = (int) Math.round(groupsByDecade);
      int firstDecade = (int) Math.round(log10Lower);
      // Rounding up means the last decade may extend past upper; groups lying outside [lower,
      // upper] fail the empty/point check and are dropped. Example: lower 1, upper 100, 2 groups
      // gives decades 0 to 2, producing [1, 3.162], [3.162, 10], [10, 31.62], [31.62, 100], while
      // decade 2 clips to the point 100.
      int lastDecade = (int) Math.round(Math.ceil(Math.log10(upper)));
      for (int decade = firstDecade;
           decade <= lastDecade;
           decade++)
      {
        double f = Math.pow(10, 1. / groupsByDecade);
        double decadeBegin = JMath.pow10(decade);
        double decadeEnd = JMath.pow10(decade + 1);
        double curr = decadeBegin;
        for (int i = 0; i < intGroupsByDecade; i++)
        {
          // The last group of each decade ends exactly at the next power of ten, so rounding in
          // repeated multiplication cannot leave a gap or overlap at decade boundaries.
          double next = (i < intGroupsByDecade - 1) ? curr * f : decadeEnd;
          DoubleRange dr = new DoubleRange(curr, next)
              .intersection(new DoubleRange(lower, upper));
          if (! dr.isEmpty()
              && ! dr.isPoint())
          {
            result.add(new Group(dr));
          }
          curr = next;
        }
      }
    }
    else
    {
      // Either the groupsByDecade value is not an integer,
      // or the lower energy is not an integral power of 10
      // => we use the exponential algorithm
      // Which can have some problem with round-up errors
      double f = Math.pow(10, 1. / groupsByDecade);
      // Each group starts where the last ended and the final one is clipped to upper. Example:
      // lower 2, upper 50, 1 group per decade gives f = 10, then [2, 20] and [20, 200] clipped to
      // [20, 50], and then curr = 200 stops the loop.
      for (double curr = lower,
                  next;
           curr <= upper;
           curr = next)
      {
        next = curr * f;
        DoubleRange dr = new DoubleRange(curr, next)
            .intersection(new DoubleRange(lower, upper));
        // The loop condition keeps curr at or below upper, so the clipped range is never empty;
        // only a point range, reached when curr lands exactly on upper, has to be skipped.
        if (! dr.isPoint())
        {
          result.add(new Group(dr));
        }
      }
    }
    return result.toArray(new Group[0]);
  }
}
