/*
 * Builds case-B unresolved resonance data from ENDF records and presents it both as an HTML page
 * and as a flat table. The constructor reads a header LIST for the spin I, AP, the energy count NE
 * and the l-value count NLS. It then turns each CONT and its LIST array into an
 * UnresolvedResonancesCaseBLValueSet that is checked against NE. All parameter sets share one
 * energy grid, so energies[j] pairs with getGF()[j] of every set. getInfoHTML draws one table per
 * l-value, and getTable emits one row per l-value, parameter set and energy, in the column order
 * of getTableColumns.
 */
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

public class UnresolvedResonancesCaseB extends UnresolvedRangeResonancesData
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final Spin I;

    private final BigDecimal AP;

    /**
     * Energy grid shared by all l-value sets; its length NE is the length that each parameter
     * set's GF array is checked against.
     */
    private final BigDecimal[] energies;

    private final UnresolvedResonancesCaseBLValueSet[] lValueSets;

    public UnresolvedResonancesCaseB(BigDecimal EL, BigDecimal EH, ENDF_LIST list, ENDF_CONT[] conts, ENDF_LIST[][] lists)
        throws ENDF_Exception
    {
        super(EL, EH);
        // In the header LIST, C1 is the spin I, C2 is AP, N1 is NE and N2 is NLS, and the data
        // begins with the NE energies.
        this.I = Spin.parse(list.getC1());
        this.AP = list.getC2();
        int NE = list.getN1();
        int NLS = list.getN2();
        energies = new BigDecimal[NE];
        // Only the first NE data values are copied; System.arraycopy throws
        // IndexOutOfBoundsException if the data holds fewer.
        System.arraycopy(list.getDataBD(), 0, energies, 0, NE);
        lValueSets = new UnresolvedResonancesCaseBLValueSet[NLS];
        // conts[i] and lists[i] describe the same l-value, so the two arrays are read in step by
        // index.
        for (int i = 0; i < lists.length; i++)
        {
            lValueSets[i] = new UnresolvedResonancesCaseBLValueSet(NE, conts[i], lists[i]);
        }
    }

    @Override
    public String getFormalismName()
    {
        return "single-level Breit-Wigner (case B)";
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
            UnresolvedResonancesCaseBLValueSet lValueSet = lValueSets[l];
            UnresolvedResonancesCaseBParameters[] params = lValueSet.getParams();
            info.addHeaderHTML("\u2113-value " + lValueSet.getLValue(), 2);
            info.add("<p>");
            info.add("AWRI=" + lValueSet.getAWRI() + "<br/>");
            info.add("</p>");
            int nbEnergies = energies.length;
            info.beginTable();
            info.beginTableRow();
            info.addTableCellHTML("D");
            info.addTableCellHTML("J");
            info.addTableCellHTML("AMUN");
            info.addTableCellHTML("MUF");
            info.addTableCellHTML("GN0");
            info.addTableCellHTML("GG");
            // Energie + GF
            info.addTableCellHTML("E");
            info.addTableCellHTML("GF");
            info.endTableRow();
            for (int i = 0; i < params.length; i++)
            {
                UnresolvedResonancesCaseBParameters p = params[i];
                info.beginTableRow("small");
                // The six values shared by a parameter set get nbEnergies as their last argument
                // so they stand beside all of that set's energy rows, while E and GF take one cell
                // per row.
                info.addTableCellHTML(p.getD().stripTrailingZeros().toString(), 1, nbEnergies);
                info.addTableCellHTML(p.getJ().toString(), 1, nbEnergies);
                info.addTableCellHTML(p.getAMUN().stripTrailingZeros().toString(), 1, nbEnergies);
                info.addTableCellHTML(Integer.toString(p.getMUF()), 1, nbEnergies);
                info.addTableCellHTML(p.getGN0().stripTrailingZeros().toString(), 1, nbEnergies);
                info.addTableCellHTML(p.getGG().stripTrailingZeros().toString(), 1, nbEnergies);
                // The first row of a parameter set also carries energies[0] and GF[0], so this
                // needs NE of at least one.
                info.addTableCellHTML(infoEnergy(energies[0]), 1, 1);
                info.addTableCellHTML(p.getGF()[0].stripTrailingZeros().toString(), 1, 1);
                info.endTableRow();
                // The remaining energies get rows holding only E and GF; with NE=3, a parameter
                // set takes rows for energies[0], [1] and [2].
                for (int j=1; j<nbEnergies; j++)
                {
                    info.beginTableRow("small");
                    info.addTableCellHTML(infoEnergy(energies[j]), 1, 1);
                    info.addTableCellHTML(p.getGF()[j].stripTrailingZeros().toString(), 1, 1);
                    info.endTableRow();
                }
            }
            info.endTable();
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
        // Ten names and ten classes; their order must match the cell indexes filled in getTable.
        return new TableColumns(
            new String []
            { "I", "\u2113", "J", "D", "AMUN", "MUF", "GN0", "GG", "E", "GF" },
            new Class[]
            { Spin.class, Integer.class, Spin.class, BigDecimal.class, BigDecimal.class, Integer.class, BigDecimal.class,
                BigDecimal.class, BigDecimalValue.class, BigDecimal.class, });
    }

    @Override
    public Table getTable()
    {
        int nbEnergies = energies.length;
        // Counts number of rows
        int nbRows = 0;
        for (int l = 0; l < lValueSets.length; l++)
        {
            // Each parameter set yields one row per energy; two l-values with 3 and 2 parameter
            // sets and NE=4 give (3+2)*4 = 20 rows.
            nbRows += lValueSets[l].getParams().length * nbEnergies;
        }
        Object[][] cells = new Object[nbRows][];
        // Fills table
        int iRow = 0;
        for (int l = 0; l < lValueSets.length; l++)
        {
            UnresolvedResonancesCaseBLValueSet lValueSet = lValueSets[l];
            UnresolvedResonancesCaseBParameters[] params = lValueSet.getParams();
            for (int i = 0; i < params.length; i++)
            {
                UnresolvedResonancesCaseBParameters p = params[i];
                for (int j = 0; j < nbEnergies; j++)
                {
                    // Indexes 0 to 9 follow the column order of getTableColumns, and the set-level
                    // values repeat on every energy row.
                    cells[iRow] = new Object[10];
                    cells[iRow][0] = I;
                    cells[iRow][1] = lValueSet.getLValue();
                    cells[iRow][2] = p.getJ();
                    cells[iRow][3] = p.getD();
                    cells[iRow][4] = p.getAMUN();
                    cells[iRow][5] = p.getMUF();
                    cells[iRow][6] = p.getGN0();
                    cells[iRow][7] = p.getGG();
                    // Only the energy is wrapped with an electronvolt unit, matching the
                    // BigDecimalValue column class.
                    cells[iRow][8] = new BigDecimalValue(energies[j], NuclearUnit.ELECTRONVOLT);
                    cells[iRow][9] = p.getGF()[j];
                    iRow++;
                }
            }
        }
        return new Table(cells);
    }
}
