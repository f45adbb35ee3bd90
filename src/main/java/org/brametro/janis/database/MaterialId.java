package org.brametro.janis.database;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.RelativesRefs;

/**
 * Abstract base for every material id. Equality and ordering both defer to MaterialIdComparator,
 * so any new subtype must also be handled in its switch statements.
 */
public abstract class MaterialId implements DatabaseLevelId
{
        public static final long serialVersionUID = 5350643909130537284L;

        // Keys in the resource bundle
        private static final String KEY_PREFIX = "z"; // key prefix for Z value
        private static final String KEY_NAME_SUFFIX = ".n"; // key suffix for the name
        private static final String KEY_SYMBOL_SUFFIX = ".s"; // key suffix for the symbol

        // Storage for names and symbols for a given Z.
        private static String[] names;
        private static String[] symbols;

        /**
         * Maximum atomic number supported : {@value}.
         */
        public static final int Z_MAX = 999;

        /**
         * Maximum atomic mass supported : {@value}.
         */
        public static final int A_MAX = 999;

        /**
         * Maximum isomere state supported : {@value}.
         */
        public static final int STATE_MAX = 99;

        // Type of material.
        /**
         * Type for natural material (ex. : "HE0", or "HENAT"). Value is {@value}.
         */
        public static final int NATURAL = 1;
        /**
         * Type for isotopic material (ex. : "FE56"). Value is {@value}.
         */
        public static final int ISOTOPIC = 2;
        /**
         * Type for isomere-codes material (ex. : "BA137-m/g"). Value is {@value}.
         */
        public static final int ISOMERECODES = 3;
        /**
         * Type for compounds (ex. : "CE-02_03"). Value is {@value}.
         */
        public static final int COMPOUND = 4;
        /**
         * Type for special material codes. Value is {@value}.
         */
        public static final int SPECIAL = 5;
        /**
         * Type for ENDF/6 format material code (ex. : "MAT1821"). Value is {@value}.
         */
        public static final int ENDF_MAT = 6;

        // Order for sorting different types of material Id (defined for internal use only)
        protected static final int ORDER_NATURAL = 1;
        protected static final int ORDER_ISOTOPIC = 2;
        protected static final int ORDER_ISOMERECODES = 3;
        protected static final int ORDER_COMPOUND = 4;
        protected static final int ORDER_SPECIAL = 5;
        protected static final int ORDER_ENDF_MAT = 6;

        /**
         * Names and symbols are loaded once, when the class is initialised. If the "materials"
         * bundle is missing, getBundle throws and the class cannot be used at all.
         */
        static
        {
                loadResource();
        }

        @Override
        public JanisId.Level getLevel()
        {
                return JanisId.Level.MATERIALID;
        }

        /**
         * Get the type of material id.
         *
         * @return One of the following values : {@link #ENDF_MAT}, {@link #ISOMERECODES}, {@link #ISOTOPIC}, {@link #COMPOUND}, {@link #SPECIAL}, {@link #NATURAL}.
         */
        public abstract int getType();

        protected abstract int getClassOrder();

        @Override
        public boolean equals(Object o)
        {
                if (o == this)
                        return true;

                // Ids of different classes can compare equal only if they also report the same
                // getType(). The next check makes sure compareToSameClass is only handed its own
                // kind.
                if (!(o instanceof MaterialId))
                        return false;

                MaterialId id = (MaterialId) o;

                if (getType() != id.getType())
                        return false;

                // Equality must agree with compareTo returning zero, so subclasses must make
                // hashCode consistent with compareToSameClass.
                return compareToSameClass(id) == 0;
        }

        @Override
        public abstract int hashCode();

        @Override
        public final int compareTo(JanisId o)
        {
                // Ids from other levels are ordered by level alone. Only ids that are MATERIALID
                // may be cast below.
                if (o.getLevel() != JanisId.Level.MATERIALID)
                        return getLevel().compareTo(o.getLevel());

                MaterialId other = (MaterialId) o;

                return MaterialIdComparator.compareImpl(this, other);
        }

        /**
         * Compare 2 material ids of the same class.
         *
         * @param o The other value.
         * @return <0 if this comes first, 0 if both are equal, >0 if o comes first.
         */
        protected abstract int compareToSameClass(MaterialId o);

        @Override
        public void completeRefs(RelativesRefs refs)
        {
                refs.setMaterialId(this);
        }

        /**
         * Get long name for material.
         *
         * @return A String containing the long name.
         */
        public abstract String getLongName();

        /**
         * Return the short string associated with the material.
         *
         * @return The short string representing the material Id.
         */
        @Override
        public abstract String toShortString();

        @Override
        public abstract String toString();

