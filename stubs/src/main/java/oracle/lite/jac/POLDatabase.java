/*
 * Stand-in for oracle.lite.jac.POLDatabase of the Oracle Lite (Oracle Database Lite) Java
 * access classes, which no package registry serves. The real class creates an Oracle Lite
 * database (.odb file) through the Oracle Lite native library. Only the member that
 * org.brametro.jdbc.policies.OracleLitePolicy calls is here. Like the real class, it needs the
 * native library ("olite40") on java.library.path; without it, which is the case wherever Oracle
 * Lite is not installed, the call ends in an UnsatisfiedLinkError, the error OracleLitePolicy
 * reports as "Native library not found".
 */
package oracle.lite.jac;

public class POLDatabase {

    private static final String NATIVE_LIBRARY = "olite40";

    private POLDatabase() {
    }

    /**
     * Creates a new Oracle Lite database file.
     *
     * @param path absolute path of the .odb file
     * @param pageSize accepted as the real class does
     * @param flags accepted as the real class does
     * @throws UnsatisfiedLinkError when the Oracle Lite native library cannot be loaded, or has no
     *             database creation entry reachable from this stand-in
     */
    public static void createNewDatabase(String path, short pageSize, int flags) {
        System.loadLibrary(NATIVE_LIBRARY);
        throw new UnsatisfiedLinkError("Oracle Lite native database creation is not reachable from the "
                + "oracle.lite.jac.POLDatabase stand-in (" + path + ")");
    }
}
