/*
 * Translates between ENDF numbering and the ids of the databases tree in both directions, all
 * through static methods and fixed tables. A sublibrary number NSUB maps to a datatype and back,
 * and a ZA with an isomeric state maps to a material. A target ZA, a datatype and a reaction MT
 * give the residual nucleus from a table of emitted particles that is filled once at class load.
 * Sections go both ways: a category and datablock expand to the MF/MT sections holding it, and a
 * section maps back to its category and datablock, with the same MF arrays read by both
 * directions. Input that maps to nothing raises ENDF_Exception or IllegalArgumentException.
 */
package org.brametro.janis.format.endf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.format.endf.problems.ENDF_Exception;

/**
 * Conversions between the ENDF numbering (NSUB, ZA, MF/MT) and the ids of the databases tree
 * (datatype, material, category and datablock).
 */
public final class ENDF_DatabaseIdConverter
{
    private ENDF_DatabaseIdConverter()
    {
    }

    /**
     * A file number with one MT or a range of MT values (both bounds included).
     */
    public static final class MfMt
    {
        private final int mf;
        /**
         * Inclusive MT bounds; equal bounds mean a single MT, which is what the two-argument
         * constructor makes.
         */
        private final int mtFrom;
        private final int mtTo;

        public MfMt(int mf, int mt)
        {
            this(mf, mt, mt);
        }

        /**
         * The bounds are stored as given; the ranges built in this class all pass the lower MT
         * first, e.g. (8, 460, 999).
         */
        public MfMt(int mf, int mtFrom, int mtTo)
        {
            this.mf = mf;
            this.mtFrom = mtFrom;
            this.mtTo = mtTo;
        }

        public int getMf()
        {
            return mf;
        }

        public boolean isSingleMtValue()
        {
            return mtFrom == mtTo;
        }

        /**
         * Works only for a single-MT section; a range such as MF8/MT1-453 throws
         * IllegalStateException, so callers check isSingleMtValue first.
         */
        public int getSingleMtValue()
        {
            if (!isSingleMtValue())
            {
                throw new IllegalStateException("MT range " + mtFrom + "-" + mtTo + " is not a single value");
            }
            return mtFrom;
        }

        public int getMtFrom()
        {
            return mtFrom;
        }

        public int getMtTo()
        {
            return mtTo;
        }

        @Override
        public String toString()
        {
            // Gives e.g. MF3/MT102 for a single MT and MF8/MT460-999 for a range.
            return "MF" + mf + "/MT" + (isSingleMtValue() ? String.valueOf(mtFrom) : mtFrom + "-" + mtTo);
        }
    }

    /**
     * A category and a datablock of the databases tree.
     */
    public static final class CategoryIdDatablockId
    {
        private final CategoryId categoryId;
        private final DataBlockId datablockId;

        /**
         * Built by MfMt2CategoryIdDatablockId, one per category that a section belongs to.
         */
        public CategoryIdDatablockId(CategoryId categoryId, DataBlockId datablockId)
        {
            this.categoryId = categoryId;
            this.datablockId = datablockId;
        }

        public CategoryId getCategoryId()
        {
            return categoryId;
        }

        public DataBlockId getDatablockId()
        {
            return datablockId;
        }

        @Override
        public String toString()
        {
            // The two ids joined by '/', in the same form as the message of the exception in
            // CategoryIdDatablockId2MfMt.
            return categoryId + "/" + datablockId;
        }
    }

    // ------------------------------------------------------------------
    // Sublibraries
    // ------------------------------------------------------------------

    /** NSUB = 10 * IPART + ITYPE; IPART of the incident particle (ZA, 0 for photons, 11 for electrons) */
    private static final int IPART_GAMMA = 0;
    /**
     * IPART values are ZA numbers (1000 * Z + A) of the projectile, so the light-ion sublibraries
     * have five-digit NSUB values, e.g. 10010 for protons; the same numbers serve as the incident
     * ZA in getZAIncidentParticle.
     */
    private static final int IPART_NEUTRON = 1;
    private static final int IPART_ELECTRON = 11;
    private static final int IPART_PROTON = 1001;
    private static final int IPART_DEUTERON = 1002;
    private static final int IPART_TRITON = 1003;
    private static final int IPART_HE3 = 2003;
    private static final int IPART_ALPHA = 2004;

