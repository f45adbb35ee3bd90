/*
 * Part of the stand-ins for the nuclear data processing codes (NJOY, PREPRO merger and dictin):
 * an ENDF tape in 80-column text form, read into memory and written back. Records are read by
 * their MAT (columns 67-70), MF (71-72) and MT (73-75); the control records (SEND, FEND, MEND,
 * TEND) and the sequence numbers (76-80) are rebuilt when the tape is written.
 */
package stubs.endf;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public final class EndfTape {

    /** Columns 1-66 of a control record. */
    public static final String ZERO_RECORD = " 0.000000+0 0.000000+0          0          0          0          0";

    /** One section (MAT, MF, MT): its records, columns 1-66 only, SEND left out. */
    public static final class Section {
        private final int mat;
        private final int mf;
        private final int mt;
        private final List<String> records = new ArrayList<String>();

        public Section(int mat, int mf, int mt) {
            this.mat = mat;
            this.mf = mf;
            this.mt = mt;
        }

        public int getMf() {
            return mf;
        }

        public int getMt() {
            return mt;
        }

        public List<String> getRecords() {
            return records;
        }

        /** Orders sections by MF then MT. */
        public int compareMfMt(Section other) {
            return mf != other.mf ? Integer.compare(mf, other.mf) : Integer.compare(mt, other.mt);
        }

        /** Whether (mat, mf, mt) of the section lies between the two given triples, both included. */
        public boolean isIn(int fromMat, int fromMf, int fromMt, int toMat, int toMf, int toMt) {
            long key = key(mat, mf, mt);
            return key >= key(fromMat, fromMf, fromMt) && key <= key(toMat, toMf, toMt);
        }

        private static long key(int mat, int mf, int mt) {
            return ((long) mat * 100 + mf) * 1000 + mt;
        }
    }

    /** One material: the sections between two MEND records, in tape order. */
    public static final class Material {
        private final int mat;
        private final List<Section> sections = new ArrayList<Section>();

        public Material(int mat) {
            this.mat = mat;
        }

        public int getMat() {
            return mat;
        }

        public List<Section> getSections() {
            return sections;
        }

        public Section getSection(int mf, int mt) {
            for (Section s : sections) {
                if (s.getMf() == mf && s.getMt() == mt) {
                    return s;
                }
            }
            return null;
        }
    }

    private String tpid;
    private int tapeNumber;
    private final List<Material> materials = new ArrayList<Material>();

    public EndfTape(String tpid, int tapeNumber) {
        this.tpid = tpid;
        this.tapeNumber = tapeNumber;
    }

    public void setTpid(String tpid) {
        this.tpid = tpid;
    }

    public List<Material> getMaterials() {
        return materials;
    }

    /** The first material of that number on the tape, null when there is none. */
    public Material getMaterial(int mat) {
        for (Material m : materials) {
            if (m.getMat() == mat) {
                return m;
            }
        }
        return null;
    }

    /**
     * Reads a tape. The first record is its TPID when its MF and MT are 0; a tape may also begin
     * directly with a section, and then has a blank TPID.
     *
     * @throws IOException when the file cannot be read, or a record has no numeric MAT/MF/MT
     */
    public static EndfTape read(File file) throws IOException {
        EndfTape tape = new EndfTape("", 1);
        try (BufferedReader r = new BufferedReader(new FileReader(file))) {
            Material material = null;
            Section section = null;
            String line;
            int lineNumber = 0;
            while ((line = r.readLine()) != null) {
                lineNumber++;
                if (line.trim().isEmpty()) {
                    continue;
                }
                if (line.length() < 75) {
                    throw new IOException(file + " line " + lineNumber + ": not an ENDF record (shorter than 75 columns)");
                }
                int mat;
                int mf;
                int mt;
                try {
                    mat = field(line, 66, 70);
                    mf = field(line, 70, 72);
                    mt = field(line, 72, 75);
                } catch (NumberFormatException e) {
                    throw new IOException(file + " line " + lineNumber + ": MAT, MF or MT is not a number");
                }
                String text = line.substring(0, 66);
                if (lineNumber == 1 && mf == 0 && mt == 0 && mat >= 0) {
                    tape.tpid = text;
                    tape.tapeNumber = mat;
                    continue;
                }
                if (mat <= 0) {
                    // MEND or TEND
                    material = null;
                    section = null;
                    continue;
                }
                if (mt == 0) {
                    // SEND or FEND
                    section = null;
                    continue;
                }
                if (material == null || material.getMat() != mat) {
                    material = new Material(mat);
                    tape.materials.add(material);
                    section = null;
                }
                if (section == null || section.getMf() != mf || section.getMt() != mt) {
                    section = new Section(mat, mf, mt);
                    material.getSections().add(section);
                }
                section.getRecords().add(text);
            }
        }
        return tape;
    }

    private static int field(String line, int begin, int end) {
        String s = line.substring(begin, end).trim();
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    /**
     * Writes the tape: TPID, each material with its SEND and FEND records and a MEND, then TEND.
     * Records of a section are numbered from 1, as ENDF-6 does.
     */
    public void write(File file) throws IOException {
        try (PrintWriter w = new PrintWriter(new BufferedWriter(new FileWriter(file)))) {
            w.println(record(tpid, tapeNumber, 0, 0, 0));
            for (Material material : materials) {
                int mat = material.getMat();
                int currentMf = -1;
                for (Section section : material.getSections()) {
                    if (currentMf >= 0 && section.getMf() != currentMf) {
                        w.println(record(ZERO_RECORD, mat, 0, 0, 0));
                    }
                    currentMf = section.getMf();
                    int ns = 0;
                    for (String text : section.getRecords()) {
                        ns = ns % 99999 + 1;
                        w.println(record(text, mat, section.getMf(), section.getMt(), ns));
                    }
                    w.println(record(ZERO_RECORD, mat, section.getMf(), 0, 99999));
                }
                if (currentMf >= 0) {
                    w.println(record(ZERO_RECORD, mat, 0, 0, 0));
                }
                w.println(record(ZERO_RECORD, 0, 0, 0, 0));
            }
            w.println(record(ZERO_RECORD, -1, 0, 0, 0));
            if (w.checkError()) {
                throw new IOException("Cannot write " + file);
            }
        }
    }

    /** An 80-column record: the text cut or padded to 66 columns, then MAT, MF, MT and NS. */
    public static String record(String text, int mat, int mf, int mt, int ns) {
        StringBuilder sb = new StringBuilder(80);
        sb.append(text.length() > 66 ? text.substring(0, 66) : text);
        while (sb.length() < 66) {
            sb.append(' ');
        }
        sb.append(String.format("%4d%2d%3d%5d", mat, mf, mt, ns));
        return sb.toString();
    }

    /** Integer field n (0 to 5) of the 66 columns of a record; blank reads as 0. */
    public static int intField(String text, int n) {
        String s = text.length() >= 11 * (n + 1) ? text.substring(11 * n, 11 * (n + 1)) : "";
        s = s.trim();
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    /** The 66 columns of a record with integer field n (0 to 5) set to value. */
    public static String withIntField(String text, int n, int value) {
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < 66) {
            sb.append(' ');
        }
        sb.replace(11 * n, 11 * (n + 1), String.format("%11d", value));
        return sb.toString();
    }
}
