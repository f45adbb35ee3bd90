package org.brametro.janis.database.endf;

import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataTypeId;

/**
 * ENDF data block id: one reaction, given by its MT number. The code form is "MT" followed by the
 * number, e.g. "MT102".
 */
public class ReactionId extends DataBlockId
{

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * toString, toShortString, code and decodeMT all share this prefix. Changing it changes which
     * codes decodeMT accepts.
     */
    private static final String CODE_PREFIX = "MT";

    /**
     * Outgoing channel of the reactions whose label does not depend on a level number.
     */
    private static final Map<Integer, String> OUTGOING = new HashMap<Integer, String>();

    /**
     * Labels that are no reaction channel (sums, derived quantities, file headers).
     */
    private static final Map<Integer, String> SPECIAL = new HashMap<Integer, String>();

    /**
     * Both maps are filled once, when the class is initialised, and are only read afterwards.
     */
    static
    {
        OUTGOING.put(1, "total");
        OUTGOING.put(2, "elastic");
        OUTGOING.put(3, "nonelastic");
        OUTGOING.put(4, "n'");
        OUTGOING.put(5, "anything");
        OUTGOING.put(10, "continuum");
        OUTGOING.put(11, "2nd");
        OUTGOING.put(16, "2n");
        OUTGOING.put(17, "3n");
        OUTGOING.put(18, "fission");
        OUTGOING.put(19, "f");
        OUTGOING.put(20, "nf");
        OUTGOING.put(21, "2nf");
        OUTGOING.put(22, "na");
        OUTGOING.put(23, "n3a");
        OUTGOING.put(24, "2na");
        OUTGOING.put(25, "3na");
        OUTGOING.put(27, "absorption");
        OUTGOING.put(28, "np");
        OUTGOING.put(29, "n2a");
        OUTGOING.put(30, "2n2a");
        OUTGOING.put(32, "nd");
        OUTGOING.put(33, "nt");
        OUTGOING.put(34, "n3He");
        OUTGOING.put(35, "nd2a");
        OUTGOING.put(36, "nt2a");
        OUTGOING.put(37, "4n");
        OUTGOING.put(38, "3nf");
        OUTGOING.put(41, "2np");
        OUTGOING.put(42, "3np");
        OUTGOING.put(44, "n2p");
        OUTGOING.put(45, "npa");
        // MT 91 is the continuum that follows the level range 50-90 of getLevelOutgoing.
        OUTGOING.put(91, "n'c");
        OUTGOING.put(101, "disappearance");
        OUTGOING.put(102, "g");
        OUTGOING.put(103, "p");
        OUTGOING.put(104, "d");
        OUTGOING.put(105, "t");
        OUTGOING.put(106, "3He");
        OUTGOING.put(107, "a");
        OUTGOING.put(108, "2a");
        OUTGOING.put(109, "3a");
        OUTGOING.put(111, "2p");
        OUTGOING.put(112, "pa");
        OUTGOING.put(113, "t2a");
        OUTGOING.put(114, "d2a");
        OUTGOING.put(115, "pd");
        OUTGOING.put(116, "pt");
        OUTGOING.put(117, "da");
        OUTGOING.put(152, "5n");
        OUTGOING.put(153, "6n");
        OUTGOING.put(154, "2nt");
        OUTGOING.put(155, "ta");
        OUTGOING.put(156, "4np");
        OUTGOING.put(157, "3nd");
        OUTGOING.put(158, "nda");
        OUTGOING.put(159, "2npa");
        OUTGOING.put(160, "7n");
        OUTGOING.put(161, "8n");
        OUTGOING.put(201, "Xn");
        OUTGOING.put(202, "Xg");
        OUTGOING.put(203, "Xp");
        OUTGOING.put(204, "Xd");
        OUTGOING.put(205, "Xt");
        OUTGOING.put(206, "X3He");
        OUTGOING.put(207, "Xa");
        // 649, 699, 749, 799, 849 and 891 each close a level range of getLevelOutgoing with its
        // continuum.
        OUTGOING.put(649, "p'c");
        OUTGOING.put(699, "d'c");
        OUTGOING.put(749, "t'c");
        OUTGOING.put(799, "3He'c");
        OUTGOING.put(849, "a'c");
        OUTGOING.put(891, "2n'c");

        // getMTLabel reads SPECIAL before OUTGOING, so an MT put in both maps would get the
        // special label. As filled here, no MT is in both.
        SPECIAL.put(151, "resonance parameters");
        SPECIAL.put(251, "average cosine of elastic scattering");
        SPECIAL.put(252, "average logarithmic energy decrement");
        SPECIAL.put(253, "average of xi^2/2xi");
        SPECIAL.put(301, "total heating");
        SPECIAL.put(451, "heading and dictionary");
        SPECIAL.put(452, "total nubar");
        SPECIAL.put(454, "independent fission product yields");
        SPECIAL.put(455, "delayed nubar");
        SPECIAL.put(456, "prompt nubar");
        SPECIAL.put(457, "radioactive decay data");
        SPECIAL.put(458, "energy release in fission");
        SPECIAL.put(459, "cumulative fission product yields");
        SPECIAL.put(460, "delayed photon data");
        SPECIAL.put(500, "total charged-particle stopping power");
        SPECIAL.put(501, "total photon interaction");
        SPECIAL.put(502, "photon coherent scattering");
        SPECIAL.put(504, "photon incoherent scattering");
        SPECIAL.put(505, "imaginary scattering factor");
        SPECIAL.put(506, "real scattering factor");
        SPECIAL.put(515, "pair production, electron field");
        SPECIAL.put(516, "pair production");
        SPECIAL.put(517, "pair production, nuclear field");
        SPECIAL.put(522, "photoelectric absorption");
        SPECIAL.put(523, "photo-excitation");
        SPECIAL.put(525, "large-angle elastic scattering");
        SPECIAL.put(526, "electro-atomic scattering");
        SPECIAL.put(527, "electro-atomic bremsstrahlung");
        SPECIAL.put(528, "electro-atomic excitation");
        SPECIAL.put(533, "atomic relaxation data");
    }

