package org.brametro.janis.format.endf.data.weighting;

/**
 * The definition of a set of groups is wrong. The problem type tells which parameter is concerned, so that an editor can give it the
 * focus.
 */
public class BadGroupException extends Exception
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Values used are 1 for the lower energy, 3 for too few bounds, 4 for an upper bound not above
     * the lower, 5 for bounds out of order, and 6 for an unreadable or invalid file.
     */
    private final int problemType;

    public BadGroupException(String message, int problemType)
    {
        super(message);
        this.problemType = problemType;
    }

    public int getProblemType()
    {
        return problemType;
    }
}
