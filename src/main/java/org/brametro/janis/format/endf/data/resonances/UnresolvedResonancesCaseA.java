package org.brametro.janis.format.endf.data.resonances;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.text.InfoHTML;

/**
 * Case A: energy-independent unresolved parameters, no fission widths (LRF=1, LFW=0). CONT (SPI,
 * AP, LSSF, 0, NLS, 0), then per l-value a LIST (AWRI, 0, L, 0, 6*NJS, NJS) with, per J,
 * D, AJ, AMUN, GN0, GG, 0.
 */
public class UnresolvedResonancesCaseA extends UnresolvedRangeResonancesData
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * One l-value of case A.
     */
    public static class LValueSetCaseA implements Serializable, LValueSet
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final BigDecimal AWRI;
        private final int lValue;
        private final UnresolvedResonancesCaseAParameters[] params;

        public LValueSetCaseA(ENDF_LIST list) throws ENDF_Exception
        {
            this.AWRI = list.getC1();
            this.lValue = list.getL1();
            // Each row holds six values; the sixth, given as 0 in the layout, is never read.
            final BigDecimal[][] rows = ResonancesTable.split(list, 6, "URR Case A");
            params = new UnresolvedResonancesCaseAParameters[rows.length];
            for (int i = 0; i < rows.length; i++)
            {
                // J is parsed as given, without abs, so a negative AJ fails here with an
                // ENDF_Exception.
                params[i] = new UnresolvedResonancesCaseAParameters(rows[i][0], Spin.parse(rows[i][1]), rows[i][2], rows[i][3], rows[i][4]);
            }
        }

        public BigDecimal getAWRI()
        {
            return AWRI;
        }

        @Override
        public int getLValue()
        {
            return lValue;
        }

        public UnresolvedResonancesCaseAParameters[] getParams()
        {
            return params;
        }
    }

    private final Spin I;
    private final BigDecimal AP;
    private final int LSSF;
    private final LValueSetCaseA[] lValueSets;

    public UnresolvedResonancesCaseA(BigDecimal EL, BigDecimal EH, ENDF_CONT cont, ENDF_LIST[] lists) throws ENDF_Exception
    {
        super(EL, EH);
        // C1 must be a non-negative multiple of 1/2, or construction stops with the exception from
        // Spin.parse.
        this.I = Spin.parse(cont.getC1());
        this.AP = cont.getC2();
        this.LSSF = cont.getL1();
        lValueSets = new LValueSetCaseA[lists.length];
        // l is an index into the lists, not the l-value; each set takes its l-value from its own
        // LIST.
        for (int l = 0; l < lists.length; l++)
        {
            lValueSets[l] = new LValueSetCaseA(lists[l]);
        }
    }

    @Override
    public String getFormalismName()
    {
        return "single-level Breit-Wigner (case A)";
    }

    @Override
    public InfoHTML getInfoHTML()
    {
        InfoHTML info = new InfoHTML(infoPageTitle());
        infoTitle(info, false);
        info.add("<p>");
        infoSpinILine(info, I);
        infoScatteringRadiusLine(info, AP);
        // The note appears only for LSSF=1; any other value is printed bare.
        info.add("LSSF=" + LSSF + (LSSF == 1 ? " (self-shielding factors in MF3)" : "") + "<br/>");
        infoLValuesLine(info, lValueSets);
        info.add("</p>");
        for (LValueSetCaseA lValueSet : lValueSets)
        {
            info.addHeaderHTML("\u2113-value " + lValueSet.getLValue(), 2);
            info.add("<p>AWRI=" + lValueSet.getAWRI() + "</p>");
            info.beginTable();
            info.beginTableRow();
            // Five headers for the five cells written per row below; the unread sixth value has no
            // column.
            for (String name : new String[] { "D", "J", "AMUN", "GN0", "GG" })
            {
                info.addTableCellHTML(name);
            }
            info.endTableRow();
            for (UnresolvedResonancesCaseAParameters p : lValueSet.getParams())
            {
                info.beginTableRow("small");
                info.addTableCellHTML(p.getD().stripTrailingZeros().toString());
                info.addTableCellHTML(p.getJ().toString());
                info.addTableCellHTML(p.getAMUN().stripTrailingZeros().toString());
                info.addTableCellHTML(p.getGN0().stripTrailingZeros().toString());
                info.addTableCellHTML(p.getGG().stripTrailingZeros().toString());
                info.endTableRow();
            }
            info.endTable();
        }
        return info;
    }

    @Override
    public TableColumns getTableColumns()
    {
        // Seven columns in the same order as the cells built in getTable; changing one needs the
        // other changed too.
        return new TableColumns(new String[] { "I", "\u2113", "J", "D", "AMUN", "GN0", "GG" },
            new Class<?>[] { Spin.class, Integer.class, Spin.class, BigDecimal.class, BigDecimal.class, BigDecimal.class, BigDecimal.class });
    }

    @Override
    public Table getTable()
    {
        // The first pass sizes the array: two l-values with 3 and 2 J values give 5 rows.
        int nbRows = 0;
        for (LValueSetCaseA lValueSet : lValueSets)
        {
            nbRows += lValueSet.getParams().length;
        }
        Object[][] cells = new Object[nbRows][];
        int iRow = 0;
        for (LValueSetCaseA lValueSet : lValueSets)
        {
            for (UnresolvedResonancesCaseAParameters p : lValueSet.getParams())
            {
                // iRow runs across all l-values, so rows stay grouped by l-value in input order.
                cells[iRow++] = new Object[] { I, Integer.valueOf(lValueSet.getLValue()), p.getJ(), p.getD(), p.getAMUN(), p.getGN0(), p.getGG() };
            }
        }
        return new Table(cells);
    }
}
