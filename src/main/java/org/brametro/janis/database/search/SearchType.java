package org.brametro.janis.database.search;

/**
 * The kinds of search a connection may offer.
 */
public enum SearchType
{
	/**
	 * toString gives the label, so valueOf needs the constant name, e.g. DECAYLINES, not "Decay
	 * lines".
	 */
	ENDF("ENDF", "endf"),
	EXFOR("EXFOR", "exfor"),
	CINDA("CINDA", "cinda"),
	RESONANCES("Resonances", "resonances"),
	DECAYLINES("Decay lines", "decaylines"),
	COVARIANCES("Covariances", "covariances");

	private final String label;

	private final String codeString;

	private SearchType(final String label, final String codeString)
	{
		this.label = label;
		this.codeString = codeString;
	}

	/**
	 * @return the name shown to the user
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * @return a short code, used in file names and command lines
	 */
	public String getCodeString()
	{
		return codeString;
	}

	/**
	 * Each constant calls its own visitor method; a new constant needs a case here and a visitor
	 * method.
	 */
	public void accept(final SearchTypeVisitor visitor)
	{
		switch (this)
		{
		case ENDF:
			visitor.visitENDF(this);
			break;
		case EXFOR:
			visitor.visitEXFOR(this);
			break;
		case CINDA:
			visitor.visitCINDA(this);
			break;
		case RESONANCES:
			visitor.visitRESONANCES(this);
			break;
		case DECAYLINES:
			visitor.visitDECAYLINES(this);
			break;
		case COVARIANCES:
			visitor.visitCOVARIANCES(this);
			break;
		// Reached only if a constant is added without its case above.
		default:
			throw new IllegalStateException("Unexpected search type : " + this);
		}
	}

	@Override
	public String toString()
	{
		return label;
	}
}
