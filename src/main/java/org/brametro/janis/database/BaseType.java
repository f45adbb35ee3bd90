/*
 * Common parent of the base kinds, each a single instance, with a fixed catalogue of all eleven
 * and a filter of those a user can load. Both lists are built anew on each call.
 */
package org.brametro.janis.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brametro.janis.connection.JanisConnectionType;
import org.brametro.janis.database.dummy.DummyBaseType;
import org.brametro.janis.database.local.LocalBaseType;
import org.brametro.janis.database.local.cinda.CINDABaseType;
import org.brametro.janis.database.local.endf.ENDFBaseType;
import org.brametro.janis.database.local.exfor.EXFORBaseType;
import org.brametro.janis.database.local.gendf.GENDFBaseType;
import org.brametro.janis.database.local.nubase.NUBASEBaseType;
import org.brametro.janis.database.serialized.SerializedBaseType;
import org.brametro.janis.database.union.UnionBaseType;
import org.brametro.janis.format.c4.C4BaseType;
import org.brametro.janis.format.easy.EASYBaseType;

/**
 * Kind of a base. Each kind has one instance, named <code>instance</code> in its class.
 */
public abstract class BaseType extends JanisConnectionType {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Protected so only subclasses, each exposing one instance, create types.
	 */
	protected BaseType() {
	}

	/**
	 * Each kind calls its own method of BaseTypeVisitor.
	 */
	public abstract void accept(BaseTypeVisitor visitor);

	/**
	 * @return every base type, the local ones first
	 */
	public static List<BaseType> getAvailables() {
		List<BaseType> result = new ArrayList<BaseType>();
		result.add(LocalBaseType.instance);
		result.add(ENDFBaseType.instance);
		result.add(GENDFBaseType.instance);
		result.add(EXFORBaseType.instance);
		result.add(NUBASEBaseType.instance);
		result.add(CINDABaseType.instance);
		result.add(SerializedBaseType.instance);
		result.add(UnionBaseType.instance);
		result.add(DummyBaseType.instance);
		result.add(C4BaseType.instance);
		result.add(EASYBaseType.instance);
		// Read-only, so callers cannot change the catalogue; adding a kind means adding it here
		// and in BaseTypeVisitor.
		return Collections.unmodifiableList(result);
	}

	/**
	 * @return the base types a user can load, in the order of {@link #getAvailables()}
	 */
	public static List<BaseType> getAvailablesForLoad() {
		List<BaseType> result = new ArrayList<BaseType>();
		for (BaseType type : getAvailables()) {
			// isLoadable decides per type; the order follows getAvailables, e.g. a loadable C4
			// type stays after the local ones.
			if (type.isLoadable()) {
				result.add(type);
			}
		}
		// Unlike getAvailables, this list is a fresh modifiable one.
		return result;
	}

}