        /**
         * Decodes an external material code into the corresponding material Id.
         *
         * @param str The string intended to define the material Id. Accepted forms for the material Id are the following :
         *            <ul>
         *            <li>"n", this is the neutron (Z=0, A=1)
         *            <li>"HE0" or "HENAT" for elementary natural  elements
         *            <li>"FE56" for isotopic materials
         *            <li>"BA137-M/G" for isomeres with code
         *            <li>"MAT1271" for materials of the ENDF/B format
         *            <li>known special material codes
         *            <li>"CE-02_03" for chemical compounds (partial support)
         *            </ul>
         * @return An appropriate material id object depending on arguments.
         * @exception IllegalArgumentException
         *                if <code>str</code> cannot be decoded.
         */
        public static MaterialId decode(String str) throws IllegalArgumentException
        {
                // MAT number
                Pattern patMat = Pattern.compile("MAT(\\d+)");
                // Isotope without code
                Pattern patIso = Pattern.compile("([A-Z]+)(\\d+)(|G|M|N|P|Q|R|X|ST\\d+)");
                // Element with mass "NAT" or mass "0"
                Pattern patNat = Pattern.compile("([A-Z]+)(NAT|0)");
                // Compounds
                Pattern patCmp = Pattern.compile("([A-Z]+)-([A-Z0-9_]{1,7})");
                // Isomeres with codes
                Pattern patIsomeres = Pattern.compile("([A-Za-z]+)(\\d+)-([A-Za-z1-9/+]+)");

                String strUpper = str.toUpperCase();

                // This check is case-sensitive and runs before anything else. Lowercase "n" is the
                // neutron, while "N" falls through to the nitrogen patterns.
                if ("n".equals(str)) // lowercase 'n' is the neutron
                {
                        return new IsotopeMaterialId(0, 1, 0);
                }

                // The order of these tests matters. "MAT..." must be tried before the element
                // patterns, and the isotope pattern must leave what the natural one matches, since
                // "HE0" also fits the isotope form.
                Matcher matMat = patMat.matcher(strUpper);
                if (matMat.matches())
                {
                        int mat = Integer.parseInt(matMat.group(1));

                        return new MATMaterialId(mat);
                }

                Matcher matIso = patIso.matcher(strUpper);
                if (matIso.matches() && !patNat.matcher(strUpper).matches())
                {
                        String sym = matIso.group(1);
                        // A value too long for an int makes parseInt throw NumberFormatException,
                        // not IllegalArgumentException. The same holds for the MAT number and the
                        // ST suffix.
                        int a = Integer.parseInt(matIso.group(2));
                        String stStr = matIso.group(3);
                        int st;

                        // Letter suffixes map to states 1 to 6. "ST" followed by digits gives that
                        // number directly, so "FE56ST3" has state 3. G, the ground state, gives 0.
                        if (stStr.length() == 0 || "G".equals(stStr))
                                st = 0;
                        else if ("M".equals(stStr))
                                st = 1;
                        else if ("N".equals(stStr))
                                st = 2;
                        else if ("P".equals(stStr))
                                st = 3;
                        else if ("Q".equals(stStr))
                                st = 4;
                        else if ("R".equals(stStr))
                                st = 5;
                        else if ("X".equals(stStr))
                                st = 6;
                        else
                                st = Integer.parseInt(stStr.substring(2));

                        int z = getZFromSymbol(sym);

                        if (z<0)
                                throw new IllegalArgumentException("Bad material Id : [" + str + "], unknown symbol : [" + sym + "]");

                        // The second argument is passed as the mass number minus Z. For "FE56"
                        // with Z=26, that gives 56 - 26 = 30.
                        return new IsotopeMaterialId(z, a - z, st);
                }

                Matcher matNat = patNat.matcher(strUpper);
                // This catches both the "NAT" suffix and the "0" mass, which the isotope branch
                // leaves to it.
                if (matNat.matches())
                {
                        String sym = matNat.group(1);

                        int z = getZFromSymbol(sym);

                        if (z<0)
                                throw new IllegalArgumentException("Bad material Id : [" + str + "], unknown symbol : [" + sym + "]");

                        return new NaturalMaterialId(z);
                }

                // Test if it is a special one.
                if (SpecialMaterialId.isKnownSpecialCode(strUpper))
                {
                        // The known-code test uses the uppercased string, but the lookup is passed
                        // the original input.
                        return SpecialMaterialId.getFromCode(str);
                }

                Matcher matCmp = patCmp.matcher(strUpper);
                if (matCmp.matches())
                {
                        String sym = matCmp.group(1);
                        String cmp = matCmp.group(2);

                        int z = getZFromSymbol(sym);

                        if (z<0)
                                throw new IllegalArgumentException("Bad material Id : [" + str + "], unknown symbol : [" + sym + "]");

                        return new CompoundMaterialId(z, cmp);
                }

                // This matcher runs on the original string rather than the uppercased one, so the
                // isomere codes keep their case, as in "BA137-m/g".
                Matcher matIsomeres = patIsomeres.matcher(str);
                if (matIsomeres.matches())
                {
                        String sym = matIsomeres.group(1);
                        int a = Integer.parseInt(matIsomeres.group(2));
                        String isoCodes = matIsomeres.group(3);

                        int z = getZFromSymbol(sym);

                        if (z<0)
                                throw new IllegalArgumentException("Bad material Id : [" + str + "], unknown symbol : [" + sym + "]");

                        // Isomere codes longer than 12 characters are rejected.
                        if (isoCodes.length()>12)
                                throw new IllegalArgumentException("Bad material Id : [" + str + "], code too long : [" + isoCodes + "]");

                        // Unlike the isotope branch, the mass number is passed here unchanged, not
                        // minus Z.
                        return new IsomereCodesMaterialId(z, a, isoCodes);
                }

                throw new IllegalArgumentException("Bad Material Id : [" + str + "]");
        }