    /**
     * Datatype of a sublibrary: radioactive decay (ITYPE 4) and spontaneous fission yields (5)
     * are decay data; otherwise the incident particle (IPART) decides. Photo-nuclear, photo-atomic
     * and atomic relaxation data are incident gamma data; neutron, fission yields and thermal
     * scattering data incident neutron data; a projectile heavier than an alpha is a heavy ion.
     */
    public static DataTypeId NSUB2DatatypeId(int NSUB)
    {
        // Integer division splits NSUB into its last digit ITYPE and the rest IPART: NSUB=10010
        // gives IPART 1001 and ITYPE 0, and NSUB=113 gives 11 and 3.
        final int IPART = NSUB / 10;
        final int ITYPE = NSUB % 10;
        // The split is computed first but is only used after this check, so a negative NSUB fails
        // here whatever its digits.
        if (NSUB < 0)
        {
            throw new IllegalArgumentException("Negative NSUB : " + NSUB);
        }
        // Checked before IPART, so the decay ITYPEs win over any projectile: NSUB=4, 5 and also
        // e.g. 14 all give RADIO.
        if (ITYPE == 4 || ITYPE == 5)
        {
            return DataTypeId.RADIO;
        }
        switch (IPART)
        {
            case IPART_GAMMA:
                return DataTypeId.INTER_GAMMA;
            case IPART_NEUTRON:
                return DataTypeId.INTER_NEUTRON;
            case IPART_ELECTRON:
                return DataTypeId.INTER_ELECTRON;
            case IPART_PROTON:
                return DataTypeId.INTER_PROTON;
            case IPART_DEUTERON:
                return DataTypeId.INTER_DEUTERON;
            case IPART_TRITON:
                return DataTypeId.INTER_TRITON;
            case IPART_HE3:
                return DataTypeId.INTER_HE3;
            case IPART_ALPHA:
                return DataTypeId.INTER_ALPHA;
            default:
                // An IPART that is not listed above and is at most 2004, e.g. IPART 2 from
                // NSUB=20, throws; anything above the alpha's 2004, e.g. IPART 6012 from
                // NSUB=60120, is a heavy ion.
                if (IPART > IPART_ALPHA)
                {
                    return DataTypeId.INTER_HEAVY;
                }
                throw new IllegalArgumentException("Unknown NSUB : " + NSUB);
        }
    }

    /**
     * The NSUB values filed under a datatype (the reverse of NSUB2DatatypeId); empty when the
     * datatype has no fixed set of sublibraries.
     */
    public static int[] DatatypeId2NSUB(DataTypeId datatypeId)
    {
        // Lists only the NSUB this class assigns: INTER_HEAVY and any other datatype get an empty
        // array, since heavy ions have no fixed IPART. Each listed value maps back through
        // NSUB2DatatypeId to the same datatype, e.g. 0, 3 and 6 all have IPART 0 and ITYPE outside
        // 4 and 5.
        if (DataTypeId.INTER_NEUTRON.equals(datatypeId))
        {
            return new int[] { 10, 11, 12 };
        }
        if (DataTypeId.RADIO.equals(datatypeId))
        {
            return new int[] { 4, 5 };
        }
        if (DataTypeId.INTER_GAMMA.equals(datatypeId))
        {
            return new int[] { 0, 3, 6 };
        }
        if (DataTypeId.INTER_ELECTRON.equals(datatypeId))
        {
            return new int[] { 113 };
        }
        if (DataTypeId.INTER_PROTON.equals(datatypeId))
        {
            return new int[] { 10 * IPART_PROTON };
        }
        if (DataTypeId.INTER_DEUTERON.equals(datatypeId))
        {
            return new int[] { 10 * IPART_DEUTERON };
        }
        if (DataTypeId.INTER_TRITON.equals(datatypeId))
        {
            return new int[] { 10 * IPART_TRITON };
        }
        if (DataTypeId.INTER_HE3.equals(datatypeId))
        {
            return new int[] { 10 * IPART_HE3 };
        }
        if (DataTypeId.INTER_ALPHA.equals(datatypeId))
        {
            return new int[] { 10 * IPART_ALPHA };
        }
        return new int[0];
    }

