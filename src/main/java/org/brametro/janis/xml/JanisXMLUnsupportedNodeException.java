package org.brametro.janis.xml;

/**
 * Thrown when a document holds an element this version cannot read.
 */
public class JanisXMLUnsupportedNodeException
    extends JanisXMLException
{
    public static final long serialVersionUID = 5350643909130537284L;

    public JanisXMLUnsupportedNodeException(String nodeName)
    {
        // The node name is bracketed, so surrounding spaces stay visible in the message.
        super("Unsupported node : [" + nodeName + "]");
    }
}
