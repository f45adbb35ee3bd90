package org.brametro.janis.data.dictionaries.codes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicEntry;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.format.exfor.filters.PredicateJava8;

/**
 * Entry of the dictionary 24 (data headings). Its columns: the data type (a number ordering
 * the columns of a table: below 40 the independent variables, from 40 on the data), the family
 * code (A angle, E energy, P momentum, M miscellaneous...), the plotting flags, the main
 * headings (the headings, separated by commas, a column of this heading belongs to; empty for a
 * main heading itself) and the BIB keyword the heading must be described by, if any.
 * <p>
 * The plotting flags are 7 characters: [0] the variable type (0 ignored, 1 value, 2 minimum,
 * 3 maximum, 4 approximate value, 5 value given by a code, 9 uncertainty or resolution),
 * [1] the role (I independent variable, D dependent variable, - other), [2] the rank of the
 * heading as positive uncertainty or resolution (0 none, 1 the preferred one...), [3] the same
 * for the negative side, [4] the reference frame (C centre of mass, L laboratory, - none),
 * [5] and [6] unused.
 */
public class DataHeadingCode
    extends ArcDicEntryAdapter
{
    public static final long serialVersionUID = 5350643909130537284L;

    /** Data type from which the headings are data (dependent variables) */
    private static final int FIRST_DATA_TYPE = 40;

    private final DicDataHeadingCodes dictionary;

    public DataHeadingCode(ArcDicEntry entry, DicDataHeadingCodes dictionary)
    {
        super(entry, 24);
        // Kept so that the main headings named by this entry can be looked up in the same
        // dictionary.
        this.dictionary = dictionary;
    }

    /**
     * @return the data heading (the key)
     */
    public String getDataHeadingCode()
    {
        return getKey();
    }

    /**
     * @return the data type, ordering the columns
     */
    public int getDataType()
    {
        return getIntField("data_type");
    }

    public String getFamilyCode()
    {
        return getStringField("family_code");
    }

    /**
     * @return the 7 plotting flags ('-' for the missing ones)
     */
    public String getPlottingFlagsString()
    {
        // Positions 0 to 3 are padded with '0' and 4 to 6 with '-'. For example, "1D" becomes
        // "1D00---" and an empty field becomes "0000---". Longer flags are kept as they are.
        StringBuilder sb = new StringBuilder(getStringField("plotting_flags"));
        while (sb.length() < 7) {
            sb.append(sb.length() < 4 ? '0' : '-');
        }
        return sb.toString();
    }

    private char flag(int i)
    {
        // Padding is redone on each call. Indexes 0 to 6 are always in range, since the string has
        // at least 7 characters.
        return getPlottingFlagsString().charAt(i);
    }

    /**
     * @return the variable type, '0' to '9'
     */
    public char getVariableType()
    {
        return flag(0);
    }

    public boolean isIndependantVariable()
    {
        char role = flag(1);
        if (role == 'I') {
            return true;
        }
        if (role == 'D') {
            return false;
        }
        return getDataType() < FIRST_DATA_TYPE && getDataType() > 0;
    }

    public boolean isDependantVariable()
    {
        char role = flag(1);
        if (role == 'D') {
            return true;
        }
        if (role == 'I') {
            return false;
        }
        // Data type 40 and above is dependent, so types 1 to 39 are the only ones that both
        // fallbacks treat as independent.
        return getDataType() >= FIRST_DATA_TYPE;
    }

    /**
     * @return the rank of the heading as positive uncertainty or resolution, '0' if it is none
     */
    public char getPositiveUncertaintyOrResolution()
    {
        return flag(2);
    }

    /**
     * @return the rank of the heading as negative uncertainty or resolution, '0' if it is none
     */
    public char getNegativeUncertaintyOrResolution()
    {
        return flag(3);
    }

    public boolean isReferenceFrameCM()
    {
        return flag(4) == 'C';
    }

    public boolean isReferenceFrameLAB()
    {
        return flag(4) == 'L';
    }

    /**
     * @return the headings a column of this heading can belong to (the group of their values),
     *         this heading alone for a main heading, none if they are not in the dictionary
     */
    public List<DataHeadingCode> getMainHeadingCandidates()
    {
        String mains = getStringField("main_headings");
        if (mains.length() == 0) {
            // A main heading is its own only candidate.
            return Collections.singletonList(this);
        }
        List<DataHeadingCode> result = new ArrayList<DataHeadingCode>();
        for (String code : mains.split(",")) {
            // Codes are trimmed, so "EN, EN-MIN" works. Unknown codes are dropped, so a list
            // holding only unknown codes gives an empty list, not this heading.
            DataHeadingCode h = dictionary.getDataHeadingCode(code.trim());
            if (h != null) {
                result.add(h);
            }
        }
        return result;
    }

    /**
     * @return the BIB keyword this heading must be described by, "" if none
     */
    private String getRequiredKeyword()
    {
        return getStringField("keyword");
    }

    private static PredicateJava8<DataHeadingCode> requiring(final String keyword)
    {
        return new PredicateJava8<DataHeadingCode>() {
            public boolean test(DataHeadingCode h)
            {
                // A null heading fails. A heading with no keyword ("") never matches, since the
                // keywords tested here are not empty.
                return h != null && keyword.equals(h.getRequiredKeyword());
            }
        };
    }

    private static PredicateJava8<DataHeadingCode> ofFamily(final String family, final ArcDicProvider provider)
    {
        return new PredicateJava8<DataHeadingCode>() {
            public boolean test(DataHeadingCode h)
            {
                if (h == null || !family.equals(h.getFamilyCode())) {
                    return false;
                }
                // A null provider skips the membership check, so any heading of the family passes.
                return provider == null || provider.getDataHeadingCodes().containsKey(h.getKey());
            }
        };
    }

    /** @return the test of the headings that must be described by a MISC-COL keyword */
    public static PredicateJava8<DataHeadingCode> predicateRequireMISC_COL()
    {
        return requiring("MISC-COL");
    }

    /** @return the test of the headings that must be described by an ANG-SEC keyword */
    public static PredicateJava8<DataHeadingCode> predicateRequireANG_SEC()
    {
        return requiring("ANG-SEC");
    }

    /**
     * @return the test of the headings that must be described by an EN-SEC keyword (and are
     *         headings of the dictionaries of the provider)
     */
    public static PredicateJava8<DataHeadingCode> predicateRequireEN_SEC(final ArcDicProvider provider)
    {
        final PredicateJava8<DataHeadingCode> required = requiring("EN-SEC");
        return new PredicateJava8<DataHeadingCode>() {
            public boolean test(DataHeadingCode h)
            {
                // Besides the keyword, the heading's key must be among the provider's data
                // headings. Because of &&, the provider is consulted only when the keyword test
                // passes.
                return required.test(h) && provider.getDataHeadingCodes().containsKey(h.getKey());
            }
        };
    }

    /** @return the test of the headings that must be described by a MOM-SEC keyword */
    public static PredicateJava8<DataHeadingCode> predicateRequireMOM_SEC()
    {
        return requiring("MOM-SEC");
    }

    /** @return the test of the headings an ANG-SEC keyword may give (angles) */
    public static PredicateJava8<DataHeadingCode> predicateUsableANG_SEC()
    {
        // Only the family is tested. The keyword of the heading plays no part here.
        return ofFamily("A", null);
    }

    /**
     * @return the test of the headings an EN-SEC keyword may give (energies of the dictionaries
     *         of the provider)
     */
    public static PredicateJava8<DataHeadingCode> predicateUsableEN_SEC(ArcDicProvider provider)
    {
        return ofFamily("E", provider);
    }

    /** @return the test of the headings a MOM-SEC keyword may give (momenta) */
    public static PredicateJava8<DataHeadingCode> predicateUsableMOM_SEC()
    {
        return ofFamily("P", null);
    }
}
