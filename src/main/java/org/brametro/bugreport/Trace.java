package org.brametro.bugreport;

import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Trace of what the user did (menus, dialogs...). The last lines are kept in memory and go into
 * bug reports as the execution trace.
 */
public final class Trace
{
    /** Number of lines kept in memory. */
    private static final int BUFFER_LINES = 200;

    /**
     * Shared by the appender and getBufferContent; every access holds its lock.
     */
    private static final Deque<String> buffer = new ArrayDeque<String>();

    /** Logger of the user actions: <code>Trace.user.info("open file ...")</code>. */
    public static final Logger user = Logger.getLogger("user");

    /**
     * Static initializers run in textual order, so buffer exists before the appender is attached.
     * Lines logged to "user" before Trace is first used are not kept.
     */
    static
    {
        BufferAppender appender = new BufferAppender();
        // The pattern ends with %n, so getBufferContent joins lines without adding separators.
        appender.setLayout(new PatternLayout("%d{HH:mm:ss,SSS} %-5p %m%n"));
        appender.setName("TraceBuffer");
        user.addAppender(appender);
    }

    private Trace()
    {
    }

    /**
     * The lines of the trace kept in memory, oldest first.
     */
    public static String getBufferContent()
    {
        StringBuilder sb = new StringBuilder();
        synchronized (buffer)
        {
            for (String line : buffer)
            {
                sb.append(line);
            }
        }
        return sb.toString();
    }

    private static final class BufferAppender extends AppenderSkeleton
    {
        @Override
        protected void append(LoggingEvent event)
        {
            // Without a layout a newline is added, so lines stay apart in the joined content.
            String line = getLayout() == null ? event.getRenderedMessage() + "\n" : getLayout().format(event);
            synchronized (buffer)
            {
                buffer.addLast(line);
                // Beyond BUFFER_LINES the oldest lines go: the 201st line removes the first.
                while (buffer.size() > BUFFER_LINES)
                {
                    buffer.removeFirst();
                }
            }
        }

        public boolean requiresLayout()
        {
            return true;
        }

        public void close()
        {
            closed = true;
        }
    }
}
