package org.brametro.janis.database.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.brametro.janis.data.Code;

/**
 * Criterion made of a list of codes (integers or strings), written as a text of patterns
 * separated by the separator characters (e.g. "3-7,9").
 */
public abstract class CodeCriteria implements SearchCriteria
{
	public static final long serialVersionUID = 5350643909130537284L;

	/** The characters that separate the patterns in the text form */
	protected final String separators;

	protected CodeCriteria(final String separators)
	{
		this.separators = separators;
	}

	public String getSeparators()
	{
		return separators;
	}

	/**
	 * @return the text form, readable back by {@link #setPatterns(String)}
	 */
	public abstract String getCodeStr();

	/**
	 * Replaces the content with the patterns of the text. If a pattern cannot be decoded, the
	 * content is left as it was.
	 * 
	 * @exception IllegalArgumentException
	 *                if a pattern cannot be decoded
	 */
	public abstract void setPatterns(String text);

	public abstract void reset();

	/**
	 * @return true if the code is accepted by this criterion
	 */
	public abstract boolean match(Code code);

	/**
	 * Takes the content of another criterion of the same kind; a null one empties this one.
	 */
	public abstract void initWith(CodeCriteria other);

	/**
	 * Reads the first argument <code>prefix=patterns</code> (prefix compared ignoring case) and
	 * removes it from the list.
	 */
	@Override
	public void fromCommandLine(String prefix, final List<String> argsToConsume)
	{
		if (prefix == null)
			throw new IllegalStateException("Prefix required for " + getClass().getSimpleName());
		prefix = prefix.toLowerCase();
		// Only the first argument with this name is read, and a repeat stays in the list. The name
		// is compared lowercased, but the patterns keep their case.
		for (final Iterator<String> it = argsToConsume.iterator(); it.hasNext();)
		{
			final String arg = it.next();
			if (arg.toLowerCase().startsWith(prefix + "="))
			{
				// If setPatterns throws, this happens before the argument is removed, so a bad
				// argument stays in the list.
				setPatterns(arg.substring((prefix + "=").length()));
				it.remove();
				break;
			}
		}
	}

	/**
	 * @return the patterns of a text, cut at the separators, trimmed, the empty ones left out
	 */
	protected String[] splitPatterns(final String text)
	{
		final List<String> result = new ArrayList<String>();
		if (text != null)
		{
			// Each character of separators delimits on its own, and runs of separators give no
			// empty token. Blank tokens are dropped below, e.g. with ",;" the text "3-7, ;9" gives
			// "3-7" and "9".
			final StringTokenizer st = new StringTokenizer(text, separators);
			while (st.hasMoreTokens())
			{
				final String token = st.nextToken().trim();
				if (token.length() > 0)
					result.add(token);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * The first separator character, used to write the text form.
	 */
	protected char getMainSeparator()
	{
		// With no separator characters, ',' is written instead.
		return separators.length() > 0 ? separators.charAt(0) : ',';
	}

}
