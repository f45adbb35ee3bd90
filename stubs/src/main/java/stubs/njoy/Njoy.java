/*
 * Stand-in for the NJOY nuclear data processing system, the executable that
 * org.brametro.janis.ant.njoy.NJOYTask runs (launcher: stubs/bin/njoy). NJOY itself cannot be
 * had from a package registry.
 *
 * Like NJOY, it runs in the folder of its tapes, reads its input deck on the standard input (one
 * module name, then the module's cards; "stop" ends the run), reads and writes unit n as the file
 * "tape<n>" (a negative unit, binary for NJOY, is the same file here, in text form) and writes its
 * listing to the file "output", closed by a line of a space and 77 '*' when every module ran.
 *
 * It does not compute cross sections. Each module reads its cards as NJOY does and writes its
 * output unit as valid 80-column ENDF text, made from its input tape:
 * moder copies the tape; reconr writes the materials of its card 3 with its label as TPID;
 * broadr the materials of its cards 2 and 5; unresr and thermr the whole input PENDF (after
 * checking their material is on it); groupr the materials of its cards 2 and 10; errorr the
 * material of its card 2 from the ENDF tape; covr copies its input to its output and plot units.
 * A deck it cannot read, or a tape or material missing, ends the run with "***error in ..." in the
 * listing and exit status 77, without the closing line.
 */
package stubs.njoy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.endf.EndfTape;

public final class Njoy {

    /** Names of the NJOY modules, which open a module in the deck. */
    private static final Set<String> MODULE_NAMES = new HashSet<String>(Arrays.asList("moder", "reconr", "broadr",
            "unresr", "heatr", "thermr", "groupr", "gaminr", "errorr", "covr", "dtfr", "ccccr", "matxsr", "resxsr",
            "acer", "powr", "wimsr", "plotr", "viewr", "mixr", "purr", "leapr", "gaspr", "stop"));

    private static final String CLOSING_LINE = " " + "*".repeat(77);

    private static final int ERROR_STATUS = 77;

    /** A deck that cannot be run. */
    static final class NjoyError extends Exception {
        private static final long serialVersionUID = 1L;

        NjoyError(String message) {
            super(message);
        }
    }

    /** The cards of one module, read as NJOY reads them (list-directed, '/' ends a card). */
    static final class Cards {
        private final String module;
        private final List<String> lines;
        private int next;

        Cards(String module, List<String> lines) {
            this.module = module;
            this.lines = lines;
        }

        /** The values of the next card. */
        List<String> card() throws NjoyError {
            if (next >= lines.size()) {
                throw new NjoyError("end of input while reading the cards of " + module);
            }
            List<String> values = new ArrayList<String>();
            tokens(lines.get(next++), values);
            return values;
        }

        /** n values, read over as many lines as needed; a '/' ends them before. */
        List<String> values(int n) throws NjoyError {
            List<String> values = new ArrayList<String>();
            while (values.size() < n) {
                if (next >= lines.size()) {
                    throw new NjoyError("end of input while reading the cards of " + module);
                }
                if (tokens(lines.get(next++), values)) {
                    break;
                }
            }
            return values;
        }

        /** Adds the values of the line; true when a '/' ended it. */
        private static boolean tokens(String line, List<String> values) {
            int i = 0;
            int n = line.length();
            while (i < n) {
                char c = line.charAt(i);
                if (c == '/') {
                    return true;
                }
                // Two commas with nothing between them are skipped, so "1,,3" gives two values
                // here. Fortran list-directed input instead reads a null value between them and
                // keeps 3 as the third item.
                if (c == ' ' || c == ',' || c == '\t') {
                    i++;
                } else if (c == '\'' || c == '"' || c == '*') {
                    int end = line.indexOf(c, i + 1);
                    if (end < 0) {
                        end = n;
                    }
                    values.add(line.substring(i + 1, end));
                    i = end + 1;
                } else {
                    // A repeat count such as 3*0 stays one token here: it counts as one value and
                    // fails as an integer. Fortran list-directed input reads it as three zeros.
                    int start = i;
                    while (i < n && " ,\t/".indexOf(line.charAt(i)) < 0) {
                        i++;
                    }
                    values.add(line.substring(start, i));
                }
            }
            return false;
        }

