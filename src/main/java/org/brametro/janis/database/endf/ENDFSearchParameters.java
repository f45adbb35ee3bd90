/*
 * Holds five search criteria. Data type and library are string criteria; material is a material
 * criterion; MF and MT are integer criteria. Callers fill them from a command line, from a set of
 * references, or through the getters, and a backend reads them when it queries. reset recreates
 * every criterion, so the constructor, reset and initializeWith all start from empty criteria.
 * Equality, hashing and the text for users are all derived from the five criteria together.
 */
package org.brametro.janis.database.endf;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.search.IntegerCriteria;
import org.brametro.janis.database.search.MaterialIdCriteria;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.database.search.StringCriteria;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.tools.StringToolbox;

/**
 * Criteria of a search of ENDF sections: data type, library, material, MF and MT.
 */
public class ENDFSearchParameters implements SearchParameters
{
    public static final long serialVersionUID = 5350643909130537284L;

    private StringCriteria datatypeCriteria;
    private StringCriteria datasetCriteria;
    private MaterialIdCriteria materialCriteria;
    private IntegerCriteria mfCriteria;
    private IntegerCriteria mtCriteria;

    public ENDFSearchParameters()
    {
        reset();
    }

    @Override
    public SearchType getSearchType()
    {
        return SearchType.ENDF;
    }

    @Override
    public void reset()
    {
        // Data type and library criteria are built with the same arguments, so both match patterns
        // the same way.
        datatypeCriteria = new StringCriteria(",;", StringCriteria.CASE_AS_IS, true);
        datasetCriteria = new StringCriteria(",;", StringCriteria.CASE_AS_IS, true);
        materialCriteria = new MaterialIdCriteria();
        // The limits follow the ENDF numbering: MF numbers fit in 1..99 and MT numbers in 1..999.
        mfCriteria = new IntegerCriteria(1, 99);
        mtCriteria = new IntegerCriteria(1, 999);
    }

    @Override
    public boolean isEmpty()
    {
        // True only when none of the five criteria holds a value, for example right after
        // construction or reset.
        return datatypeCriteria.isEmpty() && datasetCriteria.isEmpty() && materialCriteria.isEmpty()
                && mfCriteria.isEmpty() && mtCriteria.isEmpty();
    }

    @Override
    public void fromCommandLine(List<String> argsToConsume)
    {
        // Each criterion is given its own keyword: datatype, lib, mf and mt. The material
        // criterion is given null instead of a keyword. All of them read from the same list, in
        // this order.
        datatypeCriteria.fromCommandLine("datatype", argsToConsume);
        datasetCriteria.fromCommandLine("lib", argsToConsume);
        materialCriteria.fromCommandLine(null, argsToConsume);
        mfCriteria.fromCommandLine("mf", argsToConsume);
        mtCriteria.fromCommandLine("mt", argsToConsume);
    }

    /**
     * Only a common material makes the search precise enough; a common data type and
     * reaction narrow it.
     */
    @Override
    public boolean initializeWith(AbsoluteRefsSet absRefsSet)
    {
        // Clearing first ensures values from an earlier search never remain, even when false is
        // returned.
        reset();
        if (absRefsSet.isEmpty())
        {
            return false;
        }
        boolean sufficientlyPrecise = false;
        // Only this branch sets the result to true. Without a common material the method returns
        // false, even if a data type or MT criterion was added below.
        if (absRefsSet.getCommonMaterialId() != null)
        {
            materialCriteria.initWith(absRefsSet.getCommonMaterialId(), false);
            sufficientlyPrecise = true;
        }
        if (absRefsSet.getCommonDatatypeId() != null)
        {
            // The data type is matched through its code string.
            datatypeCriteria.addPattern(absRefsSet.getCommonDatatypeId().code());
        }
        DataBlockId datablockId = absRefsSet.getCommonDatablockId();
        // Only a ReactionId carries an MT number. Any other datablock kind, or null (for which
        // instanceof is false), leaves the MT criterion empty.
        if (datablockId instanceof ReactionId)
        {
            mtCriteria.addPoint(((ReactionId) datablockId).getMT());
        }
        return sufficientlyPrecise;
    }

    public StringCriteria getDatatypeCriteria()
    {
        return datatypeCriteria;
    }

    public StringCriteria getDatasetCriteria()
    {
        return datasetCriteria;
    }

    public MaterialIdCriteria getMaterialCriteria()
    {
        return materialCriteria;
    }

    public IntegerCriteria getMfCriteria()
    {
        return mfCriteria;
    }

    public IntegerCriteria getMtCriteria()
    {
        return mtCriteria;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (!(o instanceof ENDFSearchParameters))
            return false;
        ENDFSearchParameters other = (ENDFSearchParameters) o;
        // All five criteria must be equal for the parameters to be equal.
        return datatypeCriteria.equals(other.datatypeCriteria) && datasetCriteria.equals(other.datasetCriteria)
                && materialCriteria.equals(other.materialCriteria) && mfCriteria.equals(other.mfCriteria)
                && mtCriteria.equals(other.mtCriteria);
    }

    @Override
    public int hashCode()
    {
        // Combines the five hashes with a factor of 37, over the same criteria as equals, so equal
        // parameters hash alike.
        int result = datatypeCriteria.hashCode();
        result = result * 37 + datasetCriteria.hashCode();
        result = result * 37 + materialCriteria.hashCode();
        result = result * 37 + mfCriteria.hashCode();
        result = result * 37 + mtCriteria.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        List<String> parts = new ArrayList<>();
        // Empty criteria are skipped. For example, with only a library and an MT set, the text is
        // the library part, ", ", then the MT part; with nothing set, it is whatever join gives
        // for an empty list.
        if (!datatypeCriteria.isEmpty())
            parts.add(datatypeCriteria.toString("Datatype"));
        if (!datasetCriteria.isEmpty())
            parts.add(datasetCriteria.toString("Library"));
        if (!materialCriteria.isEmpty())
            parts.add(materialCriteria.toString());
        if (!mfCriteria.isEmpty())
            parts.add(mfCriteria.toString("MF"));
        if (!mtCriteria.isEmpty())
            parts.add(mtCriteria.toString("MT"));
        return StringToolbox.join(", ", parts);
    }
}
