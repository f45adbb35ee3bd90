package org.brametro.janis.data.dictionaries;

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
                throw new IllegalArgumentException("Not a dictionaries folder or zip file : " + dictsPath);
            }
            providers.put(dictsPath, result);
        }
        return result;
    }

    /**
     * Provider reading each dictionary once, from a stream.
     */
    private abstract static class StreamProvider
        extends ArcDicProvider
    {
        private final Map<Integer, ArcDic> dictionaries = new HashMap<Integer, ArcDic>();

        /**
         * @return the stream of the file of the dictionary, null if there is none
         */
        protected abstract InputStream open(String fileName)
            throws IOException;

        @Override
        public synchronized ArcDic getRawDictionary(int dicNumber)
        {
            ArcDic result = dictionaries.get(dicNumber);
            if (result == null) {
                String fileName = ArcDicReader.fileName(dicNumber);
                try {
                    InputStream is = open(fileName);
                    if (is == null) {
                        throw new IllegalArgumentException("Unknown dictionary : " + dicNumber);
                    }
                    try {
                        result = ArcDicReader.read(dicNumber, is);
                    }
                    finally {
                        is.close();
                    }
                }
                catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + fileName, e);
                }
                catch (ArcDicException e) {
                    throw new IllegalStateException("Cannot read " + fileName, e);
                }
                dictionaries.put(dicNumber, result);
            }
            return result;
        }
    }

    private static class FolderProvider
        extends StreamProvider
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
            return f.isFile() ? new FileInputStream(f) : null;
        }
    }

    private static class ZipProvider
        extends StreamProvider
    {
        private final File zip;

        ZipProvider(File zip)
        {
            this.zip = zip;
        }

        private static String baseName(ZipEntry e)
        {
            String name = e.getName();
            int slash = name.lastIndexOf('/');
            return (slash >= 0) ? name.substring(slash + 1) : name;
        }

        @Override
        public boolean hasDictionary(int dicNumber)
        {
            String fileName = ArcDicReader.fileName(dicNumber);
            try {
                ZipFile zf = new ZipFile(zip);
                try {
                    for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements();) {
                        ZipEntry e = en.nextElement();
                        if (!e.isDirectory() && fileName.equals(baseName(e))) {
                            return true;
                        }
                    }
                    return false;
                }
                finally {
                    zf.close();
                }
            }
            catch (IOException e) {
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
            ZipFile zf = new ZipFile(zip);
            try {
                for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements();) {
                    ZipEntry e = en.nextElement();
                    if (!e.isDirectory() && fileName.equals(baseName(e))) {
                        InputStream in = zf.getInputStream(e);
                        try {
                            return new java.io.ByteArrayInputStream(in.readAllBytes());
                        }
                        finally {
                            in.close();
                        }
                    }
                }
                return null;
            }
            finally {
                zf.close();
            }
        }
    }
}