        /** Value i of the card as an integer, 0 when the card stops before it. */
        int integer(List<String> card, int i) throws NjoyError {
            if (i >= card.size()) {
                return 0;
            }
            String s = card.get(i);
            try {
                return Integer.parseInt(s.startsWith("+") ? s.substring(1) : s);
            } catch (NumberFormatException e) {
                throw new NjoyError("'" + s + "' is not an integer in the cards of " + module);
            }
        }

        /** The n first values of the next card as integers. */
        int[] integers(int n) throws NjoyError {
            List<String> card = card();
            int[] result = new int[n];
            for (int i = 0; i < n; i++) {
                result[i] = integer(card, i);
            }
            return result;
        }
    }

    private final File dir;
    private final PrintWriter listing;

    private Njoy(File dir, PrintWriter listing) {
        this.dir = dir;
        this.listing = listing;
    }

    public static void main(String[] args) throws IOException {
        List<String> deck = new ArrayList<String>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            deck.add(line);
        }
        int status;
        try (PrintWriter listing = new PrintWriter(new FileWriter("output"))) {
            listing.println(" njoy (stand-in): " + deck.size() + " input lines");
            try {
                new Njoy(new File("."), listing).run(deck);
                listing.println(CLOSING_LINE);
                status = 0;
            } catch (NjoyError e) {
                listing.println(" ***error in njoy***" + e.getMessage());
                System.err.println("***error in njoy***" + e.getMessage());
                status = ERROR_STATUS;
            }
        }
        System.exit(status);
    }

    private static String moduleName(String line) {
        String s = line.trim().toLowerCase();
        if (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1).trim();
        }
        return MODULE_NAMES.contains(s) ? s : null;
    }

    /** Runs the modules of the deck until "stop". */
    void run(List<String> deck) throws NjoyError {
        int i = 0;
        while (true) {
            while (i < deck.size() && deck.get(i).trim().isEmpty()) {
                i++;
            }
            if (i >= deck.size()) {
                throw new NjoyError("end of input before stop");
            }
            String name = moduleName(deck.get(i));
            if (name == null) {
                throw new NjoyError("'" + deck.get(i).trim() + "' is not a module name");
            }
            if (name.equals("stop")) {
                return;
            }
            int end = i + 1;
            while (end < deck.size() && moduleName(deck.get(end)) == null) {
                end++;
            }
            Cards cards = new Cards(name, deck.subList(i + 1, end));
            listing.println();
            listing.println(" " + name + "...");
            System.out.println(" " + name + "...");
            runModule(name, cards);
            i = end;
        }
    }

    private void runModule(String name, Cards c) throws NjoyError {
        switch (name) {
            case "moder": {
                int[] u = c.integers(2);
                EndfTape tape = read(name, u[0]);
                write(name, tape, u[1]);
                break;
            }
            case "reconr": {
                int[] u = c.integers(2);
                List<String> label = c.card();
                List<Integer> mats = new ArrayList<Integer>();
                while (true) {
                    List<String> card3 = c.card();
                    int mat = c.integer(card3, 0);
                    if (mat == 0) {
                        break;
                    }
                    c.card();
                    for (int k = c.integer(card3, 1); k > 0; k--) {
                        c.card();
                    }
                    c.values(c.integer(card3, 2));
                    mats.add(mat);
                }
                EndfTape tape = select(name, read(name, u[0]), mats);
                tape.setTpid(label.isEmpty() ? "" : label.get(0));
                write(name, tape, u[1]);
                break;
            }
            case "broadr": {
                int[] u = c.integers(3);
                List<String> card2 = c.card();
                List<Integer> mats = new ArrayList<Integer>();
                mats.add(c.integer(card2, 0));
                c.card();
                c.values(c.integer(card2, 1));
                while (true) {
                    int mat = c.integers(1)[0];
                    if (mat == 0) {
                        break;
                    }
                    mats.add(mat);
                }
                read(name, u[0]);
                write(name, select(name, read(name, u[1]), mats), u[2]);
                break;
            }
            case "unresr": {
                int[] u = c.integers(3);
                List<Integer> mats = new ArrayList<Integer>();
                while (true) {
                    List<String> card2 = c.card();
                    int mat = c.integer(card2, 0);
                    if (mat == 0) {
                        break;
                    }
                    c.values(c.integer(card2, 1));
                    c.values(c.integer(card2, 2));
                    mats.add(mat);
                }
                read(name, u[0]);
                EndfTape tape = read(name, u[1]);
                check(name, tape, mats);
                write(name, tape, u[2]);
                break;
            }
            case "thermr": {
                int[] u = c.integers(3);
                List<String> card2 = c.card();
                c.values(c.integer(card2, 3));
                c.card();
                if (u[0] != 0) {
                    read(name, u[0]);
                }
                EndfTape tape = read(name, u[1]);
                check(name, tape, Arrays.asList(c.integer(card2, 1)));
                write(name, tape, u[2]);
                break;
            }
            case "groupr": {
                int[] u = c.integers(4);
                List<Integer> mats = groupr(c);
                read(name, u[0]);
                write(name, select(name, read(name, u[1]), mats), u[3]);
                break;
            }
            case "errorr": {
                int[] u = c.integers(6);
                int mat = c.integers(1)[0];
                EndfTape tape = select(name, read(name, u[0]), Arrays.asList(mat));
                if (u[3] != 0) {
                    write(name, tape, u[3]);
                }
                break;
            }
            case "covr": {
                int[] u = c.integers(3);
                EndfTape tape = read(name, u[0]);
                for (int k = 1; k < 3; k++) {
                    if (u[k] != 0) {
                        write(name, tape, u[k]);
                    }
                }
                break;
            }
            default:
                throw new NjoyError("module " + name + " is not run by this stand-in");
        }
    }

    /** Reads cards 2 to 10 of groupr; returns the materials (card 2, then each card 10). */
    private static List<Integer> groupr(Cards c) throws NjoyError {
        List<String> card2 = c.card();
        List<Integer> mats = new ArrayList<Integer>();
        mats.add(c.integer(card2, 0));
        int ign = c.integer(card2, 1);
        int igg = c.integer(card2, 2);
        int iwt = c.integer(card2, 3);
        c.card();
        c.values(c.integer(card2, 5));
        c.values(c.integer(card2, 6));
        if (ign == 1) {
            c.values(c.integers(1)[0] + 1);
        }
        if (igg == 1) {
            c.values(c.integers(1)[0] + 1);
        }
        if (iwt < 0) {
            c.card();
            iwt = -iwt;
        }
        if (iwt == 1) {
            List<String> head = c.values(6);
            c.values(2 * c.integer(head, 4));
            c.values(2 * c.integer(head, 5));
        } else if (iwt == 4) {
            c.card();
        }
        while (true) {
            while (c.integers(1)[0] != 0) {
                // card 9: one reaction (mfd mtd name) to process
            }
            int mat = c.integers(1)[0];
            if (mat == 0) {
                return mats;
            }
            mats.add(mat);
        }
    }

    private EndfTape read(String module, int unit) throws NjoyError {
        File file = new File(dir, "tape" + Math.abs(unit));
        if (unit == 0 || !file.isFile()) {
            throw new NjoyError(module + ": unit " + unit + " (" + file.getName() + ") not found");
        }
        try {
            EndfTape tape = EndfTape.read(file);
            listing.println(" input  unit " + unit + ": " + tape.getMaterials().size() + " material(s)");
            return tape;
        } catch (IOException e) {
            throw new NjoyError(module + ": " + e.getMessage());
        }
    }

    /** Keeps on the tape only the given materials, which must all be on it. */
    private static EndfTape select(String module, EndfTape tape, List<Integer> mats) throws NjoyError {
        check(module, tape, mats);
        List<EndfTape.Material> kept = new ArrayList<EndfTape.Material>();
        for (int mat : mats) {
            for (EndfTape.Material m : tape.getMaterials()) {
                if (m.getMat() == mat) {
                    kept.add(m);
                }
            }
        }
        tape.getMaterials().clear();
        tape.getMaterials().addAll(kept);
        return tape;
    }

    /** Fails when one of the materials is not on the tape. */
    private static void check(String module, EndfTape tape, List<Integer> mats) throws NjoyError {
        for (int mat : mats) {
            if (tape.getMaterial(mat) == null) {
                throw new NjoyError(module + ": mat " + mat + " not on the input tape");
            }
        }
    }

    private void write(String module, EndfTape tape, int unit) throws NjoyError {
        if (unit == 0) {
            throw new NjoyError(module + ": no output unit");
        }
        File file = new File(dir, "tape" + Math.abs(unit));
        try {
            tape.write(file);
        } catch (IOException e) {
            throw new NjoyError(module + ": " + e.getMessage());
        }
        StringBuilder mats = new StringBuilder();
        for (EndfTape.Material m : tape.getMaterials()) {
            mats.append(' ').append(m.getMat());
        }
        listing.println(" output unit " + unit + ": mat" + mats);
    }
}
