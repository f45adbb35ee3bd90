package org.brametro.janis.format.endf.data.weighting;

/**
 * The parameters given for a weighting spectrum are wrong. The problem type tells which parameter is concerned, so that an editor can give it the
 * focus.
 */
public class BadSpectrumException extends Exception
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Values used are 1 for the value of a constant spectrum, 4 for E(fus), 5 for the constant of
     * a fission or fusion spectrum, 8 for theta of fission and 9 for theta of fusion.
     */
    private final int problemType;

    public BadSpectrumException(String message, int problemType)
    {
        super(message);
        this.problemType = problemType;
    }

    public int getProblemType()
    {
        return problemType;
    }
}
