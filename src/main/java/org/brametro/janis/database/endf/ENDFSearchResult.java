/*
 * Represents one found ENDF section by its data type, library, material and MF/MT numbers. It
 * exposes these as the five table columns whose indices are constants in ENDFSearchResults, and it
 * turns the section into references to open. buildOpenObject maps (MF, MT) to category and
 * datablock pairs through ENDF_DatabaseIdConverter and builds one RelativesRefs per pair. Because
 * buildOpenObject is static and package-visible, other classes in this package can call it without
 * a row instance.
 */
package org.brametro.janis.database.endf;

import org.apache.log4j.Logger;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.MFCode;
import org.brametro.janis.database.search.MTCode;
import org.brametro.janis.database.search.SearchOpenRelRefsSet;
import org.brametro.janis.database.search.SearchResult;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.problems.ENDF_Exception;

/**
 * One row of an ENDF search: a section (MF, MT) of a material of a library.
 */
public class ENDFSearchResult implements SearchResult
{
    public static final long serialVersionUID = 5350643909130537284L;
    private static final Logger logger = Logger.getLogger(ENDFSearchResult.class);

    private final DataTypeId datatypeId;
    private final DataSetId datasetId;
    private final MaterialId materialId;
    /**
     * MF and MT are kept as raw ints; getMF and getMT wrap them into codes on each call.
     */
    private final int mf;
    private final int mt;

    public ENDFSearchResult(DataTypeId datatypeId, DataSetId datasetId, MaterialId materialId, int mf, int mt)
    {
        this.datatypeId = datatypeId;
        this.datasetId = datasetId;
        this.materialId = materialId;
        this.mf = mf;
        this.mt = mt;
    }

    public DataTypeId getDatatypeId()
    {
        return datatypeId;
    }

    public DataSetId getDatasetId()
    {
        return datasetId;
    }

    public MaterialId getMaterialId()
    {
        return materialId;
    }

    public MFCode getMF()
    {
        // MF builds a new MFCode on every call, while MT goes through MTCode.get.
        return new MFCode(mf);
    }

    public MTCode getMT()
    {
        return MTCode.get(mt);
    }

    @Override
    public Object getValueAt(int columnIndex)
    {
        // The case labels are the ENDFSearchResults constants, so the switch follows that column
        // order. Any index outside 0..4 throws IllegalArgumentException.
        switch (columnIndex)
        {
        case ENDFSearchResults.COLUMN_DATATYPE:
            return datatypeId;
        case ENDFSearchResults.COLUMN_LIBRARY:
            return datasetId;
        case ENDFSearchResults.COLUMN_MATERIAL:
            return materialId;
        case ENDFSearchResults.COLUMN_MF:
            return getMF();
        case ENDFSearchResults.COLUMN_MT:
            return getMT();
        default:
            throw new IllegalArgumentException("Unexpected column : " + columnIndex);
        }
    }

    @Override
    public boolean isCellEditable(int columnIndex)
    {
        return false;
    }

    /**
     * One reference per category and datablock the section gives; null if the section cannot be
     * converted.
     */
    @Override
    public SearchOpenRelRefsSet getOpenObject()
    {
        return buildOpenObject(datatypeId, datasetId, materialId, mf, mt);
    }

    /**
     * @return one reference per category and datablock of the section (MF, MT) of the material;
     *         null if the section cannot be converted
     */
    static SearchOpenRelRefsSet buildOpenObject(DataTypeId datatypeId, DataSetId datasetId, MaterialId materialId, int mf,
            int mt)
    {
        ENDF_DatabaseIdConverter.CategoryIdDatablockId[] catIdBlockId;
        try
        {
            // One (MF, MT) pair may convert into several category and datablock pairs; each pair
            // becomes its own reference below.
            catIdBlockId = ENDF_DatabaseIdConverter.MfMt2CategoryIdDatablockId(mf, mt, true);
        }
        catch (ENDF_Exception e)
        {
            // A section the converter rejects is logged as a warning and yields null instead of an
            // exception, so callers must check for null.
            logger.warn("Cannot convert (MF=" + mf + ",MT=" + mt + ")");
            return null;
        }
        SearchOpenRelRefsSet result = new SearchOpenRelRefsSet();
        // An empty array from the converter gives an empty set, not null.
        for (int i = 0; i < catIdBlockId.length; i++)
        {
            // Every reference shares the row's data type, library and material; only the category
            // and datablock differ between them.
            RelativesRefs rr = new RelativesRefs();
            rr.setDatatypeId(datatypeId);
            rr.setDatasetId(datasetId);
            rr.setCategoryId(catIdBlockId[i].getCategoryId());
            rr.setMaterialId(materialId);
            rr.setDatablockId(catIdBlockId[i].getDatablockId());
            result.add(rr);
        }
        return result;
    }

    @Override
    public String toString()
    {
        // For example, a section with MF 3 and MT 102 prints as the library, the material, then
        // "MF3 MT102".
        return datasetId + " " + materialId + " MF" + mf + " MT" + mt;
    }
}