    public static boolean isDatatypeIdSupported(DataTypeId datatypeId)
    {
        // INTER_HEAVY is therefore unsupported here, even though NSUB2DatatypeId can return it.
        return DatatypeId2NSUB(datatypeId).length > 0;
    }

    /**
     * ZA (1000 * Z + A) of the incident particle of a datatype.
     */
    public static int getZAIncidentParticle(DataTypeId datatypeId) throws ENDF_Exception
    {
        // Covers the incident-particle datatypes except electrons and heavy ions; those, RADIO and
        // any other datatype reach the exception, so determineZAProduct also fails for them.
        if (DataTypeId.INTER_NEUTRON.equals(datatypeId))
        {
            return IPART_NEUTRON;
        }
        if (DataTypeId.INTER_PROTON.equals(datatypeId))
        {
            return IPART_PROTON;
        }
        if (DataTypeId.INTER_DEUTERON.equals(datatypeId))
        {
            return IPART_DEUTERON;
        }
        if (DataTypeId.INTER_TRITON.equals(datatypeId))
        {
            return IPART_TRITON;
        }
        if (DataTypeId.INTER_HE3.equals(datatypeId))
        {
            return IPART_HE3;
        }
        if (DataTypeId.INTER_ALPHA.equals(datatypeId))
        {
            return IPART_ALPHA;
        }
        // Photons count as ZA 0, so in determineZAProduct a photon adds nothing to the target:
        // MT=16 on 26056 gives 26056 + 0 - 2 = 26054.
        if (DataTypeId.INTER_GAMMA.equals(datatypeId))
        {
            return IPART_GAMMA;
        }
        throw new ENDF_Exception("No incident particle ZA for datatype", String.valueOf(datatypeId));
    }

    // ------------------------------------------------------------------
    // Materials
    // ------------------------------------------------------------------

    /**
     * A ZA (1000 * Z + A) with A = 0 is a natural element, otherwise an isotope in state LISO.
     *
     * @throws ENDF_Exception for a ZA or a state that names no material
     */
    public static ChartableMaterialId ZA2MaterialId(int ZA, int LISO) throws ENDF_Exception
    {
        // Integer division splits ZA: 26056 gives Z 26 and A 56, while 26000 gives A 0, a natural
        // element.
        final int Z = ZA / 1000;
        final int A = ZA % 1000;
        // Rejects a negative ZA, Z above MaterialId.Z_MAX, a mass number below Z (e.g. ZA=2001),
        // and states outside 0 to MaterialId.STATE_MAX; A=0 skips the mass check.
        if (ZA < 0 || Z > MaterialId.Z_MAX || (A != 0 && A < Z) || LISO < 0 || LISO > MaterialId.STATE_MAX)
        {
            throw new ENDF_Exception("No material for ZA", "ZA=" + ZA + " LISO=" + LISO);
        }
        return ZA2MaterialId(Z, A, LISO);
    }

    /**
     * Does no range checks of its own; the ZA overload validates before calling it.
     */
    public static ChartableMaterialId ZA2MaterialId(int Z, int A, int state)
    {
        if (A == 0)
        {
            return new NaturalMaterialId(Z);
        }
        // The isotope gets its neutron number A - Z, e.g. 26056 becomes (26, 30, state); for a
        // natural element the state is ignored.
        return new IsotopeMaterialId(Z, A - Z, state);
    }

