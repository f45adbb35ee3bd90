package org.brametro.janis.format.endf.data.decay;

import java.math.BigDecimal;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;

/**
 * A radiation type given only by its average decay energy (no discrete line, no continuum).
 */
public class DecayEmptySpectrum extends DecaySpectrum {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of the spectrum of one radiation type.
     */
    public static class Id extends DataLeafId {
        public static final long serialVersionUID = 5350643909130537284L;

        private final int styp;

        public Id(int styp) {
            this.styp = styp;
        }

        @Override
        public boolean equals(Object o) {
            return o == this || ((o instanceof Id) && ((Id) o).styp == styp);
        }

        @Override
        public int hashCode() {
            // The offset 281 keeps these hashes apart from DecayDiscreteSpectrum.Id, which uses
            // 283 for the same styp.
            return 281 + styp;
        }

        @Override
        public String toString() {
            return DecayConstants.STYP.getRadiationName(styp);
        }

        @Override
        public String code() {
            return "empty_" + DecayConstants.STYP.code(styp);
        }

        /**
         * Null for text without the prefix or with an unknown STYP code.
         */
        public static DataId decode(String text) {
            if (!text.startsWith("empty_")) {
                return null;
            }
            try {
                // 6 is the length of "empty_", so only the STYP code is passed on.
                return new Id(DecayConstants.STYP.decode(text.substring(6)));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    public DecayEmptySpectrum(int styp, BigDecimal averageDecayEnergy, BigDecimal deltaAverageDecayEnergy) {
        // FD and its uncertainty are zero because there are no lines to normalize. Only the
        // average energy carries data.
        super(new Id(styp), styp, BigDecimal.ZERO, BigDecimal.ZERO, averageDecayEnergy, deltaAverageDecayEnergy);
    }
}
