package update;

/**
 * Download exception.
 * 
 *
 */
public class DownloadException extends Exception {
    /** Eclipse serialization id value. */
    private static final long serialVersionUID = 1L;

    /**
     * Create a download exception.
     * 
     * @param s
     *            The exception message.
     */
    public DownloadException(final String s) {
        // Only the message is kept; no cause exception is ever attached.
        super(s);
    }

}