    // ------------------------------------------------------------------
    // Reaction products
    // ------------------------------------------------------------------

    private static final int n = 1;
    /**
     * ZA of the light particles (1000 * Z + A; the neutron n just above is 1), so the sum of a
     * reaction's emitted particles is itself a ZA to subtract: n, n, a gives 1 + 1 + 2004 = 2006.
     */
    private static final int p = 1001;
    private static final int d = 1002;
    private static final int t = 1003;
    private static final int h = 2003;
    private static final int a = 2004;

    /**
     * Sum of the ZA of the particles emitted by each reaction MT (ENDF-6 reaction list).
     */
    private static final Map<Integer, Integer> EMITTED_ZA = new HashMap<Integer, Integer>();

    /**
     * Stores the summed ZA under MT; a later call for the same MT replaces the value. With no
     * particles, as for MT=102, the sum is 0.
     */
    private static void emits(int MT, int... particles)
    {
        int sum = 0;
        for (int particle : particles)
        {
            sum += particle;
        }
        EMITTED_ZA.put(MT, sum);
    }

    /**
     * Any MT not registered here, e.g. 1, 3, 5 or 18, has no entry and makes determineZAProduct
     * throw.
     */
    static
    {
        // The 0 only makes MT=2 present in the table; determineZAProduct removes the projectile
        // itself for MT=2, so the residual is the target.
        emits(2, 0);
        emits(4, n);
        emits(11, n, n, d);
        emits(16, n, n);
        emits(17, n, n, n);
        emits(22, n, a);
        emits(23, n, a, a, a);
        emits(24, n, n, a);
        emits(25, n, n, n, a);
        emits(28, n, p);
        emits(29, n, a, a);
        emits(30, n, n, a, a);
        emits(32, n, d);
        emits(33, n, t);
        emits(34, n, h);
        emits(35, n, d, a, a);
        emits(36, n, t, a, a);
        emits(37, n, n, n, n);
        emits(41, n, n, p);
        emits(42, n, n, n, p);
        emits(44, n, p, p);
        emits(45, n, p, a);
        // MT 50 to 91 each emit one neutron, so with an incident neutron the residual ZA equals
        // the target's.
        for (int MT = 50; MT <= 91; MT++)
        {
            emits(MT, n);
        }
        // Nothing is emitted, so the residual is target plus projectile: a neutron on 26056 gives
        // 26057.
        emits(102);
        emits(103, p);
        emits(104, d);
        emits(105, t);
        emits(106, h);
        emits(107, a);
        emits(108, a, a);
        emits(109, a, a, a);
        emits(111, p, p);
        emits(112, p, a);
        emits(113, t, a, a);
        emits(114, d, a, a);
        emits(115, p, d);
        emits(116, p, t);
        emits(117, d, a);
        emits(152, n, n, n, n, n);
        emits(153, n, n, n, n, n, n);
        emits(154, n, n, t);
        emits(155, t, a);
        emits(156, n, n, n, n, p);
        emits(157, n, n, n, d);
        emits(158, n, d, a);
        emits(159, n, n, p, a);
        emits(160, n, n, n, n, n, n, n);
        emits(161, n, n, n, n, n, n, n, n);
        emits(162, n, n, n, n, n, p);
        emits(163, n, n, n, n, n, n, p);
        emits(164, n, n, n, n, n, n, n, p);
        emits(165, n, n, n, n, a);
        emits(166, n, n, n, n, n, a);
        emits(167, n, n, n, n, n, n, a);
        emits(168, n, n, n, n, n, n, n, a);
        emits(169, n, n, n, n, d);
        emits(170, n, n, n, n, n, d);
        emits(171, n, n, n, n, n, n, d);
        emits(172, n, n, n, t);
        emits(173, n, n, n, n, t);
        emits(174, n, n, n, n, n, t);
        emits(175, n, n, n, n, n, n, t);
        emits(176, n, n, h);
        emits(177, n, n, n, h);
        emits(178, n, n, n, n, h);
        emits(179, n, n, n, p, p);
        emits(180, n, n, n, a, a);
        emits(181, n, n, n, p, a);
        emits(182, d, t);
        emits(183, n, p, d);
        emits(184, n, p, t);
        emits(185, n, d, t);
        emits(186, n, p, h);
        emits(187, n, d, h);
        emits(188, n, t, h);
        emits(189, n, t, a);
        emits(190, n, n, p, p);
        emits(191, p, h);
        emits(192, d, h);
        emits(193, h, a);
        emits(194, n, n, n, n, p, p);
        emits(195, n, n, n, n, a, a);
        emits(196, n, n, n, n, p, a);
        emits(197, p, p, p);
        emits(198, n, p, p, p);
        emits(199, n, n, n, p, p, a);
        emits(200, n, n, n, n, n, p, p);
        // MT 600 to 849 come in blocks of 50 that each emit a single p, d, t, h or a; MT 875 to
        // 891 emit two neutrons.
        for (int MT = 600; MT <= 649; MT++)
        {
            emits(MT, p);
        }
        for (int MT = 650; MT <= 699; MT++)
        {
            emits(MT, d);
        }
        for (int MT = 700; MT <= 749; MT++)
        {
            emits(MT, t);
        }
        for (int MT = 750; MT <= 799; MT++)
        {
            emits(MT, h);
        }
        for (int MT = 800; MT <= 849; MT++)
        {
            emits(MT, a);
        }
        for (int MT = 875; MT <= 891; MT++)
        {
            emits(MT, n, n);
        }
    }

