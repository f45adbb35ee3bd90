/*
 * Stand-in for oracle.lite.jac.POLDatabase of the Oracle Lite (Oracle Database Lite) Java
 * access classes, which no package registry serves. The real class creates an Oracle Lite
 * database (.odb file) through the Oracle Lite native library. Only the member that
 * org.brametro.jdbc.policies.OracleLitePolicy calls is here: it creates the .odb file, which is
 * what OracleLitePolicy.databaseExists looks for. The file only names the stand-in and the
 * creation arguments; the Oracle Lite JDBC driver that would open it is not here either.
 */
package oracle.lite.jac;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class POLDatabase {

    private POLDatabase() {
    }

    /**
     * Creates a new Oracle Lite database file.
     *
     * @param path absolute path of the .odb file; its folder must exist
     * @param pageSize page size of the database
     * @param flags creation flags
     * @throws UncheckedIOException when the file exists already or cannot be written
     */
    public static void createNewDatabase(String path, short pageSize, int flags) {
        Path odb = Paths.get(path);
        String header = "Oracle Lite database (stand-in) pageSize=" + pageSize + " flags=" + flags + "\n";
        try {
            Files.write(odb, header.getBytes(StandardCharsets.US_ASCII), StandardOpenOption.CREATE_NEW);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create the database " + path, e);
        }
    }
}
