package org.brametro.janis.format.endf.data;

/**
 * Reads the ENDF interpolation codes: 1 to 5 are the plain laws (histogram, lin-lin, lin-log,
 * log-lin, log-log); in a TAB2, 11 to 15 interpolate between corresponding points and 21 to 25
 * on the unit base, both with the law of the last digit.
 */
public final class ENDF_InterpolatorChooser
{
    /**
     * Order matters: the law for code n is at index n - 1.
     */
    private static final ENDF_Interpolator[] INTERPOLATORS = {
        ENDF_ConstantInterpolator.INSTANCE,
        ENDF_LinLinInterpolator.INSTANCE,
        ENDF_LinLogInterpolator.INSTANCE,
        ENDF_LogLinInterpolator.INSTANCE,
        ENDF_LogLogInterpolator.INSTANCE };

    private ENDF_InterpolatorChooser()
    {
    }

    /**
     * @param INTcode a plain interpolation code, 1 to 5
     */
    public static ENDF_Interpolator choose(int INTcode)
    {
        // Only plain codes pass. For unit base codes callers pass INTcode - 20, e.g. 22 gives
        // lin-lin.
        if (INTcode < 1 || INTcode > INTERPOLATORS.length)
        {
            throw new IllegalArgumentException("Unknown ENDF interpolation code : " + INTcode);
        }
        return INTERPOLATORS[INTcode - 1];
    }

    /**
     * @return 1 for a plain law (1-5), 2 for corresponding points (11-15), 3 for unit base (21-25)
     */
    public static int getType(int INTcode)
    {
        if (INTcode >= 1 && INTcode <= 5)
        {
            return 1;
        }
        if (INTcode >= 11 && INTcode <= 15)
        {
            return 2;
        }
        if (INTcode >= 21 && INTcode <= 25)
        {
            return 3;
        }
        throw new IllegalArgumentException("Unknown ENDF interpolation code : " + INTcode);
    }

    /**
     * @return true if the law of the code is the histogram one (1, 11 or 21)
     */
    public static boolean isConstant(int INTcode)
    {
        // getType throws for unknown codes and otherwise returns 1 to 3, so only the last digit
        // decides: 21 % 10 = 1.
        return getType(INTcode) > 0 && INTcode % 10 == 1;
    }
}
