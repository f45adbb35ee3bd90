package org.brametro.janis.view;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The kinds of rendering a data can offer; each one is a bit in a ProducerBits set. Two more bits
 * are no renderings but tell what else can be done with the data: COMPUTABLE_BIT (it can be an
 * operand of a computation) and WEIGHTABLE_BIT (it can be weighted by a spectrum); they are not
 * among the availables() a user chooses from.
 */
public enum ProducerBit {

    /**
     * The numbers index a BitSet in ProducerBits, which is serialized. They must stay distinct,
     * and renumbering changes the meaning of stored sets.
     */
    PLOT_PRODUCER_BIT(0, "Plot"),
    TABLE_PRODUCER_BIT(1, "Table"),
    INFO_PRODUCER_BIT(2, "Info"),
    DECAYPATH_PRODUCER_BIT(3, "Decay path"),
    TABLESIMPLE_PRODUCER_BIT(4, "Simple table"),
    MAPPLOT_PRODUCER_BIT(5, "Map"),
    COMPUTABLE_BIT(6, "Computable"),
    WEIGHTABLE_BIT(7, "Weightable");

    /**
     * This order is the display order. buildLabel lists set bits in it, so COMPUTABLE_BIT and
     * WEIGHTABLE_BIT never appear in labels.
     */
    private static final List<ProducerBit> AVAILABLES =
        Collections.unmodifiableList(Arrays.asList(PLOT_PRODUCER_BIT, TABLE_PRODUCER_BIT, INFO_PRODUCER_BIT,
            DECAYPATH_PRODUCER_BIT, TABLESIMPLE_PRODUCER_BIT, MAPPLOT_PRODUCER_BIT));

    private final int bit;
    private final String label;

    private ProducerBit(int bit, String label) {
        this.bit = bit;
        this.label = label;
    }

    /** Index of this producer in a BitSet. */
    public int getBit() {
        return bit;
    }

    public String getLabel() {
        return label;
    }

    /** The producers a user can choose, in display order. */
    public static List<ProducerBit> availables() {
        return AVAILABLES;
    }
}
