package org.brametro.janis.db;

/**
 * Node of the databases tree (a base, a datatype ... a datablock, a data), reached by its refs.
 */
public interface JanisNode {

    /**
     * @return the absolute refs of this node
     */
    public AbsoluteRefs getRefs();
}
