package update;

/**
 * Update exception.
 * 
 *
 */
public class UpdateException extends Exception {
    /** Eclipse serialization id value. */
    private static final long serialVersionUID = 1L;

    /**
     * Create an update exception.
     * 
     * @param s
     *            The exception message.
     */
    public UpdateException(final String s) {
        // Only the message is kept; no cause is ever attached.
        super(s);
    }

}
