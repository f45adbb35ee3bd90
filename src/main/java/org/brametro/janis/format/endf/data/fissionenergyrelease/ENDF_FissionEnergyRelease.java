package org.brametro.janis.format.endf.data.fissionenergyrelease;

import java.math.BigDecimal;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;

/**
 * Components of the energy release due to fission (MF1/MT458): the LIST gives, for each of the 9
 * components (EFR, ENP, END, EGP, EGD, EB, ENU, ER, ET), its value and uncertainty at thermal
 * energy (or the polynomial coefficients in the Madland representation). Each component is a
 * child ENDF_FissionEnergyReleaseComponent giving its dependence on the incident energy.
 */
public abstract class ENDF_FissionEnergyRelease extends DataNode implements TableSimpleProducer
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single id shared by every instance.
     */
    public static class Id extends DataNodeId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private Id()
        {
        }

        @Override
        public boolean equals(Object o)
        {
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 347;
        }

        @Override
        public String toString()
        {
            return "Fission energy release";
        }

        @Override
        public String code()
        {
            return "fission_energy_release";
        }

        public static DataId decode(String code)
        {
            return "fission_energy_release".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    /**
     * Number of components
     */
    public static final int NB_COMPONENTS = 9;

    protected final BigDecimal[] values;
    protected final BigDecimal[] uncertainties;

    /**
     * Reads the first value and uncertainty of each component (the thermal values, or the
     * constant terms of the polynomials).
     */
    protected ENDF_FissionEnergyRelease(ENDF_LIST list)
    {
        super(ID);
        final BigDecimal[] data = list.getDataBD();
        values = new BigDecimal[NB_COMPONENTS];
        uncertainties = new BigDecimal[NB_COMPONENTS];
        for (int i = 0; i < NB_COMPONENTS; i++)
        {
            // Even entries hold the values and odd entries the uncertainties. For example, EGP (i
            // = 3) reads data[6] and data[7].
            values[i] = data[2 * i];
            uncertainties[i] = data[2 * i + 1];
        }
    }

    /**
     * @return the name of the representation of the energy dependence
     */
    public abstract String getRepresentationName();

    @Override
    public String getTitle()
    {
        return "Fission energy release (" + getRepresentationName() + ")";
    }

    @Override
    public TableColumns getTableColumns()
    {
        return new TableColumns(new String[] { "Component", "Description", "Value (eV)", "Uncertainty (eV)" },
            new Class<?>[] { String.class, String.class, BigDecimal.class, BigDecimal.class });
    }

    @Override
    public Table getTable()
    {
        // The row order relies on NAMES and DESCRIPTIONS following the same component order as the
        // LIST.
        Object[][] rows = new Object[NB_COMPONENTS][];
        for (int i = 0; i < NB_COMPONENTS; i++)
        {
            rows[i] = new Object[] { ENDF_FissionEnergyReleaseComponent.NAMES[i], ENDF_FissionEnergyReleaseComponent.DESCRIPTIONS[i], values[i], uncertainties[i] };
        }
        return new Table(rows);
    }
}
