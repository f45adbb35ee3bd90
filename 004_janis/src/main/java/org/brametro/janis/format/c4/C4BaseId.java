package org.brametro.janis.format.c4;

import java.util.Properties;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionIdVisitor;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseIdVisitor;

/**
 * Id of a C4 output base: a directory where an import writes EXFOR data converted to the C4 format (C4.txt), with
 * the EXFOR14A.DAT table of the conversion.
 */
public class C4BaseId extends BaseId
{
    public static final long serialVersionUID = 5350643909130537284L;

    public static final String C4_PREFIX = "C4";

    private static final String KEY_C4_PATH = "c4path";
    private static final String KEY_EXFOR14ADAT_PATH = "exfor14adat";

    private final String c4Path;
    private final String exfor14aDatPath;

    public C4BaseId(String label, String c4Path, String exfor14aDatPath)
    {
        super(C4BaseType.instance, label);
        this.c4Path = c4Path;
        this.exfor14aDatPath = exfor14aDatPath;
    }

    /**
     * @return the id the properties describe, null if they do not give both paths
     */
    public static C4BaseId buildFromProperties(Properties properties)
    {
        String p1 = properties.getProperty(KEY_C4_PATH);
        String p2 = properties.getProperty(KEY_EXFOR14ADAT_PATH);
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

    /**
     * C4 files are only written by an import: there is no base to read.
     */
    @Override
    public Base openBase() throws BaseException
    {
        throw new BaseException("C4 base [" + label + "] can only be written by an import");
    }

    @Override
    public BaseFormatFilterOutput openBaseFormatFilterOutput() throws BaseException
    {
        return new C4FilterOutput(c4Path, exfor14aDatPath);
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
        properties.setProperty(KEY_C4_PATH, c4Path);
        properties.setProperty(KEY_EXFOR14ADAT_PATH, exfor14aDatPath);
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
        C4BaseId other = (C4BaseId) id;
        int r = compare(label, other.label);
        if (r == 0)
            r = compare(c4Path, other.c4Path);
        if (r == 0)
            r = compare(exfor14aDatPath, other.exfor14aDatPath);
        return r;
    }

    @Override
    public boolean equals(Object o)
    {
        return (o instanceof C4BaseId) && compareToImpl((C4BaseId) o) == 0;
    }

    @Override
    public int hashCode()
    {
        int result = label == null ? 0 : label.hashCode();
        result = 31 * result + (c4Path == null ? 0 : c4Path.hashCode());
        return 31 * result + (exfor14aDatPath == null ? 0 : exfor14aDatPath.hashCode());
    }
}
