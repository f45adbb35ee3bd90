package org.brametro.janis.format.endf.data.energyangledistrib;

import org.brametro.janis.data.DataFunctionStored;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;

/**
 * The energy-angle distribution of one product of a reaction (MF6), in the representation given
 * by its LAW. Subclasses set the function (null when the law has no tabulated distribution).
 * A distribution of the outgoing energy is per eV (and per unit cosine), a distribution of the
 * angle alone per unit cosine.
 */
public abstract class AbstractEnergyAngleDistribution extends DataFunctionStored {
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single id shared by every instance.
     */
    public static class Id extends DataLeafId {
        public static final long serialVersionUID = 5350643909130537284L;

        private Id() {
        }

        @Override
        public boolean equals(Object o) {
            // Equality goes by type, so any Id instance equals ID. The constructor is private, so
            // ID is the only instance built here.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode() {
            // The hash is fixed, which matches equals treating every Id as equal.
            return 191;
        }

        @Override
        public String toString() {
            return "Energy-angle distribution";
        }

        @Override
        public String code() {
            return "energy_angle_distribution";
        }

        public static DataId decode(String code) {
            // Any other code, null included, gives null.
            return "energy_angle_distribution".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    private final FramesOfReferences framesOfReferences;

    /**
     * @param LCT frames of reference
     * @param A mass number of the product
     */
    protected AbstractEnergyAngleDistribution(VariableDimension[] xDimensions, int LCT, int A) {
        // yUnitOf is static because it runs as a super() argument, before this instance exists.
        super(ID, xDimensions, yUnitOf(xDimensions));
        this.framesOfReferences = new FramesOfReferences(LCT, A);
    }

    /**
     * The y unit is 1/eV when any dimension is E'; otherwise it is dimensionless (per unit
     * cosine). For example, (E, E', mu) gives 1/eV and (E, mu) gives dimensionless.
     */
    private static Unit yUnitOf(VariableDimension[] xDimensions) {
        for (VariableDimension dimension : xDimensions) {
            if (Variable.E_PRIME.equals(dimension.getVariable())) {
                return NuclearUnit.ELECTRONVOLT.invert();
            }
        }
        return Unit.DIMENSIONLESS;
    }

    public int getLCT() {
        return framesOfReferences.getLCT();
    }

    /**
     * @return the number of variables of the distribution (0 when there is no function)
     */
    public abstract int getNbVariables();

    /**
     * @return the name of the representation, e.g. "Kalbach-Mann"
     */
    public abstract String getRepresentationName();
}
