package org.brametro.janis.xml;

import java.util.ArrayList;
import java.util.List;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.database.UnknownJanisIdException;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbstractRefs;
import org.brametro.janis.db.RefsParser;
import org.brametro.janis.db.RelativesRefs;

/**
 * Base of the XStream converters of the program: reading goes through
 * {@link #unmarshal(HierarchicalStreamReader, UnmarshallingContext, JanisXMLContext)}, which
 * gets the <code>JanisXMLContext</code> of the document and may throw a
 * <code>JanisXMLException</code>; refs are written as an attribute, without their connection.
 */
public abstract class JanisXStreamConverterBase
    implements Converter
{
    /** Key of the JanisXMLContext in the XStream context */
    public static final String CONTEXT_JANIS_CONTEXT = "janisContext";

    /** Name of the attribute holding refs */
    protected static final String REFS_ATTRIBUTE = "refs";

    /** Separator of the levels of refs in the attribute */
    private static final String REFS_SEPARATOR = "|";

    /**
     * Reads the object of the current node.
     */
    public abstract Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
        throws JanisXMLException;

    /**
     * The entry point XStream calls. It turns the checked JanisXMLException into a
     * ConversionException, the unchecked exception the Converter interface allows.
     */
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        JanisXMLContext janisContext = (JanisXMLContext) context.get(CONTEXT_JANIS_CONTEXT);
        // The first converter reached stores a new context, so every nested converter of the same
        // unmarshalling shares it.
        if (janisContext == null) {
            janisContext = new JanisXMLContext();
            context.put(CONTEXT_JANIS_CONTEXT, janisContext);
        }
        try {
            return unmarshal(reader, context, janisContext);
        }
        catch (JanisXMLException e) {
            // The JanisXMLException stays the cause, so janisConvertAnother can recover it further
            // up.
            throw new ConversionException(e.getMessage(), e);
        }
    }

    /**
     * Reads the object of the current node as an object of the type; a JanisXMLException raised
     * while reading it is thrown as is.
     */
    protected Object janisConvertAnother(UnmarshallingContext context, Class<?> type)
        throws JanisXMLException
    {
        try {
            return context.convertAnother(null, type);
        }
        catch (ConversionException e) {
            // Walks the cause chain to unwrap the JanisXMLException that a nested converter
            // wrapped in unmarshal, so callers get the checked exception back.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof JanisXMLException) {
                    throw (JanisXMLException) t;
                }
                // Stops on a cause that points to itself, which would otherwise loop forever.
                if (t.getCause() == t) {
                    break;
                }
            }
            // With no JanisXMLException in the chain, the ConversionException passes on unchanged.
            throw e;
        }
    }

    /**
     * @return the code of the refs, levels separated by "|" (an unset level is empty)
     */
    protected static String codeRefs(AbstractRefs refs)
    {
        return RefsParser.codeRelativesRefs(refs, REFS_SEPARATOR);
    }

    private static List<String> splitRefsCode(String code)
    {
        List<String> args = new ArrayList<String>();
        int start = 0;
        int sep;
        // The code is split by hand on the literal '|', because String.split takes a regex where
        // '|' is alternation and drops trailing empty parts. 'a||c|' gives a, empty, c, empty, so
        // unset levels keep their places.
        while ((sep = code.indexOf(REFS_SEPARATOR, start)) >= 0) {
            args.add(code.substring(start, sep));
            start = sep + REFS_SEPARATOR.length();
        }
        args.add(code.substring(start));
        return args;
    }

    /**
     * @return the relative refs of a code written by {@link #codeRefs(AbstractRefs)}
     */
    protected static RelativesRefs parseRelativesRefs(String code)
        throws JanisXMLException
    {
        try {
            return RefsParser.parseRelativesRefs(splitRefsCode(code));
        }
        catch (UnknownJanisIdException | IllegalArgumentException e) {
            throw new JanisXMLException("Cannot read refs [" + code + "]", e);
        }
    }

    /**
     * @return the absolute refs of a code written by {@link #codeRefs(AbstractRefs)}
     */
    protected static AbsoluteRefs parseAbsoluteRefs(String code)
        throws JanisXMLException
    {
        try {
            return RefsParser.parseAbsoluteRefs(splitRefsCode(code));
        }
        catch (UnknownJanisIdException | IllegalArgumentException e) {
            throw new JanisXMLException("Cannot read refs [" + code + "]", e);
        }
    }

    /**
     * Writes the refs (all levels but the connection) as the "refs" attribute of the current
     * node.
     */
    protected void marshallRefsAsAttribute(HierarchicalStreamWriter writer, MarshallingContext context, AbstractRefs refs)
    {
        RelativesRefs relRefs = new RelativesRefs(refs);
        // The connection is left out of the attribute, so reading it back gives refs whose
        // connection is unset.
        relRefs.setConnectionId(null);
        writer.addAttribute(REFS_ATTRIBUTE, codeRefs(relRefs));
    }

    /**
     * Reads the refs written by {@link #marshallRefsAsAttribute}; the connection is unset.
     */
    protected RelativesRefs unmarshalRelRefsAsAttribute(HierarchicalStreamReader reader, UnmarshallingContext context)
        throws JanisXMLException
    {
        String code = reader.getAttribute(REFS_ATTRIBUTE);
        // A missing attribute is an error, not null refs; the node name goes into the message.
        if (code == null) {
            throw new JanisXMLException("Missing attribute [" + REFS_ATTRIBUTE + "] in node [" + reader.getNodeName() + "]");
        }
        return parseRelativesRefs(code);
    }
}
