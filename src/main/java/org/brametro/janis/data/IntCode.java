package org.brametro.janis.data;

/**
 * Interface which must be implemented by <code>Code</code> with int value.<br>
 * <code>Code</code>s mapped on 1-dimension variables can have the role of <code>IntCode</code>.<br>
 * Values must follow requirements of <code>Code</code>.
 */
public interface IntCode extends Code {
    
    /**
     * Returns the int value of the code.
     * @return an int value for the code.
     */
    public int getIntValue();
    
}
