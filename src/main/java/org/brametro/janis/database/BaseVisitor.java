/*
 * Declares one callback for each of ten kinds of base, each taking its concrete base type, so an
 * implementation handles dummy, local, format-specific, serialized and union bases separately
 * without casting.
 */
package org.brametro.janis.database;

import org.brametro.janis.database.dummy.DummyBase;
import org.brametro.janis.database.local.LocalBase;
import org.brametro.janis.database.local.cinda.CINDABase;
import org.brametro.janis.database.local.coverx.COVERXBase;
import org.brametro.janis.database.local.endf.ENDFBase;
import org.brametro.janis.database.local.exfor.EXFORBase;
import org.brametro.janis.database.local.gendf.GENDFBase;
import org.brametro.janis.database.local.nubase.NUBASEBase;
import org.brametro.janis.database.serialized.SerializedBase;
import org.brametro.janis.database.union.UnionBase;

/**
 * Visitor of the bases, one method per kind.
 */
public interface BaseVisitor {

	/**
	 * Every method here is abstract, so adding a base kind to this interface obliges each
	 * implementation to handle it before it compiles.
	 */
	public void visitDummyBase(DummyBase base);

	public void visitLocalBase(LocalBase base);

	public void visitENDFBase(ENDFBase base);

	public void visitGENDFBase(GENDFBase base);

	public void visitEXFORBase(EXFORBase base);

	public void visitCOVERXBase(COVERXBase base);

	public void visitNUBASEBase(NUBASEBase base);

	public void visitCINDABase(CINDABase base);

	public void visitSerializedBase(SerializedBase base);

	public void visitUnionBase(UnionBase base);

}
