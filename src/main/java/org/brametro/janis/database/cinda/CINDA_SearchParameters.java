/*
 * Holds the CINDA search criteria: material, energy range, quantity, incident and outgoing
 * reaction parts, reference, lab, work type and comments. The constructor and initializeWith both
 * go through reset, so every criterion field is non-null once an instance exists. The criteria can
 * be filled from command-line arguments, seeded from a set of absolute references, compared,
 * hashed and rendered as a summary that skips empty criteria. Getters return the live criterion
 * objects, so changes made through them change this instance's state.
 */
package org.brametro.janis.database.cinda;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.database.search.DoubleCriteria;
import org.brametro.janis.database.search.LabCriteria;
import org.brametro.janis.database.search.MaterialIdCriteria;
import org.brametro.janis.database.search.ReferenceCriteria;
import org.brametro.janis.database.search.SearchParameters;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.database.search.StringCriteria;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.format.cinda.CINDA_DatabaseIdConverter;
import org.brametro.tools.StringToolbox;

public class CINDA_SearchParameters implements SearchParameters
{
    public static final long serialVersionUID = 5350643909130537284L;

    private MaterialIdCriteria materialCriteria;
    private DoubleCriteria energyRangeCriteria;
    private StringCriteria quantityCriteria;
    private StringCriteria reactionIncidentCriteria;
    private StringCriteria reactionOutgoingCriteria;
    private ReferenceCriteria referenceCriteria;
    private LabCriteria labCriteria;
    private StringCriteria workTypeCriteria;
    private StringCriteria commentsCriteria;
    
    public CINDA_SearchParameters()
    {
        // Fields must be non-null before equals, hashCode, isEmpty or toString run, because those
        // methods call into every criterion without null checks.
        reset();
    }

    @Override
    public SearchType getSearchType()
    {
        return SearchType.CINDA;
    }

    
    //******************  Reset & Clear methods  ****************************

    
    @Override
    public void reset()
    {
        // Fresh objects are allocated rather than cleared, so a criterion reference obtained
        // earlier from a getter no longer affects this instance after a reset.
        materialCriteria = new MaterialIdCriteria();
        energyRangeCriteria = new DoubleCriteria();
        // All five string criteria are built with the same settings: separator characters ",;",
        // StringCriteria.CASE_UPPER and a true flag.
        quantityCriteria = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
        reactionIncidentCriteria = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
        reactionOutgoingCriteria = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
        referenceCriteria = new ReferenceCriteria();
        labCriteria = new LabCriteria();
        workTypeCriteria = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
        commentsCriteria = new StringCriteria(",;", StringCriteria.CASE_UPPER, true);
    }
    

    //********************** Command Line Methods *******************


    @Override
    public void fromCommandLine(List<String> argsToConsume)
    {
        // Every criterion receives the same argument list in turn, with its option key: "e" for
        // energy, "q" for quantity, "inc" and "out" for the two reaction halves, "work_type" and
        // "comments". Material, reference and lab are passed null as their key.
        materialCriteria.fromCommandLine(null, argsToConsume);
        energyRangeCriteria.fromCommandLine("e", argsToConsume);
        quantityCriteria.fromCommandLine("q", argsToConsume);
        reactionIncidentCriteria.fromCommandLine("inc", argsToConsume);
        reactionOutgoingCriteria.fromCommandLine("out", argsToConsume);
        referenceCriteria.fromCommandLine(null, argsToConsume);
        labCriteria.fromCommandLine(null, argsToConsume);
        workTypeCriteria.fromCommandLine("work_type", argsToConsume);
        commentsCriteria.fromCommandLine("comments", argsToConsume);      
    }

    //*****************  Basic Object Methods  ***************************
    
