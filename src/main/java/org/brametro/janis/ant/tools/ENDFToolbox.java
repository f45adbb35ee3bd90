package org.brametro.janis.ant.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for converting ENDF files to and from "tape" form, where a TPID line opens the
 * file and a TEND line closes it.
 */
public class ENDFToolbox
{

    /** Magic IO constant. */
    private static final int IO_BUFFER_SIZE = 64 * 1024;

    /** Regular expression for detecting line with MF=1/MT=451. */
    private static final Pattern patMF1MT451 = Pattern
	    .compile("^.{66}[ 0-9]{4} 1451.*");

    /** Regular expression for detecting a TEND line. */
    private static final Pattern patTEND = Pattern
	    .compile("^.{66}  -1 0  0.*");

    public enum ETapifyResult
    {
        ADDED_NONE, // nothing added
        ADDED_TPID, // TPID inserted before first line of input
        ADDED_TEND, // TEND inserted at the end of input
        ADDED_BOTH // TPID and TEND inserted
    };

    /**
     * "Tape-ify" an ENDF file. This means adding a proper TPID if the first
     * line in the source file looks like the start of a MF=1/MT=451 section,
     * and adding a proper TEND if there is no such line at the end of the
     * file.
     * 
     * @param in
     *            the source ENDF file.
     * @param out
     *            the output file (tape format).
     * @return a code describing what, if anything, was added.
     * @throws IOException
     */
    static public ETapifyResult tapify(File in, File out)
	    throws IOException
    {
	// Blank data and description columns, with MAT 0 and MF/MT 0, followed by the sequence field.
	String tpid = "                                                                       0  0    0";
	// Blank data columns, MAT -1 and MF/MT 0, followed by the sequence field.
	String tend = "                                                                    -1 0  0    0";
	
	ETapifyResult result = ETapifyResult.ADDED_NONE;
	LineNumberReader lnr = new LineNumberReader(new BufferedReader(
		new FileReader(in), IO_BUFFER_SIZE));
	PrintWriter w = new PrintWriter(new BufferedWriter(new FileWriter(out),
		IO_BUFFER_SIZE));
	boolean firstLine = true;
	boolean lastLineIsTEND = false;
	String line;
	// Copy source to target
	while ((line = lnr.readLine()) != null) {
	    // Test, if there is a MF=1/MT=451 line at the start of the file
	    if (firstLine) {
		Matcher matMF1Mt451 = patMF1MT451.matcher(line);
		if (matMF1Mt451.matches()) {
		    // A TPID is added only when the file begins directly with the MF=1/MT=451 header. Any
		    // other first line is taken to be a TPID already.
		    result = ETapifyResult.ADDED_TPID;
		    w.println(tpid);
		}
	    }
	    Matcher matTEND = patTEND.matcher(line);
	    // Remember whether the line just read is a TEND line.
	    lastLineIsTEND = matTEND.matches();
	    w.println(line);
	    firstLine = false;
	}
	if (!lastLineIsTEND) {
	    // Keeps a TPID already recorded, turning ADDED_TPID into ADDED_BOTH.
	    result = ((result == ETapifyResult.ADDED_NONE) ? ETapifyResult.ADDED_TEND : ETapifyResult.ADDED_BOTH);
	    w.println(tend);
	}
	w.close();
	lnr.close();
	return result;
    }

    /**
     * Copy content of an ENDF file into another file. This method will skip
     * the first line if it is a TPID line, and any TEND line.
     * 
     * @param in
     *            the source file.
     * @param w
     *            a writer pointing to the target file.
     * @throws IOException
     */
    static public void copyTapeContent(File in, PrintWriter w)
	    throws IOException
    {
	LineNumberReader lnr = new LineNumberReader(new BufferedReader(
		new FileReader(in), IO_BUFFER_SIZE));
	boolean firstLine = true;
	String line;
	// Copy source to target
	while ((line = lnr.readLine()) != null) {
	    boolean skip = false;
	    // Skip first line (TPID), if it does not indicate the start of a MF=1/MT=451 section
	    if (firstLine) {
		Matcher matMF1Mt451 = patMF1MT451.matcher(line);
		// A first line that is not the MF=1/MT=451 header is treated as a TPID and dropped. This
		// mirrors the test in tapify.
		if (!matMF1Mt451.matches())
		    skip = true;
	    }
	    // Skip line if it is a TEND
	    if (!skip) {
		Matcher matTEND = patTEND.matcher(line);
		// TEND lines are dropped wherever they occur, not just at the end. This lets several tapes
		// be concatenated into one writer.
		skip = matTEND.matches();
	    }
	    if (!skip) {
		w.println(line);
	    }
	    firstLine = false;
	}

	// The writer belongs to the caller and stays open.
	lnr.close();
    }

    /**
     * Extract TPID from a "tape" file.
     * 
     * @param inputTape
     *            an ENDF file in "tape" form with TPID.
     * @return the TPID line, or null if the file starts with a MF=1/MT=451
     *         line.
     * @throws IOException
     */
    public static String extractTPID(File inputTape) throws IOException
    {
        LineNumberReader lnr = new LineNumberReader(new BufferedReader(
                new FileReader(inputTape), IO_BUFFER_SIZE));
        String line = lnr.readLine();
        Matcher matMF1Mt451 = patMF1MT451.matcher(line);
        String result;
        // A file starting with the section header has no TPID.
        if (matMF1Mt451.matches())
            result = null;
        else
            result = line;
        lnr.close();
        return result;
    }

}
