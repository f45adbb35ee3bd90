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

    private final RelativesRefs relRefs;

    public JanisXMLDataNotFoundException(RelativesRefs relRefs)
    {
        super("Data not found : [" + relRefs.toShortString() + "]");
        this.relRefs = relRefs;
    }

    public JanisXMLDataNotFoundException(RelativesRefs relRefs, Throwable cause)
    {
        super("Data not found : [" + relRefs.toShortString() + "]", cause);
        this.relRefs = relRefs;
    }

    /**
     * For data that no connection holds together; the first one is kept as the refs.
     */
    public JanisXMLDataNotFoundException(Collection<RelativesRefs> relRefs)
    {
        super("Data not found together in one connection : " + toShortStrings(relRefs));
        this.relRefs = relRefs.isEmpty() ? null : relRefs.iterator().next();
    }

    private static String toShortStrings(Collection<RelativesRefs> relRefs)
    {
        StringBuilder sb = new StringBuilder();
        for (RelativesRefs r : relRefs) {
            sb.append(sb.length() == 0 ? "[" : ", [").append(r.toShortString()).append(']');
        }
        return sb.toString();
    }

    public RelativesRefs getRelativesRefs()
    {
        return relRefs;
    }
}