    @Override
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (!(o instanceof CINDA_SearchParameters))
            return false;
        CINDA_SearchParameters other = (CINDA_SearchParameters) o;
        // Compares the same nine criteria that hashCode combines, so equal instances produce equal
        // hashes.
        return materialCriteria.equals(other.materialCriteria)
                && energyRangeCriteria.equals(other.energyRangeCriteria)
                && quantityCriteria.equals(other.quantityCriteria)
                && reactionIncidentCriteria.equals(other.reactionIncidentCriteria)
                && reactionOutgoingCriteria.equals(other.reactionOutgoingCriteria)
                && referenceCriteria.equals(other.referenceCriteria)
                && labCriteria.equals(other.labCriteria)
                && workTypeCriteria.equals(other.workTypeCriteria)
                && commentsCriteria.equals(other.commentsCriteria);
    }

    @Override
    public int hashCode()
    {
        // Polynomial hash with base 37 over the fields in a fixed order, wrapping silently on int
        // overflow. With only two fields hashing to 2 and 3, the result is (0*37+2)*37+3 = 77;
        // swapping the order gives 113, so field order matters.
        int result = 0;
        result = result * 37 + materialCriteria.hashCode();
        result = result * 37 + energyRangeCriteria.hashCode();
        result = result * 37 + quantityCriteria.hashCode();
        result = result * 37 + reactionIncidentCriteria.hashCode();
        result = result * 37 + reactionOutgoingCriteria.hashCode();
        result = result * 37 + referenceCriteria.hashCode();
        result = result * 37 + labCriteria.hashCode();
        result = result * 37 + workTypeCriteria.hashCode();
        result = result * 37 + commentsCriteria.hashCode();               
        return result;
    }


    //********************** Other Public Methods *******************

    @Override
    public boolean isEmpty()
    {
        // True only when all nine criteria are empty; a single non-empty criterion makes the whole
        // parameter set non-empty.
        return materialCriteria.isEmpty()
                && energyRangeCriteria.isEmpty()
                && quantityCriteria.isEmpty()
                && reactionIncidentCriteria.isEmpty()
                && reactionOutgoingCriteria.isEmpty()
                && referenceCriteria.isEmpty()
                && labCriteria.isEmpty()
                && workTypeCriteria.isEmpty()
                && commentsCriteria.isEmpty();
    }


    @Override
    public boolean initializeWith( final AbsoluteRefsSet absRefsSet)
    {
        // An empty reference set leaves every criterion cleared and reports the result as not
        // precise.
        if (absRefsSet.isEmpty())
        {
            reset();
            return false;
        }
        // Only a common material sets this flag. Datatype, datablock and category can add patterns
        // without changing the return value, so a set sharing only a category fills the quantity
        // criterion yet still returns false.
        boolean sufficientlyPrecise = false;
        // Clearing first keeps criteria from an earlier search from mixing with the ones derived
        // here.
        reset();
        if (absRefsSet.getCommonMaterialId() != null)
        {
            materialCriteria.initWith( absRefsSet.getCommonMaterialId(), false);
            sufficientlyPrecise = true;
        }

        if (absRefsSet.getCommonDatatypeId() != null)
        {
            DataTypeId datatypeId = absRefsSet.getCommonDatatypeId();
            // The converter can return null for a datatype with no incident particle; the incident
            // criterion then stays empty.
            String incidentParticle = CINDA_DatabaseIdConverter.dataTypeIdToIncidentParticle( datatypeId);
            if (incidentParticle != null)
                reactionIncidentCriteria.addPattern( incidentParticle);
        }


        if (absRefsSet.getCommonDatablockId() != null)
        {
            DataBlockId datablockId = absRefsSet.getCommonDatablockId();
            // Only ReactionId datablocks contribute; any other DataBlockId kind is ignored.
            if (datablockId instanceof ReactionId)
            {
                ReactionId reactionId = (ReactionId) datablockId;
                // The converted reaction feeds the outgoing-reaction criterion, not the quantity
                // criterion, even though the converter method is named for quantities.
                String outgoing = CINDA_DatabaseIdConverter.reactionIdToQuantity( reactionId);
                if (outgoing != null)
                    reactionOutgoingCriteria.addPattern( outgoing);
            }
        }

        if (absRefsSet.getCommonCategoryId() != null)
        {
            CategoryId categoryId = absRefsSet.getCommonCategoryId();
            // A common category is mapped into the quantity criterion; a null conversion leaves it
            // empty.
            String quantity = CINDA_DatabaseIdConverter.categoryIdToQuantity( categoryId);
            if (quantity != null)
                quantityCriteria.addPattern(quantity);
        }
        return sufficientlyPrecise;
    }


    //********************** Getters *******************

    public StringCriteria getCommentsCriteria()
    {
        return commentsCriteria;
    }

    public ReferenceCriteria getReferenceCriteria()
    {
        return referenceCriteria;
    }

    public DoubleCriteria getEnergyRangeCriteria()
    {
        return energyRangeCriteria;
    }

    /**
     * Returns the lab criterion; the getter name differs from the field name.
     */
    public LabCriteria getInstituteCriteria()
    {
        return labCriteria;
    }


    public MaterialIdCriteria getMaterialCriteria()
    {
        return materialCriteria;
    }

    public StringCriteria getQuantityCriteria()
    {
        return quantityCriteria;
    }

    public StringCriteria getReactionIncidentCriteria()
    {
        return reactionIncidentCriteria;
    }

    public StringCriteria getReactionOutgoingCriteria()
    {
        return reactionOutgoingCriteria;
    }

    public StringCriteria getWorkTypeCriteria()
    {
        return workTypeCriteria;
    }
    
    @Override
    public String toString()
    {
        // Each non-empty criterion adds one part; the parts are then joined with ", ".
        List<String> parts = new ArrayList<>();
        
        if (!materialCriteria.isEmpty())
        {
            parts.add( materialCriteria.toString());
        }
        
        if (!energyRangeCriteria.isEmpty())
        {
            // Energy, quantity, work type and comments are rendered with the label passed here,
            // while material, reference and lab use their own toString.
            parts.add( energyRangeCriteria.toString( "E"));
        }
        
        if (!quantityCriteria.isEmpty())
        {
            parts.add( quantityCriteria.toString( "Q"));
        }
        
        // Both reaction halves are shown together as one part when either is set, with "*" in
        // place of the empty half; an incident pattern alone renders as "Reaction=(<incident>,
        // *)".
        if (!reactionIncidentCriteria.isEmpty() || !reactionOutgoingCriteria.isEmpty())
        {
            StringBuilder sb = new StringBuilder();
            sb.append( "Reaction=(");
            sb.append( reactionIncidentCriteria.isEmpty() ? "*" : reactionIncidentCriteria.toString());
            sb.append( ", ");
            sb.append( reactionOutgoingCriteria.isEmpty() ? "*" : reactionOutgoingCriteria.toString());
            sb.append( ')');
            parts.add( sb.toString());
        }
        
        if (!referenceCriteria.isEmpty())
        {
            parts.add( referenceCriteria.toString());
        }
        
        if (!labCriteria.isEmpty())
        {
            parts.add( labCriteria.toString());
        }
        
        if (!workTypeCriteria.isEmpty())
        {
            parts.add( workTypeCriteria.toString( "WorkType"));
        }
        
        if (!commentsCriteria.isEmpty())
        {
            parts.add( commentsCriteria.toString( "Comments"));
        }
        
        return StringToolbox.join( ", ", parts);
    }
}
