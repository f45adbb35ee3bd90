/*
 * Adds covariance file formats to the ENDF lookup values it extends. unionWith merges the
 * inherited values through addUnion and then joins the two format sets into a new object.
 */
package org.brametro.janis.database.endf;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.brametro.janis.database.CovariancesFormat;
import org.brametro.janis.database.search.SearchLookupValues;

/**
 * Values a covariances search may be given: formats, and as for an ENDF search data types,
 * libraries, materials, MF and MT found.
 */
public class CovariancesSearchLookupValues extends ENDFSearchLookupValues
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * An EnumSet keeps one entry per format, in declaration order.
     */
    private final Set<CovariancesFormat> formats = EnumSet.noneOf(CovariancesFormat.class);

    public void addFormats(Set<CovariancesFormat> values)
    {
        formats.addAll(values);
    }

    public Set<CovariancesFormat> getFormats()
    {
        return Collections.unmodifiableSet(formats);
    }

    @Override
    public SearchLookupValues unionWith(SearchLookupValues other)
    {
        // other must be a CovariancesSearchLookupValues, or the cast throws ClassCastException.
        CovariancesSearchLookupValues o = (CovariancesSearchLookupValues) other;
        CovariancesSearchLookupValues result = new CovariancesSearchLookupValues();
        result.addUnion(this, o);
        result.formats.addAll(formats);
        result.formats.addAll(o.formats);
        return result;
    }
}
