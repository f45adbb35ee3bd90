package org.brametro.janis.format.endf.data.resonances;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.text.InfoHTML;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;

/**
 * Shared handling of the resolved resonances lists: one row of values per resonance, energy
 * first.
 */
final class ResonancesTable
{
    private ResonancesTable()
    {
    }

    /**
     * Splits the values of a LIST into NRS (its N2) rows of n values.
     */
    static BigDecimal[][] split(ENDF_LIST list, int n, String formalism) throws ENDF_Exception
    {
        final BigDecimal[] data = list.getDataBD();
        final int NRS = list.getN2();
        // Values beyond n*NRS are ignored; fewer than that throws.
        if (data.length < n * NRS)
        {
            throw new ENDF_Exception(formalism + " : list too short", data.length + " values for NRS=" + NRS);
        }
        final BigDecimal[][] result = new BigDecimal[NRS][n];
        for (int i = 0; i < NRS; i++)
        {
            System.arraycopy(data, n * i, result[i], 0, n);
        }
        return result;
    }

    /**
     * Splits values into rows of n values; a last incomplete row is dropped.
     */
    static BigDecimal[][] split(BigDecimal[] data, int n)
    {
        // Integer division drops an incomplete last row, e.g. 25 values with n=12 give 2 rows and
        // 1 value is unused.
        final BigDecimal[][] result = new BigDecimal[data.length / n][n];
        for (int i = 0; i < result.length; i++)
        {
            System.arraycopy(data, n * i, result[i], 0, n);
        }
        return result;
    }

    /**
     * Adds the first value (the energy) of every row.
     */
    static void addEnergies(Set<BigDecimal> energies, BigDecimal[][] rows)
    {
        for (BigDecimal[] row : rows)
        {
            // TreeSet compares with compareTo, so 1.0 and 1.00 collapse into one entry, and the
            // kept entry is stored without trailing zeros. Each row must have a non-null first
            // value.
            energies.add(row[0].stripTrailingZeros());
        }
    }

    static Set<BigDecimal> newEnergySet()
    {
        return new TreeSet<BigDecimal>();
    }

    /**
     * Columns: l, then the names; the first name is the energy, the second the spin.
     */
    static TableColumns columns(String[] names)
    {
        final String[] headers = new String[names.length + 1];
        final Class<?>[] classes = new Class<?>[names.length + 1];
        headers[0] = "\u2113";
        classes[0] = Integer.class;
        for (int i = 0; i < names.length; i++)
        {
            headers[i + 1] = names[i];
            // These types must stay parallel to addRows: Integer, BigDecimalValue, Spin, then
            // BigDecimal.
            classes[i + 1] = i == 0 ? BigDecimalValue.class : (i == 1 ? Spin.class : BigDecimal.class);
        }
        return new TableColumns(headers, classes);
    }

    /**
     * Rows l, E (with its unit), J, then the other values.
     */
    static void addRows(List<Object[]> rows, int lValue, BigDecimal[][] resonances) throws ENDF_Exception
    {
        for (BigDecimal[] resonance : resonances)
        {
            Object[] row = new Object[resonance.length + 1];
            row[0] = Integer.valueOf(lValue);
            row[1] = new BigDecimalValue(resonance[0], NuclearUnit.ELECTRONVOLT);
            // Every resonance needs at least 2 values. A J that is not a multiple of 1/2 makes
            // Spin.parse throw, and no further rows are added.
            row[2] = Spin.parse(resonance[1].abs());
            for (int i = 2; i < resonance.length; i++)
            {
                // Value i lands at cell i+1, after the ℓ column.
                row[i + 1] = resonance[i];
            }
            rows.add(row);
        }
    }

    static Table table(List<Object[]> rows)
    {
        return new Table(rows.toArray(new Object[rows.size()][]));
    }

    static List<Object[]> newRows()
    {
        return new ArrayList<Object[]>();
    }

    /**
     * An HTML table of the resonances of one l-value.
     */
    static void addInfoTable(InfoHTML info, String[] names, BigDecimal[][] resonances)
    {
        info.beginTable();
        info.beginTableRow();
        for (String name : names)
        {
            info.addTableCellHTML(name);
        }
        info.endTableRow();
        for (BigDecimal[] resonance : resonances)
        {
            info.beginTableRow("small");
            // The cell count follows each resonance and is not checked against the number of
            // names.
            for (BigDecimal value : resonance)
            {
                info.addTableCellHTML(value.stripTrailingZeros().toString());
            }
            info.endTableRow();
        }
        info.endTable();
    }
}
