/*
 * Holds resolved-range parameters in the R-Matrix Limited form: a particle-pair table for the
 * whole range and a list of spin groups, each with its own channels and resonances. Groups can
 * have different numbers of channels. The flat table is therefore sized by the widest group, and
 * shorter rows end in empty cells. The information page instead gives each group its own tables,
 * with exactly as many columns as that group needs.
 */
package org.brametro.janis.format.endf.data.resonances;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.text.InfoHTML;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;

/**
 * R-Matrix Limited format resolved resonance parameters (LRF=7): particle pairs and spin groups.
 */
public class RMatrixLimitedFormatResonanceData extends ResolvedRangeResonancesData
{
    public static final long serialVersionUID = 5350643909130537284L;

    private static final String[] PAIR_NAMES = { "MA", "MB", "ZA", "ZB", "IA", "IB", "Q", "PNT", "SHF", "MT", "PA", "PB" };

    private static final String[] CHANNEL_NAMES = { "PPI", "L", "SCH", "BND", "APE", "APT" };

    private final boolean reducedWidths;
    private final int KRM;
    private final boolean relativisticKinematics;
    /**
     * [pair][MA, MB, ZA, ZB, IA, IB, Q, PNT, SHF, MT, PA, PB]
     */
    private final BigDecimal[][] particlePairs;
    private final RMatrixSpinGroup[] spinGroups;
    private final int A;

    public RMatrixLimitedFormatResonanceData(BigDecimal EL, BigDecimal EH, boolean reducedWidths, int KRM, boolean relativisticKinematics,
        ENDF_LIST particlePairDescrs, RMatrixSpinGroup[] spinGroups, int A)
    {
        super(EL, EH);
        this.reducedWidths = reducedWidths;
        this.KRM = KRM;
        this.relativisticKinematics = relativisticKinematics;
        // The pair LIST data is cut into rows of 12 values, one row per particle pair, in the
        // order of PAIR_NAMES.
        this.particlePairs = ResonancesTable.split(particlePairDescrs.getDataBD(), 12);
        this.spinGroups = spinGroups;
        this.A = A;
    }

    @Override
    public String getFormalismName()
    {
        return "R-Matrix Limited (KRM=" + KRM + ")";
    }

    @Override
    public Set<BigDecimal> getEValues()
    {
        Set<BigDecimal> result = ResonancesTable.newEnergySet();
        for (RMatrixSpinGroup group : spinGroups)
        {
            ResonancesTable.addEnergies(result, group.getResonances());
        }
        return result;
    }

    @Override
    public InfoHTML getInfoHTML()
    {
        InfoHTML info = new InfoHTML(infoPageTitle());
        infoTitle(info, true);
        info.add("<p>");
        info.add("Mass number of the isotope A=" + A + "<br/>");
        // reducedWidths changes only the label of the widths; the stored numbers are shown
        // unchanged.
        info.add((reducedWidths ? "Reduced width amplitudes" : "Partial widths (eV)") + "<br/>");
        info.add((relativisticKinematics ? "Relativistic" : "Non-relativistic") + " kinematics<br/>");
        info.add(spinGroups.length + " spin groups");
        info.add("</p>");
        info.addHeaderHTML("Particle pairs", 2);
        ResonancesTable.addInfoTable(info, PAIR_NAMES, particlePairs);
        for (RMatrixSpinGroup group : spinGroups)
        {
            // The header is the spin followed directly by Parity's symbol, "+" or "-".
            info.addHeaderHTML("J<sup>\u03c0</sup> = " + group.getSpin() + group.getParity(), 2);
            ResonancesTable.addInfoTable(info, CHANNEL_NAMES, group.getChannels());
            // The names are ER and then GAM1..GAMn for a group with n channels. For example, 2
            // channels give ER, GAM1, GAM2, matching the NCH+1 values in each resonance row.
            String[] names = new String[group.getChannels().length + 1];
            names[0] = "ER";
            for (int i = 1; i < names.length; i++)
            {
                names[i] = "GAM" + i;
            }
            ResonancesTable.addInfoTable(info, names, group.getResonances());
        }
        return info;
    }

    /**
     * Returns the largest channel count over all groups, or 0 when there are none; it sets how
     * many GAM columns the flat table has.
     */
    private int getMaxChannels()
    {
        int result = 0;
        for (RMatrixSpinGroup group : spinGroups)
        {
            result = Math.max(result, group.getChannels().length);
        }
        return result;
    }

    @Override
    public TableColumns getTableColumns()
    {
        // There are three fixed columns, J, π and ER, then one GAM column per channel of the
        // widest group. For example, groups with 2 and 3 channels give 6 columns.
        final int n = getMaxChannels();
        List<String> headers = new ArrayList<String>();
        List<Class<?>> classes = new ArrayList<Class<?>>();
        headers.add("J");
        classes.add(Spin.class);
        headers.add("\u03c0");
        classes.add(String.class);
        headers.add("ER");
        classes.add(BigDecimalValue.class);
        for (int i = 1; i <= n; i++)
        {
            headers.add("GAM" + i);
            classes.add(BigDecimal.class);
        }
        return new TableColumns(headers, classes);
    }

    @Override
    public Table getTable()
    {
        final int n = getMaxChannels();
        List<Object[]> rows = new ArrayList<Object[]>();
        for (RMatrixSpinGroup group : spinGroups)
        {
            for (BigDecimal[] resonance : group.getResonances())
            {
                // The row width must equal the column count from getTableColumns. With n=3, a
                // 2-channel resonance [ER, G1, G2] fills cells 2 to 4 and leaves cell 5 null.
                Object[] row = new Object[n + 3];
                row[0] = group.getSpin();
                row[1] = group.getParity().getSymbol();
                // ER is wrapped with an eV unit to match the BigDecimalValue class declared for
                // that column.
                row[2] = new BigDecimalValue(resonance[0], NuclearUnit.ELECTRONVOLT);
                for (int i = 1; i < resonance.length; i++)
                {
                    row[i + 2] = resonance[i];
                }
                rows.add(row);
            }
        }
        // Unlike the other formalisms, this table is built directly, with no ENDF_Exception to
        // convert.
        return new Table(rows.toArray(new Object[rows.size()][]));
    }
}
