package org.brametro.janis.format.endf.data.resonances;

import java.math.BigDecimal;

import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.tablesimple.TableSimpleException;
import org.brametro.janis.view.text.InfoException;
import org.brametro.janis.view.text.InfoHTML;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;

public class UnresolvedResonancesCaseC extends UnresolvedRangeResonancesData
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final Spin I;

    private final BigDecimal AP;

    /**
     * Each entry owns its J-value sets, which in turn own their energy points.
     */
    private final UnresolvedResonancesCaseCLValueSet[] lValueSets;

    public UnresolvedResonancesCaseC(BigDecimal EL, BigDecimal EH, ENDF_CONT cont, ENDF_CONT[] conts, ENDF_LIST[][] lists)
        throws ENDF_Exception
    {
        super(EL, EH);
        this.I = Spin.parse(cont.getC1());
        this.AP = cont.getC2();
        int NLS = cont.getN1();
        lValueSets = new UnresolvedResonancesCaseCLValueSet[NLS];
        // conts[i] and lists[i] belong to the same l-value and are read together by index.
        for (int i = 0; i < conts.length; i++)
        {
            lValueSets[i] = new UnresolvedResonancesCaseCLValueSet(conts[i], lists[i]);
        }
    }

    @Override
    public String getFormalismName()
    {
        return "single-level Breit-Wigner (case C)";
    }

    @Override
    public InfoHTML getInfoHTML() throws InfoException
    {
        InfoHTML info = new InfoHTML(infoPageTitle());
        infoTitle(info, false);
        info.add("<p>");
        infoSpinILine(info, I);
        infoScatteringRadiusLine(info, AP);
        infoLValuesLine(info, lValueSets);
        info.add("</p>");
        for (int l = 0; l < lValueSets.length; l++)
        {
            UnresolvedResonancesCaseCLValueSet lValueSet = lValueSets[l];
            // l-values get level-2 headings and their J sets get level-3 headings, so each table
            // sits under its own J heading.
            info.addHeaderHTML("\u2113-value " + lValueSet.getLValue(), 2);
            info.add("<p>");
            info.add("AWRI=" + lValueSet.getAWRI() + "<br/>");
            info.add("</p>");
            UnresolvedResonancesCaseCJValueSet[] jValueSets = lValueSet.getJValues();
            for (int j = 0; j < jValueSets.length; j++)
            {
                UnresolvedResonancesCaseCJValueSet jValueSet = jValueSets[j];
                info.addHeaderHTML("J = " + jValueSet.getJ(), 3);
                info.add("<p>");
                StringBuilder sb = new StringBuilder();
                // stripTrailingZeros drops trailing zero digits from the shown text, so a stored
                // 2.50 prints as 2.5.
                sb.append("AMUX=").append(jValueSet.getAMUX().stripTrailingZeros());
                sb.append(" AMUN=").append(jValueSet.getAMUN().stripTrailingZeros());
                sb.append(" AMUG=").append(jValueSet.getAMUG().stripTrailingZeros());
                sb.append(" AMUF=").append(jValueSet.getAMUF().stripTrailingZeros());
                sb.append("<br/>");
                info.add(sb.toString());
                info.add("Interpolation scheme between the cross sections obtained from average resonance parameters (INT) : "
                    + jValueSet.getINT());
                info.add("</p>");
                // Unlike case B, each parameter here is a single energy point, so every table row
                // has all six cells and none span rows.
                UnresolvedResonancesCaseCParameters[] params = jValueSet.getParams();
                info.beginTable();
                info.beginTableRow();
                info.addTableCellHTML("ES");
                info.addTableCellHTML("D");
                info.addTableCellHTML("GX");
                info.addTableCellHTML("GN0");
                info.addTableCellHTML("GG");
                info.addTableCellHTML("GF");
                info.endTableRow();
                for (int i = 0; i < params.length; i++)
                {
                    UnresolvedResonancesCaseCParameters p = params[i];
                    info.beginTableRow("small");
                    info.addTableCellHTML(infoEnergy(p.getES()));
                    info.addTableCellHTML(p.getD().stripTrailingZeros().toString());
                    info.addTableCellHTML(p.getGX().stripTrailingZeros().toString());
                    info.addTableCellHTML(p.getGN0().stripTrailingZeros().toString());
                    info.addTableCellHTML(p.getGG().stripTrailingZeros().toString());
                    info.addTableCellHTML(p.getGF().stripTrailingZeros().toString());
                    info.endTableRow();
                }
                info.endTable();
            }
        }
        return info;
    }

    @Override
    public String getTitle()
    {
        return "Unresolved resonances parameters";
    }

    @Override
    public TableColumns getTableColumns() throws TableSimpleException
    {
        // Thirteen names and thirteen classes, in the same order as the cell indexes filled in
        // getTable.
        return new TableColumns(
            new String []
            { "I", "\u2113", "J", "AMUX", "AMUN", "AMUG", "AMUF", "ES", "D", "GX", "GN0", "GG", "GF" },
            new Class[]
            { Spin.class, Integer.class, Spin.class, BigDecimal.class, BigDecimal.class, BigDecimal.class, BigDecimal.class,
                BigDecimalValue.class, BigDecimal.class, BigDecimal.class, BigDecimal.class, BigDecimal.class, BigDecimal.class });
    }

    @Override
    public Table getTable()
    {
        // Counts number of rows
        int nbRows = 0;
        for (int l = 0; l < lValueSets.length; l++)
        {
            UnresolvedResonancesCaseCLValueSet lValueSet = lValueSets[l];
            // Rows are counted first so the outer array gets its exact size; one l-value with J
            // sets of 4 and 3 energy points gives 7 rows.
            for (int j = 0; j < lValueSet.getJValues().length; j++)
            {
                nbRows += lValueSet.getJValues()[j].getParams().length;
            }
        }
        Object[][] cells = new Object[nbRows][];
        // Fills table
        int iRow = 0;
        for (int l = 0; l < lValueSets.length; l++)
        {
            UnresolvedResonancesCaseCLValueSet lValueSet = lValueSets[l];
            UnresolvedResonancesCaseCJValueSet[] jValueSets = lValueSet.getJValues();
            for (int j = 0; j < jValueSets.length; j++)
            {
                UnresolvedResonancesCaseCJValueSet jValueSet = jValueSets[j];
                UnresolvedResonancesCaseCParameters[] params = jValueSet.getParams();
                for (int i = 0; i < params.length; i++)
                {
                    UnresolvedResonancesCaseCParameters p = params[i];
                    // Indexes 0 to 6 repeat the set-level values on each row of a J set, and
                    // indexes 7 to 12 hold the values of that energy point.
                    cells[iRow] = new Object[13];
                    cells[iRow][0] = I;
                    cells[iRow][1] = lValueSet.getLValue();
                    cells[iRow][2] = jValueSet.getJ();
                    cells[iRow][3] = jValueSet.getAMUX();
                    cells[iRow][4] = jValueSet.getAMUN();
                    cells[iRow][5] = jValueSet.getAMUG();
                    cells[iRow][6] = jValueSet.getAMUF();
                    // Only ES is wrapped with an electronvolt unit, matching the BigDecimalValue
                    // column class.
                    cells[iRow][7] = new BigDecimalValue(p.getES(), NuclearUnit.ELECTRONVOLT);
                    cells[iRow][8] = p.getD();
                    cells[iRow][9] = p.getGX();
                    cells[iRow][10] = p.getGN0();
                    cells[iRow][11] = p.getGG();
                    cells[iRow][12] = p.getGF();
                    iRow++;
                }
            }
        }
        return new Table(cells);
    }
}
