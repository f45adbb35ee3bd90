package org.brametro.janis.ui.viewer;

import org.brametro.janis.view.ProducerBit;

/**
 * The kinds of viewers of the data window, each showing the renderings of one ProducerBit.
 */
public enum ViewerType {

    PLOTTER(ProducerBit.PLOT_PRODUCER_BIT),
    TABLER(ProducerBit.TABLE_PRODUCER_BIT),
    INFOVIEWER(ProducerBit.INFO_PRODUCER_BIT),
    DECAYPATHVIEWER(ProducerBit.DECAYPATH_PRODUCER_BIT),
    TABLERSIMPLE(ProducerBit.TABLESIMPLE_PRODUCER_BIT),
    MAPVIEWER(ProducerBit.MAPPLOT_PRODUCER_BIT);

    private final ProducerBit producerBit;

    private ViewerType(ProducerBit producerBit) {
        this.producerBit = producerBit;
    }

    public ProducerBit getProducerBit() {
        return producerBit;
    }

    /** Returns the viewer type showing the given producer. */
    public static ViewerType ofProducerBit(ProducerBit pb) {
        for (ViewerType vt : values())
            if (vt.producerBit == pb) return vt;
        throw new IllegalArgumentException("No viewer for " + pb);
    }
}
