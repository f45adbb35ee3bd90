package org.brametro.janis.data.dictionaries;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Provider reading each dictionary once, from the stream of its file <code>dict.NNN</code>.
 */
abstract class ArcDicStreamProvider
    extends ArcDicProvider
{
    /**
     * Only dictionaries read successfully are cached, so a failed read is tried again on the next
     * call. It is guarded by the instance lock.
     */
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
            // The stream is closed here after reading, whichever subclass opened it.
            try (InputStream is = open(fileName)) {
                if (is == null) {
                    // Not wrapped by the catch below, so a missing file gives
                    // IllegalArgumentException and an unreadable or malformed one gives
                    // IllegalStateException.
                    throw new IllegalArgumentException("Unknown dictionary : " + dicNumber);
                }
                result = ArcDicReader.read(dicNumber, is);
            }
            catch (IOException | ArcDicException e) {
                throw new IllegalStateException("Cannot read " + fileName, e);
            }
            dictionaries.put(dicNumber, result);
        }
        return result;
    }
}
