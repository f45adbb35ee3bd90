package org.brametro.janis.book;

import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.problems.ENDF_Exception;

/**
 * Key identifying a BarnBook item by data type, material and reaction.<br>
 * This class is <b>immutable</b><br>
 */
public class BarnBookItemKey implements Comparable<BarnBookItemKey> {

	//////////////////////// FIELDS ///////////////////////

    private final DataTypeId datatypeId;
	/**
	 * All three ids are used without null checks in equals, hashCode and compareTo, so none may be
	 * null.
	 */
	private final MaterialId materialId;
	private final ReactionId reactionId;
	
	////////////////// CONSTRUCTOR ///////////////////
	
	/** Constructor 
	 * @param datatypeId is a DataTypeId Janis Id
	 * @param materialId is a MaterialId Janis Id
	 * @param reactionId is a ReactionId Janis Id
	 */
	public BarnBookItemKey(DataTypeId datatypeId, MaterialId materialId, ReactionId reactionId) {
		super();
        this.datatypeId = datatypeId;
        this.materialId = materialId;
		this.reactionId = reactionId;
	}

	////////////////// PUBLIC ///////////////////

	/** Implements Object.toString()
	 * Returns: materialId.toShortString(), reactionId.toShortString()
	 */
	@Override
	public String toString() {
		// The data type is left out, so keys that differ only in data type print the same.
		return materialId.toShortString() + " " + reactionId.toShortString();
    }		

	/** Implements Object.equals()
	 * Two instances are equal if datatypeId, materialId and reactionId are equal (equals()).
	 */
	@Override
	public boolean equals(Object obj) {
		// A null argument fails instanceof and returns false.
		if (!(obj instanceof BarnBookItemKey)) return false;
		BarnBookItemKey other = (BarnBookItemKey)obj; 
		return datatypeId.equals(other.datatypeId) && materialId.equals(other.materialId) && reactionId.equals(other.reactionId);
	}

	/** Implements Object.hashCode()
	 * Returns : datatypeId.hashCode() * 7 + materialId.hashCode() * 31 + reactionId.hashCode()
	 */
	@Override
	public int hashCode() {
        // Consistent with equals, because it uses the same three fields.
        return datatypeId.hashCode() * 7 + materialId.hashCode() * 31 + reactionId.hashCode();
    }
    
	/** 
	 * Implements Comparable
	 * Returns 0 if datatypeId, materialId and reactionId are equal (compareTo()).
	 * Each id must be comparable (all implement Comparable).<br>
	 * Otherwise returns the result of the compareTo() of the first pair of id non-equal, comparing datatypeId, then materialId, then reactionId
	 */
	@Override
	public int compareTo(BarnBookItemKey other) {
		// Sorts by data type first, then material, then reaction.
		int result = this.datatypeId.compareTo(other.datatypeId);
		if (result != 0) return result;
		result = this.materialId.compareTo(other.materialId);
		if (result != 0) return result;
		return this.reactionId.compareTo(other.reactionId);
	}
		
	//////////////////// GETTERS //////////////////
	
	public DataTypeId getDatatypeId() {
		return datatypeId;
	}

	public MaterialId getMaterialId() {
		return materialId;
	}

	public ReactionId getReactionId() {
		return reactionId;
	}
	
	////////////////// PUBLIC FOR SORTING ///////////////
	
	
	/** 
	 * Compares the chart materialId of both keys
	 * @param other other BarnBookItemKey to compare with this instance's materialId
	 * @return true if both this and other target materialId are chartable with same Z value, false otherwise
	 */
	public boolean isSameElement(BarnBookItemKey other) {
		// Target identification
		if (this.materialId instanceof ChartableMaterialId) {
			// Elements match on Z alone, so two isotopes of the same element count as the same
			// element.
			ChartableMaterialId chartThis = (ChartableMaterialId) this.materialId; 
			if (other.materialId instanceof ChartableMaterialId) {
				ChartableMaterialId chartOther = (ChartableMaterialId) other.materialId; 
				return chartThis.getZ() == chartOther.getZ();
			} else {
				// If either material is not chartable, the result is always false.
				return false;
			}
		} else {
			if (other.materialId instanceof ChartableMaterialId) {
				return false;
			} else {
				return false;
			}
		}
	}

	/** Return true if this.materialId equals other.materialId.
	 * @param other is compared to this target
	 * @return true if this.materialId equals other.materialId
	 */
	public boolean isSameNuclide(BarnBookItemKey other) {
		return this.materialId.equals(other.materialId);
	}
	

	/**
	 * Compares the reaction ID of both key<br>
	 * @param other other BarnBookItemKey to compare with this instance's reaction ID
	 * @return true if both this and other reaction ID are the same, false otherwise
	 */
	public boolean isSameReaction(BarnBookItemKey other) {
		return this.reactionId.equals(other.reactionId);
	}


	////////////////// PUBLIC FOR PUBLICATION ///////////////

	/** For ENDF files only. 
	 * Returns the zero meta stable isotope non-elastic reaction product
	 * @return the reaction product, or null if the target is not an isotope, the reaction is elastic (MT=2)
	 *         or the product cannot be determined
	 */
    public IsotopeMaterialId getReactionProduct() {

    	// Only for isotope elements
    	if (this.materialId instanceof IsotopeMaterialId) {
    		// This item's target Z*1000+A identification
    		IsotopeMaterialId targetId = (IsotopeMaterialId) this.materialId;
    		// Example: Z=26, A=56 gives ZA 26056.
    		int ZATarget = targetId.getZ() * 1000 + targetId.getA();
    		// Do not deal with elastic
    		int mt = this.reactionId.getMT();
    		// Elastic scattering leaves the target unchanged, so no product is returned for MT=2.
    		if (mt==2) return null;
    		try {
    			int ZAProduct = ENDF_DatabaseIdConverter.determineZAProduct(ZATarget, this.datatypeId, mt);
    			// The product is always built with metastable state 0.
    			return new IsotopeMaterialId(ZAProduct, 0);
    		} catch (ENDF_Exception e) {
    			// A product the converter cannot determine is reported as null, not as an
    			// exception.
    			return null;
    		}

    	} else {
    		return null;
    	}

    }
}
