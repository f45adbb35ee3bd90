/*
 * Packs GENDF files with the ENDF-like packer, rejecting a set of sources in which a section
 * repeats and naming each section's ZIP entry as an ENDF section path. checkSourcesFiles indexes
 * the source files one after another and records, for each index entry, every file it was found
 * in. Only after all files are parsed does it fail, so one error message lists each repeated entry
 * with all its files. createPackedPathForIndexEntry then turns each index entry into the path of
 * its ZIP entry.
 */
package org.brametro.janis.format.packed.gendf;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.brametro.janis.format.packed.PackedPath;
import org.brametro.janis.format.packed.endf.ENDFIndex;
import org.brametro.janis.format.packed.endf.PackENDFLike;
import org.brametro.janis.format.packed.endf.PackedENDFPath;

/**
 * Packs GENDF files into a JANIS packed file, one ZIP entry per MAT/MF/MT section.
 */
public class PackGENDF extends PackENDFLike
{
    public static final String PACKGENDF_ZIP_COMMENT_MARKER = "JANIS Packed GENDF";

    public static void main(String[] args)
    {
        mainLoop(args, "GENDF", PackGENDF.class);
    }

    public PackGENDF(File dstJPKFileBase)
    {
        super(dstJPKFileBase, PACKGENDF_ZIP_COMMENT_MARKER, true);
    }

    /**
     * Indexes every source file; a MAT/MF/MT given twice (in one file, e.g. for two temperatures,
     * or in two files) cannot be packed and rejects the whole set.
     */
    @Override
    public void checkSourcesFiles(File[] srcFiles) throws IOException
    {
        // Sorted map, so the duplicate report comes out in the order of the index entries rather
        // than the order the files were read.
        SortedMap<ENDFIndex.Entry, List<File>> indexEntriesToFiles = new TreeMap<ENDFIndex.Entry, List<File>>();
        // Set as soon as any entry is met a second time; the exception waits until every file has
        // been parsed so the report is complete.
        boolean duplicateFound = false;
        for (int i = 0; i < srcFiles.length; i++)
        {
            ENDFIndex index;
            try
            {
                index = ENDFIndex.getENDFIndex(srcFiles[i], true);
            }
            catch (ENDFIndex.FormatException e)
            {
                // The index format error is wrapped so that callers only have to handle
                // IOException.
                throw new IOException(e);
            }
            System.out.println("Parsed #" + (i + 1) + "/" + srcFiles.length + " " + srcFiles[i]);
            for (ENDFIndex.Entry indexEntry : index)
            {
                // The first time an entry is seen, a new list is made; any later time marks a
                // duplicate. The file is added in both cases, so the same MAT/MF/MT found twice in
                // one file lists that file twice.
                List<File> occurrences = indexEntriesToFiles.get(indexEntry);
                if (occurrences == null)
                    indexEntriesToFiles.put(indexEntry, occurrences = new ArrayList<File>());
                else
                    duplicateFound = true;
                occurrences.add(srcFiles[i]);
            }
        }
        if (duplicateFound)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Duplicate MAT/MF/MT found :\n");
            for (Map.Entry<ENDFIndex.Entry, List<File>> en : indexEntriesToFiles.entrySet())
            {
                // Only entries found in more than one place are reported.
                if (en.getValue().size() > 1)
                {
                    sb.append("  ").append(en.getKey()).append(" given in \n");
                    for (File file : en.getValue())
                        sb.append("    ").append(file.getPath()).append('\n');
                }
            }
            throw new IOException(sb.toString());
        }
    }

    @Override
    protected PackedPath createPackedPathForIndexEntry(ENDFIndex.Entry indexEntry)
    {
        // The nsub number is kept in the path, so an entry with nsub 10, MAT 125, MF 3, MT 1 is
        // stored as nsub10/mat125/mf3/mt1.
        return new PackedENDFPath(indexEntry.getNsub(), indexEntry.getMat(), indexEntry.getMf(), indexEntry.getMt());
    }
}
