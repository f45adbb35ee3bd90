/*
 * The contract shared by the hash and tree sets of Refs: membership queries from Set plus lookups
 * of ids that every member has in common, tests of whether a field can be factored out, and two
 * string forms.
 */
package org.brametro.janis.db;

import java.io.Serializable;
import java.util.Set;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.data.DataId;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;

public interface RefsSet extends Set<Refs>, Serializable {

	boolean canFactorizeCategory();

	boolean canFactorizeConnection();

	boolean canFactorizeDatablock();

	boolean canFactorizeDataset();

	boolean canFactorizeDatatype();

	boolean canFactorizeMaterial();

	CategoryId getCommonCategoryId();

	JanisConnectionId getCommonConnectionId();

	DataBlockId getCommonDatablockId();

	/**
	 * Position i must exist in every member's data id array.
	 */
	DataId getCommonDataId(int i);

	DataSetId getCommonDatasetlId();

	DataTypeId getCommonDatatypeId();

	MaterialId getCommonMaterialId();

	/**
	 * Returns an empty RelativesRefs for an empty set.
	 */
	RelativesRefs getCommonRelativesRefs();

	JanisIdSet getIds(int level);

	/**
	 * Valid only when isSimple is true.
	 */
	AbstractRefs getSimpleRefs();

	boolean isSimple();

	int maxLength();

	String toShortString();

	String toCodeString();

	long serialVersionUID = 5350643909130537284L;

}
