/*
 * Builds the fission energy release components from a LIST whose L2 gives the polynomial order
 * NPLY. The constructor takes, for each component, only the values among the value and uncertainty
 * pairs, one per order. It turns them into an ENDF_Polynomial in E, wraps that in
 * PolynomialComponent and adds it as component data. getRepresentationName then reports the order
 * read here.
 */
package org.brametro.janis.format.endf.data.fissionenergyrelease;

import java.math.BigDecimal;

import org.brametro.janis.data.Function;
import org.brametro.janis.data.Variable;
import org.brametro.janis.format.endf.data.CanonicalBase;
import org.brametro.janis.format.endf.data.ENDF_Polynomial;
import org.brametro.janis.format.endf.files.ENDF_MF1Filter;
import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * Polynomial evaluation (LFC=0, NPLY &gt; 0, Madland): component i at incident energy E is
 * sum over k of c(k, i) E^k; the LIST gives, for each order k, the value and uncertainty of the 9
 * coefficients.
 */
public class ENDF_FissionEnergyReleaseMadland extends ENDF_FissionEnergyRelease
{
    public static final long serialVersionUID = 5350643909130537284L;

    private static class PolynomialComponent implements ENDF_FissionEnergyReleaseComponent.ComponentFunction
    {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * The polynomial is built once in the constructor and handed back unchanged by each
         * getFunction call.
         */
        private final ENDF_Polynomial polynomial;

        PolynomialComponent(ENDF_Polynomial polynomial)
        {
            this.polynomial = polynomial;
        }

        @Override
        public Function getFunction()
        {
            return polynomial;
        }
    }

    private final int NPLY;

    public ENDF_FissionEnergyReleaseMadland(ENDF_LIST list)
    {
        super(list);
        // NPLY must be set before the loop, since it sizes every coefficient array; an order of 0
        // gives one constant coefficient per component.
        this.NPLY = list.getL2();
        final BigDecimal[] data = list.getDataBD();
        for (int i = 0; i < NB_COMPONENTS; i++)
        {
            // Holds orders 0 to NPLY, hence NPLY + 1 slots.
            final double[] coeffs = new double[NPLY + 1];
            for (int k = 0; k <= NPLY; k++)
            {
                // Values and uncertainties alternate, so only even positions are read; with
                // NB_COMPONENTS of 9, order k=1 of component i=2 comes from data[2 * (9 + 2)] =
                // data[22], and the uncertainty at data[23] is skipped.
                coeffs[k] = data[2 * (k * NB_COMPONENTS + i)].doubleValue();
            }
            // The coefficients are taken on the canonical base, so index k multiplies E^k, over
            // the energy range the MF1 filter sets for nu-bar polynomials.
            ENDF_Polynomial polynomial = new ENDF_Polynomial(Variable.E, coeffs, CanonicalBase.INSTANCE, ENDF_MF1Filter.NUBAR_POLYNOMIAL_E_RANGE);
            addData(new ENDF_FissionEnergyReleaseComponent(i, new PolynomialComponent(polynomial)));
        }
    }

    @Override
    public String getRepresentationName()
    {
        return "Madland polynomials of order " + NPLY;
    }
}
