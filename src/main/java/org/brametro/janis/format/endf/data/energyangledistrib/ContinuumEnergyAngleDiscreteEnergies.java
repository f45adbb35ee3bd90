/*
 * Holds, per incident energy, a list of discrete outgoing energies each paired with an angular
 * distribution, and shows them as a simple table. A reader fills it by building Spectrum objects
 * of DiscreteEnergy entries and calling addSpectrum in order; getTable lists them in that same
 * order. isEmpty looks inside every spectrum, so a leaf whose spectra carry no energies still
 * counts as empty.
 */
package org.brametro.janis.format.endf.data.energyangledistrib;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.format.endf.data.ENDF_Polynomial;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;

/**
 * The discrete outgoing energies (primary photons, ND &gt; 0) of a Legendre continuum
 * energy-angle distribution (MF6 LAW=1): per incident energy, the energies E' and their angular
 * distributions.
 */
public class ContinuumEnergyAngleDiscreteEnergies extends DataLeaf implements TableSimpleProducer {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single id shared by every instance.
     */
    public static class Id extends DataLeafId {
        public static final long serialVersionUID = 5350643909130537284L;

        private Id() {
        }

        @Override
        public boolean equals(Object o) {
            // Equality by type rather than identity, so a deserialized copy of ID still equals ID.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode() {
            return 193;
        }

        @Override
        public String toString() {
            return "Discrete energies";
        }

        @Override
        public String code() {
            return "discrete_energies";
        }

        public static DataId decode(String code) {
            // Any other code, null included, gives null.
            return "discrete_energies".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    /**
     * One discrete outgoing energy and its angular distribution.
     */
    public static class DiscreteEnergy implements Serializable {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * Outgoing energy in eV, as shown in the table.
         */
        private final BigDecimal EPrime;
        /**
         * Its coefficients fill the third table column.
         */
        private final ENDF_Polynomial angularDistribution;

        public DiscreteEnergy(BigDecimal EPrime, ENDF_Polynomial angularDistribution) {
            this.EPrime = EPrime;
            this.angularDistribution = angularDistribution;
        }

        public BigDecimal getEPrime() {
            return EPrime;
        }

        public ENDF_Polynomial getAngularDistribution() {
            return angularDistribution;
        }
    }

    /**
     * The discrete energies at one incident energy.
     */
    public static class Spectrum implements Serializable {
        public static final long serialVersionUID = 5350643909130537284L;

        private final BigDecimal E;
        private final List<DiscreteEnergy> discreteEnergies;

        public Spectrum(BigDecimal E, List<DiscreteEnergy> discreteEnergies) {
            this.E = E;
            // The list is copied, so later changes to the caller's list do not reach the spectrum;
            // getDiscreteEnergies returns this copy itself.
            this.discreteEnergies = new ArrayList<DiscreteEnergy>(discreteEnergies);
        }

        public BigDecimal getE() {
            return E;
        }

        public List<DiscreteEnergy> getDiscreteEnergies() {
            return discreteEnergies;
        }

        /**
         * Same order as the discrete energies; a spectrum with none gives an empty array.
         */
        public BigDecimal[] getEPrimeValues() {
            BigDecimal[] result = new BigDecimal[discreteEnergies.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = discreteEnergies.get(i).getEPrime();
            }
            return result;
        }
    }

    /**
     * Filled only through addSpectrum; getSpectra returns this list itself, not a copy.
     */
    private final List<Spectrum> spectra = new ArrayList<Spectrum>();

    public ContinuumEnergyAngleDiscreteEnergies() {
        super(ID);
    }

    public void addSpectrum(Spectrum spectrum) {
        spectra.add(spectrum);
    }

    public List<Spectrum> getSpectra() {
        return spectra;
    }

    public boolean isEmpty() {
        // True when there are no spectra or every spectrum has no discrete energies; e.g. two
        // spectra with zero energies each give true.
        for (Spectrum spectrum : spectra) {
            if (!spectrum.getDiscreteEnergies().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getTitle() {
        return "Discrete energies";
    }

    @Override
    public TableColumns getTableColumns() {
        // Three columns matching the three cells of each row built in getTable.
        return new TableColumns(new String[] { "E", "E'", "Legendre coefficients" },
            new Class<?>[] { BigDecimalValue.class, BigDecimalValue.class, String.class });
    }

    /**
     * One row per incident and discrete outgoing energy.
     */
    @Override
    public Table getTable() {
        List<Object[]> rows = new ArrayList<Object[]>();
        // A spectrum without discrete energies adds no row; two spectra of two energies each give
        // four rows.
        for (Spectrum spectrum : spectra) {
            for (DiscreteEnergy energy : spectrum.getDiscreteEnergies()) {
                StringBuilder sb = new StringBuilder();
                // The values from getSpecificCoeffs are joined by single spaces in double form,
                // e.g. 0.5 and 0.25 give "0.5 0.25".
                for (double c : energy.getAngularDistribution().getSpecificCoeffs()) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(c);
                }
                // Both energies are shown in eV, the incident one repeated on every row of its
                // spectrum.
                rows.add(new Object[] { new BigDecimalValue(spectrum.getE(), NuclearUnit.ELECTRONVOLT),
                    new BigDecimalValue(energy.getEPrime(), NuclearUnit.ELECTRONVOLT), sb.toString() });
            }
        }
        return new Table(rows.toArray(new Object[rows.size()][]));
    }
}
