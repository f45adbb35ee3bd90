/*
 * Holds resolved-range parameters in the Adler-Adler form: background constants for the whole
 * range, plus resonance rows for each l-value whose second column is the J value of that row's
 * LIST. getEValues, the information page and the flat table all read the same l-value rows. The
 * background constants appear only on the information page, in a table of their own.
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
 * Adler-Adler resolved resonance parameters (LRF=4).
 */
public class AdlerAdlerResonancesData extends ResolvedRangeResonancesData
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * These thirteen names match the 13-column rows of AdlerAdlerLValueSet, where AJ is inserted
     * at index 1 after DET. Dropping "J" would shift every later label by one column.
     */
    private static final String[] NAMES = { "DET", "J", "DWT", "GRT", "GIT", "DEF", "DWF", "GRF", "GIF", "DEC", "DWC", "GRC", "GIC" };

    /**
     * These label the six values of each set in AdlerAdlerBackgroundConstants, in its column
     * order.
     */
    private static final String[] BACKGROUND_NAMES = { "A1", "A2", "A3", "A4", "B1", "B2" };

    private final Spin SPI;
    private final BigDecimal AP;
    private final BigDecimal AWRI;
    private final int LI;
    private final AdlerAdlerBackgroundConstants backgroundConstants;
    private final AdlerAdlerLValueSet[] lValueSets;

    public AdlerAdlerResonancesData(BigDecimal EL, BigDecimal EH, Spin SPI, BigDecimal AP, BigDecimal AWRI, int LI,
        AdlerAdlerBackgroundConstants backgroundConstants, AdlerAdlerLValueSet[] lValueSets)
    {
        super(EL, EH);
        this.SPI = SPI;
        this.AP = AP;
        this.AWRI = AWRI;
        this.LI = LI;
        this.backgroundConstants = backgroundConstants;
        this.lValueSets = lValueSets;
    }

    @Override
    public String getFormalismName()
    {
        return "Adler-Adler";
    }

    @Override
    public Set<BigDecimal> getEValues()
    {
        Set<BigDecimal> result = ResonancesTable.newEnergySet();
        for (AdlerAdlerLValueSet lValueSet : lValueSets)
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
        // AWRI and LI are printed as stored; LI is not interpreted here.
        info.add("AWRI=" + AWRI + ", LI=" + LI + "<br/>");
        infoLValuesLine(info, lValueSets);
        info.add("</p>");
        info.addHeaderHTML("Background constants", 2);
        // The background constants table comes before the l-value tables, under its own header.
        ResonancesTable.addInfoTable(info, BACKGROUND_NAMES, backgroundConstants.getConstants());
        for (AdlerAdlerLValueSet lValueSet : lValueSets)
        {
            info.addHeaderHTML("\u2113-value " + lValueSet.getLValue(), 2);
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
            for (AdlerAdlerLValueSet lValueSet : lValueSets)
            {
                // Each l-value's rows are tagged with that l-value, so the flat table merges all
                // sets.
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
