package org.brametro.bugreport;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Properties;
import java.util.TreeSet;

/**
 * What went wrong: title, message, stack trace, the execution trace of the user and the system
 * properties.
 */
public class ProblemInformations implements Serializable
{
    /**
     * Fixed serial version, so serialized problems still read back after compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String message;
    private String stackTrace;
    private String traceBuffer;
    private String systemProperties;

    public ProblemInformations()
    {
    }

    /**
     * The problem of an exception: its class as title, its message, its stack trace, and the
     * system properties of now.
     */
    public ProblemInformations(Throwable throwable, String traceBuffer)
    {
        // throwable must not be null. The title is the full class name, as
        // "java.lang.IllegalStateException". The message may be null, and the codec then drops it.
        this.title = throwable.getClass().getName();
        this.message = throwable.getMessage();
        StringWriter sw = new StringWriter();
        // The text holds the causes too, as printStackTrace prints them.
        throwable.printStackTrace(new PrintWriter(sw));
        this.stackTrace = sw.toString();
        this.traceBuffer = traceBuffer;
        // Read when the problem is built, that is when the error is caught, not when the report is
        // sent.
        this.systemProperties = retrieveSystemProperties();
    }

    /**
     * The system properties as "key=value" lines, sorted by key.
     */
    public static String retrieveSystemProperties()
    {
        Properties p = System.getProperties();
        StringBuilder sb = new StringBuilder();
        // Sorting the names gives a stable order. stringPropertyNames keeps only entries whose key
        // and value are both strings.
        for (String key : new TreeSet<String>(p.stringPropertyNames()))
        {
            // Values are not escaped, so a value holding a newline spans several lines.
            sb.append(key).append('=').append(p.getProperty(key)).append('\n');
        }
        return sb.toString();
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getStackTrace()
    {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace)
    {
        this.stackTrace = stackTrace;
    }

    public String getTraceBuffer()
    {
        return traceBuffer;
    }

    public void setTraceBuffer(String traceBuffer)
    {
        this.traceBuffer = traceBuffer;
    }

    public String getSystemProperties()
    {
        return systemProperties;
    }

    public void setSystemProperties(String systemProperties)
    {
        this.systemProperties = systemProperties;
    }
}
