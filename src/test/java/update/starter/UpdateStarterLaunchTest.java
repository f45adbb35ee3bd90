package update.starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import stubs.updater.Updater;

/**
 * A newer version in the update folder served over http: the starter downloads Updater.jar
 * (stand-in) and starts it.
 */
public class UpdateStarterLaunchTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String oldUserDir;
    private File appDir;
    private File serverDir;
    private HttpServer server;
    private final List<String> served = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        oldUserDir = System.getProperty("user.dir");
        appDir = folder.newFolder("app");
        serverDir = folder.newFolder("server");
        System.setProperty("user.dir", appDir.getPath());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/update/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/update/".length());
            File file = new File(serverDir, name);
            served.add(name);
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream os = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), os);
                }
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.setProperty("user.dir", oldUserDir);
    }

    /** Updater.jar: the stand-in's class with a Main-Class manifest. */
    private void packUpdaterJar() throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Updater.class.getName());
        String entry = Updater.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(serverDir, "Updater.jar")), manifest);
             InputStream in = Updater.class.getResourceAsStream("/" + entry)) {
            jar.putNextEntry(new JarEntry(entry));
            in.transferTo(jar);
            jar.closeEntry();
        }
    }

    @Test
    public void newerVersionStartsTheUpdater() throws Exception {
        try (PrintWriter w = new PrintWriter(new File(appDir, "janis.version"), "ISO-8859-1")) {
            w.print("3");
        }
        try (PrintWriter w = new PrintWriter(new File(serverDir, "update.conf"), "ISO-8859-1")) {
            w.print("3.files=lib/a.jar\n4.files=lib/b.jar\n4.message=New plots\n");
        }
        packUpdaterJar();
        URL folderUrl = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), server.getAddress().getPort(), "/update/");

        int result = new UpdateStarter(null).checkUpdate("janis", new String[] {"-o", "list"}, false, folderUrl);

        assertEquals(UpdateStarter.UPDATE_STARTED, result);
        assertTrue(served.toString(), served.contains("update.conf") && served.contains("Updater.jar"));
        assertTrue(new File(appDir, "Updater.jar").isFile());
    }
}
