/*
 * A hash-based set of Refs that reports what all its members share. Each getCommon method scans
 * one field across the members and returns it only when every member holds the same non-null
 * value. The canFactorize methods test those results against null, and getCommonRelativesRefs
 * gathers them, plus the common data ids, into one RelativesRefs. Methods that read ids cast each
 * element to AbstractRefs, so any other Refs element throws ClassCastException.
 */
package org.brametro.janis.db;

import java.util.HashSet;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.data.DataId;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;

public class RefsHashSet extends HashSet<Refs> implements RefsSet {
	public RefsHashSet() {
		super();
	}

	/**
	 * Runs the implicit empty HashSet constructor, then adds the one reference, so isSimple holds
	 * right away.
	 */
	public RefsHashSet(AbstractRefs ref) {
		this.add(ref);
	}

	/**
	 * HashSet's collection constructor copies the membership, so later adds or removes on either
	 * set do not reach the other.
	 */
	public RefsHashSet(RefsSet set) {
		super(set);
	}

	/**
	 * True only for a non-empty set whose members all carry one equal, non-null category id; the
	 * other five canFactorize methods apply the same rule to their own field.
	 */
	public boolean canFactorizeCategory() {
		return this.getCommonCategoryId() != null;
	}

	public boolean canFactorizeConnection() {
		return this.getCommonConnectionId() != null;
	}

	public boolean canFactorizeDatablock() {
		return this.getCommonDatablockId() != null;
	}

	public boolean canFactorizeDataset() {
		return this.getCommonDatasetlId() != null;
	}

	public boolean canFactorizeDatatype() {
		return this.getCommonDatatypeId() != null;
	}

	public boolean canFactorizeMaterial() {
		return this.getCommonMaterialId() != null;
	}

	/**
	 * Returns null as soon as a member lacks the id or two members differ, and also for an empty
	 * set, where the loop never runs. Example: K, K, K gives K; K, null gives null; K, L gives
	 * null.
	 */
	public CategoryId getCommonCategoryId() {
		CategoryId commonId = null;
		for (Refs r : this) {
			AbstractRefs sr = (AbstractRefs) r;
			if (sr.getCategoryId() == null) {
				return null;
			} else if (commonId == null) {
				commonId = sr.getCategoryId();
			} else if (!sr.getCategoryId().equals(commonId)) {
				return null; // different non-null values
			}
		}

		return commonId;
	}

	public JanisConnectionId getCommonConnectionId() {
		JanisConnectionId commonId = null;
		for (Refs r : this) {
			AbstractRefs sr = (AbstractRefs) r;
			if (sr.getConnectionId() == null) {
				return null;
			} else if (commonId == null) {
				commonId = sr.getConnectionId();
			} else if (!sr.getConnectionId().equals(commonId)) {
				return null; // different non-null values
			}
		}

		return commonId;
	}

	public DataBlockId getCommonDatablockId() {
		DataBlockId commonId = null;
		for (Refs r : this) {
			AbstractRefs sr = (AbstractRefs) r;
			if (sr.getDatablockId() == null) {
				return null;
			} else if (commonId == null) {
				commonId = sr.getDatablockId();
			} else if (!sr.getDatablockId().equals(commonId)) {
				return null; // different non-null values
			}
		}

		return commonId;
	}

	/**
	 * Position i is read from every member's getDataIds() array, so i must be below each array's
	 * length or the lookup throws.
	 */
	public DataId getCommonDataId(int i) {
		DataId commonId = null;
		for (Refs r : this) {
			AbstractRefs sr = (AbstractRefs) r;
			if (sr.getDataIds()[i] == null) {
				return null;
			} else if (commonId == null) {
				commonId = sr.getDataIds()[i];
			} else if (!sr.getDataIds()[i].equals(commonId)) {
				return null; // different non-null values
			}
		}

		return commonId;
	}

	public DataSetId getCommonDatasetlId() {
		DataSetId commonId = null;
		for (Refs r : this) {
			AbstractRefs sr = (AbstractRefs) r;
			if (sr.getDatasetId() == null) {
				return null;
			} else if (commonId == null) {
				commonId = sr.getDatasetId();
			} else if (!sr.getDatasetId().equals(commonId)) {
				return null; // different non-null values
			}
		}

		return commonId;
	}

