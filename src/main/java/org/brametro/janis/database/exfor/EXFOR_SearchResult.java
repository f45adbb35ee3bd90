/*
 * Holds one row of an EXFOR search result as fields set once by the constructor. The search table
 * reads cells through getValueAt, whose column indices are the constants of EXFOR_SearchResults,
 * while EXFOR_SearchResultsPage supplies the matching headers and classes, so a new column needs a
 * constant, a header, a class and a case here. Target, product and reaction text all come from the
 * one reaction object and are null when it is absent. Opening a row hands its relative references
 * to a SearchOpenRelRefsSet.
 */
package org.brametro.janis.database.exfor;

import org.brametro.janis.data.LongString;
import org.brametro.janis.data.dictionaries.institutes.InstituteCode;
import org.brametro.janis.data.dictionaries.quantities.NewQuantityCode;
import org.brametro.janis.data.dictionaries.quantities.WebQuantityCode;
import org.brametro.janis.data.dictionaries.references.ReferenceType;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.SearchOpenObject;
import org.brametro.janis.database.search.SearchOpenRelRefsSet;
import org.brametro.janis.database.search.SearchResult;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.exfor.data.EXFOR_DataId;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionImpl;
import org.brametro.janis.format.exfor.data.reference.EXFOR_Reference;
import org.brametro.math.units.Value;

public class EXFOR_SearchResult implements SearchResult {

    public static final long serialVersionUID = 5350643909130537284L;
    private final EXFOR_DataId dataId;
    private final RelativesRefs refs;
    /**
     * Source of the target, product and reaction-string columns; when null, those three columns
     * and their getters yield null.
     */
    private final EXFOR_ReactionImpl reaction;
    private final WebQuantityCode webQuantity;
    private final NewQuantityCode dic236Quantity;
    /**
     * Kept as a primitive; getValueAt boxes it to Integer, which matches the Integer.class
     * declared for COLUMN_NB_POINTS.
     */
    private final int nbPoints;
    private final Value energyMin;
    private final Value energyMax;
    private final LongString author;
    private final LongString title;
    private final InstituteCode institute;
    private final ReferenceType referenceType;
    private final EXFOR_Reference simpleReference;

    /**
     * Stores each argument as given, with no checks; getValueAt tolerates any of the object
     * arguments being null, but toString calls dataId.toShortString() and so needs dataId set.
     */
    public EXFOR_SearchResult(
	    EXFOR_DataId dataId,
	    RelativesRefs refs,
	    EXFOR_ReactionImpl reaction,
	    WebQuantityCode webQuantity,
	    NewQuantityCode dic236Quantity,
	    int nbPoints,
	    Value energyMin,
	    Value energyMax,
	    LongString author,
	    LongString title,
	    InstituteCode institute,
	    ReferenceType referenceType,
	    EXFOR_Reference simpleReference
    ) {
	this.dataId = dataId;
	this.refs = refs;
	this.reaction = reaction;
	this.webQuantity = webQuantity;
	this.dic236Quantity = dic236Quantity;
	this.nbPoints = nbPoints;
        this.energyMin = energyMin;
	this.energyMax = energyMax;
	this.author = author;
	this.title = title;
	this.institute = institute;
	this.referenceType = referenceType;
	this.simpleReference = simpleReference;
    }

    public RelativesRefs getRelativesRefs() {
	return refs;
    }

