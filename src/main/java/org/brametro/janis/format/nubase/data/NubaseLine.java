/*
 * Holds the fields of one NUBASE line for one material, keyed by an Id that wraps the material id.
 * Each field starts as an empty field object, so a getter returns null only after its setter was
 * given null. A reader fills the line field by field through the setters. getZAState recovers Z, A
 * and the NUBASE state from the material id, using the same "M" plus digit codes as
 * NUBASE_DatabaseIdConverter. Id.code and Id.decode turn the id into a text key with a fixed
 * prefix and back again.
 */
package org.brametro.janis.format.nubase.data;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.IsomereCodesMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;

/**
 * The nuclear properties of one nuclide (or isomer) read from a NUBASE line: mass excess,
 * excitation energy, half-life, spin and parity, decay modes...
 */
public class NubaseLine extends DataLeaf {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Marks NUBASE keys, so decode can tell them from the keys of other data.
     */
    private static final String CODE_PREFIX = "NUBASE_";

    /**
     * Identifier of the NUBASE data of a material.
     */
    public static final class Id extends DataLeafId {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * Equality and the hash rest only on this id, so two lines for the same material have
         * equal Ids.
         */
        private final ChartableMaterialId materialId;

        public Id(ChartableMaterialId materialId) {
            this.materialId = materialId;
        }

        public ChartableMaterialId getMaterialId() {
            return materialId;
        }

        @Override
        public boolean equals(Object o) {
            // Equal exactly when the material ids are equal, which keeps it consistent with
            // hashCode.
            return (o instanceof Id) && materialId.equals(((Id) o).materialId);
        }

        @Override
        public int hashCode() {
            return materialId.hashCode();
        }

        @Override
        public String toString() {
            return "NUBASE " + materialId.toShortString();
        }

        @Override
        public String code() {
            return CODE_PREFIX + materialId.code();
        }

        /**
         * Reverses code(); a key of another kind gives null.
         */
        public static DataId decode(String key) {
            // A null or unprefixed key returns null, so the caller can try other decoders.
            if (key == null || !key.startsWith(CODE_PREFIX)) {
                return null;
            }
            MaterialId matId = MaterialId.decode(key.substring(CODE_PREFIX.length()));
            // A prefixed key that does not decode to a chartable material throws instead of
            // returning null.
            if (!(matId instanceof ChartableMaterialId)) {
                throw new IllegalArgumentException("Bad NUBASE id [" + key + "]");
            }
            return new Id((ChartableMaterialId) matId);
        }
    }

    /**
     * Empty rather than null, so callers can test isEmpty on any field NUBASE left blank.
     */
    private NubaseMassExcess massExcess = new NubaseMassExcess("");
    private NubaseMassExcessUncertainty massExcessUncertainty = new NubaseMassExcessUncertainty("");
    private NubaseExcitationEnergy excitationEnergy = new NubaseExcitationEnergy("");
    private NubaseExcitationEnergyUncertainty excitationEnergyUncertainty = new NubaseExcitationEnergyUncertainty("");
    private NubaseExcitationEnergyFlags excitationEnergyFlags = new NubaseExcitationEnergyFlags("");
    private NubaseHalfLife halfLife = new NubaseHalfLife("");
    private NubaseHalfLifeUnit halfLifeUnit = new NubaseHalfLifeUnit("");
    private NubaseHalfLifeUncertainty halfLifeUncertainty = new NubaseHalfLifeUncertainty("");
    private NubaseSpinParity spinParity = new NubaseSpinParity("", null);
    private NubaseENSDFArchivalYear ensdfArchivalYear = new NubaseENSDFArchivalYear("");
    private NubaseReference reference = new NubaseReference("");
    private NubaseDiscoveryYear discoveryYear = new NubaseDiscoveryYear("");
    /**
     * An empty string yields no modes, so getMainDecayMode returns null until decay modes are set.
     */
    private NubaseDecayModes decayModes = new NubaseDecayModes("");

    public NubaseLine(ChartableMaterialId materialId) {
        // The Id is the leaf's identity; getMaterialId casts it back, so it must stay this Id
        // type.
        super(new Id(materialId));
    }

    public ChartableMaterialId getMaterialId() {
        return ((Id) id).getMaterialId();
    }

