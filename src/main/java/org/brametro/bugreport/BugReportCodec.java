package org.brametro.bugreport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a bug report into the body of an HTTP POST of type
 * <code>application/x-www-form-urlencoded</code>: "name=value" pairs joined by '&amp;', names and
 * values encoded in UTF-8 then percent-escaped, so the body is plain ASCII. Parts that are not
 * given (null) are left out.
 */
public final class BugReportCodec
{
    private static final String CHARSET = "UTF-8";

    private BugReportCodec()
    {
    }

    /**
     * The form-encoded body of the report: fields application.name, application.version,
     * problem.title, problem.message, problem.stackTrace, problem.traceBuffer,
     * problem.systemProperties, user.name, user.email, user.comment.
     */
    public static String encode(BugReport report)
    {
        // Insertion order is kept, so the body lists fields in the order put here: application,
        // problem, then user.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        // report must not be null; any of its parts may be.
        Application application = report.getApplication();
        if (application != null)
        {
            fields.put("application.name", application.getName());
            fields.put("application.version", application.getVersion());
        }
        ProblemInformations problem = report.getProblemInfos();
        if (problem != null)
        {
            fields.put("problem.title", problem.getTitle());
            fields.put("problem.message", problem.getMessage());
            fields.put("problem.stackTrace", problem.getStackTrace());
            fields.put("problem.traceBuffer", problem.getTraceBuffer());
            fields.put("problem.systemProperties", problem.getSystemProperties());
        }
        VoluntaryInformations user = report.getVoluntaryInfos();
        if (user != null)
        {
            fields.put("user.name", user.getName());
            fields.put("user.email", user.getEmail());
            fields.put("user.comment", user.getComment());
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet())
        {
            // A null value drops the whole pair. An empty string is still sent, as "name=".
            if (e.getValue() == null)
            {
                continue;
            }
            // The '&' goes before every pair but the first, so there is no leading or trailing
            // separator. A report with no non-null field gives an empty body.
            if (sb.length() > 0)
            {
                sb.append('&');
            }
            // Example: user.comment "a b&c" becomes "user.comment=a+b%26c"; a space becomes '+',
            // '&' becomes "%26".
            sb.append(urlEncode(e.getKey())).append('=').append(urlEncode(e.getValue()));
        }
        return sb.toString();
    }

    private static String urlEncode(String s)
    {
        try
        {
            return URLEncoder.encode(s, CHARSET);
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is required on every Java platform, so this is not expected to be reached.
            throw new IllegalStateException(CHARSET + " not supported", e);
        }
    }
}
