/*
 * Stand-in for the bug-report server that org.brametro.bugreport.client.BugReportSender posts to
 * (settings key bug_report.url, by default http://localhost:8090/janis/bugreport). The real server
 * is not in the tree. This one listens on this machine only, accepts the POST of a report encoded
 * by org.brametro.bugreport.BugReportCodec (application/x-www-form-urlencoded, ASCII), decodes its
 * fields, stores them in a folder as report-<n>.properties (UTF-8) and answers one line of text,
 * which the client shows to the user.
 *
 * Usage: java -cp <classes> stubs.bugreport.BugReportServer [port [folder]]   (8090, ./bugreports)
 */
package stubs.bugreport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class BugReportServer {

    private final File folder;

    private BugReportServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File folder = new File(args.length > 1 ? args[1] : "bugreports");
        HttpServer server = start(port, folder);
        System.out.println("Bug-report server on http://localhost:" + server.getAddress().getPort()
                + "/janis/bugreport, reports stored in " + folder.getAbsolutePath());
    }

    /**
     * Starts a server on the loopback interface (port 0: any free port, see
     * server.getAddress().getPort()); it accepts a POST on any path.
     */
    public static HttpServer start(int port, File folder) throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        BugReportServer handler = new BugReportServer(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", handler::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "Only POST is accepted");
                return;
            }
            Properties report = decode(readBody(exchange.getRequestBody()));
            if (report.isEmpty()) {
                answer(exchange, 400, "Empty bug report");
                return;
            }
            int number = store(report);
            answer(exchange, 200, "Bug report #" + number + " received" + about(report) + ", thank you.");
        } catch (IllegalArgumentException e) {
            answer(exchange, 400, "Malformed bug report: " + e.getMessage());
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
    }

    /** The name=value pairs of the form-encoded body. */
    private static Properties decode(String body) {
        Properties report = new Properties();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            report.setProperty(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return report;
    }

    /** Stores the report under the next free number. */
    private synchronized int store(Properties report) throws IOException {
        int number = 1;
        File file;
        while ((file = new File(folder, "report-" + number + ".properties")).exists()) {
            number++;
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            report.store(w, "bug report #" + number);
        }
        return number;
    }

    private static String about(Properties report) {
        String name = report.getProperty("application.name");
        String version = report.getProperty("application.version");
        if (name == null) {
            return "";
        }
        return " for " + name + (version == null ? "" : " " + version);
    }

    private static void answer(HttpExchange exchange, int status, String line) throws IOException {
        byte[] body = (line + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
