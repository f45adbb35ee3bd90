/*
 * A HashSet of ids, so membership goes by each id's equals and hashCode; the second constructor
 * starts from the given ids.
 */
package org.brametro.janis.db;

import java.util.Collection;
import java.util.HashSet;

/**
 * Hash based {@link JanisIdSet}.
 */
public class JanisIdHashSet extends HashSet<JanisId> implements JanisIdSet {

    public static final long serialVersionUID = 5350643909130537284L;

    public JanisIdHashSet() {
        super();
    }

    public JanisIdHashSet(Collection<? extends JanisId> ids) {
        super(ids);
    }
}
