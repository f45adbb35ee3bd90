/*
 * Holds fifteen search criteria for EXFOR data sets, each a criteria object that reset replaces
 * with a fresh one. Criteria are filled from command-line arguments, each under its own option
 * name, from a set of references through initializeWith, or by callers through the getters, which
 * return the live objects. isEmpty, equals and toString refer to every criterion, while hashCode
 * uses five of them.
 */
package org.brametro.janis.database.exfor;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.search.BooleanCriteria;
import org.brametro.janis.database.search.DoubleCriteria;
import org.brametro.janis.database.search.IntegerCriteria;
import org.brametro.janis.database.search.IntegerRangeCriteria;
import org.brametro.janis.database.search.LabCriteria;
import org.brametro.janis.database.search.MaterialIdCriteria;
import org.brametro.janis.database.search.QuantityCriteria;
import org.brametro.janis.database.search.ReferenceCriteria;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.database.search.StringCriteria;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.format.exfor.EXFOR_DatabaseIdConverter;
import org.brametro.tools.StringToolbox;

/**
 * Criteria of a search of EXFOR data sets: subentry, bibliography (authors, title, institute,
 * reference, keywords), reaction (target, projectile, process, product, quantity) and data (number
 * of points, energy range). An empty criteria accepts everything.
 */
