package org.brametro.janis.data;

import java.io.Serializable;

/**
 * A string with a shortened form for display.
 */
public class LongString implements Serializable {

    public static final long serialVersionUID=5350643909130537284L;
    private static final int LONG_STRING_SIZE=52;
    private static final String CONTINUATION="...";
    private final String shortString,longString;

    /**
     * Constructs a <code>LongString</code> with strings built automatically
     * @param s string
     */
    public LongString(String s) {
        longString=s;
        // Strings of up to 52 characters are kept whole. Longer ones are cut to 52 characters plus
        // "...", so 55 in all.
        if (s.length()<=LONG_STRING_SIZE) {
            shortString=longString;
        } else {
            shortString=longString.substring(0,LONG_STRING_SIZE)+CONTINUATION;
        }
    }
    
    /**
     * Constructs a <code>LongString</code> with short and long strings defined.<br>
     * These variables are stored but not controlled.
     * @param shortString lenth limited string
     * @param longString long string
     */
    public LongString(String shortString,String longString) {
        this.shortString=shortString;
        this.longString=longString;
    }
    
    /**
     * Returns the string to be displayed.
     */
    public String toString() {
        return shortString;
    }

    /** Returns the string to be short to be displayed */
    public String getShortString() { return shortString; }
    /** Returns the full string */
    public String getLongString() { return longString; }
    
}
