package org.brametro.janis.format;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;

/**
 * This class represents a position in the input data.
 * 
 * <p>The position is described by the file name, the offset and (optionally)
 * the line number. If the JANIS input stream is not backed by a file but  
 * by an InputStream, it will be not possible to determine the file, but the 
 * offset and line numbers still make sense.</p>
 * 
 * <p>When JANIS is used to parse a ZIP archive, the Position class gives the 
 * ZIP entry information too.</p>
 * 
 *
 */
public class Position {

    /** The file where the position is. */
    protected File file;

    /** The ZIP entry where the position is. */
    protected ZipEntry zipEntry;

    /** The offset of the position in the file. */
    protected long offset;

    /**
     * The line number when offset points to beginning of the line
     * (internal line number, for informative purposes only in JANIS logs - not
     * the line number when line were defines with external tools)
     */
    protected int lineNumber;

    /**
     * Copies every field so a snapshot taken here keeps its values when the original is later
     * moved with setOffset or setLineNumber.
     */
    Position(Position pos) {
        this.file = pos.file;
        this.zipEntry = pos.zipEntry;
        this.offset = pos.offset;
        this.lineNumber = pos.lineNumber;
    }
    
    /**
     * Create a position in a file.
     * @param file the file where the position point to.
     */
    public Position(File file) {
        this(file, null);
    }

    /**
     * Create a position in a ZIP entry of a file.
     * @param file the ZIP file where the position point to.
     * @param zipEntry the ZIP entry where the position points to.
     */
    public Position(File file, ZipEntry zipEntry) {
        // Offset starts at 0 and the line number at 1, so a fresh position points at the first
        // byte of the first line.
        this.file = file;
        this.zipEntry = zipEntry;
        this.offset = 0L;
        this.lineNumber = 1;
    }
    
    /**
     * Create a position not associated with a file.
     * @param is the raw byte stream.
     */
    public Position(InputStream is) {
        // The stream is not kept; such a position has no file and no ZIP entry, so only offset and
        // line number are reported.
        this(null, null);
    }

    /**
     * Get the file information for the location.
     * @return the file where the location points to.
     */
    public File getFile() {
        return file;
    }

    /**
     * Return the line number of the location.
     * <p>When the JANIS stream is associated with a file, this is the line
     * number of the current position in the file. When the JANIS stream is
     * based on a raw byte stream, this is the internal line number of the
     * position. The reference line number is not available in this case.</p>
     * @return the internal line number of the position.
     */
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * Return the offset of the position.
     * @return the offset of the position.
     */
    public long getOffset() {
        return offset;
    }

    /**
     * Return the ZIP entry where the position is. If the JANIS stream is based
     * simply on a file, the value will be <code>null</code>.
     * @return the ZIP entry or <code>null</code> if not available.
     */
    public ZipEntry getZipEntry() {
        return zipEntry;
    }

    /**
     * Set the line number of the position.
     * @param lineNumber the new line number of the position.
     */
    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    /**
     * Set the offset of the position.
     * @param offset the new offset of the position.
     */
    public void setOffset(long offset) {
        this.offset = offset;
    }
 
    /**
     * Render the position as a string.
     * @return a string representing the position.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (file != null) {
            sb.append(file.getAbsolutePath());
        }
        if (zipEntry != null) {
            sb.append("[ZIP:");
            sb.append(zipEntry.getName());
            sb.append(']');
        }
        // The separator is added only when a file or ZIP entry was written, so a stream position
        // renders as "line=1 offset=0" with no leading space.
        if (sb.length() > 0) {
            sb.append(' ');
        }
        sb.append("line=").append(lineNumber);
        sb.append(" offset=").append(offset);        
        return sb.toString();
    }
    
}
