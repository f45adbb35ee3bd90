/*
 * Pairs a BIB keyword with a string criterion over its codes. Emptiness, command-line reading and
 * the text form all go to that criterion, with the keyword giving the default command-line prefix
 * and the label used by toString. Equality needs both the keyword and the criterion to match.
 */
package org.brametro.janis.database.exfor;

import java.util.List;

import org.brametro.janis.database.search.SearchCriteria;
import org.brametro.janis.database.search.StringCriteria;

/**
 * Criteria on the codes of one BIB keyword, e.g. FACILITY in {ACCEL, CYCLO}.
 */
public class KeywordCriteria implements SearchCriteria
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final String keywordCode;

    private final StringCriteria keywordCriteria;

    public KeywordCriteria(String keywordCode)
    {
        this.keywordCode = keywordCode;
        // Created once and never replaced, so getKeywordCriteria hands out the live criterion that
        // callers fill in; KeywordsCriteria sets its patterns this way.
        this.keywordCriteria = new StringCriteria(",;", StringCriteria.CASE_AS_IS, true);
    }

    /**
     * @return the keyword, e.g. "FACILITY"
     */
    public String getKeywordCode()
    {
        return keywordCode;
    }

    /**
     * @return the codes wanted for the keyword
     */
    public StringCriteria getKeywordCriteria()
    {
        return keywordCriteria;
    }

    @Override
    public boolean isEmpty()
    {
        return keywordCriteria.isEmpty();
    }

    /**
     * Reads "keyword=code[,code...]" where the prefix is the keyword, e.g. "facility=CYCLO".
     */
    @Override
    public void fromCommandLine(String prefix, List<String> argsToConsume)
    {
        // A null prefix falls back to the keyword code exactly as stored, with no case change.
        keywordCriteria.fromCommandLine(prefix == null ? keywordCode : prefix, argsToConsume);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof KeywordCriteria))
        {
            return false;
        }
        KeywordCriteria other = (KeywordCriteria) o;
        return keywordCode.equals(other.keywordCode) && keywordCriteria.equals(other.keywordCriteria);
    }

    @Override
    public int hashCode()
    {
        // Mixes the same two fields that equals compares, with multiplier 37, so equal criteria
        // get equal hashes.
        return keywordCode.hashCode() * 37 + keywordCriteria.hashCode();
    }

    @Override
    public String toString()
    {
        return keywordCriteria.toString(keywordCode);
    }
}
