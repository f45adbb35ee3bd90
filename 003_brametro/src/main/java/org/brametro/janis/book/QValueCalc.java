/*
 * Computes nuclear reaction Q-values from a table of isotope mass excesses. The table is one map
 * on the instance, filled by setMassExcesses or loadMassExcesses (which reads a Nubase evaluation
 * over a read connection), and every mass lookup reads it. generateAllEjectilesCombinations splits
 * the proton and neutron surplus of target plus projectile over the residual into groups of
 * ejected particles, and computeQValue turns one grouping into an energy by comparing rest masses
 * on both sides. computeQValues runs both steps, adds the capture case and sorts the reactions by
 * Q-value. Masses must be loaded first, since a missing entry turns a mass into NaN.
 */
package org.brametro.janis.book;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brametro.janis.JanisSettings;
import org.brametro.janis.Versions;
import org.brametro.janis.connection.HelloAnswer;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.connection.JanisThreadSafeReadConnection;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.format.nubase.data.NubaseLine;
import org.brametro.settings.FactorySettings;
import org.brametro.settings.PersistentSettings;

/**
 * Q-value calculator.
 */
public class QValueCalc {

    /**
     * Energy per atomic mass unit used for unit conversion: mass excesses are divided by 1000 and
     * then by this value to give mass units, and computeQValue multiplies by AMU*1000 to convert
     * back, so Q-values come out in the same units as the stored mass excesses.
     */
    private static double AMU = 931.494013;

    /** Reaction data class.
     * Contains target, projectile, ejected particles, residual and the Q-value.
     */
    public static class Reaction {
        private final IsotopeMaterialId targetId;
        private final IsotopeMaterialId projectileId;
        private final IsotopeMaterialId residualId;
        private final EjectilesCombination ejectiles;
        /**
         * Energy balance of the reaction, as returned by computeQValue; positive means the left
         * side was heavier.
         */
        private final double qValue;

        public Reaction(IsotopeMaterialId targetId,
                        IsotopeMaterialId projectileId,
                        IsotopeMaterialId residualId,
                        EjectilesCombination ejectiles,
                        double qValue) {
            this.targetId = targetId;
            this.projectileId = projectileId;
            this.residualId = residualId;
            this.ejectiles = ejectiles;
            this.qValue = qValue;
        }

        public IsotopeMaterialId getTargetId() {
            return targetId;
        }

        public IsotopeMaterialId getProjectileId() {
            return projectileId;
        }

        public IsotopeMaterialId getResidualId() {
            return residualId;
        }

        public EjectilesCombination getEjectiles() {
            return ejectiles;
        }

        public double getQValue() {
            return qValue;
        }

        @Override
        public String toString() {
            return toString(false);
        }

        /**
         * Builds the notation target(projectile,ejectiles)residual; the unicode flag goes to the
         * projectile and ejectile parts, so capture prints as a gamma sign instead of "g".
         */
        public String toString(boolean unicode) {
            StringBuilder sb = new StringBuilder();
            sb.append(targetId.toShortString());
            sb.append('(');
            sb.append(projectileId.toParticleString(unicode));
            sb.append(',');
            sb.append(ejectiles.toString(unicode));
            sb.append(')');
            sb.append(residualId.toShortString());
            return sb.toString();
        }
    }

    /** Q-value comparator (ascending order). */
    public static class QValuesComparator implements Comparator<Reaction>, Serializable {
        private static final long serialVersionUID = 5350643909130537284L;
        /**
         * Shared stateless instance; the private constructor keeps this the only one.
         */
        public static final QValuesComparator INSTANCE = new QValuesComparator();
        private QValuesComparator() {
        }
        @Override
        public int compare(Reaction r1, Reaction r2) {
            // Double.compare sorts NaN after every number and treats -0.0 as less than 0.0.
            return Double.compare(r1.getQValue(), r2.getQValue());
        }
    }

    /** Ejected particles with their multiplicities. */
    public static class EjectilesCombination {

        /**
         * Parallel to ejectiles: multiplicities[i] is how many copies of ejectiles[i] are emitted.
         */
        private final int[] multiplicities;

        // sorted array - suppose no (0,0)
        private final IsotopeMaterialId[] ejectiles;

