/*
 * Writes a unit as its symbol text and reads it back by parsing that symbol through the shared
 * Units instance, so the round trip holds only for symbols that parseUnit accepts.
 */
package org.brametro.janis.xml;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.math.units.Unit;
import org.brametro.math.units.Units;
import org.brametro.math.units.UnknowUnitException;

/**
 * (De)serializer for {@link Unit units}.
 * 
 */

public class UnitXStreamConverter extends JanisXStreamConverterBase {

	/**
	 * Accepts Unit and any subclass, which covers the immutable unit classes registered in the
	 * XStream configuration.
	 */
	public boolean canConvert(Class clz) {
		return Unit.class.isAssignableFrom(clz);
	}

	public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
		Unit u = (Unit) obj;
		writer.setValue(u.getSymbol());
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
	                        UnmarshallingContext context,
	                        JanisXMLContext janisContext)
	throws JanisXMLException {
		String unitSymbol = reader.getValue();
		try {
			return Units.getInstance().parseUnit(unitSymbol);
		} catch (UnknowUnitException uuE) {
			throw new JanisXMLException("Cannot parse unit [" + unitSymbol + "]");
		}
	}

}
