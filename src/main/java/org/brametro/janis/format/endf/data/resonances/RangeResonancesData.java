/*
 * Base class for one resonance energy range [EL, EH] of an isotope. Subclasses supply the
 * formalism name, the resonance energies, the information page and the table, and call the
 * protected info helpers to write a shared header block. RangeId identifies a range by its bounds
 * and resolved flag; its code() writes a text form that decodeRange() reads back. isResolved()
 * sets the wording of the page title and getTitle(), while infoTitle takes the resolved flag as an
 * argument.
 */
package org.brametro.janis.format.endf.data.resonances;

import java.math.BigDecimal;
import java.util.Set;

import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.view.text.InfoException;
import org.brametro.janis.view.text.InfoHTML;
import org.brametro.janis.view.text.InfoProducer;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.tablesimple.TableSimpleException;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.ValueFormat;

/**
 * The resonance parameters of one energy range [EL, EH] of an isotope (MF2/MT151), shown as an
 * information page and as a table.
 */
public abstract class RangeResonancesData extends DataLeaf implements InfoProducer, TableSimpleProducer
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Id of a range, keyed by its energy bounds and whether the range is resolved.
     */
    protected abstract static class RangeId extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final BigDecimal EL;
        private final BigDecimal EH;
        private final boolean resolved;

        protected RangeId(BigDecimal EL, BigDecimal EH, boolean resolved)
        {
            // Trailing zeros are stripped so that equal energies written with different scales
            // share a hashCode, which BigDecimal otherwise ties to scale. For example, 2000 and
            // 2000.0 both become 2E+3.
            this.EL = EL.stripTrailingZeros();
            this.EH = EH.stripTrailingZeros();
            this.resolved = resolved;
        }

        @Override
        public boolean equals(Object o)
        {
            if (o == this)
            {
                return true;
            }
            if (o == null || o.getClass() != getClass())
            {
                return false;
            }
            RangeId oId = (RangeId) o;
            // Equality uses compareTo, so scale does not matter. The resolved flag is not
            // compared, and the getClass check means only ids of the same concrete subclass can be
            // equal.
            return EL.compareTo(oId.EL) == 0 && EH.compareTo(oId.EH) == 0;
        }

        @Override
        public int hashCode()
        {
            // The base value 167 or 173 separates resolved ids from unresolved ones. EL is
            // weighted by 31, so swapping the two bounds changes the sum unless EL and EH hash
            // alike.
            return (resolved ? 167 : 173) + 31 * EL.hashCode() + EH.hashCode();
        }

        @Override
        public int compareTo(JanisId o)
        {
            if (o != null && o.getClass() == getClass())
            {
                // Ids of the same class sort by EL, and by EH when EL ties. For example, (1, 100)
                // comes before (1, 200), which comes before (50, 60).
                int r = EL.compareTo(((RangeId) o).EL);
                return r != 0 ? r : EH.compareTo(((RangeId) o).EH);
            }
            // Ids of any other class fall back to the parent ordering.
            return super.compareTo(o);
        }

        @Override
        public String toString()
        {
            return (resolved ? "Resolved" : "Unresolved") + " range " + infoEnergy(EL) + " - " + infoEnergy(EH);
        }

        @Override
        public String code()
        {
            // toPlainString avoids exponent notation, so the stripped 2E+3 is written as 2000. For
            // example, bounds 1E-5 and 2000 give "res_resolved(0.00001,2000)".
            return codePrefix(resolved) + "(" + EL.toPlainString() + "," + EH.toPlainString() + ")";
        }

        private static String codePrefix(boolean resolved)
        {
            return resolved ? "res_resolved" : "res_unresolved";
        }

        /**
         * @return {EL, EH} read back from the code of a range id, or null
         */
        protected static BigDecimal[] decodeRange(boolean resolved, String str)
        {
            final String prefix = codePrefix(resolved);
            // The prefix with its "(" and the closing ")" must both be present. A resolved code
            // fails the unresolved check, and the other way round, because "res_resolved(" and
            // "res_unresolved(" differ.
            if (!str.startsWith(prefix + "(") || !str.endsWith(")"))
            {
                return null;
            }
            // Plain numbers contain no comma, so a valid code splits into exactly two parts.
            // "res_resolved(1,2,3)" gives three parts and returns null.
            final String[] parts = str.substring(prefix.length() + 1, str.length() - 1).split(",");
            if (parts.length != 2)
            {
                return null;
            }
            try
            {
                // new BigDecimal also accepts exponent forms such as 1E-5, so a code written by
                // hand need not use plain numbers.
                return new BigDecimal[] { new BigDecimal(parts[0]), new BigDecimal(parts[1]) };
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
    }

    private final BigDecimal EL;
    private final BigDecimal EH;

    protected RangeResonancesData(DataLeafId id, BigDecimal EL, BigDecimal EH)
    {
        super(id);
        this.EL = EL;
        this.EH = EH;
    }

    public BigDecimalValue getRangeEL()
    {
        // Each call builds a new value in eV from the stored bound, which keeps its original
        // scale.
        return new BigDecimalValue(EL, NuclearUnit.ELECTRONVOLT);
    }

    public BigDecimalValue getRangeEH()
    {
        return new BigDecimalValue(EH, NuclearUnit.ELECTRONVOLT);
    }

    /**
     * @return the name of the representation, e.g. "Reich-Moore"
     */
    public abstract String getFormalismName();

    /**
     * @return the resonance energies of the range (eV), empty for an unresolved range
     */
    public abstract Set<BigDecimal> getEValues();

    protected abstract boolean isResolved();

    // ------------------------------------------------------------------------------------------
    // Information page helpers
    // ------------------------------------------------------------------------------------------

    protected String infoPageTitle()
    {
        // For example, a resolved range from 1E-5 to 2000 gives "Resolved resonances ", then both
        // bounds formatted by infoEnergy.
        return (isResolved() ? "Resolved" : "Unresolved") + " resonances " + infoEnergy(EL) + " - " + infoEnergy(EH);
    }

    /**
     * Main header (dataset and material when known) and the range with its formalism.
     */
    protected void infoTitle(InfoHTML info, boolean resolved)
    {
        StringBuilder sb = new StringBuilder();
        // getRefs() may be null or may hold only some references. Each part is written only when
        // present, and no level-1 header appears when neither is known.
        if (getRefs() != null && getRefs().getDatasetId() != null)
        {
            sb.append(getRefs().getDatasetId()).append(" - ");
        }
        if (getRefs() != null && getRefs().getMaterialId() != null)
        {
            sb.append(getRefs().getMaterialId().getLongName());
        }
        if (sb.length() > 0)
        {
            info.addHeader(sb.toString(), 1);
        }
        // &lt; is the HTML escape for "<", so the page reads EL < E < EH.
        info.addHeaderHTML((resolved ? "Resolved" : "Unresolved") + " resonance range " + infoEnergy(EL) + " &lt; E &lt; " + infoEnergy(EH), 2);
        info.add("<p>Representation : <b>" + getFormalismName() + "</b></p>");
    }

    protected void infoSpinILine(InfoHTML info, Spin I)
    {
        info.add("Spin of the target nucleus I=" + I + "<br/>");
    }

    protected void infoScatteringRadiusLine(InfoHTML info, BigDecimal AP)
    {
        // Trailing zeros are stripped for display, so 0.9500 prints as 0.95.
        info.add("Scattering radius AP=" + AP.stripTrailingZeros() + " (10<sup>-12</sup> cm)<br/>");
    }

    protected void infoLValuesLine(InfoHTML info, LValueSet[] lValueSets)
    {
        StringBuilder sb = new StringBuilder();
        // The l-values are joined with ", ". For example, {0, 1, 2} gives "3 ℓ-values : 0, 1, 2",
        // a single set gives "1 ℓ-value : 0", and an empty array gives "0 ℓ-value : ".
        for (int i = 0; i < lValueSets.length; i++)
        {
            if (i > 0)
            {
                sb.append(", ");
            }
            sb.append(lValueSets[i].getLValue());
        }
        info.add(lValueSets.length + " \u2113-value" + (lValueSets.length > 1 ? "s" : "") + " : " + sb + "<br/>");
    }

    protected static String infoEnergy(BigDecimal E)
    {
        // The value is wrapped in eV, then ValueFormat picks the unit for display and drops
        // trailing zeros.
        return ValueFormat.formatBestUnitStripTrailingZeroes(new BigDecimalValue(E, NuclearUnit.ELECTRONVOLT));
    }

    @Override
    public String getTitle()
    {
        return (isResolved() ? "Resolved" : "Unresolved") + " resonances parameters";
    }

    @Override
    public abstract InfoHTML getInfoHTML() throws InfoException;

    @Override
    public abstract TableColumns getTableColumns() throws TableSimpleException;

    @Override
    public abstract Table getTable() throws TableSimpleException;
}
