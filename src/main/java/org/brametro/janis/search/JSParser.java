package org.brametro.janis.search;

/**
 * Strategy to parse a token.
 * 
 * Parsers must be as much robust as possible to parsing errors 
 * (should never throw an exception).
 * 
 * The parsers have no knowledge of the words parsed by other parsers.
 */
public abstract class JSParser {

    /**
     * Parse a free-text word and returns either :
     * <ul>
     * <li>null if the word is not recognized by this parser
     * <li>a {@link JSToken} if a keyword is found
     * </ul>
     * 
     * This method should be a best attempt : if an exception arise
     * while trying to parse the provided token the exception should
     * not be thrown and <code>null</code> should be returned instead.
     * 
     * @param word not null ; already trimmed, non-empty word
     * 
     * @return <code>null</code> or a {@link JSToken}
     * 
     */
    public abstract JSToken parse(String word);

}
