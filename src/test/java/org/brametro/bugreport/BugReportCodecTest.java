package org.brametro.bugreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class BugReportCodecTest {

    private static Map<String, String> decode(String body) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    @Test
    public void reportIsFormEncodedInAscii() {
        Application application = new Application();
        application.setName("JANIS");
        application.setVersion("4.1");
        ProblemInformations problem = new ProblemInformations(new IllegalStateException("r\u00E9sultat & co = 100%"),
            "12:00 open file\n");
        VoluntaryInformations user = new VoluntaryInformations();
        user.setName("Marie Curie");
        user.setEmail("marie@example.org");
        BugReport report = new BugReport();
        report.setApplication(application);
        report.setProblemInfos(problem);
        report.setVoluntaryInfos(user);

        String body = BugReportCodec.encode(report);

        for (int i = 0; i < body.length(); i++) {
            assertTrue("not ASCII at " + i, body.charAt(i) < 128);
        }
        assertTrue(body.matches("[A-Za-z0-9._*%+=&-]*"));
        Map<String, String> fields = decode(body);
        assertEquals("JANIS", fields.get("application.name"));
        assertEquals("4.1", fields.get("application.version"));
        assertEquals("java.lang.IllegalStateException", fields.get("problem.title"));
        assertEquals("r\u00E9sultat & co = 100%", fields.get("problem.message"));
        assertTrue(fields.get("problem.stackTrace").startsWith("java.lang.IllegalStateException"));
        assertEquals("12:00 open file\n", fields.get("problem.traceBuffer"));
        assertEquals("Marie Curie", fields.get("user.name"));
        // no comment was given: the field is left out
        assertTrue(!fields.containsKey("user.comment"));
    }
}
