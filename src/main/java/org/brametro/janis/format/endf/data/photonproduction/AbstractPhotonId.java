package org.brametro.janis.format.endf.data.photonproduction;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.ValueFormat;

/**
 * Id of the data of one photon: the energy ESk of the level it comes from and its energy EGk
 * (both 0 for the continuum).
 */
public abstract class AbstractPhotonId extends DataLeafId
{
    public static final long serialVersionUID = 5350643909130537284L;

    protected final BigDecimalValue ESk;
    protected final BigDecimalValue EGk;

    protected AbstractPhotonId(BigDecimalValue ESk, BigDecimalValue EGk)
    {
        this.ESk = ESk;
        this.EGk = EGk;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        // Exact class match: ids of two different subclasses with the same energies are not equal.
        if (o == null || o.getClass() != getClass())
        {
            return false;
        }
        AbstractPhotonId oId = (AbstractPhotonId) o;
        return ESk.compareTo(oId.ESk) == 0 && EGk.compareTo(oId.EGk) == 0;
    }

    @Override
    public int hashCode()
    {
        // Hash goes through the eV string with trailing zeros stripped, so 1.50 and 1.5 eV hash
        // alike, in step with the value comparison in equals.
        return getClass().hashCode() + 31 * eV(ESk).hashCode() + eV(EGk).hashCode();
    }

    private static String eV(BigDecimalValue value)
    {
        // stripTrailingZeros then toPlainString: 1.50E+6 eV becomes "1500000", never an exponent
        // form.
        return value.bigDecimalValue(NuclearUnit.ELECTRONVOLT).stripTrailingZeros().toPlainString();
    }

    @Override
    public String toString()
    {
        if (EGk.getSign() == 0 && ESk.getSign() == 0)
        {
            return "Photon continuum";
        }
        return "Photon " + ValueFormat.formatBestUnitStripTrailingZeroes(EGk) + " (level " + ValueFormat.formatBestUnitStripTrailingZeroes(ESk) + ")";
    }

    /**
     * @return e.g. "multiplicity(1.5E6,7.5E5)": the level then the photon energy, in eV
     */
    protected String code(String prefix)
    {
        return prefix + "(" + eV(ESk) + "," + eV(EGk) + ")";
    }

    /**
     * Reads back a code(prefix) into an id of the class, which must have a constructor
     * (BigDecimalValue ESk, BigDecimalValue EGk); null for any other string.
     */
    protected static DataId decode(String prefix, String str, Class<? extends AbstractPhotonId> idClass)
    {
        // Numbers may carry sign, point and exponent; a match such as "1.2.3" still fails in
        // BigDecimal and gives null.
        Matcher m = Pattern.compile(Pattern.quote(prefix) + "\\(([-+.0-9Ee]+),([-+.0-9Ee]+)\\)").matcher(str);
        if (!m.matches())
        {
            return null;
        }
        try
        {
            Constructor<? extends AbstractPhotonId> constructor = idClass.getDeclaredConstructor(BigDecimalValue.class, BigDecimalValue.class);
            // Subclass constructors need not be public.
            constructor.setAccessible(true);
            return constructor.newInstance(new BigDecimalValue(new BigDecimal(m.group(1)), NuclearUnit.ELECTRONVOLT),
                new BigDecimalValue(new BigDecimal(m.group(2)), NuclearUnit.ELECTRONVOLT));
        }
        catch (ReflectiveOperationException e)
        {
            // A missing or throwing constructor is a coding error in idClass, not bad input, so it
            // is not turned into null.
            throw new IllegalStateException("Cannot build " + idClass.getName(), e);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
