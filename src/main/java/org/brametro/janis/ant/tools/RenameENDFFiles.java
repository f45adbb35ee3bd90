/*
 * Renames a set of ENDF files by a name pattern filled from the MAT, ZA and LISO values that each
 * file shares across its records. Each file is indexed through ENDFIndex, and its new name is
 * built by token substitution inside the same parent folder. Collisions are checked against other
 * planned names and against files already on disk. The plan and any shared targets are printed,
 * and renaming happens only when no collision was found and the user answers y on standard input.
 */
package org.brametro.janis.ant.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.format.packed.endf.ENDFIndex;
import org.brametro.tools.StringToolbox;

public class RenameENDFFiles
{

    // ==STATIC================================================================

    static private class RenamingException extends Exception
    {
        public static final long serialVersionUID = 1L;

        public RenamingException(String message)
        {
            super(message);
        }
    }

    /**
     * The first argument is the pattern and every later one a file; fewer than two arguments
     * prints the usage and exits with -1.
     */
    public static void main(String[] args)
    {
        if (args.length < 2) {
            usage();
            System.exit(-1);
        }
        // Sort source files
        List<File> srcFilesList = new ArrayList<File>();
        for (int i = 1; i < args.length; i++) {
            File f = new File(args[i]);
            srcFilesList.add(f);
        }
        // Sorting fixes the processing order, which decides which of two files aiming at the same
        // name is the one reported by the "another file would be named" message.
        Collections.sort(srcFilesList);
        File[] srcFiles = srcFilesList.<File> toArray(new File[0]);
        RenameENDFFiles r = new RenameENDFFiles(args[0], srcFiles);
        try {
            // The value returned by go becomes the exit status: 0 after renaming or when nothing
            // needs renaming, and -1 on collisions or when the user declines.
            int ret = r.go();
            System.exit(ret);
        }
        catch (IOException e) {
            System.err.println(e.toString());
            System.exit(-1);
        }
        catch (ENDFIndex.FormatException e) {
            System.err.println(e.toString());
            System.exit(-1);
        }
        catch (RenamingException e) {
            System.err.println(e.toString());
            System.exit(-1);
        }
        catch (Throwable t) {
            t.printStackTrace();
            System.exit(-1);

        }
    }

    private static void usage()
    {
        System.err
                .println("Usage : <pattern> <ENDF file 1> [ENDF file 2]...");
    }

    // ==ATTRIBUTES============================================================

    private final String pattern;

    private final File[] files;

    // ==CONSTRUCTOR===========================================================

    public RenameENDFFiles(String pattern, File[] files)
    {
        this.pattern = pattern;
        this.files = files;
    }

    // ==METHODS===============================================================

