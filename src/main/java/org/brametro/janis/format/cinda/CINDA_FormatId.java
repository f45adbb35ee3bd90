/*
 * Identifier for the CINDA format, named "CINDA". It dispatches visitors to visitCINDA, resolves
 * to the CINDA_Format singleton, and reports that the format needs no evaluation step.
 */
package org.brametro.janis.format.cinda;

import org.brametro.janis.format.Format;
import org.brametro.janis.format.FormatId;
import org.brametro.janis.format.FormatIdVisitor;

/**
 * Format d'échange CINDA-UNC.
 */
public final class CINDA_FormatId extends FormatId
{
	/** instance partagée du format */
	public static final CINDA_FormatId INSTANCE = new CINDA_FormatId() ;

	/**
	 * Constructeur
	 */
	public CINDA_FormatId()
	{
		super( "CINDA" ) ;
	}

	@Override
	public void accept( FormatIdVisitor visitor )
	{
		visitor.visitCINDA( this ) ;
	}

	@Override
	public Format getFormat()
	{
		// Each call returns the same shared format object, never a new one.
		return CINDA_Format.getInstance() ;
	}

	@Override
	public String getShortDescription()
	{
		return "CINDA" ;
	}

	/**
	 * @return <code>false</code>
	 */
	@Override
	public boolean needEvaluation()
	{
		return false ;
	}
}
