/*
 * Double dispatch over base ids: one method for each of the eleven kinds that BaseIdFactory can
 * build, so a caller can handle each kind without instanceof tests.
 */
package org.brametro.janis.database;

import org.brametro.janis.database.dummy.DummyBaseId;
import org.brametro.janis.database.local.LocalBaseId;
import org.brametro.janis.database.local.cinda.CINDABaseId;
import org.brametro.janis.database.local.endf.ENDFBaseId;
import org.brametro.janis.database.local.exfor.EXFORBaseId;
import org.brametro.janis.database.local.gendf.GENDFBaseId;
import org.brametro.janis.database.local.nubase.NUBASEBaseId;
import org.brametro.janis.database.serialized.SerializedBaseId;
import org.brametro.janis.database.union.UnionBaseId;
import org.brametro.janis.format.c4.C4BaseId;
import org.brametro.janis.format.easy.EASYBaseId;

/**
 * Visitor of the base ids, one method per kind.
 */
public interface BaseIdVisitor {

	public void visitDummyBaseId(DummyBaseId baseId);

	/**
	 * LocalBaseId is the one local kind BaseIdFactory builds from any database properties; the
	 * five local kinds below need JDBC properties.
	 */
	public void visitLocalBaseId(LocalBaseId baseId);

	public void visitENDFBaseId(ENDFBaseId baseId);

	public void visitGENDFBaseId(GENDFBaseId baseId);

	public void visitEXFORBaseId(EXFORBaseId baseId);

	public void visitNUBASEBaseId(NUBASEBaseId baseId);

	public void visitCINDABaseId(CINDABaseId baseId);

	/**
	 * Serialized base ids are also what BaseIdFactory falls back to when the text is a folder
	 * path.
	 */
	public void visitSerializedBaseId(SerializedBaseId baseId);

	public void visitUnionBaseId(UnionBaseId baseId);

	public void visitC4BaseId(C4BaseId baseId);

	public void visitEASYBaseId(EASYBaseId baseId);

}
