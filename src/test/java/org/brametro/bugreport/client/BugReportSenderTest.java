/*
 * Posts a bug report to a local HTTP server started by BugReportServer, which stores each report
 * as a properties file in a temporary folder. The test then checks both the answer line the sender
 * logs and the stored fields. The sender's log4j messages are captured by an extra appender, and
 * the logger's appender and level and the server are restored or stopped in the finally block.
 */
package org.brametro.bugreport.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.HeadlessException;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.brametro.bugreport.Application;
import org.brametro.bugreport.BugReport;
import org.brametro.bugreport.ProblemInformations;
import org.brametro.bugreport.VoluntaryInformations;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import stubs.bugreport.BugReportServer;

/**
 * The sender posts the report to the bug-report server (stand-in) and gets its answer line back.
 */
public class BugReportSenderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theServerStoresTheReportAndAnswers() throws Exception {
        File folder = tmp.newFolder("reports");
        // Port 0 lets the system pick a free port. The port is read back to build the URL.
        HttpServer server = BugReportServer.start(0, folder);
        Logger logger = Logger.getLogger(BugReportSender.class);
        // log4j loggers are shared by the whole JVM, so the previous level is kept and put back in
        // the finally block.
        Level oldLevel = logger.getLevel();
        final List<String> messages = new ArrayList<String>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                messages.add(String.valueOf(event.getMessage()));
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        logger.addAppender(appender);
        // Forces the level so that INFO-and-above messages reach the appender whatever the
        // configured level is.
        logger.setLevel(Level.INFO);
        // without a display, the dialog that shows the answer cannot open
        SwingUtilities.invokeAndWait(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
            if (!(e instanceof HeadlessException)) {
                e.printStackTrace();
            }
        }));
        try {
            BugReport report = new BugReport();
            Application application = new Application();
            application.setName("JANIS");
            application.setVersion("4.0");
            report.setApplication(application);
            report.setProblemInfos(new ProblemInformations(new IllegalStateException("no base"), "opened al27.endf"));
            VoluntaryInformations user = new VoluntaryInformations();
            // The comment mixes a non-ASCII letter with '&', '%' and '=', which must survive both
            // the HTTP post and the properties file. The file is read back as UTF-8.
            user.setComment("Plot of σ(E) & 100% = crash");
            report.setVoluntaryInfos(user);

            // run() is called directly, so the post and the answer happen on the test thread
            // before the assertions.
            new BugReportSender("http://127.0.0.1:" + server.getAddress().getPort() + "/janis/bugreport", report).run();
            // the answer goes to a message dialog; where there is a display, close it
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isDisplayable()) {
                        w.dispose();
                    }
                }
            });

            // The expected answer includes the newline that ends the server's line. "#1" and
            // "report-1.properties" follow from the folder being new and empty.
            assertTrue(messages.toString(),
                messages.contains("BugReport server response : [Bug report #1 received for JANIS 4.0, thank you.\n]"));
            Properties stored = new Properties();
            try (Reader r = new InputStreamReader(new FileInputStream(new File(folder, "report-1.properties")),
                StandardCharsets.UTF_8)) {
                stored.load(r);
            }
            assertEquals("Plot of σ(E) & 100% = crash", stored.getProperty("user.comment"));
            // The stored stack trace must equal the one the report itself computed, character for
            // character.
            assertEquals(report.getProblemInfos().getStackTrace(), stored.getProperty("problem.stackTrace"));
            assertEquals("opened al27.endf", stored.getProperty("problem.traceBuffer"));
        } finally {
            logger.removeAppender(appender);
            logger.setLevel(oldLevel);
            server.stop(0);
        }
    }
}