        private static void loadResource()
        {
                // Load resource for names and symbols.
                ResourceBundle rb = ResourceBundle.getBundle("materials"); //$NON-NLS-1$

                // Determine the Z max.
                int zMax = 0;

                Enumeration<String> keys = rb.getKeys();
                while (keys.hasMoreElements())
                {
                        String key = keys.nextElement();

                        // Only keys of the form "z<digits>.<something>" count towards sizing.
                        // Other keys in the bundle are ignored.
                        if (key.matches(KEY_PREFIX + "\\d+\\..*"))
                        {
                                // A Z too large for an int makes parseInt throw, which fails class
                                // initialisation.
                                int z = Integer.parseInt(key.substring(KEY_PREFIX.length(), key.indexOf('.')));
                                zMax = Math.max(zMax, z);
                        }
                }

                // The arrays are sized to the highest Z found. A Z with no entry keeps a null
                // slot, and the lookups skip those.
                names = new String[zMax + 1];
                symbols = new String[zMax + 1];

                for (int z = 0; z <= zMax; z++)
                {
                        String key = KEY_PREFIX + Integer.toString(z);

                        try
                        {
                                String name = rb.getString(key + KEY_NAME_SUFFIX);

                                names[z] = name;
                        }
                        catch (MissingResourceException e)
                        {
                                // Ignore missing entries.
                        }

                        try
                        {
                                String symbol = rb.getString(key + KEY_SYMBOL_SUFFIX);
                                symbols[z] = symbol;
                        }
                        catch (MissingResourceException e)
                        {
                                // Ignore missing entries.
                        }
                }
        }

        /**
         * Get name for an element given its atomic number.
         *
         * @param z The atomic number.
         * @return The name for the given atomic number.
         */
        public static String getNameFromZ(int z)
        {
                if (z >= 0 && z < names.length && names[z] != null)
                        return names[z];

                // Above 100 and below 1000, a Z missing from the bundle falls back to an IUPAC
                // systematic name. Anything else gets the "NoName" placeholder.
                if (z > 100 && z < 1000)
                        return IUPAC.generateName(z);

                return "NoName";
        }

        /**
         * Get symbol for an element given its atomic number.
         *
         * @param z The atomic number.
         * @return The symbol for the given atomic number.
         */
        public static String getSymbolFromZ(int z)
        {
                if (z >= 0 && z < symbols.length && symbols[z] != null)
                        return symbols[z];

                if (z > 100 && z < 1000)
                        return IUPAC.generateSymbol(z);

                // Lookup never fails. An unknown Z is shown as "(Z=<z>)", for example "(Z=-3)".
                return "(Z=" + z + ")";
        }

        /**
         * Get Atomic Number of element given its name. The comparison is done in a case-insensitive manner.
         */
        public static int getZFromName(String name)
        {
                String nameTrim = name.trim();

                for (int z = 0; z < names.length; z++)
                {
                        if (names[z] != null && names[z].equalsIgnoreCase(nameTrim))
                                return z;
                }

                int iupacZ = IUPAC.getZFromName(nameTrim);
                if (iupacZ >= 0)
                        return iupacZ;

                // A name that is not found returns Integer.MIN_VALUE, unlike getZFromSymbol, which
                // returns -1.
                return Integer.MIN_VALUE;
        }

        /**
         * Get Atomic Number of element given its symbol. The comparison is done in a case-insensitive manner.
         */
        public static int getZFromSymbol(String symbol)
        {
                String symbolTrim = symbol.trim();

                // Because the symbol match below ignores case, "n" and "N" are special-cased
                // first. Lowercase gives the neutron (0) and uppercase gives nitrogen (7). decode
                // uppercases its input, so it always gets 7 here.
                if ("n".equals(symbolTrim))
                        return 0;

                if ("N".equals(symbolTrim))
                        return 7;

                // The loop bound uses names.length. That is safe only because both arrays are
                // created with the same length in loadResource.
                for (int z = 0; z < names.length; z++)
                {
                        if (symbols[z] != null && symbols[z].equalsIgnoreCase(symbolTrim))
                                return z;
                }

                // Symbols not in the bundle are tried as IUPAC systematic symbols. -1 means the
                // symbol is unknown, and decode checks for this.
                int iupacZ = IUPAC.getZFromSymbol(symbolTrim);

                if (iupacZ >= 0)
                        return iupacZ;

                return -1;
        }
}
