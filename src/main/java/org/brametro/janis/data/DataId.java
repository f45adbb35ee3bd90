package org.brametro.janis.data;

import java.math.BigDecimal;

import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Value;

/**
 * Identifier of a data, below the datablock level of a refs path. Each concrete class prints
 * itself with {@link #code()} and reads it back with its own static <code>decode(String)</code>
 * (null when the string is not its own).
 */
public abstract class DataId implements JanisId {

    public static final long serialVersionUID = 5350643909130537284L;

    protected DataId() {
        super();
    }

    /**
     * @return the one line code of this id, read back by the decode method of its class
     */
    public abstract String code();

    /**
     * @return the number without its trailing zeros (0 for any zero), so that numbers of equal
     *         value are equal and have the same hash code, e.g. 1001 for 1001.0
     */
    public static BigDecimal canonicalBigDecimal(BigDecimal value) {
        // Every zero, whatever its scale, becomes BigDecimal.ZERO, so 0.00 and 0 give equal ids.
        if (value.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return value.stripTrailingZeros();
    }

    /**
     * @return the code of an energy in an id code: its value in eV, without exponent
     */
    public static String codeEnergy(Value energy) {
        // Plain printing keeps the code free of exponents: 1000 eV strips to 1E+3 but is coded
        // "1000".
        return canonicalBigDecimal(energy.bigDecimalValue(NuclearUnit.ELECTRONVOLT)).toPlainString();
    }

    /**
     * @return the energy coded by {@link #codeEnergy(Value)}
     * @throws NumberFormatException if the code is not a number
     */
    public static Value decodeEnergy(String code) {
        // The code is read back in eV, as codeEnergy wrote it.
        return new BigDecimalValue(new BigDecimal(code), NuclearUnit.ELECTRONVOLT);
    }

    public Level getLevel() {
        return Level.DATAID;
    }

    /**
     * Appends this id to the data ids of the refs.
     */
    public void completeRefs(RelativesRefs refs) {
        // The id goes at the index equal to the number of data ids already there.
        refs.setDataId(refs.getDataIds().length, this);
    }

    public String toShortString() {
        return toString();
    }

    /**
     * Ids of other levels sort by level; data ids of different classes by class name, of the
     * same class by their code. Subclasses refine the order between their own ids.
     */
    public int compareTo(JanisId o) {
        if (o.getLevel() != Level.DATAID) {
            return getLevel().compareTo(o.getLevel());
        }
        if (o.getClass() != getClass()) {
            return getClass().getName().compareTo(o.getClass().getName());
        }
        // Codes compare as text, so "10" sorts before "9" unless a subclass refines the order.
        return code().compareTo(((DataId) o).code());
    }
}
