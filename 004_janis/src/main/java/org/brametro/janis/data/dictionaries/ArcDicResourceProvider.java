package org.brametro.janis.data.dictionaries;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The dictionaries shipped with the program (resources <code>dict.NNN</code> beside this class).
 */
public class ArcDicResourceProvider
    extends ArcDicProvider
{
    public static final ArcDicResourceProvider INSTANCE = new ArcDicResourceProvider();

    private final Map<Integer, ArcDic> dictionaries = new HashMap<Integer, ArcDic>();

    private ArcDicResourceProvider()
    {
    }

    @Override
    public boolean hasDictionary(int dicNumber)
    {
        return ArcDicResourceProvider.class.getResource(ArcDicReader.fileName(dicNumber)) != null;
    }

    @Override
    public synchronized ArcDic getRawDictionary(int dicNumber)
    {
        ArcDic result = dictionaries.get(dicNumber);
        if (result == null) {
            InputStream is = ArcDicResourceProvider.class.getResourceAsStream(ArcDicReader.fileName(dicNumber));
            if (is == null) {
                throw new IllegalArgumentException("Unknown dictionary : " + dicNumber);
            }
            try {
                result = ArcDicReader.read(dicNumber, is);
            }
            catch (IOException e) {
                throw new IllegalStateException("Cannot read dictionary " + dicNumber, e);
            }
            catch (ArcDicException e) {
                throw new IllegalStateException("Cannot read dictionary " + dicNumber, e);
            }
            finally {
                try {
                    is.close();
                }
                catch (IOException e) {
                    // nothing more to read from it
                }
            }
            dictionaries.put(dicNumber, result);
        }
        return result;
    }
}
