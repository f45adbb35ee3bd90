/*
 * Maps an EXFOR accession number to its ZIP entry name, made of the first three characters, a
 * slash and the whole number, so "12345" becomes "123/12345", and parses such names back. With a
 * subaccession set, it also opens the stream that starts at that subentry.
 */
package org.brametro.janis.format.packed.exfor;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.janis.format.packed.PackedPath;

public class PackedEXFORPath implements PackedPath {

    /**
     * A name must be exactly three alphanumerics, a slash and five alphanumerics; only the part
     * after the slash is kept, and any other name gives null.
     */
    private static Matcher matZIPEntryName = Pattern.compile("([0-9A-Za-z]{3})/([0-9A-Za-z]{5})").matcher("");


    private final String acc;
    private final int subacc;

    public PackedEXFORPath(String acc) {
        this.acc = acc;
        // 0 marks an unset subaccession, which createUnpackInputStream rejects.
        this.subacc = 0;
    }

    public PackedEXFORPath(String acc, int subacc) {
        this.acc = acc;
        this.subacc = subacc;
    }

    @Override
    public String pathToZipEntry() {
        final StringBuilder sb = new StringBuilder();
        sb.append(acc.substring(0, 3)).append('/');
        sb.append(acc);
        return sb.toString();
    }

    public static PackedEXFORPath zipEntryToPath(String zipEntryName) {
        matZIPEntryName.reset(zipEntryName);
        if (matZIPEntryName.matches()) {
            final String acc = matZIPEntryName.group(2);
            return new PackedEXFORPath(acc);
        } else {
            return null;
        }
    }

    @Override
    public InputStream createUnpackInputStream(InputStream zipEntryInputStream) throws IOException {
        if (subacc == 0) {
            throw new IllegalStateException("Cannot call createUnpackInputStream if subacc is not set");
        }
        return new PackedEXFORInputStream(acc, subacc, zipEntryInputStream);
    }
}
