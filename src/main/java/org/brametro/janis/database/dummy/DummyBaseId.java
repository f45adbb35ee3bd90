/*
 * Identifies a dummy base by a label plus four settings: log folder, dictionaries folder, verbose
 * flag and special report code. openBase builds a DummyBase on it, while
 * openBaseFormatFilterOutput builds the ConsoleFormatFilterOutput that receives imported data.
 * getProperties and buildFromProperties turn the settings into Properties and back. compareToImpl,
 * equals and hashCode all use the same five fields, so equal ids sort together and hash alike.
 */
package org.brametro.janis.database.dummy;

import java.util.Properties;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionIdVisitor;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseIdVisitor;

/**
 * Id of a {@link DummyBase}: what is imported into it is written on the console (and in special
 * report files) by a {@link ConsoleFormatFilterOutput}, then dropped.
 */
public class DummyBaseId extends BaseId
{
    public static final long serialVersionUID = 5350643909130537284L;

    /** To recognize the external form */
    public static final String DUMMY_PREFIX = "DUMMY";

    /**
     * Property keys shared by getProperties and buildFromProperties; renaming one breaks the
     * reading of ids stored under the old key.
     */
    private static final String KEY_LOG_PATH = "logpath";
    private static final String KEY_DICTS_PATH = "dicts";
    private static final String KEY_VERBOSE = "verbose";
    private static final String KEY_SPECIAL = "special";

    /** Folder of the log and report files, null for the working directory */
    private final String logPath;

    /** Dictionaries to decode the codes, null for those of the program */
    private final String dictsPath;

    private final boolean verbose;

    /** Special report asked for, or null */
    private final String specialCode;

    /**
     * A dummy base that logs in the working directory, with the dictionaries of the program.
     */
    public DummyBaseId(String label)
    {
        this(label, null, null, false, null);
    }

    public DummyBaseId(String label, String logPath, String dictsPath, boolean verbose)
    {
        this(label, logPath, dictsPath, verbose, null);
    }

    public DummyBaseId(String label, String logPath, String dictsPath, boolean verbose, String specialCode)
    {
        super(DummyBaseType.instance, label);
        this.logPath = logPath;
        this.dictsPath = dictsPath;
        this.verbose = verbose;
        this.specialCode = specialCode;
    }

    /**
     * Rebuilds an id from its properties (see {@link #getProperties()}) and its label.
     */
    public static DummyBaseId buildFromProperties(Properties properties)
    {
        // A missing key gives null for the paths and the special code; a missing or non-"true"
        // verbose gives false, as Boolean.parseBoolean does. The label is read from
        // JanisConnectionId.KEY_LABEL, which this class's getProperties does not set.
        return new DummyBaseId(properties.getProperty(JanisConnectionId.KEY_LABEL), properties.getProperty(KEY_LOG_PATH),
                properties.getProperty(KEY_DICTS_PATH), Boolean.parseBoolean(properties.getProperty(KEY_VERBOSE)),
                properties.getProperty(KEY_SPECIAL));
    }

    public String getLogPath()
    {
        return logPath;
    }

    public boolean isVerbose()
    {
        return verbose;
    }

    public String getSpecialCode()
    {
        return specialCode;
    }

    @Override
    public void accept(BaseIdVisitor visitor)
    {
        visitor.visitDummyBaseId(this);
    }

    @Override
    public void accept(JanisConnectionIdVisitor visitor)
    {
        visitor.visitDummyBaseId(this);
    }

    @Override
    public Base openBase() throws BaseException
    {
        return new DummyBase(this);
    }

    @Override
    public BaseFormatFilterOutput openBaseFormatFilterOutput() throws BaseException
    {
        // A new output is built on each call, from this id's settings.
        return new ConsoleFormatFilterOutput(verbose, logPath, dictsPath, specialCode);
    }

    @Override
    public String getExternalFormPrefix()
    {
        return DUMMY_PREFIX;
    }

    @Override
    public Properties getProperties()
    {
        Properties properties = new Properties();
        // Null settings are left out rather than written, so buildFromProperties reads them back
        // as null; e.g. logPath "logs", no dictionaries and verbose true give {logpath=logs,
        // verbose=true}.
        if (logPath != null) {
            properties.setProperty(KEY_LOG_PATH, logPath);
        }
        if (dictsPath != null) {
            properties.setProperty(KEY_DICTS_PATH, dictsPath);
        }
        properties.setProperty(KEY_VERBOSE, Boolean.toString(verbose));
        if (specialCode != null) {
            properties.setProperty(KEY_SPECIAL, specialCode);
        }
        return properties;
    }

    private static int compare(String s1, String s2)
    {
        // Null sorts before any string and two nulls are equal, so ids with unset paths can still
        // be ordered without NullPointerException.
        if (s1 == null) {
            return s2 == null ? 0 : -1;
        }
        return s2 == null ? 1 : s1.compareTo(s2);
    }

    @Override
    protected int compareToImpl(JanisConnectionId id)
    {
        // Only another DummyBaseId can be compared; any other id throws ClassCastException.
        DummyBaseId other = (DummyBaseId) id;
        // Fields are compared in turn, each only when all earlier ones tie: label, log path,
        // dictionaries, special code, then verbose, where false sorts first; e.g. two ids
        // differing only in verbose give -1 for the non-verbose one.
        int r = compare(label, other.label);
        if (r == 0) {
            r = compare(logPath, other.logPath);
        }
        if (r == 0) {
            r = compare(dictsPath, other.dictsPath);
        }
        if (r == 0) {
            r = compare(specialCode, other.specialCode);
        }
        if (r == 0 && verbose != other.verbose) {
            r = verbose ? 1 : -1;
        }
        return r;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality is defined by the ordering, so equals agrees with compareToImpl; hashCode below
        // mixes the same five fields.
        return (o instanceof DummyBaseId) && compareToImpl((DummyBaseId) o) == 0;
    }

    @Override
    public int hashCode()
    {
        int result = label == null ? 0 : label.hashCode();
        result = 31 * result + (logPath == null ? 0 : logPath.hashCode());
        result = 31 * result + (dictsPath == null ? 0 : dictsPath.hashCode());
        result = 31 * result + (specialCode == null ? 0 : specialCode.hashCode());
        return 31 * result + (verbose ? 1 : 0);
    }
}
