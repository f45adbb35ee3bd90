package org.brametro.janis.format.easy;

/**
 * Flags of one EXFOR data set converted to EASY, given in its ACC and SIG lines: relative data,
 * complete set of points, frame of the angles, dummy energy or energy range, ratio of reactions.
 */
public class EASYFlags
{
  /**
   * Defaults give an absolute data set; only setRelative changes this.
   */
  private boolean relative = false;

  /**
   * A data set counts as complete until setComplete(false) is called.
   */
  private boolean complete = true;

  /** ' ' when no angle is given, 'L' for the laboratory frame, 'C' for the centre-of-mass one */
  private char angleReferenceFrame = ' ';

  private boolean dummyEnergy = false;

  private boolean energyRange = false;

  private boolean reactionRatio = false;

  public boolean isRelative()
  {
    return relative;
  }

  public void setRelative(boolean relative)
  {
    this.relative = relative;
  }

  public boolean isComplete()
  {
    return complete;
  }

  public void setComplete(boolean complete)
  {
    this.complete = complete;
  }

  public char getAngleReferenceFrame()
  {
    return angleReferenceFrame;
  }

  /**
   * The last of the two frame setters called wins.
   */
  public void setAngleReferenceFrameLAB()
  {
    this.angleReferenceFrame = 'L';
  }

  public void setAngleReferenceFrameCM()
  {
    this.angleReferenceFrame = 'C';
  }

  public boolean isDummyEnergy()
  {
    return dummyEnergy;
  }

  /**
   * One-way: no method clears this flag, so an instance serves a single data set.
   */
  public void setDummyEnergyFlag()
  {
    this.dummyEnergy = true;
  }

  public boolean isEnergyRange()
  {
    return energyRange;
  }

  /**
   * One-way as well; the flag can be set but not cleared.
   */
  public void setEnergyRange()
  {
    this.energyRange = true;
  }

  /**
   * Only single reactions are converted, so a converted data set is never marked as a ratio of
   * reactions.
   */
  public boolean isReactionRatio()
  {
    return reactionRatio;
  }
}
