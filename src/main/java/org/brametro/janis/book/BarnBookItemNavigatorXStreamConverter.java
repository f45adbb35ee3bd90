/*
 * Writes a BarnBookItemNavigator to XStream XML as a flat run of page elements, one key each, and
 * rebuilds it from the keys read back, so document order becomes page order.
 */
package org.brametro.janis.book;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXStreamConverterBase;

public class BarnBookItemNavigatorXStreamConverter extends JanisXStreamConverterBase {

    /**
     * Exact class match, so subclasses are not handled here.
     */
    @Override
    public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
        return BarnBookItemNavigator.class.equals(type);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        BarnBookItemNavigator navig = (BarnBookItemNavigator) source;
        // The key's own converter writes each page's content, in list order.
        for (BarnBookItemKey key : navig.getKeys()) {
            writer.startNode("page");
            context.convertAnother(key);
            writer.endNode();
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context,
            JanisXMLContext janisContext) {
        List<BarnBookItemKey> keys = new ArrayList<>();
        // Every child is entered and left, even when ignored, so the reader stays at the
        // navigator's level.
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String nodeName = reader.getNodeName();
            if ("page".equals(nodeName)) {
                BarnBookItemKey key = (BarnBookItemKey) context.convertAnother(null, BarnBookItemKey.class);
                keys.add(key);
            } else {
                // Unknown children only add a warning.
                janisContext.addWarningMessage("Ignored node : [" + nodeName + "]");
            }
            reader.moveUp();
        }
        // The constructor recomputes the MT list from the keys read.
        return new BarnBookItemNavigator(keys);
    }

}
