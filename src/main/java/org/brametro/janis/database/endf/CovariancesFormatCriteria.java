package org.brametro.janis.database.endf;

import org.brametro.janis.database.CovariancesFormat;
import org.brametro.janis.database.search.SetCriteria;

/**
 * Criterion on the format of the covariance files (ENDF, BOXER, COVFILS, COVERX). On a command line
 * the formats are given by name, e.g. "format=ENDF,BOXER".
 */
public class CovariancesFormatCriteria extends SetCriteria<CovariancesFormat>
{
    public static final long serialVersionUID = 5350643909130537284L;

    @Override
    protected CovariancesFormat decode(String text) throws IllegalArgumentException
    {
        // Input is trimmed and upper-cased, so " boxer" gives BOXER. An unknown name throws
        // IllegalArgumentException from valueOf, and null text throws NullPointerException.
        return CovariancesFormat.valueOf(text.trim().toUpperCase());
    }

    @Override
    protected Object toDBValue(CovariancesFormat value) throws IllegalArgumentException
    {
        // The database is queried with the format's own DB value, not its enum name.
        return value.getDbValue();
    }

    @Override
    public boolean equals(Object o)
    {
        // Two criteria are equal when they hold the same set of formats. hashCode uses that set as
        // well.
        return (o instanceof CovariancesFormatCriteria) && getValues().equals(((CovariancesFormatCriteria) o).getValues());
    }

    @Override
    public int hashCode()
    {
        return getValues().hashCode();
    }

    @Override
    public String toString()
    {
        return toString("Format");
    }
}
