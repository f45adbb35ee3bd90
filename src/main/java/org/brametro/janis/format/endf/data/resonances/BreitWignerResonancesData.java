/*
 * Holds resolved-range parameters in the single-level or multilevel Breit-Wigner form: one
 * BreitWignerLValueSet per l-value, each with rows [ER, AJ, GT, GN, GG, GF]. The same rows feed
 * three views: the energy set from getEValues, the information page with one table per l-value,
 * and the flat table whose columns come from NAMES.
 */
package org.brametro.janis.format.endf.data.resonances;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.tablesimple.TableSimpleException;
import org.brametro.janis.view.text.InfoHTML;

/**
 * Breit-Wigner resolved resonance parameters, single-level (LRF=1) or multilevel (LRF=2).
 */
public class BreitWignerResonancesData extends ResolvedRangeResonancesData
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The order must match the row layout of BreitWignerLValueSet, because NAMES labels both the
     * info tables and the flat table columns.
     */
    private static final String[] NAMES = { "ER", "J", "GT", "GN", "GG", "GF" };

    private final Spin SPI;
    private final BigDecimal AP;
    private final boolean multilevel;
    private final BreitWignerLValueSet[] lValueSets;

    public BreitWignerResonancesData(BigDecimal EL, BigDecimal EH, Spin SPI, BigDecimal AP, BreitWignerLValueSet[] lValueSets, boolean multilevel)
    {
        super(EL, EH);
        this.SPI = SPI;
        this.AP = AP;

        this.lValueSets = lValueSets;
        this.multilevel = multilevel;
    }

    @Override
    public String getFormalismName()
    {
        // When multilevel is true this gives "multi-level Breit-Wigner"; when false it gives
        // "single-level Breit-Wigner".
        return (multilevel ? "multi" : "single") + "-level Breit-Wigner";
    }

    @Override
    public Set<BigDecimal> getEValues()
    {
        // Energies from every l-value are merged into one set, so any ER repeated across l-values
        // appears once.
        Set<BigDecimal> result = ResonancesTable.newEnergySet();
        for (BreitWignerLValueSet lValueSet : lValueSets)
        {
            ResonancesTable.addEnergies(result, lValueSet.getResonances());
        }
        return result;
    }

    @Override
    public InfoHTML getInfoHTML()
    {
        InfoHTML info = new InfoHTML(infoPageTitle());
        infoTitle(info, true);
        info.add("<p>");
        infoSpinILine(info, SPI);
        infoScatteringRadiusLine(info, AP);

        infoLValuesLine(info, lValueSets);
        info.add("</p>");
        for (BreitWignerLValueSet lValueSet : lValueSets)
        {
            info.addHeaderHTML("\u2113-value " + lValueSet.getLValue(), 2);
            // AWRI is shown for each l-value because each LIST record carries its own value.
            info.add("<p>AWRI=" + lValueSet.getAWRI() + "</p>");
            ResonancesTable.addInfoTable(info, NAMES, lValueSet.getResonances());
        }
        return info;
    }

    @Override
    public TableColumns getTableColumns()
    {
        return ResonancesTable.columns(NAMES);
    }

    @Override
    public Table getTable() throws TableSimpleException
    {
        List<Object[]> rows = ResonancesTable.newRows();
        try
        {
            for (BreitWignerLValueSet lValueSet : lValueSets)
            {
                ResonancesTable.addRows(rows, lValueSet.getLValue(), lValueSet.getResonances());
            }
        }
        catch (ENDF_Exception e)
        {
            // An ENDF_Exception raised while building the rows is rethrown as TableSimpleException
            // with the same message, the only checked type getTable declares.
            throw new TableSimpleException(e.getMessage());
        }
        return ResonancesTable.table(rows);
    }
}
