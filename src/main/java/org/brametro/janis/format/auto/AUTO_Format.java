package org.brametro.janis.format.auto;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brametro.janis.format.Format;
import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.boxer.BOXER_FormatId;
import org.brametro.janis.format.cinda.CINDA_FormatId;
import org.brametro.janis.format.coverx.COVERX_FormatId;
import org.brametro.janis.format.endf.ENDF_FormatId;
import org.brametro.janis.format.errorr.ERRORR_FormatId;
import org.brametro.janis.format.exfor.EXFOR_FormatId;
import org.brametro.janis.format.gendf.GENDF_FormatId;
import org.brametro.janis.format.inter.INTER_FormatId;
import org.brametro.janis.format.nubase.NUBASE_FormatId;
import org.brametro.janis.format.packed.PackedFile;
import org.brametro.tools.zip.GZIPFile;

/**
 * Support for automatic format detection.
 * 
 *
 */
public class AUTO_Format extends Format<FormatInputStream> {

    private static final Format<? extends FormatInputStream> instance = new AUTO_Format();

    /** Size of the read ahead limit. */
    private static final int READAHEAD_LIMIT = 16384;    

    /** Character set for analyzing lines in a file. */
    private static final Charset CHARSET = StandardCharsets.ISO_8859_1;

    private AUTO_Format() {
        super(AUTO_FormatId.INSTANCE);
    }

    public static Format<? extends FormatInputStream> getInstance() {
        return instance;
    }

    /**
     * Open a stream for automatic format detection.
     * @param is stream to open.
     * @return a filter for automatic format detection.
     */
    @Override
    public FormatFilter<? extends FormatInputStream> open(InputStream is)
    throws IOException {
        // The buffer size equals the mark limit so the bytes read by detect can be replayed by
        // reset.
        BufferedInputStream bis = new BufferedInputStream(is, READAHEAD_LIMIT);
        // Must be set before detect reads; if detection consumes more than READAHEAD_LIMIT bytes,
        // reset will fail.
        bis.mark(READAHEAD_LIMIT);
        FormatId formatId = AUTO_Format.detect(bis);
        // Rewinds to the first byte so the chosen format parses the stream from its start.
        bis.reset();
        return formatId.getFormat().open(bis);
    }

    /**
     * Open file for automatic format detection.
     * @param file file to open.
     * @return a filter for automatic format detection.
     */
    @Override
    public FormatFilter<? extends FormatInputStream> open(File file)
    throws IOException {
        BufferedInputStream bis = new BufferedInputStream(
                Files.newInputStream(file.toPath()),
                READAHEAD_LIMIT);
        FormatId formatId = AUTO_Format.detect(bis);
        // Detection uses a separate stream that is closed here; the chosen format reopens the file
        // from the start.
        bis.close(); 
        return formatId.getFormat().open(file);
    }

    /**
     * Open GZIP file for automatic format detection.
     * 
     * @param gzipFile GZIP file to open.
     * @return a filter for automatic format detection.
     */
    @Override
    public FormatFilter<? extends FormatInputStream> open(GZIPFile gzipFile)
    throws IOException {
        InputStream gis = gzipFile.getInputStream();
        FormatId formatId = AUTO_Format.detect(gis);
        gis.close();
        // The sampled GZIP stream is already consumed, so the chosen format gets the GZIPFile and
        // opens its own stream.
        return formatId.getFormat().open(gzipFile);
    }

    /**
     * Open ZIP entry for automatic format detection.
     * 
     * @param zipFile ZIP file containing the entry.
     * @param zipEntry ZIP entry to open.
     * @return a filter for automatic format detection.
     */
    @Override
    public FormatFilter<? extends FormatInputStream> open(
            ZipFile zipFile, ZipEntry zipEntry) throws IOException {
        InputStream zis = zipFile.getInputStream(zipEntry);
        FormatId formatId = AUTO_Format.detect(zis);
        zis.close();
        return formatId.getFormat().open(zipFile, zipEntry);
    }

    /**
     * Open packed file, using the format it declares.
     * 
     * @param packedFile packed file to open.
     * @return a filter for the format of the packed file.
     */
    @Override
    public FormatFilter<? extends FormatInputStream> open(PackedFile packedFile)
    throws IOException {
        // No sampling is done; the format declared by the packed file is used as is.
        FormatId formatId = packedFile.getFormat();
        return formatId.getFormat().open(packedFile);
    }

