package org.brametro.janis.db;

import java.io.Serializable;

/**
 * Identifier of a node of the databases tree, at one of the levels of a refs path
 * (connection, datatype, dataset, category, material, datablock, then the data ids).
 * Ids of different levels sort by their level.
 */
public interface JanisId extends Comparable<JanisId>, Serializable {

    /**
     * Levels of a refs path, in path order.
     */
    public enum Level {
        /**
         * Enum compareTo follows declaration order, so these constants must stay in path order:
         * CONNECTIONID has ordinal 0, DATAID ordinal 6.
         */
        CONNECTIONID,
        DATATYPEID,
        DATASETID,
        CATEGORYID,
        MATERIALID,
        DATABLOCKID,
        DATAID
    }

    /**
     * @return the level of this id in a refs path
     */
    public Level getLevel();

    /**
     * Sets this id at its own level of the given refs.
     */
    public void completeRefs(RelativesRefs refs);

    /**
     * @return the code of this id, as the command line and the refs parser read it
     */
    public String code();

    /**
     * @return a short text for display
     */
    public String toShortString();
}
