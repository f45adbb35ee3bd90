/*
 * Holds a line type plus five criteria: library, material, energy, intensity and half-life.
 * Callers fill them from a command line, from a set of references, or through the getters and
 * setType. reset returns the type to TYPE_ALL and recreates every criterion, so the constructor,
 * reset and initializeWith all start from the same defaults. The type is part of equals, hashCode
 * and toString but not of isEmpty.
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
 * Criteria of a search of decay lines: the kind of lines, library, material, energy, intensity and
 * half-life of the decaying nuclide.
 */
public class LinesSearchParameters implements SearchParameters
{
    public static final long serialVersionUID = 5350643909130537284L;

    /** Gamma, X-ray and alpha lines */
    public static final int TYPE_ALL = 0;
    /** Alpha lines (STYP 4) */
    public static final int TYPE_ALPHA = 1;
    /** Gamma and X-ray lines (STYP 0 and 9) */
    public static final int TYPE_GAMMA_XRAY = 2;

    /**
     * fromCommandLine accepts only 0 to 2; setType stores any int it is given.
     */
    private int type;
    private StringCriteria datasetCriteria;
    private MaterialIdCriteria materialCriteria;
    private DoubleCriteria energyCriteria;
    private DoubleCriteria intensityCriteria;
    private DoubleCriteria halfLifeCriteria;

    public LinesSearchParameters()
    {
        reset();
    }

    @Override
    public SearchType getSearchType()
    {
        return SearchType.DECAYLINES;
    }

    @Override
    public void reset()
    {
        // With TYPE_ALL, gamma, X-ray and alpha lines are all included.
        type = TYPE_ALL;
        datasetCriteria = new StringCriteria(",;", StringCriteria.CASE_AS_IS, true);
        materialCriteria = new MaterialIdCriteria();
        energyCriteria = new DoubleCriteria();
        intensityCriteria = new DoubleCriteria();
        halfLifeCriteria = new DoubleCriteria();
    }

    /**
     * The type of lines is not a criterion: it always has a value.
     */
    @Override
    public boolean isEmpty()
    {
        return datasetCriteria.isEmpty() && materialCriteria.isEmpty() && energyCriteria.isEmpty()
                && intensityCriteria.isEmpty() && halfLifeCriteria.isEmpty();
    }

    /**
     * Reads "type=N" (0, 1 or 2), then the other criteria.
     */
    @Override
    public void fromCommandLine(List<String> argsToConsume)
    {
        for (java.util.Iterator<String> it = argsToConsume.iterator(); it.hasNext();)
        {
            String arg = it.next();
            // The key is matched case-insensitively, and the value is trimmed: "Type= 2" gives 2.
            // Only the first type argument is read and removed; any later one stays in the list
            // for the other criteria.
            if (arg.toLowerCase().startsWith("type="))
            {
                // A non-number throws NumberFormatException, and a number outside 0..2 throws
                // IllegalArgumentException. In both cases the argument is still in the list, since
                // removal comes after the checks.
                int t = Integer.parseInt(arg.substring("type=".length()).trim());
                if (t < TYPE_ALL || t > TYPE_GAMMA_XRAY)
                    throw new IllegalArgumentException("Unexpected lines type : " + t);
                type = t;
                // Removing through the iterator avoids ConcurrentModificationException. The break
                // ends the loop right after, so the iterator is not used again.
                it.remove();
                break;
            }
        }
        // The other criteria read their keywords in this order: lib, e, i and t. The material
        // criterion is given null instead of a keyword.
        datasetCriteria.fromCommandLine("lib", argsToConsume);
        materialCriteria.fromCommandLine(null, argsToConsume);
        energyCriteria.fromCommandLine("e", argsToConsume);
        intensityCriteria.fromCommandLine("i", argsToConsume);
        halfLifeCriteria.fromCommandLine("t", argsToConsume);
    }

    @Override
    public boolean initializeWith(AbsoluteRefsSet absRefsSet)
    {
        // Also resets the type to TYPE_ALL, so a type chosen earlier does not carry over.
        reset();
        if (absRefsSet.isEmpty())
            return false;
        boolean sufficientlyPrecise = false;
        if (absRefsSet.getCommonMaterialId() != null)
        {
            // Only a common material sets the result to true. The flag passed to initWith is true
            // here, where the ENDF parameters pass false.
            materialCriteria.initWith(absRefsSet.getCommonMaterialId(), true);
            sufficientlyPrecise = true;
        }
        return sufficientlyPrecise;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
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

    public DoubleCriteria getIntensityCriteria()
    {
        return intensityCriteria;
    }

    public DoubleCriteria getHalfLifeCriteria()
    {
        return halfLifeCriteria;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (!(o instanceof LinesSearchParameters))
            return false;
        LinesSearchParameters other = (LinesSearchParameters) o;
        // Unlike isEmpty, equality includes the type: parameters that differ only in type are not
        // equal.
        return type == other.type && datasetCriteria.equals(other.datasetCriteria)
                && materialCriteria.equals(other.materialCriteria) && energyCriteria.equals(other.energyCriteria)
                && intensityCriteria.equals(other.intensityCriteria) && halfLifeCriteria.equals(other.halfLifeCriteria);
    }

    @Override
    public int hashCode()
    {
        // The hash starts from the type and then folds in the five criteria with a factor of 37,
        // matching what equals compares.
        int result = type;
        result = result * 37 + datasetCriteria.hashCode();
        result = result * 37 + materialCriteria.hashCode();
        result = result * 37 + energyCriteria.hashCode();
        result = result * 37 + intensityCriteria.hashCode();
        result = result * 37 + halfLifeCriteria.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        List<String> parts = new ArrayList<>();
        // TYPE_ALL adds no text, and neither does any value outside the three constants. For
        // example, type 1 with no criteria set gives just "Alpha lines".
        switch (type)
        {
        case TYPE_ALPHA:
            parts.add("Alpha lines");
            break;
        case TYPE_GAMMA_XRAY:
            parts.add("Gamma and X-ray lines");
            break;
        default:
            break;
        }
        if (!datasetCriteria.isEmpty())
            parts.add(datasetCriteria.toString("Library"));
        if (!materialCriteria.isEmpty())
            parts.add(materialCriteria.toString());
        if (!energyCriteria.isEmpty())
            parts.add(energyCriteria.toString("E"));
        if (!intensityCriteria.isEmpty())
            parts.add(intensityCriteria.toString("I"));
        if (!halfLifeCriteria.isEmpty())
            parts.add(halfLifeCriteria.toString("T1/2"));
        return StringToolbox.join(", ", parts);
    }
}