    /**
     * @return Z, A and the NUBASE isomeric state of the line
     */
    public int[] getZAState() {
        ChartableMaterialId matId = getMaterialId();
        if (matId instanceof IsotopeMaterialId) {
            IsotopeMaterialId iso = (IsotopeMaterialId) matId;
            // An isotope gives its own state, e.g. 0 for the ground state and 1 for m.
            return new int[] { iso.getZ(), iso.getA(), iso.getState() };
        }
        if (matId instanceof IsomereCodesMaterialId) {
            IsomereCodesMaterialId iso = (IsomereCodesMaterialId) matId;
            String codes = iso.getIsomericCodes();
            // Only a two-character code whose second character is a digit gives a state, e.g. "M3"
            // gives 3; any other code gives 0.
            int state = (codes.length() == 2 && Character.isDigit(codes.charAt(1))) ? codes.charAt(1) - '0' : 0;
            return new int[] { iso.getZ(), iso.getA(), state };
        }
        // Any other chartable material reports A and state as 0.
        return new int[] { matId.getZ(), 0, 0 };
    }

    public NubaseMassExcess getMassExcess() {
        return massExcess;
    }

    /**
     * The setters store the object as given, null included, and parse nothing.
     */
    public void setMassExcess(NubaseMassExcess massExcess) {
        this.massExcess = massExcess;
    }

    public NubaseMassExcessUncertainty getMassExcessUncertainty() {
        return massExcessUncertainty;
    }

    public void setMassExcessUncertainty(NubaseMassExcessUncertainty massExcessUncertainty) {
        this.massExcessUncertainty = massExcessUncertainty;
    }

    public NubaseExcitationEnergy getExcitationEnergy() {
        return excitationEnergy;
    }

    public void setExcitationEnergy(NubaseExcitationEnergy excitationEnergy) {
        this.excitationEnergy = excitationEnergy;
    }

    public NubaseExcitationEnergyUncertainty getExcitationEnergyUncertainty() {
        return excitationEnergyUncertainty;
    }

    public void setExcitationEnergyUncertainty(NubaseExcitationEnergyUncertainty excitationEnergyUncertainty) {
        this.excitationEnergyUncertainty = excitationEnergyUncertainty;
    }

    public NubaseExcitationEnergyFlags getExcitationEnergyFlags() {
        return excitationEnergyFlags;
    }

    public void setExcitationEnergyFlags(NubaseExcitationEnergyFlags excitationEnergyFlags) {
        this.excitationEnergyFlags = excitationEnergyFlags;
    }

    public NubaseHalfLife getHalfLife() {
        return halfLife;
    }

    public void setHalfLife(NubaseHalfLife halfLife) {
        this.halfLife = halfLife;
    }

    public NubaseHalfLifeUnit getHalfLifeUnit() {
        return halfLifeUnit;
    }

    public void setHalfLifeUnit(NubaseHalfLifeUnit halfLifeUnit) {
        this.halfLifeUnit = halfLifeUnit;
    }

    public NubaseHalfLifeUncertainty getHalfLifeUncertainty() {
        return halfLifeUncertainty;
    }

    public void setHalfLifeUncertainty(NubaseHalfLifeUncertainty halfLifeUncertainty) {
        this.halfLifeUncertainty = halfLifeUncertainty;
    }

    public NubaseSpinParity getSpinParity() {
        return spinParity;
    }

    public void setSpinParity(NubaseSpinParity spinParity) {
        this.spinParity = spinParity;
    }

    public NubaseENSDFArchivalYear getENSDFArchivalYear() {
        return ensdfArchivalYear;
    }

    public void setENSDFArchivalYear(NubaseENSDFArchivalYear ensdfArchivalYear) {
        this.ensdfArchivalYear = ensdfArchivalYear;
    }

    public NubaseReference getReference() {
        return reference;
    }

    public void setReference(NubaseReference reference) {
        this.reference = reference;
    }

    public NubaseDiscoveryYear getDiscoveryYear() {
        return discoveryYear;
    }

    public void setDiscoveryYear(NubaseDiscoveryYear discoveryYear) {
        this.discoveryYear = discoveryYear;
    }

    public NubaseDecayModes getDecayModes() {
        return decayModes;
    }

    public void setDecayModes(NubaseDecayModes decayModes) {
        this.decayModes = decayModes;
    }

    @Override
    public String toString() {
        // Shows only the material, the half-life with its unit and the decay modes; the other
        // fields are left out.
        return "NubaseLine[" + getMaterialId().toShortString() + " halfLife=" + halfLife + " " + halfLifeUnit + " decay=" + decayModes + "]";
    }
}
