/*
 * Stand-in for Updater.jar, the program that update.starter.UpdateStarter downloads from the
 * update folder and starts as
 *   java -jar Updater.jar <application dir> <application name> <update.conf URL> <lock file> <args...>
 * then waits for it to print "Updater started". The real updater is not in the tree and cannot be
 * had from a package registry. This plain stand-in checks its arguments and prints that line.
 * It is served as a jar built from this class with a Main-Class manifest (see stubs/bin/updater-jar);
 * no jar is kept in the tree.
 */
package stubs.updater;

public final class Updater {

    private Updater() {
    }

    public static void main(String[] args) {
        if (args.length < 4) {
            System.err.println("Usage: java -jar Updater.jar <application dir> <application name> <update.conf URL> <lock file> <args...>");
            System.exit(1);
        }
        System.out.println("Updater started");
        System.out.println("Update of " + args[1] + " in " + args[0] + " from " + args[2]);
    }
}
