/*
 * Builds the fission energy release components from NFC TAB1 records, falling back on the Sher and
 * Beck formulas for any component no record gives. Each TAB1 names its component by L2 (IFC, from
 * 1), is range checked and becomes an ENDF_Tabulated1 in E. Every remaining slot gets a
 * SherAndBeckComponent that reads the thermal values and the nu-bar link. The link is added as
 * data before the components, and each component is then added in index order.
 */
package org.brametro.janis.format.endf.data.fissionenergyrelease;

import org.brametro.janis.data.Function;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.calculus.DataFunctionLink;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.format.endf.records.ENDF_TAB1;

/**
 * Tabular evaluation (LFC=1): the NFC TAB1 records (0, 0, LDRV, IFC, NR, NP) give components IFC
 * (1 to 9) against the incident energy; the others follow the Sher and Beck formulas.
 */
public class ENDF_FissionEnergyReleaseTabulated extends ENDF_FissionEnergyRelease
{
    public static final long serialVersionUID = 5350643909130537284L;

    private static class TabulatedComponent implements ENDF_FissionEnergyReleaseComponent.ComponentFunction
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final ENDF_Tabulated1 table;

        TabulatedComponent(ENDF_Tabulated1 table)
        {
            this.table = table;
        }

        @Override
        public Function getFunction()
        {
            return table;
        }
    }

    /**
     * @param nubar link to the total number of neutrons per fission (MT 452)
     * @param componentsTAB1s the tabulated components
     */
    public ENDF_FissionEnergyReleaseTabulated(ENDF_LIST list, DataFunctionLink nubar, ENDF_TAB1[] componentsTAB1s) throws ENDF_Exception
    {
        super(list);
        // The link is registered even when every component is tabulated and none reads it.
        addData(nubar);
        final ENDF_FissionEnergyReleaseComponent.ComponentFunction[] functions = new ENDF_FissionEnergyReleaseComponent.ComponentFunction[NB_COMPONENTS];
        for (ENDF_TAB1 tab1 : componentsTAB1s)
        {
            final int IFC = tab1.getL2();
            // An IFC of 0 or above NB_COMPONENTS stops the whole build with an ENDF_Exception, so
            // no component is added.
            if (IFC < 1 || IFC > NB_COMPONENTS)
            {
                throw new ENDF_Exception("MT458 : unexpected component index", "IFC=" + IFC);
            }
            // IFC is 1-based while the array is 0-based; if two records share an IFC, the later
            // one replaces the earlier.
            functions[IFC - 1] = new TabulatedComponent(new ENDF_Tabulated1(Variable.E, tab1));
        }
        // The thermal values come from the LIST read by the superclass and are shared by every
        // fallback component.
        final double[] thermal = ENDF_FissionEnergyReleaseSherAndBeck.doubleValues(values);
        for (int i = 0; i < NB_COMPONENTS; i++)
        {
            // Only slots left empty by the TAB1 loop get the formula.
            if (functions[i] == null)
            {
                functions[i] = new ENDF_FissionEnergyReleaseSherAndBeck.SherAndBeckComponent(i, thermal, nubar);
            }
            addData(new ENDF_FissionEnergyReleaseComponent(i, functions[i]));
        }
    }

    @Override
    public String getRepresentationName()
    {
        return "Tabulated";
    }
}
