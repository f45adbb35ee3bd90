package org.brametro.janis.xml;

import java.util.Collection;

import org.brametro.janis.db.RelativesRefs;

/**
 * Thrown when a data a document refers to is found in none of the open connections.
 */
public class JanisXMLDataNotFoundException
    extends JanisXMLException
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * The refs appear in brackets in the message, in their short form.
     */
    public JanisXMLDataNotFoundException(RelativesRefs relRefs)
    {
        super("Data not found : [" + relRefs.toShortString() + "]");
    }

    public JanisXMLDataNotFoundException(RelativesRefs relRefs, Throwable cause)
    {
        super("Data not found : [" + relRefs.toShortString() + "]", cause);
    }

    /**
     * For data that no connection holds together.
     */
    public JanisXMLDataNotFoundException(Collection<RelativesRefs> relRefs)
    {
        super("Data not found together in one connection : " + toShortStrings(relRefs));
    }

    private static String toShortStrings(Collection<RelativesRefs> relRefs)
    {
        StringBuilder sb = new StringBuilder();
        for (RelativesRefs r : relRefs) {
            // Each refs is bracketed and joined by commas, as in '[a], [b]'; an empty collection
            // gives an empty list text.
            sb.append(sb.length() == 0 ? "[" : ", [").append(r.toShortString()).append(']');
        }
        return sb.toString();
    }
}
