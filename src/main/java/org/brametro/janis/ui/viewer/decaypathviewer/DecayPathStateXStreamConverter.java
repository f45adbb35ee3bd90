/*
 * Writes a decay path viewer state to XML as the refs of its data in an attribute plus a
 * "settings" child, and reads it back. Reading finds the data from relative refs, rebuilds the
 * state from it, which reads the decay path anew, and then replaces the state's settings with the
 * stored ones.
 */
package org.brametro.janis.ui.viewer.decaypathviewer;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.data.Data;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.ui.viewer.ViewerStateXStreamConverterBase;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathSettings;
import org.brametro.janis.view.decaypath.DecayPathException;
import org.brametro.janis.view.decaypath.DecayPathProducer;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;

/**
 * Converts a DecayPathState: the refs of its data (attribute) and its settings.
 */
public class DecayPathStateXStreamConverter extends ViewerStateXStreamConverterBase
{
    @Override
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class type)
    {
        // Only the exact class matches, not subclasses.
        return DecayPathState.class.equals(type);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        DecayPathState state = (DecayPathState) source;
        marshallRefsAsAttribute(writer, context, state.getRefs());
        writer.startNode("settings");
        // Records DecayPathSettings.class in the context under the "AbstractSettings.class" key
        // just before converting the settings; unmarshal does the same before reading them back.
        context.put("AbstractSettings.class", DecayPathSettings.class);
        context.convertAnother(state.getSettings());
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
        throws JanisXMLException
    {
        RelativesRefs relRefs = unmarshalRelRefsAsAttribute(reader, context);
        // The refs in the file are relative, so the data is looked up from them.
        Data data = unmarshalFindProducer(context, relRefs);
        // A null result also fails this test and is refused with the same message.
        if (!(data instanceof DecayPathProducer))
            throw new JanisXMLException("Data [" + relRefs.toShortString() + "] has no decay path");
        DecayPathState result;
        try
        {
            // The new state starts with the last selected settings; a stored "settings" node below
            // replaces them.
            result = new DecayPathState(data.getRefs(), (DecayPathProducer) data);
        }
        catch (DecayPathException e)
        {
            throw new JanisXMLException("Cannot restore [" + relRefs.toShortString() + "]", e);
        }
        // With no "settings" child the state keeps the last selected settings; with several, the
        // last one read wins.
        while (reader.hasMoreChildren())
        {
            reader.moveDown();
            if ("settings".equals(reader.getNodeName()))
            {
                context.put("AbstractSettings.class", DecayPathSettings.class);
                // setSettings fires a SETTINGS_CHANGED event, though no listener can be registered
                // yet on this new state.
                result.setSettings((DecayPathSettings) context.convertAnother(null, DecayPathSettings.class));
            }
            else
                janisContext.addWarningMessage("Ignored node : [" + reader.getNodeName() + "]");
            // Each moveDown is paired with this moveUp, so the next child is read from the right
            // level, ignored nodes included.
            reader.moveUp();
        }
        return result;
    }
}
