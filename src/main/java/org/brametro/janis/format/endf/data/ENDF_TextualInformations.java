/*
 * Holds the general information of one material: its descriptive text lines, its isomeric-state
 * numbers with excitation energy, and an optional table of sections. Fields at fixed columns are
 * cut out of the first two text lines. getInfoHTML renders everything as a page with headers, the
 * raw text in a preformatted block and the section table. All instances share the single id ID.
 */
package org.brametro.janis.format.endf.data;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.view.text.InfoHTML;
import org.brametro.janis.view.text.InfoProducer;

/**
 * General information of a material (MF1/MT451): its descriptive text records, isomeric state
 * and the directory of its sections.
 */
public class ENDF_TextualInformations extends DataLeaf implements InfoProducer
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single id shared by every instance.
     */
    public static class Id extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private Id()
        {
        }

        /**
         * Any other Id, such as one made by deserialization, still equals ID, because equality
         * tests only the class and the hash is a constant.
         */
        @Override
        public boolean equals(Object o)
        {
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 151;
        }

        @Override
        public String toString()
        {
            return "General information";
        }

        @Override
        public String code()
        {
            return "endf_info";
        }

        /**
         * Reverse of code(): "endf_info" gives ID, and any other string, including null, gives
         * null.
         */
        public static DataId decode(String code)
        {
            return "endf_info".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    /**
     * One line of the directory: MF, MT, NC (number of lines of the section) and MOD.
     */
    public static class DirectoryEntry implements Serializable
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final int MF;
        private final int MT;
        private final int NC;
        private final int MOD;

        public DirectoryEntry(int MF, int MT, int NC, int MOD)
        {
            this.MF = MF;
            this.MT = MT;
            this.NC = NC;
            this.MOD = MOD;
        }

        public int getMF()
        {
            return MF;
        }

        public int getMT()
        {
            return MT;
        }

        public int getNC()
        {
            return NC;
        }

        public int getMOD()
        {
            return MOD;
        }
    }

    public static class Directory implements Serializable
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final DirectoryEntry[] directoryEntries;

        public Directory(DirectoryEntry[] directoryEntries)
        {
            // The array is stored as passed, not copied, and getDirectoryEntries returns that same
            // array.
            this.directoryEntries = directoryEntries;
        }

        public DirectoryEntry[] getDirectoryEntries()
        {
            return directoryEntries;
        }
    }

    private final MaterialId materialId;
    private final String[] descriptiveRecords;
    private final int LIS;
    private final int LISO;
    /**
     * Excitation energy of the state, printed in eV using the BigDecimal's own toString.
     */
    private final BigDecimal ELIS;
    private final Directory directory;

    public ENDF_TextualInformations(MaterialId materialId, String[] descriptiveRecords, int LIS, int LISO, BigDecimal ELIS, Directory directory)
    {
        super(ID);
        this.materialId = materialId;
        this.descriptiveRecords = descriptiveRecords;
        this.LIS = LIS;
        this.LISO = LISO;
        this.ELIS = ELIS;
        this.directory = directory;
    }

    public MaterialId getMaterialId()
    {
        return materialId;
    }

    public String[] getDescriptiveRecords()
    {
        return descriptiveRecords;
    }

    public Directory getDirectory()
    {
        return directory;
    }

    /**
     * Columns from..to (1-based, included) of a descriptive record, trimmed; "" when the record
     * is missing or too short.
     */
    private String field(int record, int from, int to)
    {
        if (descriptiveRecords == null || record >= descriptiveRecords.length || descriptiveRecords[record] == null)
        {
            return "";
        }
        final String line = descriptiveRecords[record];
        // A line that ends before the first wanted column would make substring fail, so it gives
        // "".
        if (line.length() < from)
        {
            return "";
        }
        // Example: for from=34 and to=66 on a 50-character line, substring(33, 50) takes columns
        // 34 to 50, and the result is then trimmed.
        return line.substring(from - 1, Math.min(to, line.length())).trim();
    }

    /**
     * Laboratory (columns 12-22 of the first record).
     */
    public String getALAB()
    {
        return field(0, 12, 22);
    }

    /**
     * Authors (columns 34-66 of the first record).
     */
    public String getAUTH()
    {
        return field(0, 34, 66);
    }

    /**
     * Reference (columns 2-22 of the second record).
     */
    public String getREF()
    {
        return field(1, 2, 22);
    }

    @Override
    public InfoHTML getInfoHTML()
    {
        // materialId must not be null here, because its names head the page.
        InfoHTML info = new InfoHTML(materialId.toShortString() + " information");
        StringBuilder sbH1 = new StringBuilder();
        // The dataset id is prefixed only when refs are attached to this leaf, giving "<dataset> -
        // <long name>".
        if (getRefs() != null)
        {
            sbH1.append(getRefs().getDatasetId()).append(" - ");
        }
        sbH1.append(materialId.getLongName());
        info.addHeader(sbH1.toString(), 1);
        // The isomeric section appears only when LIS or LISO is non-zero; when both are zero the
        // page has no such header.
        if (LIS != 0 || LISO != 0)
        {
            info.addHeader("Isomeric state", 2);
            info.addString("State number LIS=" + LIS + ", isomeric state number LISO=" + LISO + ", excitation energy " + ELIS + " eV", "");
        }
        info.addHeader("Description", 2);
        StringBuilder sb = new StringBuilder();
        // Unlike field(), this loop needs descriptiveRecords to be non-null; null entries are
        // skipped, and each remaining record ends with a newline inside the preformatted block.
        for (String record : descriptiveRecords)
        {
            if (record != null)
            {
                sb.append(record).append('\n');
            }
        }
        info.addPre(sb.toString());
        if (directory != null)
        {
            info.addHeader("Directory", 2);
            DirectoryEntry[] entries = directory.getDirectoryEntries();
            // The table has one more row than there are entries: row 0 holds the column titles and
            // entry i goes to row i+1.
            String[][] cells = new String[entries.length + 1][];
            cells[0] = new String[] { "MF", "MT", "NC", "MOD" };
            for (int i = 0; i < entries.length; i++)
            {
                cells[i + 1] = new String[] {
                    String.valueOf(entries[i].getMF()), String.valueOf(entries[i].getMT()), String.valueOf(entries[i].getNC()), String.valueOf(entries[i].getMOD()) };
            }
            // An empty directory still produces a table containing only the title row.
            info.addTable(cells);
        }
        return info;
    }
}
