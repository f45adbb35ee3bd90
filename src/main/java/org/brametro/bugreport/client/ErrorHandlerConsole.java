/*
 * Prints reported assertion failures and exceptions to standard error, each framed by separator
 * lines, so errors are visible without a graphical display.
 */
package org.brametro.bugreport.client;

import org.brametro.bugreport.ErrorHandler;

/**
 * To allow headless usage, fetch error on console
 */
public class ErrorHandlerConsole implements ErrorHandler
{
	private static final String separator = "---------------------------";
	
    /**
     * The message is printed before the supplied stack trace text.
     */
    public void assertionFailed(String stackTrace, String message)
    {
        System.err.println(separator);
        System.err.println("ASSERTION FAILED");
        System.err.println(message);
        System.err.println(stackTrace);
        System.err.println(separator);
    }
    
    public void catchError(Throwable throwable)
    {
        System.err.println(separator);
        System.err.println(throwable);
        throwable.printStackTrace(System.err);
        System.err.println(separator);
    }
}
