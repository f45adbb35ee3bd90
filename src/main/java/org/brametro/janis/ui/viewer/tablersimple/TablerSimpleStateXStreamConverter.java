/*
 * Converts a TablerSimpleState to and from XML through XStream: the data refs go in an attribute
 * and the settings in a "settings" child node. Reading resolves the refs to a data and refuses it
 * unless it is a TableSimpleProducer. It then builds a new state, which loads the default settings
 * and reads the table, and replaces those settings with the stored ones when a "settings" node is
 * present.
 */
package org.brametro.janis.ui.viewer.tablersimple;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.data.Data;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.ui.viewer.ViewerStateXStreamConverterBase;
import org.brametro.janis.ui.viewer.tabler.settings.TablerSettings;
import org.brametro.janis.view.tablesimple.TableSimpleException;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;

/**
 * Converts a TablerSimpleState: the refs of its data (attribute) and its settings.
 */
public class TablerSimpleStateXStreamConverter extends ViewerStateXStreamConverterBase {

	@Override
	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class type) {
		return TablerSimpleState.class.equals(type);
	}

	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		TablerSimpleState state = (TablerSimpleState) source;
		marshallRefsAsAttribute(writer, context, state.getRefs());
		writer.startNode("settings");
		// The same context entry is put before each settings conversion, both on writing and on
		// reading.
		context.put("AbstractSettings.class", TablerSettings.class);
		context.convertAnother(state.getSettings());
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
			throws JanisXMLException {
		RelativesRefs relRefs = unmarshalRelRefsAsAttribute(reader, context);
		Data data = unmarshalFindProducer(context, relRefs);
		// The check also rejects a null data, since instanceof is false for null.
		if (!(data instanceof TableSimpleProducer))
			throw new JanisXMLException("Data [" + relRefs.toShortString() + "] has no simple table");
		TablerSimpleState result;
		try {
			result = new TablerSimpleState(data.getRefs(), (TableSimpleProducer) data);
		} catch (TableSimpleException e) {
			// Reading the table in the constructor may fail; that failure becomes a
			// JanisXMLException naming the short refs.
			throw new JanisXMLException("Cannot restore [" + relRefs.toShortString() + "]", e);
		}
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			if ("settings".equals(reader.getNodeName())) {
				context.put("AbstractSettings.class", TablerSettings.class);
				// setSettings also fires a settings-changed event, but the state was built just
				// above, so no listener can have been registered yet.
				result.setSettings((TablerSettings) context.convertAnother(null, TablerSettings.class));
			} else {
				janisContext.addWarningMessage("Ignored node : [" + reader.getNodeName() + "]");
			}
			reader.moveUp();
		}
		return result;
	}
}