    /**
     * ZA of the residual nucleus of reaction MT on a target: target + incident particle - the
     * emitted particles. For example a neutron on 26056 with MT=16 (n,2n) gives 26055, with
     * MT=107 (n,alpha) gives 24053.
     *
     * @throws ENDF_Exception for a reaction whose residual is not a single nucleus (fission,
     *         MT=5, productions...) or an incident particle without ZA
     */
    public static int determineZAProduct(int ZATarget, DataTypeId datatypeId, int MT) throws ENDF_Exception
    {
        // Looked up before the incident particle, so an unknown MT fails with its own message
        // whatever the datatype.
        final Integer emitted = EMITTED_ZA.get(MT);
        if (emitted == null)
        {
            throw new ENDF_Exception("Cannot determine the product of reaction", "MT=" + MT);
        }
        final int ZAIncident = getZAIncidentParticle(datatypeId);
        // Target plus projectile minus emitted particles, all in ZA units; for MT=2 the projectile
        // itself is subtracted, leaving the target. E.g. a proton on 26056 with MT=4 gives 26056 +
        // 1001 - 1 = 27056.
        final int ZAProduct = ZATarget + ZAIncident - (MT == 2 ? ZAIncident : emitted.intValue());
        final int Z = ZAProduct / 1000;
        final int A = ZAProduct % 1000;
        // Rejects a result that is no nucleus, e.g. a proton on 1001 with MT=107: 1001 + 1001 -
        // 2004 = -2, so A is not positive.
        if (Z < 0 || A <= 0 || A < Z)
        {
            throw new ENDF_Exception("No product for reaction", "ZA=" + ZATarget + " MT=" + MT);
        }
        return ZAProduct;
    }

    // ------------------------------------------------------------------
    // Sections
    // ------------------------------------------------------------------

    private static final int[] MF_CROSS = { 3, 9, 10, 12, 13, 23, 33 };
    /**
     * MF1 and MF31 count as cross sections only for the MTs of isNuMT; any other MF1 section apart
     * from MT451, and any other MF31 section, has no mapping.
     */
    private static final int[] MF_CROSS_NU = { 1, 31 };
    private static final int[] MF_ANGULAR = { 4, 14, 34 };
    private static final int[] MF_ENERGETIC = { 5, 15, 35 };
    private static final int[] MF_ENERGYANGLE = { 6 };

