/*
 * Holds the parameters of one Reich-Moore resolved range (spin, scattering radius, LAD, NLSC and
 * one l-value set per LIST record) and presents them three ways: a sorted energy set, an HTML page
 * and a flat table. Each view walks the l-value sets in array order and hands their rows to
 * ResonancesTable, so the column layout in NAMES has to match the six values each set stores per
 * resonance.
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
 * Reich-Moore resolved resonance parameters (LRF=3).
 */
public class ReichMooreResonancesData extends ResolvedRangeResonancesData
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * One name per stored value of a resonance; the columns and the HTML tables both take their
     * order from here, so ER must stay first and J second.
     */
    private static final String[] NAMES = { "ER", "J", "GN", "GG", "GFA", "GFB" };

    private final Spin SPI;
    private final BigDecimal AP;
    private final int LAD;
    private final int NLSC;
    private final ReichMooreLValueSet[] lValueSets;

    public ReichMooreResonancesData(BigDecimal EL, BigDecimal EH, Spin SPI, BigDecimal AP, int LAD, int NLSC, ReichMooreLValueSet[] lValueSets)
    {
        super(EL, EH);
        this.SPI = SPI;
        this.AP = AP;
        this.LAD = LAD;
        this.NLSC = NLSC;
        this.lValueSets = lValueSets;
    }

    @Override
    public String getFormalismName()
    {
        return "Reich-Moore";
    }

    @Override
    public Set<BigDecimal> getEValues()
    {
        // A TreeSet, so energies come out ascending; trailing zeros are stripped before adding, so
        // 2.50 and 2.5 from two l-values count once.
        Set<BigDecimal> result = ResonancesTable.newEnergySet();
        for (ReichMooreLValueSet lValueSet : lValueSets)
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
        info.add("Angular distributions may be computed from the parameters (LAD=" + LAD + "), NLSC=" + NLSC + "<br/>");
        infoLValuesLine(info, lValueSets);
        info.add("</p>");
        for (ReichMooreLValueSet lValueSet : lValueSets)
        {
            info.addHeaderHTML("\u2113-value " + lValueSet.getLValue(), 2);
            info.add("<p>AWRI=" + lValueSet.getAWRI() + "</p>");
            // The HTML cells show each J value as stored, sign included.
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
            for (ReichMooreLValueSet lValueSet : lValueSets)
            {
                // addRows parses each J through Spin.parse on its absolute value, so a sign on AJ
                // is dropped, but a J that is not a multiple of 1/2 ends the whole table with the
                // exception below, which keeps only the message.
                ResonancesTable.addRows(rows, lValueSet.getLValue(), lValueSet.getResonances());
            }
        }
        catch (ENDF_Exception e)
        {
            throw new TableSimpleException(e.getMessage());
        }
        return ResonancesTable.table(rows);
    }
}
