package org.brametro.janis.ui;

/**
 * Raised when a value typed by the user cannot be used. It names the input fields at fault, so
 * the dialog can point the user to them.
 */
public class UserInputException extends Exception {

    public static final long serialVersionUID = 5350643909130537284L;

    private final String[] fieldNames;

    public UserInputException(String message, String... fieldNames) {
        super(message);
        // An explicit null array gives an empty list. The array is copied so later changes by the
        // caller don't show here.
        this.fieldNames = (fieldNames == null) ? new String[0] : fieldNames.clone();
    }

    /** The names of the input fields holding the wrong values. */
    public String[] getFieldNames() {
        // A new copy is returned on each call, so callers cannot change the stored names.
        return fieldNames.clone();
    }
}
