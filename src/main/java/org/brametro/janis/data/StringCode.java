package org.brametro.janis.data;

/**
 * <code>Code</code> with a string value.
 */
public interface StringCode extends Code {

    /**
     * @return the code as a string
     */
    public String getStringValue();

    /**
     * @return true if two codes are compared with their case
     */
    public boolean isCaseSensitive();
}
