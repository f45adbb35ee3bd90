/*
 * Converts a BarnBookItemKey to and from an XML element with three attributes, one per id, each
 * stored as that id's code string. unmarshal decodes the codes back and builds a new key. Unknown
 * codes and rejected values are rethrown as JanisXMLException.
 */
package org.brametro.janis.book;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.UnknownJanisIdException;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;
import org.brametro.janis.xml.JanisXStreamConverterBase;

/**
 * XML XStream converter for BarnBookItemKey<br>
 */
public class BarnBookItemKeyXStreamConverter extends JanisXStreamConverterBase {

    //////////////////////// XStream (de)serialization

	public boolean canConvert(Class type) {
		// XStream asks for conversion support for a class
		return BarnBookItemKey.class.equals(type);
	}

	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		BarnBookItemKey key = (BarnBookItemKey)source;
		// Write the attributes
		writer.addAttribute("datatypeId", key.getDatatypeId().code());
		// Each value is the code() of its id, the same form the decode calls in unmarshal read
		// back.
		writer.addAttribute("materialId", key.getMaterialId().code());
		writer.addAttribute("reactionId", key.getReactionId().code());
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext) throws JanisXMLException {
		// Read back attributes from XML
	    try {
			DataTypeId datatypeId = DataTypeId.decode(reader.getAttribute("datatypeId"));
	        MaterialId materialId = MaterialId.decode(reader.getAttribute("materialId"));
	        // Reaction codes are decoded through the generic DataBlockId decoder and cast to
	        // ReactionId.
	        ReactionId reactionId = (ReactionId) DataBlockId.decode(reader.getAttribute("reactionId"));
	        return new BarnBookItemKey(datatypeId, materialId, reactionId);
	    } catch (UnknownJanisIdException e) {
	    	// Both handlers wrap the failure in JanisXMLException, with the cause's text in the
	    	// message.
	    	throw new JanisXMLException("Cannot unmarshal BarnBookItemKey : " + e);
		} catch (IllegalArgumentException e) {
			throw new JanisXMLException("Cannot unmarshal BarnBookItemKey : " + e);
	    }
	}
	
}
