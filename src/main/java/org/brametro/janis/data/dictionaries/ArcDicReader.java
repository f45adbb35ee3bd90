package org.brametro.janis.data.dictionaries;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Reads a dictionary file: one entry a line, the values separated by tabs, in the order of the
 * columns of the dictionary ({@link ArcDicDics}), followed by the status code of the entry
 * (TRA, OBS...; empty for TRA) and the date of its last update (yyyyMMdd, may be empty).
 * Empty lines and lines starting with '#' are skipped. The file of the dictionary NNN is named
 * <code>dict.NNN</code> (three digits).
 */
final class ArcDicReader
{
    private ArcDicReader()
    {
    }

    /**
     * @return the name of the file of a dictionary, e.g. dict.024
     */
    static String fileName(int dicNumber)
    {
        // Gives at least three digits: 24 gives dict.024, 235 gives dict.235 and 1000 gives
        // dict.1000.
        return String.format("dict.%03d", dicNumber);
    }

    static ArcDic read(int dicNumber, InputStream is)
        throws IOException, ArcDicException
    {
        // Column 0 is the key and columns 1 to columns.length-1 take values[1..]. The status
        // follows at values[columns.length], then the date.
        String[] columns = ArcDicDics.getColumnsNames(dicNumber);
        // A new format per call, as SimpleDateFormat is not thread-safe. It is lenient, so an
        // out-of-range month or day rolls over rather than failing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        ArcDic dic = new ArcDic(dicNumber);
        BufferedReader in = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
        String line;
        int lineNumber = 0;
        while ((line = in.readLine()) != null) {
            lineNumber++;
            // Only '#' as the very first character marks a comment, so an indented '#' line is
            // read as an entry.
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }
            // Limit -1 keeps trailing empty values, so the status and date keep their positions
            // when the values before them are empty.
            String[] values = line.split("\t", -1);
            String key = values[0].trim();
            if (key.length() == 0) {
                throw new ArcDicException("Dictionary " + dicNumber + ", line " + lineNumber + " : empty key");
            }
            Serializable[] fields = new Serializable[columns.length - 1];
            for (int i = 0; i < fields.length; i++) {
                // Missing trailing values read as empty, so a short line is not an error.
                String v = (i + 1 < values.length) ? values[i + 1].trim() : "";
                if (ArcDicDics.isIntegerColumn(columns[i + 1])) {
                    try {
                        // An empty integer value becomes null, not 0.
                        fields[i] = v.length() == 0 ? null : Integer.valueOf(v);
                    }
                    catch (NumberFormatException e) {
                        throw new ArcDicException("Dictionary " + dicNumber + ", line " + lineNumber + " : bad number [" + v
                            + "] for " + columns[i + 1], e);
                    }
                }
                else {
                    fields[i] = v;
                }
            }
            ArcDicEntry entry = new ArcDicEntry(key);
            entry.setFields(fields);
            // With 4 columns, values[4] is the status and values[5] the date. Any values after
            // those are ignored.
            String status = (columns.length < values.length) ? values[columns.length].trim() : "";
            try {
                // valueOf needs the exact, case-sensitive constant name.
                entry.setEntryStatusCode(status.length() == 0 ? ArcDicEntryStatus.TRA : ArcDicEntryStatus.valueOf(status));
            }
            catch (IllegalArgumentException e) {
                throw new ArcDicException("Dictionary " + dicNumber + ", line " + lineNumber + " : bad status [" + status + "]", e);
            }
            String date = (columns.length + 1 < values.length) ? values[columns.length + 1].trim() : "";
            if (date.length() > 0) {
                try {
                    entry.setLastUpdate(dateFormat.parse(date));
                }
                catch (ParseException e) {
                    throw new ArcDicException("Dictionary " + dicNumber + ", line " + lineNumber + " : bad date [" + date + "]", e);
                }
            }
            dic.addEntry(entry);
        }
        return dic;
    }
}
