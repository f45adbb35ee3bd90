/*
 * Holds seven criteria for a covariance matrix search: format, data type, library, and a material
 * criterion and an MT criterion for each of the two sides of the matrix. The criteria are filled
 * from command-line arguments, from a set of absolute references, or through the getters, which
 * return the live criterion objects. reset replaces all of them with empty ones. equals, hashCode
 * and toString all cover the same seven fields.
 */
package org.brametro.janis.database.endf;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.search.IntegerCriteria;
import org.brametro.janis.database.search.MaterialIdCriteria;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.database.search.StringCriteria;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.tools.StringToolbox;

/**
 * Criteria of a search of covariance matrices: file format, data type, library, and the material
 * and reaction of each of the two sides of the matrix.
 */
public class CovariancesSearchParameters implements SearchParameters
{
    public static final long serialVersionUID = 5350643909130537284L;

    private CovariancesFormatCriteria formatCriteria;
    private StringCriteria datatypeCriteria;
    private StringCriteria datasetCriteria;
    private MaterialIdCriteria materialCriteria1;
    private MaterialIdCriteria materialCriteria2;
    private IntegerCriteria mtCriteria1;
    private IntegerCriteria mtCriteria2;

    public CovariancesSearchParameters()
    {
        // Calling reset here means the fields are never null once built, which isEmpty, equals and
        // hashCode rely on.
        reset();
    }

    @Override
    public SearchType getSearchType()
    {
        return SearchType.COVARIANCES;
    }

    @Override
    public void reset()
    {
        // New objects are made rather than cleared, so a criterion obtained earlier through a
        // getter keeps its old content and no longer belongs to these parameters.
        formatCriteria = new CovariancesFormatCriteria();
        datatypeCriteria = new StringCriteria(",;", StringCriteria.CASE_AS_IS, true);
        datasetCriteria = new StringCriteria(",;", StringCriteria.CASE_AS_IS, true);
        materialCriteria1 = new MaterialIdCriteria();
        materialCriteria2 = new MaterialIdCriteria();
        mtCriteria1 = new IntegerCriteria(1, 9999);
        mtCriteria2 = new IntegerCriteria(1, 9999);
    }

    @Override
    public boolean isEmpty()
    {
        // True only when all seven criteria are empty, e.g. right after reset.
        return formatCriteria.isEmpty() && datatypeCriteria.isEmpty() && datasetCriteria.isEmpty()
                && materialCriteria1.isEmpty() && materialCriteria2.isEmpty() && mtCriteria1.isEmpty()
                && mtCriteria2.isEmpty();
    }

    /**
     * @return true if incident neutron data may be searched: no data type criterion, or one
     *         accepting incident neutron data
     */
    public boolean isSearchingForIncidentNeutron()
    {
        // An empty data type criterion accepts any data type, so the match against the incident
        // neutron code is only tried when a pattern is set.
        return datatypeCriteria.isEmpty() || datatypeCriteria.stringMatch(DataTypeId.INTER_NEUTRON.code(), false);
    }

    @Override
    public void fromCommandLine(List<String> argsToConsume)
    {
        // All seven criteria read the same argument list, each under its own keyword; keywords
        // ending in 1 or 2 pick the side of the matrix.
        formatCriteria.fromCommandLine("format", argsToConsume);
        datatypeCriteria.fromCommandLine("datatype", argsToConsume);
        datasetCriteria.fromCommandLine("lib", argsToConsume);
        materialCriteria1.fromCommandLine("m1", argsToConsume);
        materialCriteria2.fromCommandLine("m2", argsToConsume);
        mtCriteria1.fromCommandLine("mt1", argsToConsume);
        mtCriteria2.fromCommandLine("mt2", argsToConsume);
    }