    /**
     * Order matters: MfMt2CategoryIdDatablockId lists MF1/MT451 once per entry in this order and,
     * without allCategories, keeps only the first one, CROSS.
     */
    private static final CategoryId[] CATEGORIES = {
        CategoryId.CROSS, CategoryId.ANGULAR, CategoryId.ENERGETIC, CategoryId.ENERGYANGLE, CategoryId.DECAY, CategoryId.FISSION };

    private static boolean isNuMT(int MT)
    {
        // These MTs map to CROSS reaction data in MF1 and MF31 as well as in the MF_CROSS files.
        return MT == 452 || MT == 455 || MT == 456 || MT == 458;
    }

    private static boolean contains(int[] values, int value)
    {
        for (int v : values)
        {
            if (v == value)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The sections holding a datablock of a category. Every category has the general information
     * of MF1/MT451; that of the cross sections also has the radionuclide production of MF8.
     */
    public static MfMt[] CategoryIdDatablockId2MfMt(CategoryId categoryId, DataBlockId datablockId) throws ENDF_Exception
    {
        // Collects every section for the pair; an empty list at the end means the pair has no
        // section and throws.
        final List<MfMt> result = new ArrayList<MfMt>();
        if (datablockId instanceof ReactionId)
        {
            final int MT = ((ReactionId) datablockId).getMT();
            if (CategoryId.CROSS.equals(categoryId))
            {
                // For a nu MT, MF1 and MF31 come before the MF_CROSS files, e.g. MT=452 gives MF1,
                // MF31, then MF3, 9, 10, 12, 13, 23 and 33.
                if (isNuMT(MT))
                {
                    for (int mf : MF_CROSS_NU)
                    {
                        result.add(new MfMt(mf, MT));
                    }
                }
                for (int mf : MF_CROSS)
                {
                    result.add(new MfMt(mf, MT));
                }
            }
            else if (CategoryId.ANGULAR.equals(categoryId))
            {
                for (int mf : MF_ANGULAR)
                {
                    result.add(new MfMt(mf, MT));
                }
            }
            else if (CategoryId.ENERGETIC.equals(categoryId))
            {
                for (int mf : MF_ENERGETIC)
                {
                    result.add(new MfMt(mf, MT));
                }
            }
            else if (CategoryId.ENERGYANGLE.equals(categoryId))
            {
                for (int mf : MF_ENERGYANGLE)
                {
                    result.add(new MfMt(mf, MT));
                }
            }
        }
        else if (MaterialDatablockId.GENERAL_INFORMATION.equals(datablockId))
        {
            // MF1/MT451 goes to every category; the cross sections also get the MF8 ranges, which
            // skip 454, 457 and 459 because the reverse mapping gives those to fission yields and
            // decay.
            result.add(new MfMt(1, 451));
            if (CategoryId.CROSS.equals(categoryId))
            {
                result.add(new MfMt(8, 1, 453));
                result.add(new MfMt(8, 455, 456));
                result.add(new MfMt(8, 458));
                result.add(new MfMt(8, 460, 999));
            }
        }
        else if (MaterialDatablockId.RESONANCES.equals(datablockId) && CategoryId.CROSS.equals(categoryId))
        {
            result.add(new MfMt(2, 151));
            result.add(new MfMt(32, 151));
        }
        else if (MaterialDatablockId.DECAY.equals(datablockId) && CategoryId.DECAY.equals(categoryId))
        {
            result.add(new MfMt(8, 457));
        }
        else if (MaterialDatablockId.FISSION_YIELDS.equals(datablockId) && CategoryId.FISSION.equals(categoryId))
        {
            result.add(new MfMt(8, 454));
            result.add(new MfMt(8, 459));
        }
        // Empty for a reaction datablock with the DECAY or FISSION category, and for RESONANCES,
        // DECAY or FISSION_YIELDS outside their own category.
        if (result.isEmpty())
        {
            throw new ENDF_Exception("Cannot convert to MF/MT", categoryId + "/" + datablockId);
        }
        return result.toArray(new MfMt[result.size()]);
    }

    /**
     * The category and datablock of a section (the first one when it belongs to several).
     */
    public static CategoryIdDatablockId MfMt2CategoryIdDatablockId(int MF, int MT) throws ENDF_Exception
    {
        // Index 0 always exists because the three-argument call throws rather than return an empty
        // array; for MF1/MT451 it is the CROSS entry.
        return MfMt2CategoryIdDatablockId(MF, MT, false)[0];
    }

    /**
     * @param allCategories if true, a section seen in every category (MF1/MT451) gives one entry
     *        per category; otherwise only the first
     */
    public static CategoryIdDatablockId[] MfMt2CategoryIdDatablockId(int MF, int MT, boolean allCategories) throws ENDF_Exception
    {
        final List<CategoryIdDatablockId> result = new ArrayList<CategoryIdDatablockId>();
        // The general information belongs to every category, giving six entries in CATEGORIES
        // order.
        if (MF == 1 && MT == 451)
        {
            for (CategoryId categoryId : CATEGORIES)
            {
                result.add(new CategoryIdDatablockId(categoryId, MaterialDatablockId.GENERAL_INFORMATION));
            }
        }
        else if (contains(MF_CROSS_NU, MF) && isNuMT(MT))
        {
            // MF1 or MF31 with a nu MT, e.g. MF31/MT456; these MFs with any other MT except
            // MF1/MT451 fall through every test and throw.
            result.add(new CategoryIdDatablockId(CategoryId.CROSS, new ReactionId(MT)));
        }
        else if ((MF == 2 || MF == 32) && MT == 151)
        {
            // Only MT151 of MF2 or MF32 maps; e.g. MF2/MT152 matches nothing and throws, since
            // neither MF is in MF_CROSS.
            result.add(new CategoryIdDatablockId(CategoryId.CROSS, MaterialDatablockId.RESONANCES));
        }
        else if (contains(MF_CROSS, MF))
        {
            // Any MT of these files gives a ReactionId with that MT.
            result.add(new CategoryIdDatablockId(CategoryId.CROSS, new ReactionId(MT)));
        }
        else if (contains(MF_ANGULAR, MF))
        {
            result.add(new CategoryIdDatablockId(CategoryId.ANGULAR, new ReactionId(MT)));
        }
        else if (contains(MF_ENERGETIC, MF))
        {
            result.add(new CategoryIdDatablockId(CategoryId.ENERGETIC, new ReactionId(MT)));
        }
        else if (contains(MF_ENERGYANGLE, MF))
        {
            result.add(new CategoryIdDatablockId(CategoryId.ENERGYANGLE, new ReactionId(MT)));
        }
        else if (MF == 8)
        {
            // MF8 splits by MT as the reverse of CategoryIdDatablockId2MfMt: 457 is decay, 454 and
            // 459 are fission yields, and every other MT falls under the general information of
            // the cross sections.
            if (MT == 457)
            {
                result.add(new CategoryIdDatablockId(CategoryId.DECAY, MaterialDatablockId.DECAY));
            }
            else if (MT == 454 || MT == 459)
            {
                result.add(new CategoryIdDatablockId(CategoryId.FISSION, MaterialDatablockId.FISSION_YIELDS));
            }
            else
            {
                result.add(new CategoryIdDatablockId(CategoryId.CROSS, MaterialDatablockId.GENERAL_INFORMATION));
            }
        }
        // Reached for an MF that no branch knows, e.g. MF7 or MF28, and for the MF1, MF2, MF31 and
        // MF32 cases noted above.
        if (result.isEmpty())
        {
            throw new ENDF_Exception("Cannot convert MF/MT", "MF=" + MF + " MT=" + MT);
        }
        // Only the MF1/MT451 case yields more than one entry.
        if (!allCategories && result.size() > 1)
        {
            return new CategoryIdDatablockId[] { result.get(0) };
        }
        return result.toArray(new CategoryIdDatablockId[result.size()]);
    }
}
