package org.brametro.janis.db;

import java.io.Serializable;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.data.DataId;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;

/**
 * Path of a node in the databases tree: connection, datatype, dataset, category, material,
 * datablock, then any number of data ids. Level i of the path is 0 for the connection ... 5 for
 * the datablock, 6+j for the data id j.
 */
public interface Refs extends Serializable, Comparable<Refs> {

    /**
     * Levels 0 to 5. In a RelativesRefs any of them may be null where its expression had an empty
     * or "#" token, which stands for any id at that level.
     */
    JanisConnectionId getConnectionId();

    DataTypeId getDatatypeId();

    DataSetId getDatasetId();

    CategoryId getCategoryId();

    MaterialId getMaterialId();

    DataBlockId getDatablockId();

    /**
     * @return the data ids, a new array (entries may be null in a relative refs)
     */
    DataId[] getDataIds();

    /**
     * @return the data id at index i
     */
    DataId getDataId(int i);

    /**
     * @return the deepest data id, or null if there is none
     */
    DataId getDataId();

    /**
     * @return the id at the given level (0 connection ... 5 datablock, 6+j data id j), null if
     *         not set
     */
    JanisId getId(int level);

    /**
     * @return the number of levels up to the deepest one set
     */
    int length();

    boolean isEmpty();

    String toShortString();

    /**
     * @return the codes of the levels, as the command line reads them
     */
    String toCodeString();
}
