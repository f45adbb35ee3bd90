package org.brametro.janis.database;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.brametro.janis.format.endf.data.decay.DecayConstants;

/**
 * Loads and stores data about stable materials
 */
public class StableMaterials {

    private static final Logger logger = Logger
            .getLogger(StableMaterials.class);

    private static final String STABLE_FILE = "stable.dat";

    /**
     * Assume that the character encoding of the file is this. UTF-8 is
     * compatible with ASCII, but can also represent more weird characters,
     * though in this case we don't need that level of complexity.
     */
    private static final String STABLE_FILE_ENC = "UTF-8";

    /**
     * Null until first use. Every public accessor loads it lazily. There is no synchronization.
     */
    private static Map<String, StableMaterial> map;

    /**
     * Private constructor to prevent instantiation
     */
    private StableMaterials() {
    }

    /**
     * Gets the parity of the given material: 1 for "+", -1 for "-", 0 if
     * unknown.
     * 
     * @param z the z of this material
     * @param n the n of this material
     * @return the parity
     */
    public static int getParity(int z, int n) {
        if (map == null) {
            load();
        }
        StableMaterial sm = map.get(StableMaterial.keyString(z, n));
        if (sm == null) {
            return 0;
        } else {
            return sm.getParity();
        }
    }

    /**
     * Gets the spin of the given material. If the material is not known, the
     * value DecayConstants.SPIN_UNKNOWN is returned.
     * 
     * @param z the z of the material
     * @param n the n of the material
     */
    public static BigDecimal getSpin(int z, int n) {
        if (map == null) {
            load();
        }
        StableMaterial sm = map.get(StableMaterial.keyString(z, n));
        if (sm == null) {
            return DecayConstants.SPIN_UNKNOWN;
        } else {
            return sm.getSpin();
        }
    }

    /**
     * Determines if a material is stable
     * 
     * @param z the z of the material
     * @param n the n of the material
     */
    public static boolean isStable(int z, int n) {
        if (map == null) {
            load();
        }
        return map.containsKey(StableMaterial.keyString(z, n));
    }

    /**
     * Gets an iterator over StableMaterial objects, one for each known stable
     * material
     */
    public static Iterator<StableMaterial> iterator() {
        if (map == null) {
            load();
        }
        return map.values().iterator();
    }

    /**
     * Loads the stable material map
     */
    private static void load() {
        // The map is assigned before reading begins. If the file is missing or a read fails, the
        // map stays empty or partly filled and is never reloaded, so lookups then report not
        // stable, parity 0 and unknown spin.
        map = new HashMap<String, StableMaterial>();
        try {
            InputStream is = StableMaterials.class
                    .getResourceAsStream("/" + STABLE_FILE);
            if (is == null) {
                logger.fatal("StableMaterials.loadData : "
                        + "can't find " + STABLE_FILE);
                return;
            }
            LineNumberReader in = new LineNumberReader(new InputStreamReader(
                    is, STABLE_FILE_ENC));
            String line;
            while ((line = in.readLine()) != null) {
                // Lines starting with "#" are comments. Blank lines are skipped.
                if (line.startsWith("#") || line.trim().length() <= 0) {
                    continue;
                }
                try {
                    // Fixed columns: Z in columns 0-1, A in columns 3-5, spin and parity from
                    // column 7 onward. For example, "26 057 1/2-" gives z=26, a=57, spin 0.5,
                    // parity -1, n=31.
                    int z = Integer.parseInt(line.substring(0, 2).trim());
                    int a = Integer.parseInt(line.substring(3, 6).trim());
                    // The delimiters are returned as tokens, so "/", "+" and "-" can be told apart
                    // from the numbers.
                    StringTokenizer st = new StringTokenizer(line.substring(7)
                            .trim(), "/-+", true);
                    int parity = 0;
                    BigDecimal spin = new BigDecimal(st.nextToken());
                    // A spin with no parity sign, such as "0", has no further tokens here, so
                    // the parity stays 0.
                    String token = st.hasMoreTokens() ? st.nextToken() : null;
                    if ("/".equals(token)) {
                        // Exact division of the fraction, e.g. 7/2 gives 3.5. A divisor that does
                        // not give a terminating decimal, such as 3, would throw
                        // ArithmeticException.
                        spin = spin.divide(new BigDecimal(st.nextToken()));
                        token = st.hasMoreTokens() ? st.nextToken() : null;
                        if ("+".equals(token)) {
                            parity = 1;
                        } else if ("-".equals(token)) {
                            parity = -1;
                        }
                    } else if ("+".equals(token)) {
                        parity = 1;
                    } else if ("-".equals(token)) {
                        parity = -1;
                    }
                    // The file gives the mass number A, but the map key uses N = A - Z.
                    StableMaterial sm = new StableMaterial(z, a - z, spin,
                            parity);
                    // A later line for the same nucleus replaces the earlier one.
                    map.put(StableMaterial.keyString(z, a - z), sm);

                } catch (NumberFormatException nfe) {
                    logger
                            .error("While parsing " + STABLE_FILE
                                    + " : can't get z or a"
                                    + " (line " + in.getLineNumber() + ")", nfe);
                } catch (IndexOutOfBoundsException oob) {
                    logger.error("While parsing " + STABLE_FILE + " : line "
                            + in.getLineNumber() + " too short", oob);
                }
            }
            in.close();
        } catch (IOException ioe) {
            logger.error("While parsing " + STABLE_FILE, ioe);
        }
    }
}
