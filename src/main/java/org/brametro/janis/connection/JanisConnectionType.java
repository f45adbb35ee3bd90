package org.brametro.janis.connection;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brametro.janis.connection.http.client.HttpConnectionType;
import org.brametro.janis.database.BaseType;

/**
 * Kind of a connection (a server, or one of the base types). Each kind has one instance; its
 * external form is the text stored in the settings.
 */
public abstract class JanisConnectionType implements Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	protected JanisConnectionType() {
	}

	public abstract void accept(JanisConnectionTypeVisitor visitor);

	/**
	 * @return true if a connection of this kind can be added by the user to the connections pool
	 */
	public abstract boolean isLoadable();

	public abstract String toExternalForm();

	/**
	 * @return every connection type, the server first, then the base types
	 */
	public static List<? extends JanisConnectionType> getAvailables() {
		List<JanisConnectionType> result = new ArrayList<JanisConnectionType>();
		// The server type comes first. getAvailablesForLoad and buildConnectionTypeFromString keep
		// this order, and the latter returns the first match.
		result.add(HttpConnectionType.instance);
		result.addAll(BaseType.getAvailables());
		return Collections.unmodifiableList(result);
	}

	/**
	 * @return the connection types a user can load, in the order of {@link #getAvailables()}
	 */
	public static List<? extends JanisConnectionType> getAvailablesForLoad() {
		List<JanisConnectionType> result = new ArrayList<JanisConnectionType>();
		for (JanisConnectionType type : getAvailables()) {
			if (type.isLoadable()) {
				result.add(type);
			}
		}
		// Unlike getAvailables(), this returns a new list that the caller may modify.
		return result;
	}

	/**
	 * Finds the connection type of the given external form.
	 * 
	 * @exception IllegalArgumentException
	 *                if no type has this external form
	 */
	public static JanisConnectionType buildConnectionTypeFromString(String externalForm) {
		if (externalForm != null) {
			for (JanisConnectionType type : getAvailables()) {
				// Only the argument is trimmed. Each type's external form is compared exactly as
				// it stands, case included.
				if (type.toExternalForm().equals(externalForm.trim())) {
					return type;
				}
			}
		}
		throw new IllegalArgumentException("Unknown connection type [" + externalForm + "]");
	}

	/**
	 * There is one instance of each class, so two types are equal when they have the same class.
	 */
	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		// Hashes the class name, which agrees with equals because equals looks only at the class.
		return getClass().getName().hashCode();
	}

	/**
	 * A deserialized type is replaced by the instance of its kind, when that kind is listed.
	 */
	protected Object readResolve() throws ObjectStreamException {
		// Keeps one instance per kind across deserialization, so the deserialized object becomes
		// the instance listed by getAvailables(). A kind that is not listed stays the deserialized
		// object.
		for (JanisConnectionType type : getAvailables()) {
			if (type.getClass() == getClass()) {
				return type;
			}
		}
		return this;
	}

}
