package org.brametro.janis.ui.selection;

import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.view.ProducerBits;

/**
* Describe classes which provide data compatible with a given {@link SelectionTreeTable}
*/
public interface SelectionTreeTableNode {
    
    /**
     * A node shown in a SelectionTreeTable must supply both its refs and its producer bits.
     */
    RelativesRefs getRelRefs();
    ProducerBits getProducerBits();
}
