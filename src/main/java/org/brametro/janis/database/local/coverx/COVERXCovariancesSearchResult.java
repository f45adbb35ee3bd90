/*
 * Holds one COVERX covariance row: the common search result fields plus the SCALE material and
 * reaction numbers of both sides. getValueAt maps each table column to a value, with null for the
 * MF columns. getOpenObject turns the row into a reference path that opens the matrix in the
 * reaction data block of side 1.
 */
package org.brametro.janis.database.local.coverx;

import org.brametro.janis.database.CovariancesFormat;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.CovariancesSearchResult;
import org.brametro.janis.database.endf.CovariancesSearchResults;
import org.brametro.janis.database.search.MTCode;
import org.brametro.janis.database.search.SearchOpenRelRefsSet;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.coverx.data.COVERX_DataNode;
import org.brametro.janis.format.coverx.data.COVERX_Matrices;
import org.brametro.janis.database.CategoryId;

/**
 * One row of a covariances search in COVERX libraries: the matrix between two SCALE MAT/MT pairs.
 * COVERX has no MF; the MT columns give the SCALE reaction numbers.
 */
public class COVERXCovariancesSearchResult extends CovariancesSearchResult {
	public static final long serialVersionUID = 5350643909130537284L;

	private final int scaleMat1;
	private final int scaleMt1;
	private final int scaleMat2;
	private final int scaleMt2;

	public COVERXCovariancesSearchResult(DataTypeId datatypeId, DataSetId datasetId, CovariancesFormat format,
			MaterialId materialId1, DataBlockId datablockId1, int scaleMat1, int scaleMt1,
			MaterialId materialId2, DataBlockId datablockId2, int scaleMat2, int scaleMt2) {
		super(datatypeId, datasetId, format, materialId1, materialId2, datablockId1, datablockId2);
		this.scaleMat1 = scaleMat1;
		this.scaleMt1 = scaleMt1;
		this.scaleMat2 = scaleMat2;
		this.scaleMt2 = scaleMt2;
	}

	@Override
	public Object getValueAt(int columnIndex) {
		// The index is the ordinal of a Column constant; an index outside them fails at the array
		// access, before the switch.
		final CovariancesSearchResults.Column col = CovariancesSearchResults.Column.values()[columnIndex];
		switch (col) {
			case DATATYPEID:	return datatypeId;
			case DATASETID:		return datasetId;
			case FORMAT:		return format;
			case MATERIAL1:		return materialId1;
			case MATERIAL2:		return materialId2;
			case MF1:			return null;
			case MF2:			return null;
			// The SCALE reaction number is shown as an MT code as it stands.
			case MT1:			return MTCode.get(scaleMt1);
			case MT2:			return MTCode.get(scaleMt2);
			default:
				throw new IllegalArgumentException("Unexpected column : " + col);
		}
	}

	/**
	 * Opens the matrix under the reaction of side 1.
	 */
	@Override
	public SearchOpenRelRefsSet getOpenObject() {
		final RelativesRefs rr = new RelativesRefs();
		rr.setDatatypeId(datatypeId);
		rr.setDatasetId(datasetId);
		// Matrices are read into the cross sections category, under the data block of the reaction
		// of side 1.
		rr.setCategoryId(CategoryId.CROSS);
		rr.setMaterialId(materialId1);
		rr.setDatablockId(datablockId1);
		// Level 0 is the block's one COVERX data node, level 1 the matrix, identified by both
		// SCALE material and reaction numbers.
		rr.setDataId(0, COVERX_DataNode.ID);
		rr.setDataId(1, new COVERX_Matrices.Id(scaleMat1, scaleMt1, scaleMat2, scaleMt2));
		return new SearchOpenRelRefsSet(rr);
	}
}
