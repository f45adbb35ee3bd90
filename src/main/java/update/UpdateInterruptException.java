package update;

/**
 * Update interrupt exception.
 * 
 *
 */
public class UpdateInterruptException extends Exception {
    /** Eclipse serialization id value. */
    private static final long serialVersionUID = 1L;

    /**
     * Create an interrupt exception.
     * 
     * @param s
     *            The exception message.
     */
    public UpdateInterruptException(final String s) {
        // A separate checked type, not a subclass of UpdateException, so callers must catch it on
        // its own.
        super(s);
    }

}
