package org.brametro.janis.format.c4;

import java.util.Properties;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionIdVisitor;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.BaseIdVisitor;
import org.brametro.janis.format.OutputFilesBaseId;

/**
 * Id of a C4 output base: a directory where an import writes EXFOR data converted to the C4 format (C4.txt), with
 * the EXFOR14A.DAT table of the conversion.
 */
public class C4BaseId extends OutputFilesBaseId
{
    public static final long serialVersionUID = 5350643909130537284L;

    public static final String C4_PREFIX = "C4";

    private static final String KEY_C4_PATH = "c4path";
    private static final String KEY_EXFOR14ADAT_PATH = "exfor14adat";

    public C4BaseId(String label, String c4Path, String exfor14aDatPath)
    {
        // getProperties writes back the two paths under the same keys that buildFromProperties
        // reads.
        super(C4BaseType.instance, label, c4Path, exfor14aDatPath);
    }

    /**
     * @return the id the properties describe, null if they do not give both paths
     */
    public static C4BaseId buildFromProperties(Properties properties)
    {
        String p1 = properties.getProperty(KEY_C4_PATH);
        String p2 = properties.getProperty(KEY_EXFOR14ADAT_PATH);
        // A missing path gives null, not an exception. The label may be absent, and then it is
        // passed on as null.
        if (p1 == null || p2 == null)
            return null;
        return new C4BaseId(properties.getProperty(JanisConnectionId.KEY_LABEL), p1, p2);
    }

    @Override
    public void accept(BaseIdVisitor visitor)
    {
        visitor.visitC4BaseId(this);
    }

    @Override
    public void accept(JanisConnectionIdVisitor visitor)
    {
        visitor.visitC4BaseId(this);
    }

    @Override
    public BaseFormatFilterOutput openBaseFormatFilterOutput() throws BaseException
    {
        // Every call opens a new output. That output creates or truncates C4.txt and
        // conversion_log.txt in the directory.
        return new C4FilterOutput(outputPath, conversionFilePath);
    }

    @Override
    public String getExternalFormPrefix()
    {
        return C4_PREFIX;
    }

    @Override
    public Properties getProperties()
    {
        Properties properties = new Properties();
        // Only the two paths are written here. The label key that buildFromProperties reads is not
        // set.
        properties.setProperty(KEY_C4_PATH, outputPath);
        properties.setProperty(KEY_EXFOR14ADAT_PATH, conversionFilePath);
        return properties;
    }
}
