/*
 * Stand-in for DICTIN of the PREPRO codes (ENDF pre-processing codes), the program that
 * org.brametro.janis.ant.prepro.PREPROTask runs as "<executable dir>/dictin" (launcher:
 * stubs/bin/dictin). PREPRO itself cannot be had from a package registry.
 *
 * Like DICTIN, it runs in its working folder and reads DICTIN.INP there: the input tape, then the
 * output tape (paths relative to the folder). It writes the output tape with the MF1/MT451 section
 * dictionary of every material rebuilt from the sections the material really has: one line
 * (MF, MT, NC records, MOD) per section sorted by MF and MT, MOD kept from the old dictionary,
 * NXC set to the new count. ENDF-6 headers (NFOR 6, four records) and older ones (two records)
 * are both read. Its listing is DICTIN.LST; exit status 1 when the input cannot be read.
 */
package stubs.prepro;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.endf.EndfTape;

public final class Dictin {

    private Dictin() {
    }

    public static void main(String[] args) throws IOException {
        int status = 0;
        try (PrintWriter lst = new PrintWriter(new FileWriter("DICTIN.LST"))) {
            lst.println(" DICTIN (stand-in): rebuild the MF1/MT451 section dictionaries");
            try {
                List<String> inp = Files.readAllLines(new File("DICTIN.INP").toPath());
                if (inp.size() < 2 || inp.get(0).trim().isEmpty() || inp.get(1).trim().isEmpty()) {
                    throw new IOException("DICTIN.INP: input and output tapes expected");
                }
                File in = new File(inp.get(0).trim());
                File out = new File(inp.get(1).trim());
                lst.println(" Input tape  : " + in);
                lst.println(" Output tape : " + out);
                EndfTape tape = EndfTape.read(in);
                for (EndfTape.Material m : tape.getMaterials()) {
                    lst.println(String.format(" MAT %5d : %s", m.getMat(), rebuild(m)));
                }
                tape.write(out);
            } catch (IOException | RuntimeException e) {
                lst.println(" ERROR: " + e.getMessage());
                System.err.println("DICTIN: " + e.getMessage());
                status = 1;
            }
        }
        System.exit(status);
    }

    /** Rebuilds the dictionary of the material; returns what was done, for the listing. */
    private static String rebuild(EndfTape.Material m) throws IOException {
        EndfTape.Section mt451 = m.getSection(1, 451);
        if (mt451 == null) {
            return "no MF1/MT451, left as it is";
        }
        List<String> records = mt451.getRecords();
        if (records.size() < 2) {
            throw new IOException("MAT " + m.getMat() + ": MF1/MT451 too short");
        }
        // ENDF-6: HEAD, 2 CONT, then the CONT holding NWD and NXC; before: HEAD, then that CONT
        int countRecord = EndfTape.intField(records.get(1), 5) == 6 ? 3 : 1;
        if (records.size() <= countRecord) {
            throw new IOException("MAT " + m.getMat() + ": MF1/MT451 too short");
        }
        int nwd = EndfTape.intField(records.get(countRecord), 4);
        int oldNxc = EndfTape.intField(records.get(countRecord), 5);
        int first = countRecord + 1 + nwd;
        if (records.size() < first + oldNxc) {
            throw new IOException("MAT " + m.getMat() + ": MF1/MT451 has fewer records than NWD+NXC");
        }
        Map<Integer, Integer> mods = new HashMap<Integer, Integer>();
        for (String line : records.subList(first, first + oldNxc)) {
            mods.put(EndfTape.intField(line, 2) * 1000 + EndfTape.intField(line, 3), EndfTape.intField(line, 5));
        }

        List<EndfTape.Section> sections = new ArrayList<EndfTape.Section>(m.getSections());
        sections.sort(EndfTape.Section::compareMfMt);
        int nxc = sections.size();
        List<String> dictionary = new ArrayList<String>();
        for (EndfTape.Section s : sections) {
            int nc = s == mt451 ? records.size() - oldNxc + nxc : s.getRecords().size();
            Integer mod = mods.get(s.getMf() * 1000 + s.getMt());
            dictionary.add(String.format("%22s%11d%11d%11d%11d", "", s.getMf(), s.getMt(), nc, mod == null ? 0 : mod));
        }
        List<String> rebuilt = new ArrayList<String>(records.subList(0, first));
        rebuilt.set(countRecord, EndfTape.withIntField(rebuilt.get(countRecord), 5, nxc));
        rebuilt.addAll(dictionary);
        rebuilt.addAll(records.subList(first + oldNxc, records.size()));
        records.clear();
        records.addAll(rebuilt);
        return oldNxc + " dictionary line(s) replaced by " + nxc;
    }
}
