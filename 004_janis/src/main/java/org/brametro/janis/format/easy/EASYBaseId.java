package org.brametro.janis.format.easy;

import java.util.Properties;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionIdVisitor;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseIdVisitor;

/**
 * Id of an EASY output base: a directory where an import writes EXFOR data converted to the EASY format, with the
 * REAC3 dictionary of the conversion.
 */
public class EASYBaseId extends BaseId
{
    public static final long serialVersionUID = 5350643909130537284L;

    public static final String EASY_PREFIX = "EASY";

    private static final String KEY_EASY_PATH = "easypath";
    private static final String KEY_REAC3_PATH = "reac3";

    private final String easyPath;
    private final String reac3FilePath;

    public EASYBaseId(String label, String easyPath, String reac3FilePath)
    {
        super(EASYBaseType.instance, label);
        this.easyPath = easyPath;
        this.reac3FilePath = reac3FilePath;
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

    /**
     * EASY files are only written by an import: there is no base to read.
     */
    @Override
    public Base openBase() throws BaseException
    {
        throw new BaseException("EASY base [" + label + "] can only be written by an import");
    }

    @Override
    public BaseFormatFilterOutput openBaseFormatFilterOutput() throws BaseException
    {
        return new EASYFilterOutput(easyPath, reac3FilePath);
    }

    @Override
    public String getExternalFormPrefix()
    {
        return EASY_PREFIX;
    }

    @Override
    public Properties getProperties()
    {
        Properties properties = new Properties();
        properties.setProperty(KEY_EASY_PATH, easyPath);
        properties.setProperty(KEY_REAC3_PATH, reac3FilePath);
        return properties;
    }

    private static int compare(String s1, String s2)
    {
        if (s1 == null)
            return s2 == null ? 0 : -1;
        return s2 == null ? 1 : s1.compareTo(s2);
    }

    @Override
    protected int compareToImpl(JanisConnectionId id)
    {
        EASYBaseId other = (EASYBaseId) id;
        int r = compare(label, other.label);
        if (r == 0)
            r = compare(easyPath, other.easyPath);
        if (r == 0)
            r = compare(reac3FilePath, other.reac3FilePath);
        return r;
    }

    @Override
    public boolean equals(Object o)
    {
        return (o instanceof EASYBaseId) && compareToImpl((EASYBaseId) o) == 0;
    }

    @Override
    public int hashCode()
    {
        int result = label == null ? 0 : label.hashCode();
        result = 31 * result + (easyPath == null ? 0 : easyPath.hashCode());
        return 31 * result + (reac3FilePath == null ? 0 : reac3FilePath.hashCode());
    }
}
