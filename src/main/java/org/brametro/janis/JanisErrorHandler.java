package org.brametro.janis;

import org.apache.log4j.Logger;
import org.brametro.bugreport.ErrorHandler;
import org.brametro.bugreport.client.ErrorHandlerConsole;

/**
 * Application-wide entry point for errors: every caught error is handed to the
 * <code>ErrorHandler</code> set here (a dialog in the GUI, the task log in Ant, the console
 * by default).
 */
public final class JanisErrorHandler
{
    private static final Logger logger = Logger.getLogger(JanisErrorHandler.class);

    /**
     * Never null: setErrorHandler replaces null with a console handler.
     */
    private static ErrorHandler errorHandler = new ErrorHandlerConsole();

    private JanisErrorHandler()
    {
    }

    /**
     * Installs the handler that receives the errors from now on; null goes back to the console.
     */
    public static synchronized void setErrorHandler(ErrorHandler handler)
    {
        // Synchronized with getErrorHandler, so a handler set on one thread is seen by catchError
        // on others.
        errorHandler = (handler == null) ? new ErrorHandlerConsole() : handler;
    }

    private static synchronized ErrorHandler getErrorHandler()
    {
        return errorHandler;
    }

    /**
     * Hands an error to the installed handler (and to the log).
     */
    public static void catchError(Throwable throwable)
    {
        // Logged before the handler runs, so the error is in the log even if the handler throws.
        logger.error("catchError", throwable);
        // The handler is called outside the lock, so a slow handler does not block
        // setErrorHandler.
        getErrorHandler().catchError(throwable);
    }
}
