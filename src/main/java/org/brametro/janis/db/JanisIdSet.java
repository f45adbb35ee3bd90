package org.brametro.janis.db;

import java.io.Serializable;
import java.util.Set;

/**
 * Set of ids of the children of a node.
 */
public interface JanisIdSet extends Set<JanisId>, Serializable {
}
