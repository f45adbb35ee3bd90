package org.brametro.janis.format.exfor.data.codes;

import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodeVisitor;

/**
 * An author as coded in EXFOR: initials and name, e.g. "D.G.FOSTER JR".
 */
public class EXFOR_Author extends EXFOR_BIBAbstractCode
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final String code;

    public EXFOR_Author(String code)
    {
        this.code = code;
    }

    @Override
    public String getCode()
    {
        return code;
    }

    /**
     * @param initCap whether the name is given in mixed case ("D.G.Foster Jr") rather than as coded
     *            ("D.G.FOSTER JR")
     */
    public String getAuthorName(boolean initCap)
    {
        // With initCap false, the coded text is returned unchanged.
        return initCap ? initCap(code) : code;
    }

    /**
     * Upper case for the first letter of each word or initial, lower case for the others:
     * "D.G.FOSTER JR" gives "D.G.Foster Jr", "J.-P.DUPONT" gives "J.-P.Dupont". A null name gives
     * null.
     */
    public static String initCap(String name)
    {
        if (name == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        boolean wordStart = true;
        for (int i = 0; i < name.length(); i++)
        {
            char ch = name.charAt(i);
            if (Character.isLetter(ch))
            {
                sb.append(wordStart ? Character.toUpperCase(ch) : Character.toLowerCase(ch));
                wordStart = false;
            }
            else
            {
                sb.append(ch);
                // Only these separators start a new word. Any other non-letter, digits included,
                // makes the next letter lower case, so "O'NEIL 2ND" gives "O'Neil 2nd".
                wordStart = (ch == '.' || ch == ' ' || ch == '-' || ch == '\'');
            }
        }
        return sb.toString();
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodeVisitor visitor)
    {
        visitor.visitCodeAuthor(this);
    }
}