    @Override
    public Object getValueAt(int columnIndex) {
	// Dispatches on the column constants, not on case order, so energy min and max appearing
	// before the point count here still match indices 7 and 8 after 6. Any index outside 0..13,
	// e.g. 14 or -1, reaches the default and throws a RuntimeException naming the class and the
	// index.
	switch (columnIndex) {
	    case EXFOR_SearchResults.COLUMN_IDENTIFIER:
		return dataId;

	    case EXFOR_SearchResults.COLUMN_TARGET_MATERIAL:
		return reaction != null ? reaction.getTargetMaterialId() : null;

	    case EXFOR_SearchResults.COLUMN_PRODUCT_MATERIAL:
		return reaction != null ? reaction.getProductMaterialId() : null;

	    case EXFOR_SearchResults.COLUMN_REACTION:
		return reaction != null ? reaction.getExforString() : null;
		
	    case EXFOR_SearchResults.COLUMN_WEB_QUANTITY:
		return webQuantity;

	    case EXFOR_SearchResults.COLUMN_QUANTITY:
		return dic236Quantity;

	    case EXFOR_SearchResults.COLUMN_ENERGY_MIN:
		return energyMin;

	    case EXFOR_SearchResults.COLUMN_ENERGY_MAX:
		return energyMax;

	    case EXFOR_SearchResults.COLUMN_NB_POINTS:
		return nbPoints;

	    case EXFOR_SearchResults.COLUMN_AUTHOR:
		return author;

	    case EXFOR_SearchResults.COLUMN_TITLE:
		return title;

	    case EXFOR_SearchResults.COLUMN_INSTITUTE:
		return institute;
		
	    case EXFOR_SearchResults.COLUMN_REFERENCE_TYPE:
		return referenceType;

	    case EXFOR_SearchResults.COLUMN_REFERENCE:
		return simpleReference;

	    default:
		throw new RuntimeException(getClass()+".getValueAt("+columnIndex+") : bad value for columnIndex");
	}	
    }

    @Override
    public boolean isCellEditable(int columnIndex) {
	// Every cell is read-only; the table shows results but never edits them.
	return false;
    }

    @Override
    public SearchOpenObject getOpenObject() {
	// With no references, the open action gets an empty SearchOpenRelRefsSet instead of one built
	// from null.
	return refs == null ? new SearchOpenRelRefsSet() : new SearchOpenRelRefsSet(refs);
    }

    @Override
    public String toString() {
	// Builds a space-separated summary of the short id, reaction, energy bounds, author, institute
	// key and reference string. An absent field adds an empty string but keeps its separator, so
	// the layout stays fixed; e.g. a row with no reaction reads the id followed by two spaces. The
	// result also ends with a trailing space.
	StringBuilder sb = new StringBuilder();
	sb.append(dataId.toShortString()).append(' ');
	sb.append(reaction!=null ? reaction.getExforString() : "").append(' ');
	sb.append(energyMin != null ? String.valueOf(energyMin) : "").append(' ');
	sb.append(energyMax != null ? String.valueOf(energyMax) : "").append(' ');
	sb.append(author != null ? author.toString() : "").append(' ');
	sb.append(institute!= null ? institute.getKey() : "").append(' ');
	sb.append(simpleReference != null ? simpleReference.getReferenceString() : "").append(' ');
	return sb.toString();
    }

    public EXFOR_DataId getDataId() {
	return dataId;
    }

    public MaterialId getTargetMaterialId() {
	return reaction == null ? null : reaction.getTargetMaterialId();
    }

    public MaterialId getProductMaterialId() {
	return reaction == null ? null : reaction.getProductMaterialId();
    }

    public EXFOR_ReactionImpl getReaction() {
	return reaction;
    }

    public WebQuantityCode getWebQuantity() {
	return webQuantity;
    }

    public NewQuantityCode getDic236Quantity() {
        return dic236Quantity;
    }
    
    public int getNbPoints() {
	return nbPoints;
    }

    public Value getEnergyMin() {
	return energyMin;
    }

    public Value getEnergyMax() {
	return energyMax;
    }

    public LongString getAuthor() {
	return author;
    }

    public LongString getTitle() {
	return title;
    }

    public InstituteCode getInstitute() {
	return institute;
    }

    public ReferenceType getReferenceType() {
	return referenceType;
    }

    public EXFOR_Reference getSimpleReference() {
	return simpleReference;
    }
}
