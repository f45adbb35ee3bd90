package org.brametro.janis.database.local.exfor;

import org.brametro.janis.connection.JanisConnectionIdVisitor;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.BaseIdVisitor;
import org.brametro.janis.database.local.AbstractLocalBaseId;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDicProvider;
import org.brametro.jdbc.DBConnectionProperties;

/**
 * Id of a local EXFOR base: the database and the folder of the EXFOR files imported in it.
 */
public class EXFORBaseId extends AbstractLocalBaseId {

	/**
	 * Same value as in EXFORBaseType and EXFORBaseException.
	 */
	public static final long serialVersionUID = 5350643909130537284L;

	/** To recognize the external form */
	public static final String EXFOR_PREFIX = "EXFOR";

	/**
	 * The type is always EXFORBaseType.instance; rootPathString is the folder of the EXFOR files
	 * imported in the base.
	 */
	public EXFORBaseId(String label, DBConnectionProperties dbConnectionProperties, String rootPathString) {
		super(EXFORBaseType.instance, label, dbConnectionProperties, rootPathString);
	}

	@Override
	public void accept(BaseIdVisitor visitor) {
		visitor.visitEXFORBaseId(this);
	}

	@Override
	public void accept(JanisConnectionIdVisitor visitor) {
		visitor.visitEXFORBaseId(this);
	}

	@Override
	public String getExternalFormPrefix() {
		return EXFOR_PREFIX;
	}

	@Override
	public Base openBase() throws BaseException {
		// Each call opens a new connection, which the base and its dictionary provider then share.
		LocalConnection connection = LocalConnection.open(this);
		return new EXFORBase(this, connection, new LocalDicProvider(connection, LocalDicProvider.getUsedDictionaries()));
	}

	/**
	 * The import logs go in the log folder of the database, or else in the root path of the base.
	 */
	@Override
	public BaseFormatFilterOutput openBaseFormatFilterOutput() throws BaseException {
		// This opens its own connection, separate from any opened by openBase.
		LocalConnection connection = LocalConnection.open(this);
		return new EXFORFilterOutput(connection, connection.getLogDirectory());
	}
}
