package org.brametro.janis;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text of a throwable's stack trace.
 */
public final class StackTrace
{
    private StackTrace()
    {
    }

    /**
     * @return the stack trace as printed by <code>printStackTrace</code>, causes included
     */
    public static String getStackTrace(Throwable t)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        // Flushed before reading, so the returned text is complete. t must not be null.
        pw.flush();
        return sw.toString();
    }
}
