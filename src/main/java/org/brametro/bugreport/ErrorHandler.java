package org.brametro.bugreport;

/**
 * Receives the errors of the application: a dialog offering to send a bug report, the console,
 * the log of an Ant task...
 */
public interface ErrorHandler
{
    /**
     * An error (exception) was caught.
     */
    void catchError(Throwable throwable);

    /**
     * An assertion of the program did not hold.
     * @param stackTrace where it happened
     * @param message what did not hold
     */
    void assertionFailed(String stackTrace, String message);
}
