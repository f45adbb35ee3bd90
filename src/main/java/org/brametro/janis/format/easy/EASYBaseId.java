/*
 * Identifies an EASY output base by a label, an output directory and a REAC3 dictionary path, read
 * back through the inherited outputPath and conversionFilePath. getProperties writes the two paths
 * under their keys and buildFromProperties reads them back, so the pair round-trips through
 * Properties. Both visitor methods dispatch to the EASY branch. Each call to
 * openBaseFormatFilterOutput opens a new output on the same two paths.
 */
package org.brametro.janis.format.easy;

import java.util.Properties;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionIdVisitor;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.BaseIdVisitor;
import org.brametro.janis.format.OutputFilesBaseId;

/**
 * Id of an EASY output base: a directory where an import writes EXFOR data converted to the EASY format, with the
 * REAC3 dictionary of the conversion.
 */
public class EASYBaseId extends OutputFilesBaseId
{
    public static final long serialVersionUID = 5350643909130537284L;

    public static final String EASY_PREFIX = "EASY";

    private static final String KEY_EASY_PATH = "easypath";
    private static final String KEY_REAC3_PATH = "reac3";

    public EASYBaseId(String label, String easyPath, String reac3FilePath)
    {
        super(EASYBaseType.instance, label, easyPath, reac3FilePath);
    }

    /**
     * @return the id the properties describe, null if they do not give both paths
     */
    public static EASYBaseId buildFromProperties(Properties properties)
    {
        String p1 = properties.getProperty(KEY_EASY_PATH);
        String p2 = properties.getProperty(KEY_REAC3_PATH);
        if (p1 == null || p2 == null)
            return null;
        // The label is optional: a missing KEY_LABEL property gives a null label, while a missing
        // path gives no id at all.
        return new EASYBaseId(properties.getProperty(JanisConnectionId.KEY_LABEL), p1, p2);
    }

    @Override
    public void accept(BaseIdVisitor visitor)
    {
        visitor.visitEASYBaseId(this);
    }

    @Override
    public void accept(JanisConnectionIdVisitor visitor)
    {
        visitor.visitEASYBaseId(this);
    }

    @Override
    public BaseFormatFilterOutput openBaseFormatFilterOutput() throws BaseException
    {
        return new EASYFilterOutput(outputPath, conversionFilePath);
    }

    @Override
    public String getExternalFormPrefix()
    {
        return EASY_PREFIX;
    }

    @Override
    public Properties getProperties()
    {
        // Only the two paths are written, and the label is not among these properties.
        Properties properties = new Properties();
        properties.setProperty(KEY_EASY_PATH, outputPath);
        properties.setProperty(KEY_REAC3_PATH, conversionFilePath);
        return properties;
    }
}
