/*
 * Writes an InfoViewerState to XML as nothing but the refs of its data, stored as an attribute. On
 * reading, the refs are resolved to a data item, which must be an InfoProducer. A new state is
 * then built from that data, so the page is read again from the producer and is not taken from the
 * XML. A producer that gives no page makes the restore fail with a JanisXMLException.
 */
package org.brametro.janis.ui.viewer.infoviewer;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.data.Data;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.ui.viewer.ViewerStateXStreamConverterBase;
import org.brametro.janis.view.text.InfoException;
import org.brametro.janis.view.text.InfoProducer;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;

/**
 * Converts an InfoViewerState: the refs of its data, as an attribute.
 */
public class InfoViewerStateXStreamConverter extends ViewerStateXStreamConverterBase {

	@Override
	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class type) {
		// Only the exact class matches; a subclass of InfoViewerState is not handled here.
		return InfoViewerState.class.equals(type);
	}

	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		marshallRefsAsAttribute(writer, context, ((InfoViewerState) source).getRefs());
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
			throws JanisXMLException {
		RelativesRefs relRefs = unmarshalRelRefsAsAttribute(reader, context);
		Data data = unmarshalFindProducer(context, relRefs);
		if (!(data instanceof InfoProducer))
			throw new JanisXMLException("Data [" + relRefs.toShortString() + "] has no information page");
		try {
			// The refs come from the resolved data rather than from the relative refs read, and
			// the constructor reads the page again.
			return new InfoViewerState(data.getRefs(), (InfoProducer) data);
		} catch (InfoException e) {
			// The InfoException is wrapped so that callers see one error type for XML restore
			// failures.
			throw new JanisXMLException("Cannot restore [" + relRefs.toShortString() + "]", e);
		}
	}
}
