/*
 * Holds the four criteria of a resolved resonance search and fills them either from command-line
 * arguments or from a set of references. equals, hashCode and toString use all four. reset
 * replaces each criterion with a new one. The constructor and initializeWith both call reset, so
 * no criterion is ever null. The getters return the criteria objects themselves, so callers edit
 * them in place.
 */
package org.brametro.janis.database.endf;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.database.search.DoubleCriteria;
import org.brametro.janis.database.search.MaterialIdCriteria;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.database.search.StringCriteria;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.tools.StringToolbox;

/**
 * Criteria of a search of resolved resonances: data type, library, material and energy.
 */
public class ResonancesSearchParameters implements SearchParameters
{
    public static final long serialVersionUID = 5350643909130537284L;

    private StringCriteria datatypeCriteria;
    private StringCriteria datasetCriteria;
    private MaterialIdCriteria materialCriteria;
    private DoubleCriteria energyCriteria;

    public ResonancesSearchParameters()
    {
        reset();
    }

    @Override
    public SearchType getSearchType()
    {
        return SearchType.RESONANCES;
    }

    @Override
    public void reset()
    {
        // The data type and library criteria get the same settings: the ",;" string,
        // StringCriteria.CASE_AS_IS and true.
        datatypeCriteria = new StringCriteria(",;", StringCriteria.CASE_AS_IS, true);
        datasetCriteria = new StringCriteria(",;", StringCriteria.CASE_AS_IS, true);
        materialCriteria = new MaterialIdCriteria();
        energyCriteria = new DoubleCriteria();
    }

    @Override
    public boolean isEmpty()
    {
        return datatypeCriteria.isEmpty() && datasetCriteria.isEmpty() && materialCriteria.isEmpty()
                && energyCriteria.isEmpty();
    }

    @Override
    public void fromCommandLine(List<String> argsToConsume)
    {
        // Each criterion takes its own options from argsToConsume in this fixed order; the
        // material criterion is given a null name.
        datatypeCriteria.fromCommandLine("datatype", argsToConsume);
        datasetCriteria.fromCommandLine("lib", argsToConsume);
        materialCriteria.fromCommandLine(null, argsToConsume);
        energyCriteria.fromCommandLine("e", argsToConsume);
    }

    @Override
    public boolean initializeWith(AbsoluteRefsSet absRefsSet)
    {
        // Starting from empty criteria drops anything set by an earlier use of this object.
        reset();
        // An empty reference set leaves every criterion empty and returns false.
        if (absRefsSet.isEmpty())
            return false;
        // Only a common material makes the search precise enough. For example, references that
        // share a data type but span two materials set only the data type pattern and return
        // false.
        boolean sufficientlyPrecise = false;
        if (absRefsSet.getCommonMaterialId() != null)
        {
            materialCriteria.initWith(absRefsSet.getCommonMaterialId(), false);
            sufficientlyPrecise = true;
        }
        if (absRefsSet.getCommonDatatypeId() != null)
        {
            datatypeCriteria.addPattern(absRefsSet.getCommonDatatypeId().code());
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

    public DoubleCriteria getEnergyCriteria()
    {
        return energyCriteria;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (!(o instanceof ResonancesSearchParameters))
            return false;
        ResonancesSearchParameters other = (ResonancesSearchParameters) o;
        return datatypeCriteria.equals(other.datatypeCriteria) && datasetCriteria.equals(other.datasetCriteria)
                && materialCriteria.equals(other.materialCriteria) && energyCriteria.equals(other.energyCriteria);
    }

    @Override
    public int hashCode()
    {
        // Folds the four hashes with the multiplier 37, in the same order that equals compares
        // them.
        int result = datatypeCriteria.hashCode();
        result = result * 37 + datasetCriteria.hashCode();
        result = result * 37 + materialCriteria.hashCode();
        result = result * 37 + energyCriteria.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        List<String> parts = new ArrayList<>();
        // Only non-empty criteria appear, in a fixed order, with the labels Datatype, Library and
        // E; the material criterion gives its own text.
        if (!datatypeCriteria.isEmpty())
            parts.add(datatypeCriteria.toString("Datatype"));
        if (!datasetCriteria.isEmpty())
            parts.add(datasetCriteria.toString("Library"));
        if (!materialCriteria.isEmpty())
            parts.add(materialCriteria.toString());
        if (!energyCriteria.isEmpty())
            parts.add(energyCriteria.toString("E"));
        return StringToolbox.join(", ", parts);
    }
}
