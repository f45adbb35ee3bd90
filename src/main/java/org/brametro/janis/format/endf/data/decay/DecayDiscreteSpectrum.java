/*
 * Holds the discrete lines of one radiation type and shows them as a simple table. The id is keyed
 * by STYP, so spectra of different radiation types stay distinct, and its code ("discrete_" plus
 * the STYP code) round-trips through decode. Each table row turns a line's relative intensity RI
 * into an absolute intensity per decay using the spectrum's FD, and combines their uncertainties.
 */
package org.brametro.janis.format.endf.data.decay;

import java.math.BigDecimal;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;

/**
 * The discrete lines of one radiation type, with their normalization factor FD: the intensity of
 * a line per decay is RI * FD.
 */
public class DecayDiscreteSpectrum extends DecaySpectrum implements TableSimpleProducer {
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
            // Equality and hash depend only on styp, so two discrete spectra of the same radiation
            // type share an id.
            return o == this || ((o instanceof Id) && ((Id) o).styp == styp);
        }

        @Override
        public int hashCode() {
            return 283 + styp;
        }

        @Override
        public String toString() {
            return DecayConstants.STYP.getRadiationName(styp);
        }

        @Override
        public String code() {
            return "discrete_" + DecayConstants.STYP.code(styp);
        }

        /**
         * Null for text without the prefix or with an unknown STYP code.
         */
        public static DataId decode(String text) {
            // The substring(9) below strips exactly the nine characters of this prefix. The text
            // must not be null, since startsWith is called on it directly.
            if (!text.startsWith("discrete_")) {
                return null;
            }
            try {
                return new Id(DecayConstants.STYP.decode(text.substring(9)));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    private final DecayLine[] lines;

    public DecayDiscreteSpectrum(int styp, BigDecimal FD, BigDecimal deltaFD, DecayLine[] lines, BigDecimal averageDecayEnergy,
            BigDecimal deltaAverageDecayEnergy) {
        super(new Id(styp), styp, FD, deltaFD, averageDecayEnergy, deltaAverageDecayEnergy);
        // The array is stored as passed, and getDecayLines returns that same array.
        this.lines = lines;
    }

    public DecayLine[] getDecayLines() {
        return lines;
    }

    @Override
    public String getTitle() {
        return DecayConstants.STYP.getRadiationName(decayRadiationType) + " lines";
    }

    @Override
    public TableColumns getTableColumns() {
        return new TableColumns(new String[] { "E", "\u0394E", "Intensity per decay", "\u0394Intensity", "Relative intensity", "TYPE" },
            new Class<?>[] { BigDecimalValue.class, BigDecimalValue.class, BigDecimal.class, BigDecimal.class, BigDecimal.class, Integer.class });
    }

    /**
     * One row per line; the intensity per decay is RI * FD, its uncertainty combining those of RI
     * and FD.
     */
    @Override
    public Table getTable() {
        Object[][] rows = new Object[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            DecayLine line = lines[i];
            // Exact BigDecimal product RI * FD, so the intensity column keeps the precision of the
            // file values.
            BigDecimal intensity = line.getRI().multiply(normalizationFactor);
            // Uncertainty of a product, propagated in double: the dRI*FD and dFD*RI terms are
            // added in quadrature. Example: RI=0.5, dRI=0.01, FD=2, dFD=0.1 gives 0.02 and 0.05,
            // and sqrt(0.0004+0.0025)=0.0539 after rounding to three significant digits.
            double dRI = line.getDeltaRI().doubleValue() * normalizationFactor.doubleValue();
            double dFD = deltaNormalizationFactor.doubleValue() * line.getRI().doubleValue();
            // Cells follow the order of getTableColumns: E and ΔE wrapped in eV, then intensity,
            // its uncertainty, the raw RI and the transition TYPE.
            rows[i] = new Object[] { new BigDecimalValue(line.getER(), NuclearUnit.ELECTRONVOLT), new BigDecimalValue(line.getDeltaER(), NuclearUnit.ELECTRONVOLT),
                intensity, new BigDecimal(Math.sqrt(dRI * dRI + dFD * dFD)).round(new java.math.MathContext(3)), line.getRI(), Integer.valueOf(line.getTYPE()) };
        }
        return new Table(rows);
    }
}
