/*
 * Maps each SpectrumType to a new editing panel that implements SpectrumProducer, with a fresh
 * instance on every call. SpectrumProducerPanel calls it once per type to fill its combo box and
 * cards.
 */
package org.brametro.janis.app.gui.weighting;

import org.brametro.janis.format.endf.data.weighting.SpectrumType;

@SuppressWarnings({"HardcodedFileSeparator"})
public class SpectrumProducerFactory {

    //<editor-fold defaultstate="collapsed" desc=" Constructor ">
    private SpectrumProducerFactory() {
    }
//</editor-fold>

    @SuppressWarnings({"MethodWithMultipleReturnPoints"})
    public static SpectrumProducer<?> buildSpectrumProducer(final SpectrumType spectrumType) {
        // A null type makes the enum switch throw NullPointerException, and any constant not
        // listed reaches the default and throws IllegalArgumentException.
        switch (spectrumType) {
            case CONSTANT:
                return new SpectrumConstantPanel();
            case XY:
                return new SpectrumXYPanel();
            case PWR:
                return new SpectrumPWRPanel();
            case GENERAL:
                return new SpectrumGeneralPanel();
            case MAXWELL:
                return new SpectrumMaxwellPanel();
            case FISSION:
                return new SpectrumFissionPanel();
            default:
                throw new IllegalArgumentException("Unexpected spectrumType : " + spectrumType);
        }
    }

}