public class EXFOR_SearchParameters implements SearchParameters
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * None of these fields is null after construction, because the constructor runs reset; code
     * that reassigns one must keep that true, as the methods below use them without checks.
     */
    private StringCriteria accessionNumberCriteria;
    private IntegerCriteria subaccessionNumberCriteria;
    private StringCriteria titleCriteria;
    private StringCriteria authorCriteria;
    private BooleanCriteria firstAuthorCriteria;
    private MaterialIdCriteria targetMaterialCriteria;
    private MaterialIdCriteria productMaterialCriteria;
    private StringCriteria incidentParticleCriteria;
    private StringCriteria processCriteria;
    private QuantityCriteria quantityCriteria;
    private ReferenceCriteria referenceCriteria;
    private LabCriteria instituteCriteria;
    private KeywordsCriteria keywordsCriteria;
    private IntegerRangeCriteria nbPointsCriteria;
    private DoubleCriteria energyRangeCriteria;

    public EXFOR_SearchParameters()
    {
        // Without this call every criteria field would start null and isEmpty, equals or toString
        // would fail.
        reset();
    }

    @Override
    public SearchType getSearchType()
    {
        return SearchType.EXFOR;
    }

    @Override
    public void reset()
    {
        // Each call builds new objects, so criteria fetched through a getter before reset are no
        // longer part of this instance afterwards.
        accessionNumberCriteria = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
        subaccessionNumberCriteria = new IntegerCriteria(1, 999);
        titleCriteria = new StringCriteria(",;", StringCriteria.CASE_AS_IS, true);
        authorCriteria = new StringCriteria(",;", StringCriteria.CASE_AS_IS, true);
        firstAuthorCriteria = new BooleanCriteria();
        targetMaterialCriteria = new MaterialIdCriteria();
        productMaterialCriteria = new MaterialIdCriteria();
        incidentParticleCriteria = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
        // The process criteria is built with ";" alone, while the other string criteria here get
        // ",;".
        processCriteria = new StringCriteria(";", StringCriteria.CASE_UPPER, true);
        quantityCriteria = new QuantityCriteria();
        referenceCriteria = new ReferenceCriteria();
        instituteCriteria = new LabCriteria();
        keywordsCriteria = new KeywordsCriteria();
        nbPointsCriteria = new IntegerRangeCriteria();
        energyRangeCriteria = new DoubleCriteria();
    }

    @Override
    public boolean isEmpty()
    {
        // True only when all fifteen criteria are empty; a single filled criterion, even
        // firstAuthorCriteria alone, makes the parameters non-empty.
        return accessionNumberCriteria.isEmpty() && subaccessionNumberCriteria.isEmpty() && titleCriteria.isEmpty()
                && authorCriteria.isEmpty() && firstAuthorCriteria.isEmpty() && targetMaterialCriteria.isEmpty()
                && productMaterialCriteria.isEmpty() && incidentParticleCriteria.isEmpty() && processCriteria.isEmpty()
                && quantityCriteria.isEmpty() && referenceCriteria.isEmpty() && instituteCriteria.isEmpty()
                && keywordsCriteria.isEmpty() && nbPointsCriteria.isEmpty() && energyRangeCriteria.isEmpty();
    }

    @Override
    public void fromCommandLine(List<String> argsToConsume)
    {
        // Each criterion reads the same argument list under its own name, the keywords criteria
        // under "kw."; the list is handed on in the order of these calls.
        accessionNumberCriteria.fromCommandLine("acc", argsToConsume);
        subaccessionNumberCriteria.fromCommandLine("subacc", argsToConsume);
        titleCriteria.fromCommandLine("title", argsToConsume);
        authorCriteria.fromCommandLine("author", argsToConsume);
        firstAuthorCriteria.fromCommandLine("firstauthor", argsToConsume);
        targetMaterialCriteria.fromCommandLine("target", argsToConsume);
        productMaterialCriteria.fromCommandLine("product", argsToConsume);
        incidentParticleCriteria.fromCommandLine("projectile", argsToConsume);
        processCriteria.fromCommandLine("process", argsToConsume);
        quantityCriteria.fromCommandLine("quantity", argsToConsume);
        referenceCriteria.fromCommandLine("ref", argsToConsume);
        instituteCriteria.fromCommandLine("lab", argsToConsume);
        keywordsCriteria.fromCommandLine("kw.", argsToConsume);
        nbPointsCriteria.fromCommandLine("nbpts", argsToConsume);
        energyRangeCriteria.fromCommandLine("energy", argsToConsume);
    }

    /**
     * Takes the target material, projectile and process common to the refs.
     * 
     * @return <code>true</code> when a common material was found
     */
    @Override
    public boolean initializeWith(AbsoluteRefsSet absRefsSet)
    {
        // Reset comes first, so earlier criteria are dropped even when the set is empty and false
        // is returned.
        reset();
        if (absRefsSet.isEmpty())
        {
            return false;
        }
        // Only the common material makes the result precise enough; projectile and process are
        // added without changing the return value.
        boolean sufficientlyPrecise = false;
        if (absRefsSet.getCommonMaterialId() != null)
        {
            targetMaterialCriteria.initWith(absRefsSet.getCommonMaterialId(), false);
            sufficientlyPrecise = true;
        }
        DataTypeId datatypeId = absRefsSet.getCommonDatatypeId();
        if (datatypeId != null)
        {
            // The datatype maps to an SF2 code; a null code or SF2_HEAVY_CODE adds no pattern,
            // leaving the projectile criterion as reset built it.
            String sf2 = EXFOR_DatabaseIdConverter.datatypeIdtoSF2(datatypeId);
            if (sf2 != null && !EXFOR_DatabaseIdConverter.SF2_HEAVY_CODE.equals(sf2))
            {
                // The pattern goes into the fresh criterion built by reset, so it is the only
                // projectile pattern.
                incidentParticleCriteria.addPattern(sf2);
            }
        }
        DataBlockId datablockId = absRefsSet.getCommonDatablockId();
        // instanceof also filters out null, so a set with no common datablock or a non-EXFOR one
        // adds no process. Example: a common datablock coded X4[G,26-FE-57] adds the process
        // pattern G; its product is not used.
        if (datablockId instanceof EXFORDatablockId)
        {
            processCriteria.addPattern(((EXFORDatablockId) datablockId).getSF3());
        }
        return sufficientlyPrecise;
    }

    /**
     * The getters return the criteria objects themselves, which callers fill or read directly;
     * they are replaced only in reset.
     */
    public StringCriteria getAccessionNumberCriteria()
    {
        return accessionNumberCriteria;
    }

    public IntegerCriteria getSubaccessionNumberCriteria()
    {
        return subaccessionNumberCriteria;
    }

    public StringCriteria getTitleCriteria()
    {
        return titleCriteria;
    }

    public StringCriteria getAuthorCriteria()
    {
        return authorCriteria;
    }

    public BooleanCriteria getFirstAuthorCriteria()
    {
        return firstAuthorCriteria;
    }

    public MaterialIdCriteria getTargetMaterialCriteria()
    {
        return targetMaterialCriteria;
    }

    public MaterialIdCriteria getProductMaterialCriteria()
    {
        return productMaterialCriteria;
    }

    public StringCriteria getIncidentParticleCriteria()
    {
        return incidentParticleCriteria;
    }

    public StringCriteria getProcessCriteria()
    {
        return processCriteria;
    }

    public QuantityCriteria getQuantityCriteria()
    {
        return quantityCriteria;
    }

    public ReferenceCriteria getReferenceCriteria()
    {
        return referenceCriteria;
    }

    public LabCriteria getInstituteCriteria()
    {
        return instituteCriteria;
    }

    public KeywordsCriteria getKeywordsCriteria()
    {
        return keywordsCriteria;
    }

    public IntegerRangeCriteria getNbPointsCriteria()
    {
        return nbPointsCriteria;
    }

    public DoubleCriteria getEnergyRangeCriteria()
    {
        return energyRangeCriteria;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (!(o instanceof EXFOR_SearchParameters))
            return false;
        EXFOR_SearchParameters other = (EXFOR_SearchParameters) o;
        // Equality compares all fifteen criteria, each by its own equals.
        return accessionNumberCriteria.equals(other.accessionNumberCriteria)
                && subaccessionNumberCriteria.equals(other.subaccessionNumberCriteria) && titleCriteria.equals(other.titleCriteria)
                && authorCriteria.equals(other.authorCriteria) && firstAuthorCriteria.equals(other.firstAuthorCriteria)
                && targetMaterialCriteria.equals(other.targetMaterialCriteria)
                && productMaterialCriteria.equals(other.productMaterialCriteria)
                && incidentParticleCriteria.equals(other.incidentParticleCriteria) && processCriteria.equals(other.processCriteria)
                && quantityCriteria.equals(other.quantityCriteria) && referenceCriteria.equals(other.referenceCriteria)
                && instituteCriteria.equals(other.instituteCriteria) && keywordsCriteria.equals(other.keywordsCriteria)
                && nbPointsCriteria.equals(other.nbPointsCriteria) && energyRangeCriteria.equals(other.energyRangeCriteria);
    }

    @Override
    public int hashCode()
    {
        // Only accession, subaccession, author, target and quantity enter the hash; all five are
        // also compared by equals, so equal parameters still hash alike, and parameters differing
        // elsewhere may collide.
        int result = accessionNumberCriteria.hashCode();
        // Each step multiplies by 37 before adding; e.g. hashes 2 and 5 give 2*37+5 = 79 after
        // this line.
        result = result * 37 + subaccessionNumberCriteria.hashCode();
        result = result * 37 + authorCriteria.hashCode();
        result = result * 37 + targetMaterialCriteria.hashCode();
        result = result * 37 + quantityCriteria.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        // Only criteria that are not empty add a part, so fully empty parameters join an empty
        // list.
        List<String> parts = new ArrayList<>();
        if (!accessionNumberCriteria.isEmpty())
            parts.add(accessionNumberCriteria.toString("Acc"));
        if (!subaccessionNumberCriteria.isEmpty())
            parts.add(subaccessionNumberCriteria.toString("Subacc"));
        if (!titleCriteria.isEmpty())
            parts.add(titleCriteria.toString("Title"));
        // firstAuthorCriteria never adds a part of its own; it only switches the author label to
        // "First author".
        if (!authorCriteria.isEmpty())
            parts.add(authorCriteria.toString(firstAuthorCriteria.isTrue() ? "First author" : "Author"));
        if (!targetMaterialCriteria.isEmpty())
            parts.add("Target " + targetMaterialCriteria.toString());
        if (!incidentParticleCriteria.isEmpty())
            parts.add(incidentParticleCriteria.toString("Projectile"));
        if (!processCriteria.isEmpty())
            parts.add(processCriteria.toString("Process"));
        // The product is listed after projectile and process, not next to the target as in the
        // field order.
        if (!productMaterialCriteria.isEmpty())
            parts.add("Product " + productMaterialCriteria.toString());
        if (!quantityCriteria.isEmpty())
            parts.add(quantityCriteria.toString());
        if (!referenceCriteria.isEmpty())
            parts.add(referenceCriteria.toString());
        if (!instituteCriteria.isEmpty())
            parts.add(instituteCriteria.toString());
        if (!keywordsCriteria.isEmpty())
            parts.add(keywordsCriteria.toString());
        if (!nbPointsCriteria.isEmpty())
            parts.add(nbPointsCriteria.toString("#pts"));
        if (!energyRangeCriteria.isEmpty())
            parts.add(energyRangeCriteria.toString("Energy"));
        // Parts are joined with ", ", e.g. an accession pattern and a projectile give the
        // accession part, a comma and space, then the projectile part.
        return StringToolbox.join(", ", parts);
    }
}
