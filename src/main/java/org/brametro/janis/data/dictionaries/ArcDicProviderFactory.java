package org.brametro.janis.data.dictionaries;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Gives the dictionaries of a path: the shipped ones for no path, else the files
 * <code>dict.NNN</code> of a folder or of a ZIP file (at any depth in it).
 */
public final class ArcDicProviderFactory
{
    /**
     * Cache of the providers by the path string as given, so two spellings of one folder give two
     * providers that each read their dictionaries anew. It is guarded by the class lock of
     * getArcDicProvider.
     */
    private static final Map<String, ArcDicProvider> providers = new HashMap<String, ArcDicProvider>();

    private ArcDicProviderFactory()
    {
    }

    /**
     * @param dictsPath null, a folder or a .zip file
     * @throws IllegalArgumentException if the path is neither a folder nor a zip file
     */
    public static synchronized ArcDicProvider getArcDicProvider(String dictsPath)
    {
        // A null path never enters the cache, because the shipped dictionaries have their one
        // shared instance.
        if (dictsPath == null) {
            return ArcDicResourceProvider.INSTANCE;
        }
        ArcDicProvider result = providers.get(dictsPath);
        if (result == null) {
            File f = new File(dictsPath);
            if (f.isDirectory()) {
                result = new FolderProvider(f);
            }
            else if (f.isFile() && f.getName().toLowerCase().endsWith(".zip")) {
                result = new ZipProvider(f);
            }
            else {
                // Nothing is cached for a rejected path, so a later call checks the file system
                // again.
                throw new IllegalArgumentException("Not a dictionaries folder or zip file : " + dictsPath);
            }
            // Only the kind of file was checked, so a folder or zip with no dictionaries is cached
            // too and fails only when a dictionary is asked for.
            providers.put(dictsPath, result);
        }
        return result;
    }

    private static class FolderProvider
        extends ArcDicStreamProvider
    {
        private final File folder;

        FolderProvider(File folder)
        {
            this.folder = folder;
        }

        @Override
        public boolean hasDictionary(int dicNumber)
        {
            return new File(folder, ArcDicReader.fileName(dicNumber)).isFile();
        }

        @Override
        protected InputStream open(String fileName)
            throws IOException
        {
            File f = new File(folder, fileName);
            // A missing file gives null rather than an exception, which the caller reports as an
            // unknown dictionary.
            return f.isFile() ? new FileInputStream(f) : null;
        }
    }

    private static class ZipProvider
        extends ArcDicStreamProvider
    {
        private final File zip;

        ZipProvider(File zip)
        {
            this.zip = zip;
        }

        /**
         * @return the entry of that file name, at any depth in the zip file, null if there is none
         */
        private static ZipEntry find(ZipFile zf, String fileName)
        {
            // Entries are scanned in zip order and the first file of that name wins, whatever its
            // folder.
            for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements();) {
                ZipEntry e = en.nextElement();
                String name = e.getName();
                // Directory entries are skipped. For a name without '/', lastIndexOf gives -1 and
                // the whole name is compared, so "a/b/dict.024" and "dict.024" both match
                // "dict.024".
                if (!e.isDirectory() && fileName.equals(name.substring(name.lastIndexOf('/') + 1))) {
                    return e;
                }
            }
            return null;
        }

        @Override
        public boolean hasDictionary(int dicNumber)
        {
            try (ZipFile zf = new ZipFile(zip)) {
                return find(zf, ArcDicReader.fileName(dicNumber)) != null;
            }
            catch (IOException e) {
                // An unreadable or corrupt zip counts as holding no dictionary.
                return false;
            }
        }

        /**
         * The whole entry is read before the zip file is closed.
         */
        @Override
        protected InputStream open(String fileName)
            throws IOException
        {
            // The zip is opened on each call, so no handle stays open between reads.
            try (ZipFile zf = new ZipFile(zip)) {
                ZipEntry e = find(zf, fileName);
                if (e == null) {
                    return null;
                }
                try (InputStream in = zf.getInputStream(e)) {
                    // The copy in memory stays readable after the try closes the zip file.
                    return new ByteArrayInputStream(in.readAllBytes());
                }
            }
        }
    }
}
