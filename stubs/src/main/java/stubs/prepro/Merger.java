/*
 * Stand-in for MERGER of the PREPRO codes (ENDF pre-processing codes), the program that
 * org.brametro.janis.ant.prepro.PREPROTask runs as "<executable dir>/merger" (launcher:
 * stubs/bin/merger). PREPRO itself cannot be had from a package registry.
 *
 * Like MERGER, it runs in its working folder and reads MERGER.INP there: the output tape, its TPID,
 * the input tapes (one path a line, relative to the folder) ended by "END", then the ranges of
 * sections to retrieve, one a line in fixed columns (MAT 1-6, MF 7-8, MT 9-11 from; MAT 12-17,
 * MF 18-19, MT 20-22 to, both ends included), ended by a blank line; no range retrieves everything.
 * It writes the output tape with every section of the input tapes inside a range, sorted by MAT,
 * MF, MT (a section on several tapes is taken from the first one), and its listing MERGER.LST.
 * The MF1/MT451 dictionaries are copied as they are (DICTIN rebuilds them). Exit status 1 when the
 * input cannot be read; the listing tells why.
 */
package stubs.prepro;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubs.endf.EndfTape;

public final class Merger {

    private Merger() {
    }

    public static void main(String[] args) throws IOException {
        int status = 0;
        try (PrintWriter lst = new PrintWriter(new FileWriter("MERGER.LST"))) {
            lst.println(" MERGER (stand-in): merge ENDF tapes");
            try {
                merge(Files.readAllLines(new File("MERGER.INP").toPath()), lst);
            } catch (IOException | RuntimeException e) {
                lst.println(" ERROR: " + e.getMessage());
                System.err.println("MERGER: " + e.getMessage());
                status = 1;
            }
        }
        System.exit(status);
    }

    private static void merge(List<String> inp, PrintWriter lst) throws IOException {
        if (inp.size() < 3) {
            throw new IOException("MERGER.INP: output tape, TPID and input tapes expected");
        }
        File out = new File(inp.get(0).trim());
        String tpid = inp.get(1);
        int i = 2;
        List<File> inputs = new ArrayList<File>();
        while (i < inp.size() && !inp.get(i).trim().equals("END")) {
            if (!inp.get(i).trim().isEmpty()) {
                inputs.add(new File(inp.get(i).trim()));
            }
            i++;
        }
        if (i >= inp.size()) {
            throw new IOException("MERGER.INP: no END after the input tapes");
        }
        i++;
        List<int[]> ranges = new ArrayList<int[]>();
        while (i < inp.size() && !inp.get(i).trim().isEmpty()) {
            ranges.add(range(inp.get(i), i + 1));
            i++;
        }
        lst.println(" Output tape : " + out);
        lst.println(" TPID        : " + tpid);
        lst.println(" Ranges      : " + (ranges.isEmpty() ? "all sections" : ""));
        for (int[] r : ranges) {
            lst.println(String.format("   %6d%3d%4d  to %6d%3d%4d", r[0], r[1], r[2], r[3], r[4], r[5]));
        }

        // MAT -> (MF*1000+MT -> section), so that the output is sorted
        Map<Integer, Map<Integer, EndfTape.Section>> kept = new TreeMap<Integer, Map<Integer, EndfTape.Section>>();
        for (File input : inputs) {
            EndfTape tape = EndfTape.read(input);
            int taken = 0;
            int skipped = 0;
            for (EndfTape.Material m : tape.getMaterials()) {
                for (EndfTape.Section s : m.getSections()) {
                    if (!inRanges(s, ranges)) {
                        continue;
                    }
                    Map<Integer, EndfTape.Section> sections = kept.get(m.getMat());
                    if (sections == null) {
                        sections = new TreeMap<Integer, EndfTape.Section>();
                        kept.put(m.getMat(), sections);
                    }
                    int key = s.getMf() * 1000 + s.getMt();
                    if (sections.containsKey(key)) {
                        skipped++;
                    } else {
                        sections.put(key, s);
                        taken++;
                    }
                }
            }
            lst.println(" Input tape  : " + input + " : " + tape.getMaterials().size() + " material(s), " + taken
                    + " section(s) taken, " + skipped + " already taken from a previous tape");
        }

        EndfTape result = new EndfTape(tpid, 1);
        int count = 0;
        for (Map.Entry<Integer, Map<Integer, EndfTape.Section>> e : kept.entrySet()) {
            EndfTape.Material m = new EndfTape.Material(e.getKey());
            m.getSections().addAll(e.getValue().values());
            result.getMaterials().add(m);
            count += m.getSections().size();
            lst.println(String.format(" MAT %5d : %4d section(s)", m.getMat(), m.getSections().size()));
        }
        result.write(out);
        lst.println(" " + result.getMaterials().size() + " material(s), " + count + " section(s) written");
    }

    private static int[] range(String line, int lineNumber) throws IOException {
        StringBuilder sb = new StringBuilder(line);
        while (sb.length() < 22) {
            sb.append(' ');
        }
        int[] bounds = {0, 6, 8, 11, 17, 19, 22};
        int[] r = new int[6];
        try {
            for (int k = 0; k < 6; k++) {
                String s = sb.substring(bounds[k], bounds[k + 1]).trim();
                r[k] = s.isEmpty() ? 0 : Integer.parseInt(s);
            }
        } catch (NumberFormatException e) {
            throw new IOException("MERGER.INP line " + lineNumber + ": bad range [" + line + "]");
        }
        return r;
    }

    private static boolean inRanges(EndfTape.Section s, List<int[]> ranges) {
        if (ranges.isEmpty()) {
            return true;
        }
        for (int[] r : ranges) {
            if (s.isIn(r[0], r[1], r[2], r[3], r[4], r[5])) {
                return true;
            }
        }
        return false;
    }
}
