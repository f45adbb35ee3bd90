package org.brametro.janis.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An {@link JSPhrase} represent a list of tokens semantically linked.
 */
public class JSPhrase {

    private final List<JSToken> tokens;

    /**
     * Constructor
     */
    public JSPhrase(List<JSToken> tokens) {
        if (tokens == null) {
            throw new IllegalArgumentException("tokens is null");
        }
        // The list is kept by reference, so the caller's later changes show up in the phrase.
        this.tokens = tokens;
    }

    /**
     * Returns a unmodifiable list of tokens.
     * @return the tokens.
     */
    public List<JSToken> getTokens() {
        // Read-only view that still reflects changes made to the backing list.
        return Collections.unmodifiableList(tokens);
    }

    /**
     * Returns the number of tokens within this {@link JSPhrase}.
     * @return this {@link JSPhrase} tokens count.
     */
    public int getTokensCount() {
        return tokens.size();
    }

    /**
     * Return the token at the given index.
     * @param idx token index to get
     * @return the token at the given index.
     */
    public JSToken getToken(int idx) {
        // An index outside 0..count-1 throws IndexOutOfBoundsException.
        return tokens.get(idx);
    }

    /**
     * Search for a specific token into the phrase.
     * @param tokenString token to lookup.
     * @return index of the token equal to the provided {@link JSTokenString}, or -1 if none.
     */
    public int indexOf(JSTokenString tokenString) {
        int idx = 0;
        for (JSToken tok : tokens) {
            // Equality is decided by each token's equals, and the first match wins.
            if (tok.equals(tokenString)) {
                return idx;
            }
            idx++;
        }
        return -1;
    }

    /**
     * Returns the tokens that are instances of the given class.
     * @param tokenClass class of the tokens to keep
     * @return the matching tokens, in phrase order
     */
    public <T extends JSToken> List<T> getTokens(Class<T> tokenClass) {
        List<T> result = new ArrayList<>();
        for (JSToken tok : tokens) {
            // isAssignableFrom also keeps tokens of subclasses of tokenClass.
            if (tokenClass.isAssignableFrom(tok.getClass())) {
                result.add(tokenClass.cast(tok));
            }
        }
        return result;
    }

    /**
     * Not implemented : always returns false.
     * @param tokensTypes sequence of token types
     * @return false
     */
    public boolean containsSeq(JSTokenType... tokensTypes) {

        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("JSPhrase[");
        boolean first = true;
        for (JSToken tok : tokens) {
            // Tokens are separated by a bare comma with no space.
            if (!first) {
                sb.append(',');
            }
            sb.append(tok);
            first = false;
        }
        sb.append(']');
        return sb.toString();
    }
}
