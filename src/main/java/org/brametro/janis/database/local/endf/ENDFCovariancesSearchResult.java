/*
 * Holds one covariance hit: the identifiers kept by the base class plus the raw MAT, MF and MT
 * numbers of both sides of the pair. getValueAt gives the value for one result-table column.
 * getOpenObject turns the hit into references for opening the data, using the first side's MF and
 * MT to find where it lives and both sides' MAT and MT to name the matrix.
 */
package org.brametro.janis.database.local.endf;

import org.apache.log4j.Logger;
import org.brametro.janis.database.CovariancesFormat;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.CovariancesSearchResult;
import org.brametro.janis.database.endf.CovariancesSearchResults;
import org.brametro.janis.database.search.MFCode;
import org.brametro.janis.database.search.MTCode;
import org.brametro.janis.database.search.SearchOpenRelRefsSet;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.boxer.data.BOXER_DataNode;
import org.brametro.janis.format.boxer.data.BOXER_Matrices;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.errorr.data.ERRORR_DataNode;
import org.brametro.janis.format.errorr.data.ERRORR_Matrices;

public class ENDFCovariancesSearchResult extends CovariancesSearchResult {
	public static final long serialVersionUID = 5350643909130537284L;
	private static final Logger logger = Logger.getLogger(ENDFCovariancesSearchResult.class);

	private final int mat1;
	private final int mf1;
	private final int mt1;
	private final int mat2;
	private final int mf2;
	private final int mt2;

	public ENDFCovariancesSearchResult(DataTypeId datatypeId, DataSetId datasetId, CovariancesFormat format, 
			MaterialId materialId1, DataBlockId datablockId1, int mat1, int mf1, int mt1, 
			MaterialId materialId2, DataBlockId datablockId2, int mat2, int mf2, int mt2) {
		super(datatypeId, datasetId, format, materialId1, materialId2, datablockId1, datablockId2);
		this.mat1 = mat1;
		this.mf1 = mf1;
		this.mt1 = mt1;
		this.mat2 = mat2;
		this.mf2 = mf2;
		this.mt2 = mt2;
	}
	
	public int getMat1() { return mat1; }
	public int getMf1() { return mf1; }
	public int getMt1() { return mt1; }
	public int getMat2() { return mat2; }
	public int getMf2() { return mf2; }
	public int getMt2() { return mt2; }

	@Override
	public Object getValueAt(int columnIndex) {
		// columnIndex is an ordinal of CovariancesSearchResults.Column. An index outside that
		// range throws from the array access, and a column missing from the switch throws
		// IllegalArgumentException.
		final CovariancesSearchResults.Column col = CovariancesSearchResults.Column.values()[columnIndex];
		switch (col) {
			case DATATYPEID:	return datatypeId;
			case DATASETID:		return datasetId;
			case FORMAT:	return format;
			case MATERIAL1:		return materialId1;
			case MATERIAL2:		return materialId2;
			// MF values are wrapped in a new MFCode on each call, while MT values come from
			// MTCode.get.
			case MF1:			return new MFCode(mf1);
			case MF2:			return new MFCode(mf2);
			case MT1:			return MTCode.get(mt1);
			case MT2:			return MTCode.get(mt2);
			default:
				throw new IllegalArgumentException("Unexpected column : " + col);
		}
	}
	
	@Override
	public SearchOpenRelRefsSet getOpenObject() {
		ENDF_DatabaseIdConverter.CategoryIdDatablockId[] catIdBlockId;
		// The three-argument conversion can yield several category and datablock pairs for one
		// MF/MT, and one reference is built per pair. If the conversion fails, a warning is logged
		// and null is returned, meaning there is nothing to open.
		try { catIdBlockId = ENDF_DatabaseIdConverter.MfMt2CategoryIdDatablockId(mf1, mt1, true); }
		catch (ENDF_Exception e) {
			logger.warn("Cannot convert (MF1=" + mf1 + ",MT1=" + mt1 + ")");
			return null;
		}
		final SearchOpenRelRefsSet result = new SearchOpenRelRefsSet();
		for (int i = 0; i < catIdBlockId.length; i++) {
			final RelativesRefs rr = new RelativesRefs();
			rr.setDatatypeId(datatypeId);
			rr.setDatasetId(datasetId);
			rr.setCategoryId(catIdBlockId[i].getCategoryId());
			// Only material 1 locates the data; the second side appears only in the matrix id set
			// below.
			rr.setMaterialId(materialId1);
			rr.setDatablockId(catIdBlockId[i].getDatablockId());
			// For BOXER and COVFILS the data path is the root node, then the matrix for the (MAT1,
			// MT1, MAT2, MT2) pair; any other format gets no data ids.
			switch (format) {
				case BOXER:
					rr.setDataId(0, BOXER_DataNode.ID); //root node
					rr.setDataId(1, new BOXER_Matrices.Id(mat1, mt1, mat2, mt2));
					break;
				case COVFILS:
					rr.setDataId(0, ERRORR_DataNode.ID); //root node
					rr.setDataId(1, new ERRORR_Matrices.Id(mat1, mt1, mat2, mt2));
					break;
				default:
					break;
			}
			result.add(rr);
		}
		return result;
	}


}
