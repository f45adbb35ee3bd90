/*
 * Connection id that also records its BaseType and opens the base, its format filter output or a
 * read connection to it; subclasses supply the open methods and visitor dispatch.
 */
package org.brametro.janis.database;

import java.io.Serializable;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisReadConnection;

public abstract class BaseId extends JanisConnectionId implements DatabaseLevelId, Serializable {

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * Same value passed to the superclass, kept here with its BaseType type.
	 */
	private final BaseType baseType;
	protected BaseId(BaseType type, String label) {
		super(type, label);
		this.baseType = type;
	}

	public BaseType getBaseType() {
		return baseType;
	}

	public abstract void accept(BaseIdVisitor visitor);

	public abstract Base openBase() throws BaseException;
	public abstract BaseFormatFilterOutput openBaseFormatFilterOutput() throws BaseException;

	@Override
	public JanisReadConnection openConnection() throws JanisConnectionException {
		return openConnection(true);
	}
	/**
	 * cached picks BaseCachedReadConnection over plain BaseReadConnection, and the no-argument
	 * form always asks for the cached one; a BaseException from construction is wrapped.
	 */
	public JanisReadConnection openConnection(boolean cached) throws JanisConnectionException {
		try {
			return cached ? new BaseCachedReadConnection(this) : new BaseReadConnection(this);
		} catch (BaseException e) {
			throw new JanisConnectionException(e);
		}
	}

}
