package org.brametro.janis.format.own.filters;

/**
 * Characters that can separate the columns of pasted data.
 */
public enum OwnDataSeparator
{
    /**
     * Declaration order is the order delimiters are joined in parseTable, since EnumSet iterates
     * in that order.
     */
    TAB('\t', "Tab"),
    SEMICOLON(';', "Semicolon"),
    COMMA(',', "Comma"),
    SPACE(' ', "Space");

    private final char delim;
    private final String label;

    private OwnDataSeparator(char delim, String label)
    {
        this.delim = delim;
        this.label = label;
    }

    public char getDelim()
    {
        return delim;
    }

    /**
     * @return the name shown to the user
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * A linear scan over four values; it is called once per character of the pasted text.
     */
    public static boolean isSeparatorChar(char ch)
    {
        for (OwnDataSeparator sep : values())
        {
            if (sep.delim == ch)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @throws IllegalArgumentException if the character is no separator
     */
    public static OwnDataSeparator forDelimChar(char ch)
    {
        for (OwnDataSeparator sep : values())
        {
            if (sep.delim == ch)
            {
                return sep;
            }
        }
        throw new IllegalArgumentException("Not a separator : [" + ch + "]");
    }
}