    private final int mt;

    /**
     * Any int is accepted here; only decodeMT rejects a negative MT.
     */
    public ReactionId(int mt)
    {
        this.mt = mt;
    }

    public int getMT()
    {
        return mt;
    }

    @Override
    public Type getType()
    {
        return Type.ENDF;
    }

    @Override
    protected int compareToDataBlockId(DataBlockId o)
    {
        // Assumes the other id is also a ReactionId; any other type throws ClassCastException.
        ReactionId other = (ReactionId) o;
        // Explicit comparisons rather than mt - other.mt, which could overflow for MTs of opposite
        // sign.
        return (mt < other.mt) ? -1 : ((mt == other.mt) ? 0 : 1);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof ReactionId))
        {
            return false;
        }
        return mt == ((ReactionId) o).mt;
    }

    @Override
    public int hashCode()
    {
        // The hash is the MT itself, which matches equals.
        return mt;
    }

    @Override
    public String toString()
    {
        return CODE_PREFIX + mt;
    }

    @Override
    public String toShortString()
    {
        return CODE_PREFIX + mt;
    }

    /**
     * The form decodeMT reads, e.g. MT 102 gives "MT102".
     */
    @Override
    public String code()
    {
        return CODE_PREFIX + mt;
    }

    /**
     * Reverses code(): "MT102" gives the reaction 102. A wrong prefix or a number that does not
     * parse throws IllegalArgumentException.
     */
    public static ReactionId decodeMT(String str)
    {
        // A null string gives IllegalArgumentException, not NullPointerException. The prefix check
        // is case-sensitive, so "mt102" is rejected.
        if (str == null || !str.startsWith(CODE_PREFIX))
        {
            throw new IllegalArgumentException("ReactionId must start with '" + CODE_PREFIX + "' : [" + str + "]");
        }
        String mtStr = str.substring(CODE_PREFIX.length());
        try
        {
            // "MT" alone, or an MT beyond the int range, fails to parse. parseInt accepts a sign
            // and leading zeros, so "MT+7" and "MT007" both give MT 7, whose code() is "MT7".
            int mt = Integer.parseInt(mtStr);
            // MT 0 is accepted.
            if (mt < 0)
            {
                throw new IllegalArgumentException("Bad ReactionId : [" + str + "], negative MT");
            }
            return new ReactionId(mt);
        }
        catch (NumberFormatException e)
        {
            // Catches only parse errors. The negative-MT exception above is not a
            // NumberFormatException, so it passes through unchanged.
            throw new IllegalArgumentException("Bad ReactionId : [" + str + "], cannot parse MT");
        }
    }

    /**
     * Symbol of the projectile of a data type, "z" when the data type has no single projectile.
     */
    private static String getIncidentSymbol(DataTypeId datatypeId)
    {
        // Comparisons start from the constants, so a null data type falls through to "z".
        if (DataTypeId.INTER_NEUTRON.equals(datatypeId))
            return "n";
        if (DataTypeId.INTER_PROTON.equals(datatypeId))
            return "p";
        if (DataTypeId.INTER_DEUTERON.equals(datatypeId))
            return "d";
        if (DataTypeId.INTER_TRITON.equals(datatypeId))
            return "t";
        if (DataTypeId.INTER_HE3.equals(datatypeId))
            return "3He";
        if (DataTypeId.INTER_ALPHA.equals(datatypeId))
            return "a";
        if (DataTypeId.INTER_GAMMA.equals(datatypeId))
            return "g";
        if (DataTypeId.INTER_ELECTRON.equals(datatypeId))
            return "e";
        return "z";
    }

    /**
     * Outgoing channel of a level reaction: MT 50-90 (n'), 600-648 (p'), 650-698 (d'), 700-748
     * (t'), 750-798 (3He'), 800-848 (a'), 875-890 (2n'); the level index follows the symbol, e.g.
     * MT 51 gives "n'1". Null when the MT is no level reaction.
     */
    private static String getLevelOutgoing(int mt)
    {
        // The level index is the MT minus the start of its range: MT 50 gives "n'0", MT 90 gives
        // "n'40" and MT 603 gives "p'3".
        if (mt >= 50 && mt <= 90)
            return "n'" + (mt - 50);
        if (mt >= 600 && mt <= 648)
            return "p'" + (mt - 600);
        if (mt >= 650 && mt <= 698)
            return "d'" + (mt - 650);
        if (mt >= 700 && mt <= 748)
            return "t'" + (mt - 700);
        if (mt >= 750 && mt <= 798)
            return "3He'" + (mt - 750);
        if (mt >= 800 && mt <= 848)
            return "a'" + (mt - 800);
        if (mt >= 875 && mt <= 890)
            return "2n'" + (mt - 875);
        return null;
    }

    /**
     * Human readable label of a reaction, for example "(n,g)" for MT 102 of incident neutron data,
     * "(p,n'1)" for MT 51 of incident proton data, or a plain description for MTs that are no
     * reaction channel (e.g. "total nubar" for MT 452). MTs with no known meaning give "".
     */
    public static String getMTLabel(DataTypeId datatypeId, int mt)
    {
        // Lookup order: special labels, then fixed channels, then level channels, then the plain
        // MT ranges below. A range only applies when nothing else matched.
        String special = SPECIAL.get(mt);
        if (special != null)
        {
            return special;
        }
        String outgoing = OUTGOING.get(mt);
        if (outgoing == null)
        {
            outgoing = getLevelOutgoing(mt);
        }
        if (outgoing == null)
        {
            if (mt >= 302 && mt <= 450)
                return "partial heating";
            if (mt >= 534 && mt <= 599)
                return "subshell photoelectric";
            if (mt >= 851 && mt <= 870)
                return "lumped covariances";
            // Returns an empty string rather than null, so callers always get a string.
            return "";
        }
        // For example, MT 16 gives "(n,2n)" for incident neutron data. With a data type that has
        // no single projectile, MT 102 gives "(z,g)".
        return "(" + getIncidentSymbol(datatypeId) + "," + outgoing + ")";
    }
}
