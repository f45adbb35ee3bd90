package org.brametro.janis.format.exfor.data.codes;

import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodedInformation;

/**
 * Parser of AUTHOR coded information: authors separated by commas, e.g.
 * "A.B.SMITH,C.JONES". A final '+' tells the list is not complete.
 */
public class EXFOR_AuthorsParser
{
    private EXFOR_AuthorsParser()
    {
    }

    /**
     * @param allowIncompleteList whether a trailing '+' (more authors not listed) is accepted
     */
    public static EXFOR_BIBCodedInformation parse(String exforString, boolean allowIncompleteList) throws EXFOR_Exception
    {
        String list = exforString.trim();
        if (list.endsWith("+"))
        {
            if (!allowIncompleteList)
            {
                throw new EXFOR_Exception("Incomplete authors list", exforString);
            }
            // Only one trailing '+' is removed, and the rest is parsed as usual.
            list = list.substring(0, list.length() - 1);
        }
        EXFOR_BIBCodedInformation result = new EXFOR_BIBCodedInformation(exforString);
        int begin = 0;
        // Using <= lets the text after the last comma be read. A trailing comma, an empty list or
        // a lone '+' therefore reaches the empty-name check and throws.
        while (begin <= list.length())
        {
            int end = list.indexOf(',', begin);
            if (end < 0)
            {
                end = list.length();
            }
            String author = list.substring(begin, end).trim();
            if (author.length() == 0)
            {
                throw new EXFOR_Exception("Empty author name", exforString);
            }
            result.add(new EXFOR_Author(author));
            begin = end + 1;
        }
        return result;
    }
}
