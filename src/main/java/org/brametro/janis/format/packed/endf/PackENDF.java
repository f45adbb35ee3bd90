/*
 * Packs ENDF files into a packed archive, reusing the line-packing logic of PackENDFLike and
 * mapping each indexed MAT/MF/MT section to its own archive path. Before packing,
 * checkSourcesFiles indexes every source file in parallel and rejects the whole set when any index
 * entry is seen more than once. The constructor sets the archive comment marker and passes false
 * as the gendf flag. createPackedPathForIndexEntry builds each entry's archive path from its NSUB,
 * MAT, MF and MT.
 */
package org.brametro.janis.format.packed.endf;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.brametro.janis.format.packed.PackedPath;
import org.brametro.tools.TimeToolbox;

public class PackENDF extends PackENDFLike
{
    public static final String PACKENDF_ZIP_COMMENT_MARKER = "JANIS Packed ENDF";

    public static void main(String[] args)
    {
        mainLoop(args,"ENDF",PackENDF.class);
    }


    @Override
    public void checkSourcesFiles(File[] srcFiles) throws IOException
    {
        long t0 = System.currentTimeMillis();
        //collect all MAT/MF/MT
        int nbCores = Runtime.getRuntime().availableProcessors();
        // Caps the pool at four threads even on larger machines; a single-core machine gets one
        // thread.
        int nbThreads = Math.min(nbCores, 4);
        ExecutorService executor = Executors.newFixedThreadPool(nbThreads);
        List<Future<ENDFIndexResult>> futures = new ArrayList<>(srcFiles.length);
        for (File endfFile : srcFiles)
            futures.add(executor.submit(new ENDFIndexCallable(endfFile, false)));
        // shutdown only stops new submissions; the tasks already queued still run, and
        // future.get() below waits for each of them.
        executor.shutdown();
        int i = 0;
        boolean duplicateFound = false;
        // A TreeMap keeps the keys in the entries' natural order, so the duplicate report below
        // comes out sorted; each value lists every file that contributed that entry.
        SortedMap<ENDFIndex.Entry, List<File>> indexEntriesToFiles = new TreeMap<ENDFIndex.Entry,List<File>>();
        // Futures are read in submission order, so the progress numbering follows srcFiles even
        // when threads finish in another order; get() blocks until that file is indexed.
        for (Future<ENDFIndexResult> future : futures)
        {
            try
            {
                ENDFIndexResult r = future.get();
                ENDFIndex index = r.getEndfIndex();
                File srcFile = r.getEndfFile();
                System.out.println("Parsed #"+(i+1)+"/"+srcFiles.length+" "+srcFile);
                for (ENDFIndex.Entry indexEntry : index)
                {
                    List<File> occurrences = indexEntriesToFiles.get(indexEntry);
                    // The first sighting creates the file list; any later sighting, from another
                    // file or the same one, marks a duplicate but still records the file for the
                    // report.
                    if (occurrences == null)
                        indexEntriesToFiles.put(indexEntry, occurrences = new ArrayList<File>());
                    else
                        duplicateFound = true;
                    occurrences.add(srcFile);
                }
            }
            catch (InterruptedException e)
            {
                // A failure while indexing any file aborts the whole check with an IOException
                // wrapping the cause, and the remaining futures are not read.
                throw new IOException(e);
            }
            catch (ExecutionException e)
            {
                throw new IOException(e);
            }
            i++;
        }
        long t1 = System.currentTimeMillis();
        System.out.println("Parsed "+srcFiles.length+" files in "+TimeToolbox.formatTimeElapsed(t0,t1));
        // Duplicates are reported only after every file is parsed, so one message lists all
        // clashes: each clashing entry is followed by the path of every file that holds it.
        if (duplicateFound)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Duplicate MAT/MF/MT found :\n");
            for (Map.Entry<ENDFIndex.Entry,List<File>> en : indexEntriesToFiles.entrySet())
            {
                ENDFIndex.Entry indexEntry = en.getKey();
                List<File> occurrences = en.getValue();
                if (occurrences.size() > 1)
                {
                    sb.append("  ").append(indexEntry).append(" given in \n");
                    for (File file : occurrences)
                        sb.append("    ").append(file.getPath()).append('\n');
                }
            }
            throw new IOException(sb.toString());
        }
    }

    public PackENDF(File dstJPKFileBase)
    {
        super(dstJPKFileBase,PACKENDF_ZIP_COMMENT_MARKER, false);
    }

    /**
     * Each index entry becomes one archive entry whose path is built from its NSUB, MAT, MF and MT
     * values.
     */
    @Override
    protected PackedPath createPackedPathForIndexEntry(ENDFIndex.Entry indexEntry)
    {
        return new PackedENDFPath(indexEntry.getNsub(), indexEntry.getMat(), indexEntry.getMf(), indexEntry.getMt());
    }
}
