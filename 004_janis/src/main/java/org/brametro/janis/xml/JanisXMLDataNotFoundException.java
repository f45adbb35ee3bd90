package org.brametro.janis.xml;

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

    public RelativesRefs getRelativesRefs()
    {
        return relRefs;
    }
}