    @Override
    public boolean initializeWith(AbsoluteRefsSet absRefsSet)
    {
        // Reset comes first, so criteria from an earlier search never mix with those taken from
        // the references.
        reset();
        // An empty set leaves every criterion empty and reports the search as not precise enough.
        if (absRefsSet.isEmpty())
            return false;
        // Only a common material makes the search precise enough; a common data type or reaction
        // narrows it but does not change the answer. E.g. references that share a data type and MT
        // 102 but not a material set both criteria and still return false.
        boolean sufficientlyPrecise = false;
        if (absRefsSet.getCommonMaterialId() != null)
        {
            // Only side 1 is set from the references; side 2 stays empty and so is not restricted.
            materialCriteria1.initWith(absRefsSet.getCommonMaterialId(), false);
            sufficientlyPrecise = true;
        }
        if (absRefsSet.getCommonDatatypeId() != null)
        {
            datatypeCriteria.addPattern(absRefsSet.getCommonDatatypeId().code());
        }
        DataBlockId datablockId = absRefsSet.getCommonDatablockId();
        // instanceof is false for a null block, so references without one common data block leave
        // the MT criterion empty; other kinds of block are ignored too.
        if (datablockId instanceof ReactionId)
        {
            mtCriteria1.addPoint(((ReactionId) datablockId).getMT());
        }
        return sufficientlyPrecise;
    }

    public CovariancesFormatCriteria getFormatCriteria()
    {
        return formatCriteria;
    }

    public StringCriteria getDatatypeCriteria()
    {
        return datatypeCriteria;
    }

    public StringCriteria getDatasetCriteria()
    {
        return datasetCriteria;
    }

    public MaterialIdCriteria getMaterialCriteria1()
    {
        return materialCriteria1;
    }

    public MaterialIdCriteria getMaterialCriteria2()
    {
        return materialCriteria2;
    }

    public IntegerCriteria getMtCriteria1()
    {
        return mtCriteria1;
    }

    public IntegerCriteria getMtCriteria2()
    {
        return mtCriteria2;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (!(o instanceof CovariancesSearchParameters))
            return false;
        CovariancesSearchParameters other = (CovariancesSearchParameters) o;
        // All seven criteria are compared, the same ones hashCode combines, so equal parameters
        // hash alike.
        return formatCriteria.equals(other.formatCriteria) && datatypeCriteria.equals(other.datatypeCriteria)
                && datasetCriteria.equals(other.datasetCriteria) && materialCriteria1.equals(other.materialCriteria1)
                && materialCriteria2.equals(other.materialCriteria2) && mtCriteria1.equals(other.mtCriteria1)
                && mtCriteria2.equals(other.mtCriteria2);
    }

    @Override
    public int hashCode()
    {
        int result = formatCriteria.hashCode();
        result = result * 37 + datatypeCriteria.hashCode();
        result = result * 37 + datasetCriteria.hashCode();
        result = result * 37 + materialCriteria1.hashCode();
        result = result * 37 + materialCriteria2.hashCode();
        result = result * 37 + mtCriteria1.hashCode();
        result = result * 37 + mtCriteria2.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        List<String> parts = new ArrayList<>();
        // Only criteria that are set appear, each with its label, joined by ", "; each side's
        // material is followed by its MT, unlike the field order.
        if (!formatCriteria.isEmpty())
            parts.add(formatCriteria.toString("Format"));
        if (!datatypeCriteria.isEmpty())
            parts.add(datatypeCriteria.toString("Datatype"));
        if (!datasetCriteria.isEmpty())
            parts.add(datasetCriteria.toString("Library"));
        if (!materialCriteria1.isEmpty())
            parts.add(materialCriteria1.toString("Material1"));
        if (!mtCriteria1.isEmpty())
            parts.add(mtCriteria1.toString("MT1"));
        if (!materialCriteria2.isEmpty())
            parts.add(materialCriteria2.toString("Material2"));
        if (!mtCriteria2.isEmpty())
            parts.add(mtCriteria2.toString("MT2"));
        return StringToolbox.join(", ", parts);
    }
}