        /**
         * Both arrays are stored as given, without copying, so changing them afterwards changes
         * this object, including its hashCode.
         */
        public EjectilesCombination(int[] multiplicities, IsotopeMaterialId[] ejectiles) {
            if (multiplicities.length != ejectiles.length) {
                throw new IllegalArgumentException("Arrays lengths mismatch (multiplicities.length="+multiplicities.length+", ejectiles.length="+ejectiles.length+")");
            }
            this.multiplicities = multiplicities;
            this.ejectiles = ejectiles;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof EjectilesCombination)) {
                return false;
            }
            EjectilesCombination other = (EjectilesCombination)obj;
            // Element-wise and order-sensitive, so two combinations are equal only when their
            // particles are listed in the same order; the generator's canonical ordering makes
            // that hold for combinations of the same particles.
            return Arrays.equals(multiplicities, other.multiplicities) && Arrays.equals(ejectiles, other.ejectiles);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(multiplicities) + 13 * Arrays.hashCode(ejectiles);
        }

        public int[] getMultiplicities() {
            return multiplicities;
        }

        public IsotopeMaterialId[] getEjectiles() {
            return ejectiles;
        }

        /**
         * True when every multiplicity is zero, which includes the empty arrays that
         * computeQValues uses for capture.
         */
        public boolean isCapture() {
            for (int i=0; i<ejectiles.length; i++) {
                if (multiplicities[i] != 0) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Writes each particle once per copy as (Z,N); for example multiplicities {2,1} with
         * ejectiles (0,1) and (2,2) give "(0,1) (0,1) (2,2)".
         */
        public String toDebugString() {
            StringBuilder sb = new StringBuilder();
            for (int i=0; i<ejectiles.length; i++) {
                if (i > 0) {
                    sb.append(' ');
                }
                for (int j=0; j<multiplicities[i]; j++) {
                    if (j > 0) {
                        sb.append(' ');
                    }
                    sb.append('(').append(ejectiles[i].getZ()).append(',').append(ejectiles[i].getN()).append(')');
                }
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return toString(false);
        }

        /**
         * Joins the groups with '+', writing the multiplicity only when it differs from 1, so
         * {2,1} gives "2" + first particle + "+" + second particle.
         */
        public String toString(boolean unicode) {
            if (isCapture()) {
                return unicode ? "\u03B3" : "g";
            }
            StringBuilder sb = new StringBuilder();
            for (int i=0; i<ejectiles.length; i++) {
                if (i > 0) {
                    sb.append('+');
                }
                if (multiplicities[i] != 1) {
                    sb.append(multiplicities[i]);
                }
                sb.append(ejectiles[i].toParticleString(unicode));
            }
            return sb.toString();
        }
    };

    /**
     * Mass excess per isotope, read by getMassExcess; isotopes missing from it have no mass.
     */
    private final Map<IsotopeMaterialId, BigDecimal> massExcessesMap;

    public QValueCalc() {
        massExcessesMap = new HashMap<>();
    }

    /** Get projectile isotope from datatype id
     *
     * @param datatypeId datatype id
     * @return projectile isotope (neutron, proton, deuteron,
     * he3, alpha, triton or gamma) or <code>null</code> if projectile
     * is not a valid one.
     */
    public static IsotopeMaterialId datatypeId2IncidentProjectile(DataTypeId datatypeId) {
        // Maps each incident-particle data type to its isotope: alpha is (Z=2,N=2), deuteron
        // (1,1), He-3 (2,1), triton (1,2), and gamma is (0,0), which getAtomicMass treats as
        // massless.
        if (datatypeId.equals(DataTypeId.INTER_NEUTRON)) {
            return IsotopeMaterialId.NEUTRON;
        }
        if (datatypeId.equals(DataTypeId.INTER_PROTON)) {
            return IsotopeMaterialId.PROTON;
        }
        if (datatypeId.equals(DataTypeId.INTER_ALPHA)) {
            return IsotopeMaterialId.Z_N_st(2, 2, 0);
        }
        if (datatypeId.equals(DataTypeId.INTER_DEUTERON)) {
            return IsotopeMaterialId.Z_N_st(1, 1, 0);
        }
        if (datatypeId.equals(DataTypeId.INTER_GAMMA)) {
            return IsotopeMaterialId.Z_N_st(0, 0, 0);
        }
        if (datatypeId.equals(DataTypeId.INTER_HE3)) {
            return IsotopeMaterialId.Z_N_st(2, 1, 0);
        }
        if (datatypeId.equals(DataTypeId.INTER_TRITON)) {
            return IsotopeMaterialId.Z_N_st(1, 2, 0);
        }
        // Electrons have no isotope here, so this gives the same null as any unknown data type.
        if (datatypeId.equals(DataTypeId.INTER_ELECTRON)) {
            return null;
        }
        return null;
    }

    /**
     * Replaces the whole table: the old entries are cleared and the given entries copied in, so
     * later changes to the argument map are not seen.
     */
    public void setMassExcesses(Map<IsotopeMaterialId, BigDecimal> massExcessesMap) {
        this.massExcessesMap.clear();
        this.massExcessesMap.putAll(massExcessesMap);
    }

    /**
     * Merges into the current table without clearing it, so isotopes absent from this evaluation
     * keep any earlier value.
     */
    public void loadMassExcesses(JanisReadConnection conn, String nubaseEvaluation) throws JanisConnectionException {
        AbsoluteRefs catRefs = new AbsoluteRefs();
        catRefs.setConnectionId(conn.getConnectionId());
        catRefs.setDatatypeId(DataTypeId.NUCLEAR_PROPERTIES);
        catRefs.setDatasetId(DataSetId.of(nubaseEvaluation));
        catRefs.setCategoryId(CategoryId.BASIC);
        // Walks every material under the BASIC category of the chosen Nubase dataset; entries that
        // are not isotopes are skipped.
        JanisIdSet matIds = conn.getChildren(catRefs);
        for (Iterator<JanisId> it = matIds.iterator(); it.hasNext();) {
            MaterialId matId = (MaterialId)it.next();
            if (matId instanceof IsotopeMaterialId) {
                IsotopeMaterialId isotopeId = (IsotopeMaterialId)matId;
                AbsoluteRefs r = new AbsoluteRefs(catRefs);
                r.setMaterialId(isotopeId);
                r.setDatablockId(MaterialDatablockId.NUBASE_INFO);
                // Each isotope's Nubase line is addressed by a data id built from the same
                // isotope.
                r.setDataId(0, new NubaseLine.Id(isotopeId));
                NubaseLine nubase = (NubaseLine)conn.getJanisNode(r);
                BigDecimal massExcess = nubase.getMassExcess().getValue();
                // A line with no mass excess value leaves the isotope out, so its Q-values later
                // become NaN.
                if (massExcess != null) {
                    massExcessesMap.put(isotopeId, massExcess);
                }
            }
        }
    }

    /** Generate all ejectiles combinations for a reaction.
     *
     * @param targetId target isotope id
     * @param projectileId projectile isotope id
     * @param residualId resultant isotope id
     * @param nbEjectilesMax maximum number of ejectiles.
     * @param onlyLightParticles only n, p, d, he3, alpha and triton.
     * @return list of all combinations (no Q-value).
     */
    public List<EjectilesCombination> generateAllEjectilesCombinations(
            IsotopeMaterialId targetId,
            IsotopeMaterialId projectileId,
            IsotopeMaterialId residualId,
            int nbEjectilesMax,
            boolean onlyLightParticles
    ) {
        // Works out the nucleons that must leave: for example Cd-110 (Z=48,N=62) plus a deuteron
        // (1,1) going to Pd-107 (46,61) leaves ejectilesZ=3 and ejectilesN=2, so at most 5
        // particles.
        int nbZ = targetId.getZ() + projectileId.getZ();
        int nbN = targetId.getN() + projectileId.getN();
        int resZ = residualId.getZ();
        int resN = residualId.getN();
        int ejectilesZ = nbZ - resZ;
        int ejectilesN = nbN - resN;
        int nbEjectilesPossible = ejectilesZ + ejectilesN;
        // A negative limit means no limit beyond the number of nucleons available; in the example
        // above, -1 becomes 5.
        if (nbEjectilesMax < 0) {
            nbEjectilesMax = nbEjectilesPossible;
        } else {
            nbEjectilesMax = Math.min(nbEjectilesMax, nbEjectilesPossible);
        }
        List<EjectilesCombination> result = new ArrayList<>();
        // Counts start at 1, so the capture case with no ejectiles never appears here; when the
        // surplus totals zero or less the loop does not run and the list is empty.
        for (int nbEjectiles=1; nbEjectiles<=nbEjectilesMax; nbEjectiles++) {
            // Fresh arrays for each particle count, filled in place by the recursion below.
            int[] basketsZ = new int[nbEjectiles];
            int[] basketsN = new int[nbEjectiles];
            result.addAll(distributeZN(basketsZ, basketsN, 0, 0, ejectilesZ, ejectilesN, onlyLightParticles));
        }
        return result;
    }

    /**
     * Recursively chooses how many protons each particle gets: each earlier particle takes
     * 0..remaining and the last takes the rest, so the Z counts always sum to the surplus, then
     * distributeN does the same for neutrons. The same arrays are overwritten on every branch,
     * which is why distributeN builds new arrays for each result.
     */
    private List<EjectilesCombination> distributeZN(
            int[] basketsZ,
            int[] basketsN,
            int iBasketZ,
            int iBasketN,
            int nbRemainZ,
            int nbRemainN,
            boolean onlyLightParticles) {
        // With a single particle this is reached at once and the particle takes the whole Z
        // surplus.
        if (iBasketZ == basketsZ.length-1) {
            // all Z are distributed, distribute N
            basketsZ[iBasketZ] = nbRemainZ;
            return distributeN(basketsZ, basketsN, iBasketN, nbRemainN, onlyLightParticles);
        }
        List<EjectilesCombination> result = new ArrayList<>();
        for (int i=0; i<=nbRemainZ; i++) {
            basketsZ[iBasketZ] = i;
            result.addAll(distributeZN(basketsZ, basketsN, iBasketZ+1, iBasketN, nbRemainZ-i, nbRemainN, onlyLightParticles));
        }
        return result;
    }

    /**
     * Same scheme as distributeZN for neutrons; once the last particle receives the remaining N,
     * the full assignment is checked and either dropped or turned into one EjectilesCombination.
     */
    private List<EjectilesCombination> distributeN(
            int[] basketsZ,
            int[] basketsN,
            int iBasketN,
            int nbRemainN,
            boolean onlyLightParticles) {
        int nbBaskets = basketsZ.length;
        if (iBasketN == basketsN.length-1) {
            // all Z and N are distributed - test validity of this solution
            basketsN[iBasketN] = nbRemainN;
            boolean keep = true;
            // The checks keep only one ordering of each set of particles: no empty particle, mass
            // numbers non-decreasing, and for equal mass numbers Z non-decreasing. For example
            // with A=3 particles, (1,2) then (2,1) passes but (2,1) then (1,2) is dropped.
            for (int i=0; i<nbBaskets; i++) {
                // forbid (0,0)
                if (basketsZ[i] == 0 && basketsN[i] == 0) {
                    keep = false;
                    break;
                }
                // forbid that A(i) > A(i+1)
                if (i < (nbBaskets-1) && (basketsZ[i] + basketsN[i]) > (basketsZ[i+1] + basketsN[i+1])) {
                    keep = false;
                    break;
                }
                // if A(i)==A(i+1), forbid that Z(i) > Z(i+1)
                if (i < (nbBaskets-1)
                    && (basketsZ[i] + basketsN[i]) == (basketsZ[i+1] + basketsN[i+1])
                    && basketsZ[i] > basketsZ[i+1]) {
                    keep = false;
                    break;
                }
                // if only light particles: forbid if not n, p, d, he3, alpha, triton
                if (onlyLightParticles && !isLightParticle(basketsZ[i], basketsN[i])) {
                    keep = false;
                    break;
                }
            }
            if (!keep) {
                return Collections.emptyList();
            }
            // Because of that ordering, identical particles sit next to each other, so equal
            // neighbours are merged into one entry with a count: baskets (0,1),(0,1),(1,0) become
            // multiplicities {2,1} for (0,1) and (1,0).
            int iEjectiles = 0;
            int[] tmpMultiplicities = new int[nbBaskets];
            IsotopeMaterialId[] tmpEjectiles = new IsotopeMaterialId[nbBaskets];
            for (int i=0; i<nbBaskets; i++) {
                int j = i;
                // Advances i to the last copy of the current particle; the for loop's own i++ then
                // moves to the next different one.
                while (i+1 < nbBaskets && basketsZ[i+1] == basketsZ[j] && basketsN[i+1] == basketsN[j]) {
                    i++;
                }
                tmpMultiplicities[iEjectiles] = i - j + 1;
                tmpEjectiles[iEjectiles] = IsotopeMaterialId.Z_N_st(basketsZ[j], basketsN[j], 0);
                iEjectiles++;
            }
            // Trims the work arrays to the number of distinct particles found.
            int[] multiplicities = Arrays.copyOf(tmpMultiplicities, iEjectiles);
            IsotopeMaterialId[] ejectiles = Arrays.copyOf(tmpEjectiles, iEjectiles);
            EjectilesCombination comb = new EjectilesCombination(multiplicities, ejectiles);
            return Collections.singletonList(comb);
        }
        List<EjectilesCombination> result = new ArrayList<>();
        for (int i=0; i<=nbRemainN; i++) {
            basketsN[iBasketN] = i;
            result.addAll(distributeN(basketsZ, basketsN, iBasketN+1, nbRemainN-i, onlyLightParticles));
        }
        return result;
    }

    /**
     * Accepts exactly n, p, d, t, He-3 and alpha, by their (Z,N) pairs.
     */
    private boolean isLightParticle(int z, int n) {
        // n
        if (z==0 && n==1) {
            return true;
        }
        // p
        if (z==1 && n==0) {
            return true;
        }
        // d
        if (z==1 && n==1) {
            return true;
        }
        // t
        if (z==1 && n==2) {
            return true;
        }
        // he3
        if (z==2 && n==1) {
            return true;
        }
        // alpha
        if (z==2 && n==2) {
            return true;
        }
        return false;
    }

    public double getMassExcess(IsotopeMaterialId isotopeId) {
        BigDecimal bd = massExcessesMap.get(isotopeId);
        // NaN for an isotope missing from the table, which then carries through getAtomicMass and
        // computeQValue.
        return bd==null ? Double.NaN : bd.doubleValue();
    }

    /**
     * Returns the mass in atomic mass units as mass number plus mass excess converted to mass
     * units; for example an excess of 1000 gives A + 1/931.494013, about A + 0.0010735.
     */
    public double getAtomicMass(IsotopeMaterialId isotopeId) {
        // Gamma (Z=0, A=0, ground state) is massless and needs no table entry.
        if (isotopeId.getZ() == 0 && isotopeId.getA() == 0 && isotopeId.getState() == 0) {
            // gamma
            return 0.0d;
        }
        double massNumber = isotopeId.getA();
        double massExcess = getMassExcess(isotopeId) / 1000.0;
        return massNumber + massExcess/AMU;
    }

    /**
     * Q is (mass before - mass after) converted back to energy, so a positive value means energy
     * is released; multiplicities count each repeated particle, and one missing mass makes the
     * whole result NaN.
     */
    public double computeQValue(
            IsotopeMaterialId targetId,
            IsotopeMaterialId projectileId,
            IsotopeMaterialId residualId,
            EjectilesCombination ejectiles) {

        double restMassLeft = getAtomicMass(targetId) + getAtomicMass(projectileId);
        double restMassRight = getAtomicMass(residualId);
        
        int[] mults = ejectiles.getMultiplicities();
        IsotopeMaterialId[] ejecs = ejectiles.getEjectiles();
        
        for (int i = 0; i<ejecs.length; i++) {
            restMassRight += mults[i] * getAtomicMass(ejecs[i]);
        }
        return (restMassLeft - restMassRight) * AMU*1000.0;
    }

    public List<Reaction> computeQValues(
            IsotopeMaterialId targetId,
            IsotopeMaterialId projectileId,
            IsotopeMaterialId residualId,
            int nbEjectilesMax,
            boolean onlyLightParticles) {

        List<Reaction> result = new ArrayList<>();

        // Each generated combination keeps charge and nucleon number balanced by construction;
        // combinations whose Q-value is NaN are left out of the result.
        List<EjectilesCombination> combs = generateAllEjectilesCombinations(targetId, projectileId, residualId, nbEjectilesMax, onlyLightParticles);
        for (EjectilesCombination ejectiles : combs) {
            double qValue = computeQValue(targetId, projectileId, residualId, ejectiles);
            if (!Double.isNaN(qValue)) {
                result.add(new Reaction(targetId, projectileId, residualId, ejectiles, qValue));
            }
        }
        // When the residual already holds every nucleon of target plus projectile, the surplus is
        // zero and the generator returned nothing, so the capture reaction, with empty arrays, is
        // added here.
        if ((targetId.getZ() + projectileId.getZ()) == residualId.getZ()
            && (targetId.getN() + projectileId.getN()) == residualId.getN()) {
            EjectilesCombination noEjectiles = new EjectilesCombination(new int[0], new IsotopeMaterialId[0]);
            double qValueCapture = computeQValue(targetId, projectileId, residualId, noEjectiles);
            result.add(new Reaction(targetId, projectileId, residualId, noEjectiles, qValueCapture));
        }

        // Reversing the ascending comparator puts the largest Q-value first.
        Collections.sort(result, Collections.reverseOrder(QValuesComparator.INSTANCE));
        return result;
    }

    ///////////////////
    //  MAIN
    ///////////////////

    public static void main(String[] args) {
        // Command-line demonstration: connects, loads the mass excesses, prints one atomic mass,
        // then lists every light-particle exit channel of one reaction with its Q-value.
        try {
            // Settings
            settingsInitialization();

            // Connection initialization
            String connectionStr = "XE";
            // Connections are defined in the settings, so settingsInitialization must run before
            // initFromSettings.
            JanisConnectionsPool connPool = JanisConnectionsPool.getInstance();
            connPool.initFromSettings(false);
            JanisConnectionId connId = connPool.getConnectionId(connectionStr);
            // Exits when no connection of that name is configured.
            if (connId == null) {
                System.err.println("Connection ["+connectionStr+"] not found");
                System.exit(-1);
            }
            JanisReadConnection conn = openConnection(connId);

            // Reaction
            IsotopeMaterialId targetId = IsotopeMaterialId.Z_A_st(48, 110, 0);
            // Cd-110 + d going to Pd-107 leaves Z=3, N=2 to be emitted, as traced in
            // generateAllEjectilesCombinations.
            IsotopeMaterialId projectileId = IsotopeMaterialId.DEUTERON;
            IsotopeMaterialId residualId = IsotopeMaterialId.Z_A_st(46, 107, 0);

            QValueCalc qCalc = new QValueCalc();
            // Mass excesses must be in place before any Q-value or atomic mass is computed.
            qCalc.loadMassExcesses(conn, "Nubase 2020");
            
            // TEST
            IsotopeMaterialId u236 = IsotopeMaterialId.Z_A_st(92, 236, 0);
            System.out.println(u236.toShortString() + ":" + qCalc.getAtomicMass(u236));


            // -1 allows up to all five surplus nucleons as separate particles; true restricts the
            // particles to n, p, d, t, He-3 and alpha.
            List<EjectilesCombination> combs = qCalc.generateAllEjectilesCombinations(targetId, projectileId, residualId, -1, true);
            for (EjectilesCombination ejectiles : combs) {
                double qValue = qCalc.computeQValue(targetId, projectileId, residualId, ejectiles);
                System.out.println(ejectiles.toDebugString() + " = " + ejectiles + " -> Q-Value=" + qValue);
            }
            System.out.println(combs.size() + " combinations");

            conn.shutdown();
        } catch (Throwable t) {
            t.printStackTrace(System.err);
        }
    }

    /**
     * Opens the raw connection, prints the server greeting if there is one, and registers the
     * server's data type and category ids before returning a thread-safe wrapper around the raw
     * connection.
     */
    private static JanisReadConnection openConnection(JanisConnectionId connectionId) throws JanisConnectionException {
        System.out.println("Open connection " + connectionId.toString());
        JanisReadConnection rawConnection = connectionId.openConnection();
        HelloAnswer helloAnswer = rawConnection.hello();
        if (helloAnswer.getMessage()!=null) {
            System.out.println(helloAnswer.getMessage());
        }
        // Make sure that the data types and data categories of the server are registered in this
        // application
        DataTypeId.register(helloAnswer.getDatatypeIds());
        CategoryId.register(helloAnswer.getCategoryIds());
        return new JanisThreadSafeReadConnection(rawConnection);
    }

    /**
     * Builds a successor chain of persistent settings, then the book's factory settings, then the
     * default factory settings, and installs the head of the chain in JanisSettings.
     */
    private static void settingsInitialization() {
        FactorySettings factorySettings = new FactorySettings("org.brametro.janis.janis_default_settings");
        FactorySettings barnbookSettings = new FactorySettings("org.brametro.janis.book.janis_barnbook_settings");
        PersistentSettings persistentSettings = new PersistentSettings("janis_"+Versions.getVersionSettings()+"_settings.txt");
        persistentSettings.setSuccessor(barnbookSettings);
        barnbookSettings.setSuccessor(factorySettings);
        JanisSettings.getInstance().initialize(persistentSettings);
    }
}
