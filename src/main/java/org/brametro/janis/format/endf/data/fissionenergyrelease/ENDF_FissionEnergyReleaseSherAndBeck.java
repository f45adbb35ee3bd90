package org.brametro.janis.format.endf.data.fissionenergyrelease;

import java.math.BigDecimal;

import org.brametro.janis.data.Function;
import org.brametro.janis.data.SingleVarFunction;
import org.brametro.janis.data.calculus.DataFunctionLink;
import org.brametro.janis.data.calculus.MissingOperandException;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.math.DoubleRange;

/**
 * Thermal point evaluation (LFC=0, NPLY=0): the components at other incident energies follow the
 * Sher and Beck formulas, EFR - 0.266 E, ENP + 1.307 E - 8.07E6 (nu(E) - nu(0)), END, EGP,
 * EGD - 0.075 E, EB - 0.075 E, ENU - 0.100 E, with nu the total number of neutrons per fission.
 */
public class ENDF_FissionEnergyReleaseSherAndBeck extends ENDF_FissionEnergyRelease
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Linear coefficients (per eV of incident energy) of the Sher and Beck formulas, for EFR, ENP,
     * END, EGP, EGD, EB, ENU; ENP also falls by 8.07 MeV per extra neutron.
     */
    static final double[] SLOPES = { -0.266, 1.307, 0, 0, -0.075, -0.075, -0.100 };

    /**
     * In eV, this is 8.07 MeV.
     */
    static final double ENERGY_PER_NEUTRON = 8.07e6;

    /**
     * Component i of the Sher and Beck formulas, nu-bar giving the energy range and the
     * variation of the number of neutrons: ER and ET get the sum of the variations of the
     * components they add up.
     */
    static class SherAndBeckComponent implements ENDF_FissionEnergyReleaseComponent.ComponentFunction
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final int index;
        private final double[] thermalValues;
        private final DataFunctionLink nubar;

        SherAndBeckComponent(int index, double[] thermalValues, DataFunctionLink nubar)
        {
            this.index = index;
            this.thermalValues = thermalValues;
            this.nubar = nubar;
        }

        @Override
        public Function getFunction()
        {
            // The nu-bar link must resolve to a single-variable function of E. Otherwise a
            // MissingOperandException is thrown.
            final Function nubarFunction = nubar.getFunction();
            if (!(nubarFunction instanceof SingleVarFunction))
            {
                throw new MissingOperandException("Neutrons per fission expected as a function of E");
            }
            final SingleVarFunction nu = (SingleVarFunction) nubarFunction;
            // The full x range of nu-bar is taken, including non-positive values. Its lower end
            // counts as the thermal point, so nu0 is nu-bar there.
            final DoubleRange range = nu.getXRange(false);
            final double nu0 = nu.getY(range.getMin());
            return new EnergyDependence(range)
            {
                public static final long serialVersionUID = 5350643909130537284L;

                @Override
                protected double value(double E)
                {
                    return thermalValues[index] + variation(index, E, nu.getY(E) - nu0);
                }
            };
        }

        /**
         * Variation of component i at E, dNu being the variation of nu-bar since thermal energy.
         */
        static double variation(int i, double E, double dNu)
        {
            if (i < SLOPES.length)
            {
                // Only ENP (i = 1) depends on nu-bar. For example, a rise of 0.1 neutron lowers
                // ENP by 807,000 eV.
                return SLOPES[i] * E - (i == 1 ? ENERGY_PER_NEUTRON * dNu : 0);
            }
            // ER = ET - ENU adds the first six components, ET all seven
            double sum = 0;
            // ER sums indices 0 to 5 (EFR through EB). ET sums 0 to 6, so it also includes ENU.
            for (int k = 0; k < (i == 7 ? 6 : 7); k++)
            {
                sum += variation(k, E, dNu);
            }
            return sum;
        }
    }

    /**
     * Every entry must be non-null.
     */
    static double[] doubleValues(BigDecimal[] values)
    {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++)
        {
            result[i] = values[i].doubleValue();
        }
        return result;
    }

    /**
     * @param nubar link to the total number of neutrons per fission (MT 452)
     */
    public ENDF_FissionEnergyReleaseSherAndBeck(ENDF_LIST list, DataFunctionLink nubar)
    {
        super(list);
        // nu-bar is added as a child so that it is reachable from this node.
        addData(nubar);
        // A single double copy of the thermal values is shared, read-only, by all nine components.
        final double[] thermal = doubleValues(values);
        for (int i = 0; i < NB_COMPONENTS; i++)
        {
            addData(new ENDF_FissionEnergyReleaseComponent(i, new SherAndBeckComponent(i, thermal, nubar)));
        }
    }

    @Override
    public String getRepresentationName()
    {
        return "Sher and Beck";
    }
}
