/*
 * Double dispatch over the eleven base types returned by BaseType.getAvailables, one method per
 * type, each reached through that type's accept.
 */
package org.brametro.janis.database;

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
 * Visitor of the base types, one method per kind.
 */
public interface BaseTypeVisitor {

	public void visitDummyBaseType(DummyBaseType baseType);

	/**
	 * The Local, ENDF, GENDF, EXFOR, NUBASE and CINDA types all come from the database.local
	 * packages and are the first six entries of getAvailables.
	 */
	public void visitLocalBaseType(LocalBaseType baseType);

	public void visitENDFBaseType(ENDFBaseType baseType);

	public void visitGENDFBaseType(GENDFBaseType baseType);

	public void visitEXFORBaseType(EXFORBaseType baseType);

	public void visitNUBASEBaseType(NUBASEBaseType baseType);

	public void visitCINDABaseType(CINDABaseType baseType);

	public void visitSerializedBaseType(SerializedBaseType baseType);

	public void visitUnionBaseType(UnionBaseType baseType);

	/**
	 * C4 and EASY come from the format packages rather than database.
	 */
	public void visitC4BaseType(C4BaseType baseType);

	public void visitEASYBaseType(EASYBaseType baseType);

}