    /**
     * Try to figure out file format from sampling of the file content.
     * @param in stream to sample.
     * @return a detected format
     * @throws IOException if the format is not detected.
     */
    public static FormatId detect(InputStream in) throws IOException {
        // Exactly three lines are sampled, and fewer than three fails with an IOException even if
        // the content is valid.
        String[] lines = new String[3];

        // ISO-8859-1 maps every byte to a character, so no input bytes make decoding fail.
        LineNumberReader lnr = new LineNumberReader(
                new InputStreamReader(in, CHARSET),
                READAHEAD_LIMIT);

        for (int i = 0; i < lines.length; i++) {
            lines[i] = lnr.readLine();
            if (lines[i] == null) {
                if (i == 0) {
                    throw new IOException("Cannot detect format : empty file?");
                } else {
                    throw new IOException("Cannot detect format : file too short (only " + i + " line(s))");
                }
            }
        }

        String endfFloat = "([0-9\\.+\\- ]{11})";
        String endfInt = "([0-9+\\- ]{11})";

        // Groups 1-6 are 11-character fields, group 8 is MF and group 9 is MT; the optional
        // 5-column group may be absent.
        Pattern patENDFHead = Pattern.compile(
                endfFloat + endfFloat + endfInt + endfInt + endfInt + endfInt
                + "([0-9 ]{4})([0-9 ]{2})([0-9 ]{3})([0-9 ]{5})?\\s*");
        Matcher matENDF0 = patENDFHead.matcher(lines[0]);
        Matcher matENDF1 = patENDFHead.matcher(lines[1]);
        Matcher matENDF2 = patENDFHead.matcher(lines[2]);

        // Locate the two first records of an ENDF-like header (the first line may be a tape label)
        Matcher matENDFRec1 = null;
        Matcher matENDFRec2 = null;

        // If line 0 is already an MF=1/MT=451 record it begins the header; otherwise line 0 is
        // taken to be a label and lines 1-2 are used.
        if (matENDF0.matches()) {
            String mfStr = matENDF0.group(8).trim();
            String mtStr = matENDF0.group(9).trim();
            if ("1".equals(mfStr) && "451".equals(mtStr)) {
                matENDFRec1 = matENDF0;
                matENDFRec2 = matENDF1;
            } else {
                matENDFRec1 = matENDF1;
                matENDFRec2 = matENDF2;
            }
        } else if (!matENDF0.matches() && matENDF1.matches()) {
            matENDFRec1 = matENDF1;
            matENDFRec2 = matENDF2;
        }

        // The second record was chosen but not checked against the pattern, so both must still
        // match here.
        if (matENDFRec1 != null && matENDFRec2 != null
                && matENDFRec1.matches() && matENDFRec2.matches()) {
            // It is an ENDF / GENDF / ERRORR material

            String mfStr1 = matENDFRec1.group(8).trim();
            String mtStr1 = matENDFRec1.group(9).trim();

            String mfStr2 = matENDFRec2.group(8).trim();
            String mtStr2 = matENDFRec2.group(9).trim();

            if ("1".equals(mfStr1)
                    && "1".equals(mfStr2)
                    && "451".equals(mtStr1)
                    && "451".equals(mtStr2)) {

                int N11 = Integer.parseInt(matENDFRec1.group(5).trim());

                int L12 = Integer.parseInt(matENDFRec2.group(3).trim());
                int N12 = Integer.parseInt(matENDFRec2.group(5).trim());
                int N22 = Integer.parseInt(matENDFRec2.group(6).trim());

                // Checked in this order; ENDF wins when both GENDF and ENDF conditions hold.
                if (N12 == 0 && N22 == 6) {
                    // It is an ENDF File 1 section
                    return ENDF_FormatId.INSTANCE;
                } else if (N11 == -1 && N12 > 0) {
                    return GENDF_FormatId.INSTANCE;
                } else if (N11 == -11 && N12 > 0 && N12 == (L12 + 1)) {
                    return ERRORR_FormatId.INSTANCE;
                }
            }
        }

        // Check if format is BOXER.
        Pattern patBOXER = Pattern.compile("[0-9] .{12} .{21}([0-9 ]{5})([0-9 ]{4})([0-9 ]{5})([0-9 ]{4})([0-9 ]{4})([0-9 ]{3})([0-9 ]{4})([0-9 ]{3})([0-9 ]{4})([0-9 ]{4})([0-9 ]{4}).*");
        Matcher matBOXER = patBOXER.matcher(lines[0]);
        if (matBOXER.matches()) {
            boolean boxer = true;
            // Group 11 is never parsed here because the loop stops below groupCount.
            for (int i = 1; i < matBOXER.groupCount(); i++) {
                try {
                    Integer.parseInt(matBOXER.group(i).trim());
                } catch (NumberFormatException nfe) {
                    boxer = false;
                    break;
                }
            }
            if (boxer) {
                return BOXER_FormatId.INSTANCE;
            }
        }

        // Check if format is EXFOR.
        if (lines[0].startsWith("TRANS     ")
                || lines[0].startsWith("REQUEST   ")
                || lines[0].startsWith("ENTRY     ")) {
            return EXFOR_FormatId.INSTANCE;
        }

        // BNL INTER code
        Pattern patINTER = Pattern.compile(
                "^.*PROGRAM\\s+INTER\\s+VERSION\\s+(\\S+).*$",
                Pattern.CASE_INSENSITIVE);
        // The banner may be on any of the three sampled lines.
        for (int i = 0; i<lines.length; i++) {
            if (patINTER.matcher(lines[i]).matches()) {
                return INTER_FormatId.INSTANCE;
            }
        }

        // Check if format is NUBASE.
        Pattern patNubase = Pattern.compile("[0-9]{3} [0-9]{4}(W| )  [0-9]+[A-Za-z ]+.*");
        // Every sampled line has to match; a single line that does not match rules out this
        // layout.
        boolean nubase = true;
        for (int i = 0; i<lines.length; i++) {
            if (!patNubase.matcher(lines[i]).matches()) {
                nubase = false;
                break;
            }
        }
        if (nubase) {
            return NUBASE_FormatId.INSTANCE;
        }

        // A header comment on any sampled line is enough for this layout as well.
        Pattern patNubase2020 = Pattern.compile("# Nubase.*");
        for (int i = 0; i<lines.length; i++) {
            if (patNubase2020.matcher(lines[i]).matches()) {
                return NUBASE_FormatId.INSTANCE;
            }
        }

        // Check if format is CINDA.
        if (lines[0].startsWith("CINDA")) {
            return CINDA_FormatId.INSTANCE;
        }

        // Check if format is COVER-X.
        if (lines[0].toUpperCase().startsWith(" 0V COVERX ")) {
            return COVERX_FormatId.INSTANCE;
        }

        // throws an exception when the format cannot be detected.
        throw new IOException("Cannot detect format");
    }

}
