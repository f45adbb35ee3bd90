/*
 * Holds the seven identifiers of one covariance matrix row: data type, library and format, plus a
 * material and a datablock for each of the two sides. All seven are fixed at construction. The
 * class is abstract and does not implement getValueAt or getOpenObject, so each subclass decides
 * how these identifiers become column values and what the row opens. Cells are never editable.
 */
package org.brametro.janis.database.endf;

import org.brametro.janis.database.CovariancesFormat;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.search.SearchResult;

/**
 * One row of a covariances search: a matrix between the reaction (material and datablock) of side
 * 1 and the reaction of side 2. Each base tells the values of the columns and what the row opens.
 */
public abstract class CovariancesSearchResult implements SearchResult
{
    public static final long serialVersionUID = 5350643909130537284L;

    protected final DataTypeId datatypeId;
    protected final DataSetId datasetId;
    protected final CovariancesFormat format;
    protected final MaterialId materialId1;
    protected final MaterialId materialId2;
    /**
     * Side 1 pairs materialId1 with datablockId1, and side 2 pairs materialId2 with datablockId2.
     * The fields are protected so subclasses can read both sides when they build column values.
     */
    protected final DataBlockId datablockId1;
    protected final DataBlockId datablockId2;

    public CovariancesSearchResult(DataTypeId datatypeId, DataSetId datasetId, CovariancesFormat format,
            MaterialId materialId1, MaterialId materialId2, DataBlockId datablockId1, DataBlockId datablockId2)
    {
        this.datatypeId = datatypeId;
        this.datasetId = datasetId;
        this.format = format;
        this.materialId1 = materialId1;
        this.materialId2 = materialId2;
        this.datablockId1 = datablockId1;
        this.datablockId2 = datablockId2;
    }

    public DataTypeId getDatatypeId()
    {
        return datatypeId;
    }

    public DataSetId getDatasetId()
    {
        return datasetId;
    }

    public CovariancesFormat getFormat()
    {
        return format;
    }

    public MaterialId getMaterialId1()
    {
        return materialId1;
    }

    public DataBlockId getDatablockId2()
    {
        return datablockId2;
    }

    /**
     * Always false, so a table shows every column of the row as read-only.
     */
    @Override
    public boolean isCellEditable(int columnIndex)
    {
        return false;
    }

    @Override
    public String toString()
    {
        // Prints the library and format, then side 1, a " / " separator, then side 2.
        // Concatenation prints "null" for any identifier that is missing, so a half-filled row
        // still prints.
        return datasetId + " " + format + " " + materialId1 + " " + datablockId1 + " / " + materialId2 + " "
                + datablockId2;
    }
}