    public int go() throws IOException, ENDFIndex.FormatException,
            RenamingException
    {
        // renameMap maps old path to new path, sorted by old path; reverseMap lists, for each new
        // path, every old path that would take it, so a name claimed by several files is reported
        // together.
        Map<String, String> renameMap = new TreeMap<String, String>();
        Map<String, List<String>> reverseMap = new TreeMap<String, List<String>>();
        // Once set, dupFlag blocks all renaming, though the whole plan is still printed.
        boolean dupFlag = false;
        for (File f : files) {
            if (!f.isFile())
                throw new RenamingException(f + " is not a file");
            ENDFIndex idx = ENDFIndex.getENDFIndex(f, false);
            int mat = idx.getCommonMAT();
            // A negative result here, and likewise for ZA and LISO below, means the file holds
            // more than one value, so no single name can be derived for it.
            if (mat < 0)
                throw new RenamingException("Distinct MAT values seen in " + f);
            int za = idx.getCommonZA();
            if (za < 0)
                throw new RenamingException("Distinct ZA values seen in " + f);
            int liso = idx.getCommonLISO();
            if (liso < 0)
                throw new RenamingException("Distinct LISO values seen in "
                        + f);
            // ZA packs Z times 1000 plus A: for example, 92235 gives z = 92 and a = 235.
            int z = za / 1000;
            int a = za % 1000;
            int s = liso;
            String sym = IsotopeMaterialId.getSymbolFromZ(z);
            String st = IsotopeMaterialId.getStateSymbol(s);
            // Generate a new name for this file
            String newName = pattern;
            // Tokens are regular-expression replacements applied in this order; the generic %s
            // comes last, so %sym, %st and %-st are consumed before it could split them, and the
            // upper-case tokens are untouched by it because matching is case-sensitive.
            newName = newName.replaceAll("%mat", Integer.toString(mat));
            newName = newName.replaceAll("%0mat", StringToolbox
                    .rightJustisfy(mat, 4, '0'));
            newName = newName.replaceAll("%sym", sym.toLowerCase());
            newName = newName.replaceAll("%Sym", sym);
            newName = newName.replaceAll("%SYM", sym.toUpperCase());
            newName = newName.replaceAll("%z", Integer.toString(z));
            newName = newName.replaceAll("%00z", StringToolbox
                    .rightJustisfy(z, 3, '0'));
            newName = newName.replaceAll("%a", Integer.toString(a));
            newName = newName.replaceAll("%00a", StringToolbox
                    .rightJustisfy(a, 3, '0'));
            // State tokens produce nothing for LISO 0; for a nonzero LISO, %-st gives a hyphen
            // followed by the lower-case state symbol.
            newName = newName.replaceAll("%-st", ((s != 0) ? "-"
                    + st.toLowerCase() : ""));
            newName = newName.replaceAll("%-ST", ((s != 0) ? "-"
                    + st.toUpperCase() : ""));
            newName = newName.replaceAll("%st", ((s != 0) ? st.toLowerCase()
                    : ""));
            newName = newName.replaceAll("%ST", ((s != 0) ? st.toUpperCase()
                    : ""));
            // Unlike the state tokens, %s always yields the number, including 0.
            newName = newName.replaceAll("%s", Integer.toString(s));
            // File names
            String oldPath = f.getPath();
            // The new name is resolved against the source file's parent folder, so a pattern
            // containing separators points into subfolders, which are created only at rename time.
            File newFile = new File(f.getParentFile(), newName);
            String newPath = newFile.getPath();
            // Files whose name would not change are left out of both maps and are only reported as
            // skipped.
            if (!oldPath.equals(newPath)) {
                // This catches a file mapped to a name already planned for an earlier file in
                // processing order.
                if (renameMap.containsValue(newPath)) {
                    System.out.println("DUP: " + oldPath
                            + "-> another file would be named " + newPath + "");
                    dupFlag = true;
                }
                // A target already on disk also counts as a collision, even if that existing file
                // is itself among those to be renamed.
                if (newFile.exists()) {
                    System.out.println("DUP: " + oldPath + "->" + newPath
                            + " already present");
                    dupFlag = true;
                }
                renameMap.put(oldPath, newPath);
                if (reverseMap.containsKey(newPath)) {
                    reverseMap.get(newPath).add(oldPath);
                }
                else {
                    List<String> list = new ArrayList<String>();
                    list.add(oldPath);
                    reverseMap.put(newPath, list);
                }
            }
            else {
                System.out.println("skip " + oldPath);
            }
        }
        // Show the rename set
        for (Map.Entry<String, String> entry : renameMap.entrySet()) {
            System.out.print("rename [");
            System.out.print(entry.getKey());
            System.out.print("] --> [");
            System.out.print(entry.getValue());
            System.out.println("]");
        }
        // Find dups
        for (Map.Entry<String, List<String>> entry : reverseMap.entrySet()) {
            if (entry.getValue().size() > 1) {
                System.out.println("new name " + entry.getKey() + " for "
                        + entry.getValue().size() + " files");
                for (String oldPath : entry.getValue()) {
                    System.out.println("  " + oldPath);
                }
            }
        }
        if (!dupFlag) {
            if (renameMap.isEmpty()) {
                System.out.println("Nothing to rename");
                return 0;
            }
            // Only an answer of y, in either case, proceeds; any other line, or end of input,
            // returns -1.
            System.out.print("RENAME " + renameMap.size() + " FILES ? [y|n] ");
            LineNumberReader r = new LineNumberReader(new InputStreamReader(
                    System.in));
            String doIt = r.readLine();
            if ("y".equalsIgnoreCase(doIt)) {
                for (Map.Entry<String, String> entry : renameMap.entrySet()) {
                    File fromFile = new File(entry.getKey());
                    File toFile = new File(entry.getValue());
                    boolean ok = true;
                    File toFolder = toFile.getParentFile();
                    // Missing target folders are created first; if that fails, the rename of this
                    // entry is skipped.
                    if (toFolder != null && !toFolder.exists()) {
                        ok = toFolder.mkdirs();
                        if (!ok)
                            System.out.println("FAILED to create folder(s) ["
                                    + toFolder + "]");
                    }
                    if (ok) {
                        // A failed rename is printed and the loop goes on with the remaining
                        // entries; the method still returns 0.
                        ok = fromFile.renameTo(toFile);
                        if (!ok)
                            System.out.println("FAILED to rename ["
                                    + entry.getKey() + "] --> ["
                                    + entry.getValue() + "]");
                    }
                }
                return 0;
            }
            else {
                return -1;
            }
        }
        else {
            System.out.println("DUPS !");
            return -1;
        }
    }

}