	public DataTypeId getCommonDatatypeId() {
		DataTypeId commonId = null;
		for (Refs r : this) {
			AbstractRefs sr = (AbstractRefs) r;
			if (sr.getDatatypeId() == null) {
				return null;
			} else if (commonId == null) {
				commonId = sr.getDatatypeId();
			} else if (!sr.getDatatypeId().equals(commonId)) {
				return null; // different non-null values
			}
		}

		return commonId;
	}

	public MaterialId getCommonMaterialId() {
		MaterialId commonId = null;
		for (Refs r : this) {
			AbstractRefs sr = (AbstractRefs) r;
			if (sr.getMaterialId() == null) {
				return null;
			} else if (commonId == null) {
				commonId = sr.getMaterialId();
			} else if (!sr.getMaterialId().equals(commonId)) {
				return null; // different non-null values
			}
		}

		return commonId;
	}

	public RelativesRefs getCommonRelativesRefs() {
		// Without this return iMax would stay Integer.MAX_VALUE and the loop below would run about
		// two billion times.
		if (this.isEmpty()) {
			return new RelativesRefs();
		}

		RelativesRefs refs = new RelativesRefs();
		refs.setConnectionId(this.getCommonConnectionId());
		refs.setDatatypeId(this.getCommonDatatypeId());
		refs.setDatasetId(this.getCommonDatasetlId());
		refs.setCategoryId(this.getCommonCategoryId());
		refs.setMaterialId(this.getCommonMaterialId());
		refs.setDatablockId(this.getCommonDatablockId());

		// The shortest dataIds array bounds the positions, which keeps getCommonDataId inside
		// every member's array.
		int iMax = Integer.MAX_VALUE;
		for (Refs r : this) {
			AbstractRefs r2 = (AbstractRefs) r;
			iMax = Math.min(iMax, r2.getDataIds().length);
		}

		// Walking down from the last position, gaps are skipped until a common id is found, then
		// set to null explicitly. Example: [a, b, c] and [a, x, c, d] give iMax 3, then c at 2,
		// null at 1 and a at 0; [a, b] and [a, x] leave position 1 never set.
		boolean discardNull = true;
		for (int i = iMax - 1; i >= 0; i--) {
			DataId dId = this.getCommonDataId(i);
			if (dId != null) {
				refs.setDataId(i, dId);
				discardNull = false;
			} else {
				if (!discardNull) {
					refs.setDataId(i, null);
				}
			}
		}
		return refs;
	}

	/**
	 * Equal ids collapse, so the result can be smaller than this set.
	 */
	public JanisIdSet getIds(int level) {
		JanisIdSet result = new JanisIdHashSet();
		for (Refs refs : this) {
			result.add(((AbstractRefs) refs).getId(level));
		}
		return result;
	}

	/**
	 * Also throws for an empty set, not only for two or more members.
	 */
	public AbstractRefs getSimpleRefs() {
		if (this.size() != 1) {
			throw new IllegalStateException("Not simple");
		} else {
			return (AbstractRefs) this.iterator().next();
		}
	}

	public boolean isSimple() {
		return this.size() == 1;
	}

	public int maxLength() {
		int result = 0;
		for (Refs r : this) {
			AbstractRefs refs = (AbstractRefs) r;
			result = Math.max(result, refs.length());
		}

		return result;
	}

	/**
	 * Prints each member's short form between brackets, separated by a comma and space, giving
	 * "[]" when empty; toCodeString builds the same shape.
	 */
	public String toShortString() {
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		boolean first = true;
		for (Refs r : this) {
			if (!first) {
				sb.append(", ");
			}

			sb.append(r.toShortString());

			first = false;
		}
		sb.append(']');
		return sb.toString();
	}

	public String toCodeString() {
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		boolean first = true;
		for (Refs r : this) {
			if (!first) {
				sb.append(", ");
			}

			sb.append(r.toCodeString());

			first = false;
		}
		sb.append(']');
		return sb.toString();
	}

	public static final long serialVersionUID = 5350643909130537284L;

}
